/*
 * Robolectric tests that drive the payment-accounts screens against the server rule: two accounts
 * are added from PaymentActivity, listed in the rvAccount RecyclerView, opened in
 * AccountDetailsActivity and removed through its dialog. The first test checks the empty-state
 * label, the text of the list and that a removal shrinks the list once the screen is left and
 * re-entered. The second ties the second account to a new profile, so removal shows a warning
 * before the confirmation, and then reads the stored profiles, the selected profile and the
 * current booking to see which payment method each holds. openDetails and accounts turn list rows
 * into clicks and comparable strings.
 */
package wizz.taxi.wizzcustomer.activity.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static wizz.taxi.wizzcustomer.AppTestSupport.*;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import wizz.taxi.wizzcustomer.AppTestSupport;
import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.activity.MapsActivity;
import wizz.taxi.wizzcustomer.activity.myaccount.MyAccountActivity;
import wizz.taxi.wizzcustomer.activity.myaccount.MyAccountEditActivity;
import wizz.taxi.wizzcustomer.application.MyApplication;
import wizz.taxi.wizzcustomer.flowview.MyBooking;
import wizz.taxi.wizzcustomer.pojo.customer.Profile;
import wizz.taxi.wizzcustomer.sharedpreferences.AppSharedPreferences;

/** J18: the customer's payment accounts, listed, shown in detail and removed. */
@RunWith(RobolectricTestRunner.class)
public class PaymentAccountsTest {

    @Rule
    public final AppTestSupport.Server server = new AppTestSupport.Server();

    @Test
    public void accountsAreListedShownAndOneRemoved() {
        MapsActivity maps = openMap(51.5074, -0.1278);
        openDrawer(maps);
        maps.findViewById(R.id.tvPaymentsNavigation).performClick();
        // start hands back a controller rather than the activity, because leaveAndReturn needs the
        // controller later to take the screen away and bring it back.
        ActivityController<PaymentActivity> payments = start(maps, PaymentActivity.class);
        // Before any account exists, the "no card" label is on screen.
        assertEquals(View.VISIBLE, payments.get().findViewById(R.id.tvNoCardFound).getVisibility());
        // The list later shows names and numbers that differ from the strings passed here; the
        // assertion below fixes what these two additions produce, in the order added.
        addAccount(payments.get(), "100200", false);
        addAccount(payments.get(), "100300", false);
        // The list and the empty label are checked only after leaving and returning, so the added
        // accounts are shown by then.
        leaveAndReturn(payments);
        assertEquals(View.GONE, payments.get().findViewById(R.id.tvNoCardFound).getVisibility());
        RecyclerView accounts = payments.get().findViewById(R.id.rvAccount);
        // accounts() joins each row's name and number with a space and formats them with
        // List.toString, hence the brackets and the comma.
        assertEquals("[Example Media Ltd 5001, City Law Partners LLP 5002]", accounts(accounts));

        // Index 1 is the second row, the City Law Partners account.
        AccountDetailsActivity details = openDetails(payments.get(), accounts, 1);
        assertEquals("City Law Partners LLP 5002", text(details, R.id.tv_account_name_left) + " " + text(details, R.id.tv_account_number_left));
        // This account was added with the flag false, and its default label stays hidden.
        assertEquals(View.GONE, details.findViewById(R.id.tvPaymentDefaultLabel).getVisibility());
        details.findViewById(R.id.tvRemoveAccount).performClick();
        // The latest dialog is the one the remove click opened.
        Dialog sure = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure?", text(sure.getWindow().getDecorView(), R.id.txtHeaderDialog));
        // tvRight confirms the removal, and the details screen finishes as a result.
        sure.findViewById(R.id.tvRight).performClick();
        assertTrue(details.isFinishing());

        // The RecyclerView reference taken earlier is read again, so the test relies on the same
        // view showing the updated adapter after the return.
        leaveAndReturn(payments);
        assertEquals("[Example Media Ltd 5001]", accounts(accounts));
    }

    @Test
    public void removingAnAccountAProfileUsesWarnsAndThatProfileFallsBackToCash() {
        MapsActivity maps = openMap(51.5074, -0.1278);
        PaymentActivity payments = openFromDrawer(maps, R.id.tvPaymentsNavigation, PaymentActivity.class);
        // Only the first account is added with the flag set; it is the one Jane Doe keeps at the
        // end.
        addAccount(payments, "100200", true);
        addAccount(payments, "100300", false);
        // A second profile, "John Smith", pays with the second account.
        MyAccountActivity myAccount = openFromDrawer(maps, R.id.tvMyAccountNavigation, MyAccountActivity.class);
        // ivHeaderAdd opens MyAccountEditActivity to add a profile.
        myAccount.findViewById(R.id.ivHeaderAdd).performClick();
        MyAccountEditActivity add = next(myAccount, MyAccountEditActivity.class);
        ((EditText) add.findViewById(R.id.edtMyAccountName)).setText("John Smith");
        add.findViewById(R.id.txtChooseCard).performClick();
        PickPaymentActivity pick = next(add, PickPaymentActivity.class);
        RecyclerView methods = pick.findViewById(R.id.rvPickPayment);
        // The last row of the picker is taken, and clicking its llAccountPayment area picks that
        // account.
        row(methods, methods.getAdapter().getItemCount() - 1).findViewById(R.id.llAccountPayment).performClick();
        // The picker's result is passed back to the edit screen, so the profile holds the chosen
        // account before Done saves it.
        returnResult(pick, add);
        add.findViewById(R.id.tvHeaderDone).performClick();

        // The payment screen is opened again so that its details screen is built after the new
        // profile exists.
        payments = openFromDrawer(maps, R.id.tvPaymentsNavigation, PaymentActivity.class);
        AccountDetailsActivity details = openDetails(payments, payments.findViewById(R.id.rvAccount), 1);
        // llDefaultAccountDetails holds one child per profile that pays with this account; here
        // there is exactly one, John Smith.
        ViewGroup users = details.findViewById(R.id.llDefaultAccountDetails);
        assertEquals(1, users.getChildCount());
        assertEquals("John Smith", text(users.getChildAt(0), R.id.tvPersonName));

        // Because a profile uses the account, the first dialog is a Warning; confirming it turns
        // the same Dialog object into the "Are you sure?" question, so tvRight is clicked twice on
        // one dialog.
        details.findViewById(R.id.tvRemoveAccount).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Warning", text(dialog.getWindow().getDecorView(), R.id.txtHeaderDialog));
        dialog.findViewById(R.id.tvRight).performClick();
        assertEquals("Are you sure?", text(dialog.getWindow().getDecorView(), R.id.txtHeaderDialog));
        dialog.findViewById(R.id.tvRight).performClick();
        assertTrue(details.isFinishing());

        // Profiles read back from shared preferences: index 0 is Jane Doe, still on 5001, and
        // index 1 is John Smith, who has fallen back to Cash.
        List<Profile> profiles = new AppSharedPreferences(maps).getProfileList();
        assertEquals("Jane Doe 5001", profiles.get(0).getName() + " " + profiles.get(0).getPaymentMethod().getAccountIdentifier());
        assertEquals("John Smith Cash", profiles.get(1).getName() + " " + profiles.get(1).getPaymentMethod().getStringOfPaymentMethod());
        // The selected profile and the booking in progress both still point at 5001, the account
        // that was kept.
        assertEquals(5001, MyApplication.getInstance().getCustomer().getProfileManager().getSelectedProfile().getPaymentMethod().getAccountIdentifier());
        assertEquals(5001, MyBooking.getInstance().getBooking().getPaymentMethod().getAccountIdentifier());
    }

    /**
     * Clicks the rl_row_account area of row i, counted from 0 in adapter order, and returns the
     * AccountDetailsActivity that payments started.
     */
    private static AccountDetailsActivity openDetails(PaymentActivity payments, RecyclerView accounts, int i) {
        row(accounts, i).findViewById(R.id.rl_row_account).performClick();
        return next(payments, AccountDetailsActivity.class);
    }

    /**
     * Builds one "name number" string per adapter item, in adapter order, and returns
     * List.toString of them, for example "[A 1, B 2]"; an empty adapter gives "[]".
     */
    private static String accounts(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            rows.add(text(row, R.id.tv_account_name_left) + " " + text(row, R.id.tv_account_number_left));
        }
        return rows.toString();
    }
}
