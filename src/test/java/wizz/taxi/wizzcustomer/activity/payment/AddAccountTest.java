/*
 * Robolectric tests of adding a business account from the Payments screen. The typed number is
 * checked behind a progress dialog, and then either the account is added and offered as the
 * default payment, or a refusal dialog appears and nothing changes. fromPayments reaches the add
 * screen through the map drawer, and accounts reads the customer's payment methods, which hold
 * cash at index 0.
 */
package wizz.taxi.wizzcustomer.activity.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static wizz.taxi.wizzcustomer.AppTestSupport.*;

import android.app.Dialog;
import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import wizz.taxi.wizzcustomer.AppTestSupport;
import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.activity.dialog.AccountNotAddedDialog;
import wizz.taxi.wizzcustomer.application.MyApplication;
import wizz.taxi.wizzcustomer.flowview.MyBooking;
import wizz.taxi.wizzcustomer.flowview.booking.view.bookingitems.dialog.defaultPayment.MakePaymentDefaultDialog;
import wizz.taxi.wizzcustomer.pojo.payment.PaymentMethod;
import wizz.taxi.wizzcustomer.sharedpreferences.AppSharedPreferences;
import wizz.taxi.wizzcustomer.view.dialog.progressdialog.TaxiProgressDialog;

/** J19: a business account number checked by the server, added, and offered as the default. */
@RunWith(RobolectricTestRunner.class)
public class AddAccountTest {

    @Rule
    public final AppTestSupport.Server server = new AppTestSupport.Server();

    @Test
    public void accountFromPaymentsIsCheckedAddedAndMadeTheDefault() {
        AddAccountActivity add = fromPayments();
        EditText number = add.findViewById(R.id.txt_account_number);
        // Masking with TYPE_MASK_CLASS keeps only the class bits, so the check holds whatever
        // variation flags the field also sets.
        assertEquals(InputType.TYPE_CLASS_NUMBER, number.getInputType() & InputType.TYPE_MASK_CLASS);
        number.setText("100200");
        add.findViewById(R.id.tv_submit_account_number).performClick();
        // Right after submit, before any reply, the latest dialog must be the progress dialog. Its
        // string form serves as the failure message.
        assertTrue(String.valueOf(ShadowDialog.getLatestDialog()), ShadowDialog.getLatestDialog() instanceof TaxiProgressDialog);

        // The default offer appears only after the check succeeds, so the test waits for it.
        await(() -> ShadowDialog.getLatestDialog() instanceof MakePaymentDefaultDialog);
        Dialog offer = ShadowDialog.getLatestDialog();
        // Index 1 is the new account, after cash at index 0. Its stored identifier differs from
        // the number typed.
        assertEquals(PaymentMethod.PaymentType.ACCOUNT, accounts().get(1).getPaymentType());
        assertEquals("Example Media Ltd 5001", accounts().get(1).getAccountName() + " " + accounts().get(1).getAccountIdentifier());
        offer.findViewById(R.id.makeDefaultPayment).performClick();
        // Idling the main looper runs the dismissal and finish that the click queued, before they
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(offer.isShowing());
        assertTrue(add.isFinishing());
        // Making it the default writes the identifier to the first stored profile, the selected
        // profile and the current booking.
        assertEquals(5001, new AppSharedPreferences(add).getProfileList().get(0).getPaymentMethod().getAccountIdentifier());
        assertEquals(5001, MyApplication.getInstance().getCustomer().getProfileManager().getSelectedProfile().getPaymentMethod().getAccountIdentifier());
        assertEquals(5001, MyBooking.getInstance().getBooking().getPaymentMethod().getAccountIdentifier());
    }

    @Test
    public void emptyOrRefusedNumberAddsNothing() {
        AddAccountActivity add = fromPayments();
        EditText number = add.findViewById(R.id.txt_account_number);
        // An empty field is rejected on the screen itself: the error is set and no dialog appears,
        // not even the progress dialog.
        add.findViewById(R.id.tv_submit_account_number).performClick();
        assertEquals("Please enter your account number", String.valueOf(number.getError()));
        assertNull(ShadowDialog.getLatestDialog());

        number.setText("999999");
        add.findViewById(R.id.tv_submit_account_number).performClick();
        // A number that is refused ends in AccountNotAddedDialog, once the check replies.
        await(() -> ShadowDialog.getLatestDialog() instanceof AccountNotAddedDialog);
        Dialog refused = ShadowDialog.getLatestDialog();
        assertEquals("Account could not be added", text(refused, R.id.txtHeaderDialog));
        assertEquals("We could not find an account with that number", text(refused, R.id.tvDetailsDialog));
        // Closing the refusal keeps the add screen open and leaves cash as the only payment
        // method.
        refused.findViewById(R.id.tvRight).performClick();
        assertFalse(add.isFinishing());
        assertEquals(1, accounts().size());
    }

    /** The map home's Payments, then "+". */
    private static AddAccountActivity fromPayments() {
        PaymentActivity payments = openFromDrawer(openMap(51.5074, -0.1278), R.id.tvPaymentsNavigation, PaymentActivity.class);
        payments.findViewById(R.id.ivHeaderAdd).performClick();
        return next(payments, AddAccountActivity.class);
    }

    /** The customer's payment methods: cash first, then the accounts added. */
    private static List<PaymentMethod> accounts() {
        // Reads the live profile manager, so each call sees any accounts added since the previous
        // one.
        return MyApplication.getInstance().getCustomer().getProfileManager().getPaymentMethods();
    }
}
