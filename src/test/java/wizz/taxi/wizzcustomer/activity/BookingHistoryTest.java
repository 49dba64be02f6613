/*
 * Drives the booking history list and the receipt screen, reached from the map drawer, against
 * jobs written straight into the booking database. storeJob inserts a job with a fixed price,
 * driver and vehicle. daysAgo places its time relative to today, so the day grouping holds
 * whenever the test runs. The tests check the outer list of day headers and per-day job lists,
 * that the completed job opens a receipt while other statuses do not, how a reused row for a job
 * with no drop-off renders, and how sharing handles the storage permission, including a receipt
 * recreated while the prompt is up.
 */
package wizz.taxi.wizzcustomer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static wizz.taxi.wizzcustomer.AppTestSupport.*;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import wizz.taxi.wizzcustomer.AppTestSupport;
import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.application.MyApplication;
import wizz.taxi.wizzcustomer.pojo.address.Address;
import wizz.taxi.wizzcustomer.pojo.booking.Booking;
import wizz.taxi.wizzcustomer.view.DriverRatingImageView;

/** J15: booking history grouped by day, a completed job's receipt, and sharing it. */
@RunWith(RobolectricTestRunner.class)
public class BookingHistoryTest {

    /**
     * Three fixed places used as pickups and drop-offs; the row assertions compare against their
     * first argument, the name shown in the list.
     */
    private static final Address KINGS_CROSS = place("King's Cross Station", "Euston Road, London N1 9AL", 51.5308, -0.1238);
    private static final Address CITY_AIRPORT = place("London City Airport", "Hartmann Road, London E16 2PX", 51.5048, 0.0495);
    private static final Address TOWER = place("Tower of London", "London EC3N 4AB", 51.5081, -0.0759);

    @Rule
    public final AppTestSupport.Server server = new AppTestSupport.Server();

    @Test
    public void jobsAreListedByDayAndACompletedOneOpensAReceiptToShare() throws Exception {
        MapsActivity maps = openMap(51.5074, -0.1278);
        // Two jobs yesterday and one two days ago give two day groups. Job 502 with status 7 shows
        // as Cancelled, and 503 with status 5 as Completed.
        storeJob(501, 5, daysAgo(2, 9, 15), KINGS_CROSS, CITY_AIRPORT);
        storeJob(502, 7, daysAgo(1, 18, 40), TOWER, KINGS_CROSS);
        storeJob(503, 5, daysAgo(1, 8, 5), CITY_AIRPORT, TOWER);

        BookingHistoryActivity history = openFromDrawer(maps, R.id.tvBookingHistoryNavigation, BookingHistoryActivity.class);
        RecyclerView days = history.findViewById(R.id.rvBookingHistory);
        // Four items for two days: the outer adapter holds a date row at positions 0 and 2 and
        // each day's inner job list right after it at 1 and 3, newest day first.
        assertEquals(4, days.getAdapter().getItemCount());
        assertEquals(day(daysAgo(1, 0, 0)), text(row(days, 0), R.id.tvBookingDate));
        assertEquals(day(daysAgo(2, 0, 0)), text(row(days, 2), R.id.tvBookingDate));
        RecyclerView yesterday = row(days, 1).findViewById(R.id.rvBookingHistorySingle);
        // Within a day the later job comes first: 502 at 18:40 is row 0, 503 at 08:05 is row 1.
        View cancelled = row(yesterday, 0);
        assertEquals("Cancelled Tower of London King's Cross Station", text(cancelled, R.id.tvBookingStatus)
                + " " + text(cancelled, R.id.tvBookingLocation) + " " + text(cancelled, R.id.tvBookingCurrentLocation));
        View completed = row(yesterday, 1);
        assertEquals("Completed London City Airport Tower of London", text(completed, R.id.tvBookingStatus)
                + " " + text(completed, R.id.tvBookingLocation) + " " + text(completed, R.id.tvBookingCurrentLocation));

        completed.performClick();
        ReceiptActivity receipt = next(history, ReceiptActivity.class);
        View shown = receipt.getWindow().getDecorView();
        assertEquals("London City Airport", text(shown, R.id.tvReceiptFromAddress));
        assertEquals("Tower of London", text(shown, R.id.tvReceiptToAddress));
        // The receipt formats the same booking time with two patterns; the time pattern puts a
        // newline between the date and the clock time.
        assertEquals(new SimpleDateFormat("EEE,MMMM dd,yyyy", Locale.getDefault()).format(daysAgo(1, 8, 5)), text(shown, R.id.tvReceiptDate));
        assertEquals(new SimpleDateFormat("dd-MM-yyyy'\n'HH:mm", Locale.getDefault()).format(daysAgo(1, 8, 5)), text(shown, R.id.tvReceiptTime));
        // The rating view's text is the rating of 4 that storeJob sets on the driver.
        assertEquals("James Carter 4", text(shown, R.id.tvDriverName) + " " + ((DriverRatingImageView) shown.findViewById(R.id.driverRatingImageView)).getText());
        assertEquals("Toyota Prius", text(shown, R.id.tvDriverCarDetails));
        // The price appears exactly as the stored string, with no currency sign or reformatting.
        assertEquals("23.75", text(shown, R.id.tvReceiptCost));

        // Share asks for the storage permission first; a refusal only says so.
        receipt.findViewById(R.id.ivReceiptShare).performClick();
        // The same permission array is reused for both callbacks below, each with request code 1.
        String[] asked = shadowOf(receipt).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        shadowOf(receipt).clearNextStartedActivities();   // the system's permission prompt
        // Robolectric records the request but never answers it, so the test calls
        // onRequestPermissionsResult itself with a denial.
        receipt.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(receipt).getNextStartedActivity());

        // Granted: the receipt, rendered to an image in the media store, goes to a share chooser.
        receipt.findViewById(R.id.ivReceiptShare).performClick();
        shadowOf(receipt).clearNextStartedActivities();
        // The permission is granted on the application shadow before the callback, so any
        // permission check on the share path also sees it as granted.
        shadowOf(receipt.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        receipt.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent chooser = shadowOf(receipt).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = receipt.getContentResolver().openInputStream(image)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // The decoded image is as wide as the receipt's main layout, so it is drawn from that
            // view at its laid-out size.
            assertEquals(receipt.findViewById(R.id.rlReceiptMain).getWidth(), bitmap.getWidth());
        }
    }

    @Test
    public void emptyHistoryShowsNoRecordAndOnlyCompletedJobsOpenAReceipt() {
        MapsActivity maps = openMap(51.5074, -0.1278);
        BookingHistoryActivity empty = openFromDrawer(maps, R.id.tvBookingHistoryNavigation, BookingHistoryActivity.class);
        // With no stored jobs, the no-record text is shown in place of the list.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.tvBookingNoRecord).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.rvBookingHistory).getVisibility());

        // 602 at 08:00 with status 2 is today's newest job and row 0, shown as On Route; 601 with
        // status 7 is row 1.
        storeJob(601, 7, daysAgo(0, 7, 30), KINGS_CROSS, TOWER);
        storeJob(602, 2, daysAgo(0, 8, 0), TOWER, CITY_AIRPORT);
        BookingHistoryActivity history = openFromDrawer(maps, R.id.tvBookingHistoryNavigation, BookingHistoryActivity.class);
        assertEquals(View.GONE, history.findViewById(R.id.tvBookingNoRecord).getVisibility());
        // Outer position 1 is today's job list, because position 0 is its date header.
        RecyclerView today = row(history.findViewById(R.id.rvBookingHistory), 1).findViewById(R.id.rvBookingHistorySingle);
        for (int i = 0; i < 2; i++) {
            View row = row(today, i);
            // Neither row shows the receipt icon; INVISIBLE rather than GONE keeps its space in
            // the row layout.
            assertEquals(View.INVISIBLE, row.findViewById(R.id.ivBookingReceipt).getVisibility());
            row.performClick();
        }
        assertEquals("On Route", text(row(today, 0), R.id.tvBookingStatus));
        // Clicking both non-completed rows started no activity.
        assertNull(shadowOf(history).getNextStartedActivity());
    }

    @Test
    public void aRowScrolledOntoAJobWithoutADropOffShowsNoneOfAnotherJob() {
        MapsActivity maps = openMap(51.5074, -0.1278);
        storeJob(701, 5, daysAgo(0, 7, 30), KINGS_CROSS, TOWER);
        // Job 702 has a null drop-off, stored in address slot 2.
        storeJob(702, 2, daysAgo(0, 8, 0), CITY_AIRPORT, null);
        BookingHistoryActivity history = openFromDrawer(maps, R.id.tvBookingHistoryNavigation, BookingHistoryActivity.class);
        RecyclerView today = row(history.findViewById(R.id.rvBookingHistory), 1).findViewById(R.id.rvBookingHistorySingle);
        // The returned row shows job 702, today's newest. Its drop-off field must come out empty
        // rather than keep text from job 701's binding.
        View onRoute = recycledRow(today, 1, 0);
        assertEquals("London City Airport", text(onRoute, R.id.tvBookingLocation));
        assertEquals("", text(onRoute, R.id.tvBookingCurrentLocation));
    }

    @Test
    public void aReceiptTurnedWhileTheStoragePermissionIsAskedSaysItCouldNotShareIt() {
        MapsActivity maps = openMap(51.5074, -0.1278);
        storeJob(503, 5, daysAgo(1, 8, 5), CITY_AIRPORT, TOWER);
        BookingHistoryActivity history = openFromDrawer(maps, R.id.tvBookingHistoryNavigation, BookingHistoryActivity.class);
        row(row(history.findViewById(R.id.rvBookingHistory), 1).findViewById(R.id.rvBookingHistorySingle), 0).performClick();
        // start returns the controller rather than the activity, because recreate below is called
        // on it.
        ActivityController<ReceiptActivity> receipt = start(history, ReceiptActivity.class);
        receipt.get().findViewById(R.id.ivReceiptShare).performClick();
        String[] asked = shadowOf(receipt.get()).getLastRequestedPermission().requestedPermissions;

        // The phone is turned while the prompt is up, then the permission is granted.
        ReceiptActivity turned = receipt.recreate().get();
        shadowOf(turned).clearNextStartedActivities();   // the system's permission prompt
        shadowOf(turned.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        turned.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        // The new instance reports that it could not save the image and starts no chooser.
        assertEquals("Could not save the receipt image", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(turned).getNextStartedActivity());
    }

    /** A job as the booking flow stores it (ServerCallJobinsert), with the driver's details a push brings. */
    private static void storeJob(long jobId, int status, Date when, Address from, Address to) {
        // Every stored job gets the same price, driver and vehicle; only id, status, time and
        // places vary.
        Booking job = new Booking();
        job.setJobId(jobId);
        // forceJobStatus sets the raw status code; in these tests 2 reads as On Route, 5 as
        // Completed and 7 as Cancelled.
        job.forceJobStatus(status);
        // Slot 1 holds the pickup, shown as the row's location, and slot 2 the drop-off, shown as
        // its current location; the drop-off may be null.
        job.getAddresses().setAddress(from, 1);
        job.getAddresses().setAddress(to, 2);
        job.setBookingDate(when);
        job.setPrice("23.75");
        job.getDriver().setId(101);
        job.getDriver().setName("James Carter");
        job.getDriver().setRating(4);
        job.getTrackingVehicle().setMake("Toyota");
        job.getTrackingVehicle().setModel("Prius");
        job.getTrackingVehicle().setImageName("toyota_prius_black");
        // Jobs are written straight to the database that the history screen reads when it opens.
        MyApplication.getInstance().getBookingSQLHelper().insertBooking(job);
    }

    /**
     * Steps back whole days from now, then pins the clock time, so daysAgo(1, 8, 5) is yesterday
     * at 08:05:00.000 local time; add on DAY_OF_YEAR rolls across month and year ends.
     */
    private static Date daysAgo(int days, int hour, int minute) {
        Calendar when = Calendar.getInstance();
        when.add(Calendar.DAY_OF_YEAR, -days);
        when.set(Calendar.HOUR_OF_DAY, hour);
        when.set(Calendar.MINUTE, minute);
        when.set(Calendar.SECOND, 0);
        when.set(Calendar.MILLISECOND, 0);
        return when.getTime();
    }

    private static String day(Date date) {
        // This header pattern has a space after each comma, unlike the receipt date pattern, so
        // the two are not interchangeable.
        return new SimpleDateFormat("EEE, MMMM dd, yyyy", Locale.getDefault()).format(date);
    }
}
