/*
 * Covers the quote fetched once a destination is chosen, and what happens when a quote is refused.
 * Three cases are checked: the price, route polyline and ASAP label for two routes; cash refused
 * in an area whose company disables it, priced once another payment type is picked; and a refused
 * account or discount code. Quotes arrive asynchronously, so each step waits with awaitQuote or
 * await before asserting.
 */
package wizz.taxi.wizzcustomer.flowview.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static wizz.taxi.wizzcustomer.AppTestSupport.*;

import android.app.Dialog;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import wizz.taxi.wizzcustomer.AppTestSupport;
import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.activity.MapsActivity;
import wizz.taxi.wizzcustomer.flowview.booking.dialog.CashPaymentUnavailable;
import wizz.taxi.wizzcustomer.flowview.booking.view.bookingitems.dialog.DiscountCodeRejected;
import wizz.taxi.wizzcustomer.flowview.booking.view.bookingitems.dialog.PaymentBookingDialogClass;

/** J5: the quote asked once a journey has its pickup and destination. */
@RunWith(RobolectricTestRunner.class)
public class QuoteTest {
    @Rule
    public final AppTestSupport.Server server = new AppTestSupport.Server();

    @Test
    public void quotesEachJourneyFromItsRoute() {
        MapsActivity maps = openMap(51.5074, -0.1278);
        chooseDestination(maps, heathrow());
        awaitQuote();
        // trim allows surrounding whitespace around the "£38.16\nEstimate" label.
        assertEquals("£38.16\nEstimate", text(maps, R.id.tvBookingDetailsEstimate).trim());
        assertNotNull(booking().getPolyline());
        // The clock must read ASAP with whole minutes in brackets, such as "ASAP (12 Mins)".
        assertTrue(text(maps, R.id.tv_clock).matches("ASAP \\(\\d+ Mins\\)"));

        // Cancelling first makes the second estimate belong to the King's Cross route alone.
        tap(maps, R.id.ivBookingCancel);
        chooseDestination(maps, kingsCross());
        awaitQuote();
        assertEquals("£6.99\nEstimate", text(maps, R.id.tvBookingDetailsEstimate).trim());
    }

    @Test
    public void cashIsRefusedWhereTheAreaCompanyDisablesIt() throws Exception {
        server.start(AppTestSupport::twoCompanies);
        MapsActivity maps = openMap(51.5074, -0.1278);
        chooseDestination(maps, heathrow());   // in the second company's area
        // This waits for the dialog rather than awaitQuote, because no quote is asked while cash
        // is refused.
        await(() -> ShadowDialog.getLatestDialog() instanceof CashPaymentUnavailable);
        // The price stays an empty string, not null.
        assertEquals("", booking().getPrice());   // no quote asked
        tap(dialog(), R.id.tvRight);
        assertTrue(dialog() instanceof PaymentBookingDialogClass);
        Dialog payments = dialog();
        // Row 1 of the payment list is pay in car; the quote follows only after Done.
        tapRow(payments, R.id.rvBookingPaymentType, 1, R.id.rlPaymentBooking);   // pay in car
        tap(payments, R.id.tvBookingPaymentDone);
        awaitQuote();
        // The same journey priced £38.16 with the default company costs £50.76 under the second
        // company's tariff.
        assertEquals("£50.76\nEstimate", text(maps, R.id.tvBookingDetailsEstimate).trim());   // that company's tariff
    }

    @Test
    public void refusedQuotesHideBookingOrDropTheCode() {
        MapsActivity maps = openMap(51.5074, -0.1278);
        // choosePayment(maps, 2) below picks this account, whose ids the server does not know.
        addAccount(999999, 9001, "Closed Account Ltd");   // unknown to the server
        chooseDestination(maps, kingsCross());
        awaitQuote();
        choosePayment(maps, 2);
        // The refusal arrives asynchronously, so the test polls until the error view is shown.
        await(() -> maps.findViewById(R.id.bookingErrorTextView).isShown());
        assertEquals("The account on this booking is not recognised, please choose another payment type",
                text(maps, R.id.bookingErrorTextView));
        // A refused quote hides both the confirm button and the estimate, so nothing can be
        // booked.
        assertFalse(maps.findViewById(R.id.btn_booking_confirm).isShown());
        assertFalse(maps.findViewById(R.id.tvBookingDetailsEstimate).isShown());

        // Going back to cash requotes, shows the confirm button again and hides the error.
        choosePayment(maps, 0);   // cash
        awaitQuote();
        assertTrue(maps.findViewById(R.id.btn_booking_confirm).isShown());
        assertFalse(maps.findViewById(R.id.bookingErrorTextView).isShown());

        tap(maps, R.id.discountCodePanel);
        Dialog code = dialog();
        ((EditText) code.findViewById(R.id.edDiscountCode)).setText("NOPE");
        tap(code, R.id.tvDiscountCodeDone);
        // A rejected code names itself in the dialog, is cleared from the booking, and leaves
        // booking possible.
        await(() -> ShadowDialog.getLatestDialog() instanceof DiscountCodeRejected);
        assertEquals("The discount code NOPE is not valid", text(dialog(), R.id.tvDetails));
        assertNull(booking().getDiscountCode());
        assertTrue(maps.findViewById(R.id.btn_booking_confirm).isShown());
    }
}
