/*
 * Pins the formats that booking requests and labels depend on, plus the polyline decoder used for
 * quoted routes. ISO 8601 output must carry each zone's offset for the same instant. Pickup labels
 * read ASAP for now and a month, ordinal day and time for later. A missing return time reads Not
 * Set. A three-point encoded polyline must decode to known first and last coordinates.
 */
package wizz.taxi.wizzcustomer.util;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

/** The formats the booking requests and labels rest on, and the route the quote sends. */
@RunWith(RobolectricTestRunner.class)
public class DateAndRouteRulesTest {

    @Test
    public void bookingTimesAreSentInIso8601WithTheirOffset() {
        Calendar london = new GregorianCalendar(TimeZone.getTimeZone("Europe/London"));
        // clear zeroes the seconds and milliseconds left from the current time, so the output ends
        // in ":00" exactly.
        london.clear();
        london.set(2024, Calendar.JULY, 21, 14, 30);
        // London in summer is one hour ahead of UTC, giving +01:00.
        assertEquals("2024-07-21T14:30:00+01:00", DateUtils.ISO8601.fromCalendar(london));
        Calendar kolkata = new GregorianCalendar(TimeZone.getTimeZone("Asia/Kolkata"));
        // Copying the millis keeps the same instant and changes only the zone: 13:30 UTC plus 5:30
        // is 19:00 with +05:30.
        kolkata.setTimeInMillis(london.getTimeInMillis());
        assertEquals("2024-07-21T19:00:00+05:30", DateUtils.ISO8601.fromCalendar(kolkata));
    }

    @Test
    public void pickupAndReturnLabels() {
        // A time of now, not a return booking, is labelled ASAP.
        assertEquals("ASAP", DateUtils.getFormattedDateForActiveBooking(new Date(), false));
        Calendar later = Calendar.getInstance();
        later.add(Calendar.DAY_OF_MONTH, 3);
        later.set(Calendar.HOUR_OF_DAY, 9);
        later.set(Calendar.MINUTE, 5);
        int day = later.get(Calendar.DAY_OF_MONTH);
        // Days 1, 21 and 31 take "st", 2 and 22 "nd", 3 and 23 "rd", and the rest "th", so 11 to
        // 13 read "th"; for example day 22 gives "22nd".
        String suffix = day == 1 || day == 21 || day == 31 ? "st" : day == 2 || day == 22 ? "nd" : day == 3 || day == 23 ? "rd" : "th";
        // The expected label is month abbreviation, day with suffix, newline and 24-hour time,
        // such as "<MMM> 22nd\n09:05".
        assertEquals(DateUtils.convertDateToString(later.getTime(), "MMM") + " " + day + suffix + "\n09:05",
                DateUtils.getFormattedDateForActiveBooking(later.getTime(), false));
        // A null return time is labelled Not Set rather than failing.
        assertEquals("Not Set", DateUtils.getFormattedDateForReturnBooking(null, false));
    }

    @Test
    public void routeDecodesFromTheEncodedPolyline() {
        List<LatLng> route = PolylineUtil.decodePolyline("_p~iF~ps|U_ulLnnqC_mqNvxq`@");
        // The three decoded points are checked at the first and last, each within 1e-5 degrees.
        assertEquals(3, route.size());
        assertEquals(38.5, route.get(0).latitude, 1e-5);
        assertEquals(-120.2, route.get(0).longitude, 1e-5);
        assertEquals(43.252, route.get(2).latitude, 1e-5);
        assertEquals(-126.453, route.get(2).longitude, 1e-5);
    }
}
