/*
 * Checks that acting on a cancelled job's notification rebooks the same destination. It books a
 * cash job, moves it to status 2 and then 7, and taps the latest dialog's notification button. The
 * new booking must carry no job id or driver name, keep the destination, and take the nearest
 * saved pickup. It then waits for the quote and books, expecting one active booking with a
 * different job id.
 */
package wizz.taxi.wizzcustomer.flowview.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static wizz.taxi.wizzcustomer.AppTestSupport.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import wizz.taxi.wizzcustomer.AppTestSupport;
import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.activity.MapsActivity;
import wizz.taxi.wizzcustomer.activity.helper.MapHelper;
import wizz.taxi.wizzcustomer.flowview.MyBooking;
import wizz.taxi.wizzcustomer.pojo.booking.Booking;

/** J13: Rebook on a cancelled job books the same destination again. */
@RunWith(RobolectricTestRunner.class)
public class RebookTest {

    @Rule
    public final AppTestSupport.Server server = new AppTestSupport.Server();

    @Test
    public void aCancelledJobIsBookedAgain() throws Exception {
        MapsActivity maps = openMap(51.5080, -0.1281);
        // bookCash returns the placed booking; only its job id is kept for the status moves.
        long cancelled = bookCash(maps).getJobId();
        moveJob(cancelled, 2);
        moveJob(cancelled, 7);
        ShadowDialog.getLatestDialog().findViewById(R.id.txtNotificationTrack).performClick();

        Booking again = MyBooking.getInstance().getBooking();
        // Job id 0 and no driver name show that the old job's server identity is not carried over.
        assertEquals(0, again.getJobId());
        // A null driver name counts as empty, so both forms pass.
        assertEquals("", again.getDriver().getName() == null ? "" : again.getDriver().getName());
        assertEquals("King's Cross Station", again.getAddresses().getToAddress().getAddressLine1());
        // The pickup is the saved one nearest to the customer now.
        assertEquals("Trafalgar Square", again.getAddresses().getFromAddress().getAddressLine1());
        // Booking is pressed only once the quote flag clears, so the booking goes out with its
        // price.
        await(() -> !MapHelper.awaitingQuote);

        pressBook(maps);
        await(() -> activeBookings().size() == 1);
        Booking booked = activeBookings().get(0);
        // A new job id shows a fresh job was created, not the cancelled one reopened.
        assertNotEquals(cancelled, booked.getJobId());
        assertEquals("King's Cross Station", booked.getAddresses().getToAddress().getAddressLine1());
    }
}
