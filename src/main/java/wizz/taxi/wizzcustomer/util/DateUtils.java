package wizz.taxi.wizzcustomer.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.application.MyApplication;

public class DateUtils {

    /**
     * Bookings within this many minutes from now, or in the past, are labelled ASAP.
     */
    private static final int ASAP_MINUTES = 5;

    private static final String NOT_SET = "Not Set";

    public static String convertDateToString(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * Null when the text does not match the pattern.
     */
    public static Date convertStringToDate(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Calendar days from start to end, whatever the times of day: today is 0, any time tomorrow
     * is 1, yesterday is -1.
     */
    public static long daysBetween(Date start, Date end) {
        long startDay = startOfDay(start).getTimeInMillis();
        long endDay = startOfDay(end).getTimeInMillis();
        // Rounded, because a day across a clock change is 23 or 25 hours long.
        return Math.round((endDay - startDay) / (double) (24 * 60 * 60 * 1000));
    }

    /**
     * Now.
     */
    public static Date today() {
        return new Date();
    }

    /**
     * The earliest time a booking can be made for: now, cut to the whole minute, as the time
     * picker works in minutes. A booking date before it has passed.
     */
    public static Calendar defaultDateQuickFix() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * The pickup label, as the booking screen writes it: the ASAP text for a time within five
     * minutes or past, "Today" and the time for later today, and otherwise e.g. "Mar 21st" and the
     * time. Date and time are on two lines unless singleLine.
     */
    public static String getFormattedDateForActiveBooking(Date date, boolean singleLine) {
        long minutesAhead = (date.getTime() - System.currentTimeMillis()) / 1000 / 60;
        if (minutesAhead <= ASAP_MINUTES) {
            return MyApplication.getInstance().getString(R.string.dialog_asap);
        }
        return getDayAndTime(date, singleLine);
    }

    /**
     * The return label: "Not Set" without a return date, otherwise "Today" or e.g. "Mar 21st" and
     * the time. Date and time are on two lines unless singleLine.
     */
    public static String getFormattedDateForReturnBooking(Date date, boolean singleLine) {
        if (date == null) {
            return NOT_SET;
        }
        return getDayAndTime(date, singleLine);
    }

    private static String getDayAndTime(Date date, boolean singleLine) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        String day;
        if (daysBetween(new Date(), date) == 0) {
            day = "Today";
        } else {
            day = convertDateToString(date, "MMM") + " " + getDayWithSuffix(calendar.get(Calendar.DAY_OF_MONTH));
        }
        return day + (singleLine ? " " : "\n") + convertDateToString(date, "HH:mm");
    }

    /**
     * 1st, 2nd, 3rd, 4th ... 11th, 12th, 13th ... 21st, 22nd, 23rd ... 31st.
     */
    private static String getDayWithSuffix(int day) {
        if (day == 1 || day == 21 || day == 31) return day + "st";
        if (day == 2 || day == 22) return day + "nd";
        if (day == 3 || day == 23) return day + "rd";
        return day + "th";
    }

    private static Calendar startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * ISO 8601 date-times with the zone offset, as the server takes them.
     */
    public static final class ISO8601 {

        /**
         * E.g. "2024-03-21T14:30:00+00:00", in the calendar's own time zone.
         */
        public static String fromCalendar(Calendar calendar) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
            format.setTimeZone(calendar.getTimeZone());
            String formatted = format.format(calendar.getTime());
            // "Z" gives "+0000"; ISO 8601 extended form wants "+00:00".
            return formatted.substring(0, formatted.length() - 2) + ":" + formatted.substring(formatted.length() - 2);
        }
    }
}
