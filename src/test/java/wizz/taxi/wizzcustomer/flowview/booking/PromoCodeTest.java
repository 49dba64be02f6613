/*
 * Checks that a promo code entered from the booking panel requotes the journey, and that a payment
 * type refusing codes opens a refusal dialog instead of code entry. The estimate then holds the
 * old price struck through, followed by the discounted price. enterCode drives the code dialog and
 * waits for the new quote, and estimate reads the styled estimate text. The tests choose a
 * destination and wait for the first quote before entering or asking for a code.
 */
package wizz.taxi.wizzcustomer.flowview.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static wizz.taxi.wizzcustomer.AppTestSupport.*;

import android.app.Dialog;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import wizz.taxi.wizzcustomer.AppTestSupport;
import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.activity.MapsActivity;
import wizz.taxi.wizzcustomer.flowview.booking.view.bookingitems.dialog.DiscountCodeNotAllowedDialog;

/** J6: a promo code from the booking panel, priced by the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PromoCodeTest {
    /**
     * The second test calls start on this rule with the twoCompanies setup before opening the map.
     */
    @Rule
    public final AppTestSupport.Server server = new AppTestSupport.Server();

    /**
     * Returns only after the requote, so the caller can read the discounted estimate at once
     * rather than the price shown before.
     */
    private static void enterCode(MapsActivity maps, String code) {
        tap(maps, R.id.discountCodePanel);
        Dialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.edDiscountCode)).setText(code);
        tap(dialog, R.id.tvDiscountCodeDone);
        awaitQuote();
    }

    /** The estimate as "struck-through price / price". */
    private static String estimate(MapsActivity maps) {
        // The cast needs the estimate to be set as styled text; a plain String here would throw
        // ClassCastException.
        Spanned text = (Spanned) ((TextView) maps.findViewById(R.id.tvBookingDetailsEstimate)).getText();
        StrikethroughSpan[] struck = text.getSpans(0, text.length(), StrikethroughSpan.class);
        // Exactly one struck span is expected, the pre-discount price; with no discount applied
        // the test fails here.
        assertEquals(1, struck.length);
        // The struck part plus " / " plus the rest trimmed. For example, struck "£38.16" followed
        // by " £34.34\nEstimate" gives "£38.16 / £34.34\nEstimate", keeping the inner newline.
        String before = text.subSequence(text.getSpanStart(struck[0]), text.getSpanEnd(struck[0])).toString();
        return before + " / " + text.toString().substring(text.getSpanEnd(struck[0])).trim();
    }

    @Test
    public void codesRequoteToTheDiscountedPrice() {
        MapsActivity maps = openMap(51.5074, -0.1278);
        chooseDestination(maps, heathrow());
        awaitQuote();
        enterCode(maps, " welcome10 ");
        // £38.16 less 10% is 34.344, shown as £34.34.
        assertEquals("£38.16 / £34.34\nEstimate", estimate(maps));
        assertEquals("welcome10", booking().getDiscountCode());

        // Cancelling clears the first journey, so the next code is priced on the King's Cross
        // quote alone.
        tap(maps, R.id.ivBookingCancel);
        chooseDestination(maps, kingsCross());
        awaitQuote();
        enterCode(maps, "FIVEOFF");
        // FIVEOFF takes a flat £5 off £6.99, leaving £1.99.
        assertEquals("£6.99 / £1.99\nEstimate", estimate(maps));
    }

    @Test
    public void codesNeedAPaymentTypeThatAllowsThem() throws Exception {
        server.start(AppTestSupport::twoCompanies);   // pay in car takes no codes
        MapsActivity maps = openMap(51.5074, -0.1278);
        chooseDestination(maps, kingsCross());
        awaitQuote();
        choosePayment(maps, 1);   // pay in car
        awaitQuote();
        tap(maps, R.id.discountCodePanel);
        // With pay in car chosen, the panel opens the refusal dialog in place of the code entry
        // dialog.
        assertTrue(dialog() instanceof DiscountCodeNotAllowedDialog);
        assertEquals("Promo codes are only available when paying by cash & card. Please change your payment method.",
                text(dialog(), R.id.discountCodeAllowedTV));
    }
}
