/*
 * Robolectric tests of booking with card payment from MapsActivity. bookByCard enters a card
 * journey, waits until MapHelper has the quote, presses Book and checks that JudoActivity was
 * started for result with code 828. One test runs JudoActivity itself and feeds its answer back,
 * expecting PaymentFailed and no booking; another builds a successful JudoResult from the
 * request's own references and expects a booking whose tracking text names the card and the
 * receipt. The third writes rows into the card database and, after a connectivity broadcast,
 * expects the ThreeDSUpgraded dialog and the database file removed once a card has no holder name.
 */
package wizz.taxi.wizzcustomer.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static wizz.taxi.wizzcustomer.AppTestSupport.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.talrono.judokit.android.Judo;
import com.talrono.judokit.android.JudoActivity;
import com.talrono.judokit.android.api.model.response.CardToken;
import com.talrono.judokit.android.api.model.response.Consumer;
import com.talrono.judokit.android.model.JudoResult;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import wizz.taxi.wizzcustomer.AppTestSupport;
import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.activity.MapsActivity;
import wizz.taxi.wizzcustomer.activity.dialog.BookingAdded;
import wizz.taxi.wizzcustomer.activity.dialog.PaymentFailed;
import wizz.taxi.wizzcustomer.activity.dialog.ThreeDSUpgraded;
import wizz.taxi.wizzcustomer.activity.helper.MapHelper;
import wizz.taxi.wizzcustomer.pojo.booking.Booking;
import wizz.taxi.wizzcustomer.pojo.payment.PaymentMethod;

/** J8: Book with card payment starts the card-payment screen and books on its answer. */
@RunWith(RobolectricTestRunner.class)
public class CardPaymentTest {

    @Rule
    public final AppTestSupport.Server server = new AppTestSupport.Server();

    /** Book by card up to the payment screen; answers the request the app started. */
    private ShadowActivity.IntentForResult bookByCard(MapsActivity maps) {
        // Waiting on the static awaitingQuote flag is what lets Book go ahead rather than ask the
        // customer to wait.
        enterJourney(maps, PaymentMethod.PaymentType.CARD);
        await(() -> !MapHelper.awaitingQuote);
        pressBook(maps);
        ShadowActivity.IntentForResult request = lastStartedForResult(maps);
        assertEquals(JudoActivity.class.getName(), request.intent.getComponent().getClassName());
        // The request code is checked exactly as the app sends it.
        assertEquals(828, request.requestCode);
        return request;
    }

    @Test
    public void theBillingServiceDeclinesAndNothingIsBooked() {
        MapsActivity maps = openMap(51.5080, -0.1281);
        // While the quote is on its way, Book only asks to wait.
        enterJourney(maps, PaymentMethod.PaymentType.CARD);
        pressBook(maps);
        assertEquals("Please wait...", ShadowToast.getTextOfLatestToast());
        // Nothing was started for a result on that first press.
        assertNull(lastStartedForResult(maps));

        ShadowActivity.IntentForResult request = bookByCard(maps);
        // JudoActivity is actually built from the request intent and set up, and whatever result
        // code and intent it sets are handed back to the map as its activity result.
        Activity billing = Robolectric.buildActivity(JudoActivity.class, request.intent).setup().get();
        shadowOf(maps).receiveResult(request.intent, shadowOf(billing).getResultCode(), shadowOf(billing).getResultIntent());

        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown instanceof PaymentFailed);
        String message = ((TextView) shown.findViewById(R.id.tvDetailsDialog)).getText().toString();
        // The message itself is the failure text, so a mismatch shows what the dialog said.
        assertTrue(message, message.contains("declined") && message.endsWith("Please ensure your card details are correct"));
        assertTrue(activeBookings().isEmpty());
    }

    @Test
    public void aPaidPreAuthorisationBooksWithTheCardFields() throws Exception {
        MapsActivity maps = openMap(51.5080, -0.1281);
        ShadowActivity.IntentForResult request = bookByCard(maps);
        // Paid, as the billing service would answer this request.
        Judo judo = request.intent.getParcelableExtra(JudoActivity.JUDO_OPTIONS);
        String paymentRef = judo.getReference().getPaymentReference();
        String consumerRef = judo.getReference().getConsumerReference();
        assertEquals("6.99 GBP, customer 1", judo.getAmount().getAmount() + " " + judo.getAmount().getCurrency() + ", customer " + consumerRef);
        // The result always has four digits: abs(hash) % 9000 lies in 0..8999, and adding 1000
        // gives 1000..9999; for example, a hash of -12345 gives 3345 and then "4345".
        String lastFour = String.valueOf(1000 + Math.abs(paymentRef.hashCode()) % 9000);
        JudoResult paid = new JudoResult("Success", "Payment successful", "rcpt-" + paymentRef,
                new CardToken(lastFour, "tok-" + consumerRef), new Consumer("cons-" + consumerRef, consumerRef));
        // PAYMENT_RESULT is delivered as the result code, with the JudoResult as the extra.
        shadowOf(maps).receiveResult(request.intent, JudoActivity.PAYMENT_RESULT,
                new Intent().putExtra(JudoActivity.JUDO_RESULT, paid));

        // Booking happens after the answer in the background, so the test waits for the active
        // list to reach one.
        await(() -> activeBookings().size() == 1);
        assertTrue(ShadowDialog.getLatestDialog() instanceof BookingAdded);
        Booking booked = activeBookings().get(0);
        // The server's tracking text for the job has the payment line as its fourth line, index 3.
        assertEquals("Paid by card ending " + lastFour + ", receipt rcpt-" + paymentRef,
                post("stub/track/" + booked.getJobId(), null).split("\n")[3]);
    }

    /** The last activity the app started for a result, or null when it started none. */
    private static ShadowActivity.IntentForResult lastStartedForResult(Activity activity) {
        // Drains every recorded start-for-result and keeps the last one whose request code is not
        // negative; draining means a later call sees only newer starts.
        ShadowActivity.IntentForResult last = null;
        for (ShadowActivity.IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; )
            last = next.requestCode >= 0 ? next : last;
        return last;
    }

    /** A card the payment screen stored, in its card store. */
    private static void storeCard(File store, String cardholderName) {
        // Creates the folder and the table if missing, inserts one row with isDefault 0 and the
        // name bound as a parameter, then closes the database so the app reads a complete file.
        store.getParentFile().mkdirs();
        SQLiteDatabase cards = SQLiteDatabase.openOrCreateDatabase(store, null);
        cards.execSQL("CREATE TABLE IF NOT EXISTS tokenized_card (id INTEGER PRIMARY KEY, cardholderName TEXT, isDefault INTEGER)");
        cards.execSQL("INSERT INTO tokenized_card (cardholderName, isDefault) VALUES (?, 0)", new Object[]{cardholderName});
        cards.close();
    }

    @Test
    public void aStoredCardWithoutHolderNameIsDroppedWithTheUpgradeNotice() {
        // The card store's file under the app's database folder; this is the path the test expects
        // the app to read and delete.
        File store = RuntimeEnvironment.getApplication().getDatabasePath("judo_database");
        storeCard(store, "JANE DOE");
        openMap(51.5080, -0.1281);
        // With a named card, no upgrade notice appears and the store is kept.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ThreeDSUpgraded);
        assertTrue(store.exists());

        // A card stored before the 3-D Secure upgrade has no holder name; the config is
        // downloaded again when the network comes back.
        storeCard(store, "");
        // The broadcast is the trigger; the dialog and the deletion come later, hence the wait.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> ShadowDialog.getLatestDialog() instanceof ThreeDSUpgraded);
        assertFalse(store.exists());
    }
}
