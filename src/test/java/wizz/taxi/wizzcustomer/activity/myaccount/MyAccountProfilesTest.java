/*
 * Robolectric tests of the profile screens reached from the map drawer: adding a profile through
 * the edit screen, validating its fields, picking an account as its payment, making it active and
 * removing another profile. The first and third tests keep an ActivityController for My Account,
 * so leaveAndReturn can take it through a leave and a return, and the list is read only after that
 * return. Checks cover the rows through describe, the drawer header, the profile list stored in
 * AppSharedPreferences and the current booking's payment method.
 */
package wizz.taxi.wizzcustomer.activity.myaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static wizz.taxi.wizzcustomer.AppTestSupport.*;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import wizz.taxi.wizzcustomer.AppTestSupport;
import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.activity.MapsActivity;
import wizz.taxi.wizzcustomer.activity.payment.PaymentActivity;
import wizz.taxi.wizzcustomer.activity.payment.PickPaymentActivity;
import wizz.taxi.wizzcustomer.application.MyApplication;
import wizz.taxi.wizzcustomer.flowview.MyBooking;
import wizz.taxi.wizzcustomer.sharedpreferences.AppSharedPreferences;

/** J17: My Account profiles, added and edited, set active, shown in the drawer and removed. */
@RunWith(RobolectricTestRunner.class)
public class MyAccountProfilesTest {

    @Rule
    public final AppTestSupport.Server server = new AppTestSupport.Server();

    @Test
    public void corporateProfileIsAddedWithAnAccountSetActiveAndTheOtherRemoved() {
        MapsActivity maps = openMap(51.5074, -0.1278);
        PaymentActivity payments = openFromDrawer(maps, R.id.tvPaymentsNavigation, PaymentActivity.class);
        // Two accounts are added first, so the pick screen has accounts to offer.
        addAccount(payments, "100200", false);
        addAccount(payments, "100300", false);

        openDrawer(maps);
        maps.findViewById(R.id.tvMyAccountNavigation).performClick();
        // The controller is kept so the screen can be left and resumed after each edit.
        ActivityController<MyAccountActivity> myAccount = start(maps, MyAccountActivity.class);
        RecyclerView profiles = myAccount.get().findViewById(R.id.rvMyAccount);
        // A new customer starts with one active profile that pays cash and shows the contact label
        // in place of a company.
        assertEquals("Jane Doe | Contact details | Cash | Active", describe(profiles, 0));

        MyAccountEditActivity add = addProfile(myAccount.get(), "Jane Doe");
        add.findViewById(R.id.tvTypeCorporate).performClick();
        ((EditText) add.findViewById(R.id.edtMyAccountCompany)).setText("City Law Partners");
        add.findViewById(R.id.txtChooseCard).performClick();
        PickPaymentActivity pick = next(add, PickPaymentActivity.class);
        RecyclerView methods = pick.findViewById(R.id.rvPickPayment);
        // The last payment row is the one picked. Its name is asserted before the click, so a
        // change in order fails here.
        View lastAccount = row(methods, methods.getAdapter().getItemCount() - 1);
        assertEquals("City Law Partners LLP", text(lastAccount, R.id.tv_account_name_left));
        lastAccount.findViewById(R.id.llAccountPayment).performClick();
        returnResult(pick, add);
        // The account section turns visible once the pick's result reaches the edit screen.
        assertEquals(View.VISIBLE, add.findViewById(R.id.llAccountPayment).getVisibility());
        add.findViewById(R.id.tvHeaderDone).performClick();
        assertTrue(add.isFinishing());

        leaveAndReturn(myAccount);
        // The new profile is listed second and is not active. Its payment shows as "Account : "
        // followed by the account identifier.
        assertEquals("Jane Doe | City Law Partners | Account : 5002 | Set active", describe(profiles, 1));
        // Setting it active moves it to row 0 and the old profile to row 1. The profile manager's
        // selected profile and the booking's payment method change with it.
        row(profiles, 1).findViewById(R.id.tvActive).performClick();
        assertEquals("Jane Doe | City Law Partners | Account : 5002 | Active", describe(profiles, 0));
        assertEquals("Jane Doe | Contact details | Cash | Set active", describe(profiles, 1));
        assertEquals("City Law Partners", MyApplication.getInstance().getCustomer().getProfileManager().getSelectedProfile().getCompanyName());
        assertEquals(5002, MyBooking.getInstance().getBooking().getPaymentMethod().getAccountIdentifier());

        openDrawer(maps);
        // The drawer header shows the active profile's name, its company and "Corporate Account".
        assertEquals("Jane Doe", text(maps.getWindow().getDecorView(), R.id.tv_customer_name));
        assertEquals("City Law Partners", text(maps.getWindow().getDecorView(), R.id.tv_company_name));
        assertEquals("Corporate Account", text(maps.getWindow().getDecorView(), R.id.tv_account_name));

        // Edit on the inactive profile offers Remove, which asks first.
        row(profiles, 1).findViewById(R.id.ivEdit).performClick();
        MyAccountEditActivity edit = next(myAccount.get(), MyAccountEditActivity.class);
        edit.findViewById(R.id.txtRemoveProfile).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvRight).performClick();
        assertTrue(edit.isFinishing());
        leaveAndReturn(myAccount);
        assertEquals(1, profiles.getAdapter().getItemCount());
        // The corporate profile is the only one left in storage.
        assertEquals("City Law Partners", new AppSharedPreferences(maps).getProfileList().get(0).getCompanyName());
    }

    @Test
    public void nameNeedsTwoWordsAndACorporateProfileACompany() {
        MapsActivity maps = openMap(51.5074, -0.1278);
        MyAccountActivity myAccount = openFromDrawer(maps, R.id.tvMyAccountNavigation, MyAccountActivity.class);

        MyAccountEditActivity add = addProfile(myAccount, "Jane");
        add.findViewById(R.id.tvHeaderDone).performClick();
        // A single word fails the two-word name check, and the error is read back from the name
        // field.
        assertEquals("Please enter your first and last name", String.valueOf(((EditText) add.findViewById(R.id.edtMyAccountName)).getError()));

        ((EditText) add.findViewById(R.id.edtMyAccountName)).setText("Jane Doe");
        add.findViewById(R.id.tvTypeCorporate).performClick();
        add.findViewById(R.id.tvHeaderDone).performClick();
        // With a valid name, a corporate profile with no company fails next, on the company field.
        assertEquals("Company name required", String.valueOf(((EditText) add.findViewById(R.id.edtMyAccountCompany)).getError()));

        assertFalse(add.isFinishing());
        // Neither attempt saved anything: the screen stays open and the stored list keeps its
        // single starting profile.
        assertEquals(1, new AppSharedPreferences(maps).getProfileList().size());
    }

    @Test
    public void aRowScrolledOntoAProfileWithoutEmailShowsNoneOfAnotherProfile() {
        MapsActivity maps = openMap(51.5074, -0.1278);
        openDrawer(maps);
        maps.findViewById(R.id.tvMyAccountNavigation).performClick();
        ActivityController<MyAccountActivity> myAccount = start(maps, MyAccountActivity.class);
        MyAccountEditActivity add = addProfile(myAccount.get(), "John Smith");
        ((EditText) add.findViewById(R.id.edtMyAccountEmail)).setText("john.smith@example.com");
        add.findViewById(R.id.tvHeaderDone).performClick();
        leaveAndReturn(myAccount);

        RecyclerView profiles = myAccount.get().findViewById(R.id.rvMyAccount);
        // The new profile, in row 1, shows its email.
        assertEquals("john.smith@example.com", text(row(profiles, 1), R.id.tvMyAccountEmail));
        // A row view used for row 1 is rebound to row 0, whose profile has no email. The field
        // must read "" and not keep the other profile's email.
        assertEquals("", text(recycledRow(profiles, 1, 0), R.id.tvMyAccountEmail));
    }

    /** "+" on My Account, then the name typed into the edit screen it opens. */
    private static MyAccountEditActivity addProfile(Activity myAccount, String name) {
        // ivHeaderAdd opens an empty edit screen, and next returns it so the name can be typed.
        myAccount.findViewById(R.id.ivHeaderAdd).performClick();
        MyAccountEditActivity add = next(myAccount, MyAccountEditActivity.class);
        ((EditText) add.findViewById(R.id.edtMyAccountName)).setText(name);
        return add;
    }

    /** A profile row as the user reads it: name, company or contact label, payment, active state. */
    private static String describe(RecyclerView profiles, int i) {
        View row = row(profiles, i);
        // Fields are joined with " | " in the order the row shows them, so one string comparison
        // checks the whole row.
        return text(row, R.id.tv_customer_name) + " | " + text(row, R.id.tv_company_name) + " | "
                + text(row, R.id.tvMyAccountCard) + " | " + text(row, R.id.tvActive);
    }
}
