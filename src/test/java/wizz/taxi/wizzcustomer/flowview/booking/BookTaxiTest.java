package wizz.taxi.wizzcustomer.flowview.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static wizz.taxi.wizzcustomer.AppTestSupport.*;

import android.app.Dialog;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import java.time.Duration;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNumberPicker;

import wizz.taxi.wizzcustomer.AppTestSupport;
import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.activity.MapsActivity;
import wizz.taxi.wizzcustomer.application.MyApplication;
import wizz.taxi.wizzcustomer.flowview.booking.view.bookingitems.DateItemView;
import wizz.taxi.wizzcustomer.pojo.address.Address;
import wizz.taxi.wizzcustomer.pojo.booking.Booking;

/** J7: booking a taxi with its options, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BookTaxiTest {
    @Rule
    public final AppTestSupport.Server server = new AppTestSupport.Server();

    /** Opens the pickup or return time dialog and moves its day wheel on by days. */
    private static void pickDay(MapsActivity maps, int optionId, int days) {
        tap(maps, optionId);
        Dialog time = dialog();
        NumberPicker day = (NumberPicker) ((DateItemView) time.findViewById(R.id.date_item_view)).getSingleDateTimePicker().getChildAt(0);
        ((ShadowNumberPicker) Shadow.extract(day)).getOnValueChangeListener().onValueChange(day, day.getValue(), day.getValue() + days);
        tap(time, R.id.tvBookingPickupDone);
        awaitQuote();
    }

    @Test
    public void booksTwoJourneysWithTheirOptions() {
        MapsActivity maps = openMap(51.5074, -0.1278);
        addAccount(100200, 5001, "Example Media Ltd");
        assertEquals(View.GONE, maps.findViewById(R.id.linear_operator).getVisibility()); // one company

        // Journey 1 from the GPS fix to Heathrow: tomorrow, an estate, on account, priority, a note.
        chooseDestination(maps, heathrow());
        awaitQuote();
        pickDay(maps, R.id.ivBookingDetailClock, 1);
        tap(maps, R.id.rlBookingOptionVehicle);
        Dialog vehicles = dialog();
        tapRow(vehicles, R.id.rvBookingVehicleType, 1, R.id.rlMainVehicleSelect);
        tap(vehicles, R.id.tvBookingVehicleDone);
        awaitQuote();
        choosePayment(maps, 2);   // cash, card, account
        awaitQuote();
        tap(maps, R.id.rlBookingOptionPriority);
        tap(dialog(), R.id.tvBookingPriorityEnable);
        awaitQuote();
        tap(maps, R.id.rlBookingOptionNotes);
        Dialog note = dialog();
        ((EditText) note.findViewById(R.id.edDriverNotes)).setText("Departures, door 4");
        tap(note, R.id.tvBookingNotesDone);
        String price = booking().getPrice();

        tap(maps, R.id.btn_booking_confirm);   // a GPS pickup is confirmed on the map first
        tap(dialog(), R.id.tvRight);           // the hint about the pin
        tap(maps, R.id.txtConfirmPointOnMap);
        await(() -> activeBookings().size() == 1);
        Booking job = activeBookings().get(0);
        assertEquals(0, job.getJobStatus());
        assertEquals(price, job.getPrice());
        assertEquals("E4", job.getVehicleType().getAttribute());
        assertEquals(100200, job.getPaymentMethod().getAccountId());
        assertTrue(job.getPriority());
        assertEquals("Departures, door 4", job.getDriver().getNote());
        assertTrue(job.getFutureDate().getTime() > System.currentTimeMillis() + 23 * 3600_000L);
        assertNull(job.getReturnDate());
        assertEquals("Trafalgar Square", job.getAddresses().getFromAddress().getAddressLine1());
        assertNotNull(MyApplication.getInstance().getAddressSQLHelper().getAddressByAddress(heathrow()));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));   // the tick, then home
        assertFalse(maps.findViewById(R.id.booking_details_layout).isShown());
        assertEquals("1", text(maps, R.id.activeJobsLabel));

        // Journey 2 from the saved, corrected pickup to King's Cross and back the day after:
        // booked at once, on the account kept from journey 1.
        chooseDestination(maps, kingsCross());
        awaitQuote();
        pickDay(maps, R.id.linear_return_time, 1);
        tap(maps, R.id.btn_booking_confirm);
        await(() -> activeBookings().size() == 3);
        List<Booking> jobs = activeBookings();   // newest first: the return, then the outward job
        Booking back = jobs.get(0), out = jobs.get(1);
        assertEquals(100200, out.getPaymentMethod().getAccountId());
        assertNotNull(out.getReturnDate());
        assertEquals(out.getReturnDate(), back.getFutureDate());
        assertEquals("King's Cross Station", back.getAddresses().getFromAddress().getAddressLine1());
        assertEquals("Trafalgar Square", back.getAddresses().getToAddress().getAddressLine1());
        assertEquals("King's Cross Station", out.getAddresses().getToAddress().getAddressLine1());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals("3", text(maps, R.id.activeJobsLabel));
    }

    @Test
    public void optionDialogsLeftWithoutAChoiceKeepTheBookingAndClearTheBlur() {
        MapsActivity maps = openMap(51.5074, -0.1278);
        addAccount(100200, 5001, "Example Media Ltd");
        chooseDestination(maps, kingsCross());
        awaitQuote();
        choosePayment(maps, 2);   // cash, card, account
        awaitQuote();

        // Done without a tap keeps the account.
        tap(maps, R.id.rlBookingOptionPayment);
        tap(dialog(), R.id.tvBookingPaymentDone);
        assertEquals(100200, booking().getPaymentMethod().getAccountId());

        // The back key closes the vehicle dialog and its blur.
        tap(maps, R.id.rlBookingOptionVehicle);
        dialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, maps.findViewById(R.id.blureView).getVisibility());
    }

    @Test
    public void aReturnOnTheSameDayOfALaterMonthShowsItsDate() {
        MapsActivity maps = openMap(51.5074, -0.1278);
        chooseDestination(maps, kingsCross());
        awaitQuote();
        LocalDate today = LocalDate.now(), later = today.plusMonths(1);
        for (int months = 2; later.getDayOfMonth() != today.getDayOfMonth(); months++)
            later = today.plusMonths(months);
        pickDay(maps, R.id.linear_return_time, (int) ChronoUnit.DAYS.between(today, later));
        String label = text(maps, R.id.tv_return_time);
        assertTrue(label, label.startsWith(DateFormat.format("MMM", booking().getReturnDate()) + " " + later.getDayOfMonth()));
    }

    /** Taps the dismiss button of the TaxiDialog on screen and answers its text. */
    private static String dismissTaxiDialog() {
        Dialog dialog = dialog();
        String text = text(dialog, R.id.dialog_title);
        tap(((ViewGroup) dialog.findViewById(R.id.dialog_button_dismiss_layout)).getChildAt(0));
        return text;
    }

    @Test
    public void twoCompaniesLetTheUserPickTheOperatorAndRefuseSomeOptions() throws Exception {
        server.start(AppTestSupport::twoCompanies);
        MapsActivity maps = openMap(51.5074, -0.1278);
        addAccount(100200, 5001, "Example Media Ltd");
        // A pickup an earlier booking saved as confirmed: Book needs no confirmation on the map.
        MyApplication.getInstance().getAddressSQLHelper().addAddress(new Address.Builder().addressLine1("Trafalgar Square")
                .addressLine2("Charing Cross, London WC2N 5DN").lat(51.508).lng(-0.1281).isCustomerCorrectedLocation(true).build());
        chooseDestination(maps, kingsCross());
        awaitQuote();

        // Priority is refused when paying in car: on with cash, it goes with the change.
        String notice = "Q Jump is only available when paying by cash or card. Please change your payment method.";
        tap(maps, R.id.rlBookingOptionPriority);
        tap(dialog(), R.id.tvBookingPriorityEnable);
        awaitQuote();
        assertTrue(booking().getPriority());
        choosePayment(maps, 1);   // cash, pay in car, card, account
        assertEquals(notice, text(dialog(), R.id.tvBookingPriorityPrice));
        tap(dialog(), R.id.tvBookingPriorityDisable);
        assertFalse(booking().getPriority());
        tap(maps, R.id.rlBookingOptionPriority);
        assertEquals(notice, text(dialog(), R.id.tvBookingPriorityPrice));
        tap(dialog(), R.id.tvBookingPriorityDisable);
        awaitQuote();

        // Local checks before anything is sent.
        choosePayment(maps, 3);
        awaitQuote();
        tap(maps, R.id.btn_booking_confirm);
        assertEquals("Account bookings are currently disabled, please choose another payment type", dismissTaxiDialog());
        choosePayment(maps, 1);
        awaitQuote();
        booking().getAddresses().setAddress(null, 2);   // as the destination row's clear icon does
        tap(maps, R.id.btn_booking_confirm);
        assertEquals("Please enter a pickup and a destination", dismissTaxiDialog());
        assertTrue(activeBookings().isEmpty());

        // The operator row lists both companies; the job goes to the one picked.
        chooseDestination(maps, kingsCross());
        awaitQuote();
        tap(maps, R.id.linear_operator);
        Dialog operators = dialog();
        tapRow(operators, R.id.rvBookingOperator, 1, R.id.tvOperatorItem);
        tap(operators, R.id.tvBookingOperatorDone);
        assertEquals("Heathrow Cars", text(maps, R.id.tv_operator_name));
        tap(maps, R.id.btn_booking_confirm);
        await(() -> activeBookings().size() == 1);
        assertEquals("Heathrow Cars", activeBookings().get(0).getCompanyForJob().getCompanyName());
        assertEquals("£8.26", activeBookings().get(0).getPrice());   // that company's tariff
    }
}
