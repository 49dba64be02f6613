/*
 * Checks that the About screen, opened from the map drawer, loads its terms text and shows the
 * version string, and that the registration screen's terms link starts the same About activity.
 * The test first registers a customer so the map can open, then sets that stored customer's
 * registration step back before it builds the registration screen.
 */
package wizz.taxi.wizzcustomer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import wizz.taxi.wizzcustomer.AppTestSupport;
import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.activity.registrationnew.RegistrationMainActivity;
import wizz.taxi.wizzcustomer.application.MyApplication;
import wizz.taxi.wizzcustomer.pojo.customer.Customer;

/** J20: the About screen, from the drawer and from the registration terms link. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    /**
     * JUnit applies this rule around each test method, so each test gets the server that
     * AppTestSupport provides.
     */
    @Rule public final AppTestSupport.Server server = new AppTestSupport.Server();

    @Test public void aboutShowsTheTermsAndVersionFromTheDrawerAndTheTermsLink() {
        AppTestSupport.allowLocation();
        AppTestSupport.registerCustomer();
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class).setup().get();
        maps.findViewById(R.id.tvAboutNavigation).performClick();
        AboutActivity about = AppTestSupport.next(maps, AboutActivity.class);
        TextView terms = about.findViewById(R.id.tvAboutDetails);
        // The terms text is filled in after setup returns, so the test polls until it is non-empty
        // before it checks how the text starts.
        AppTestSupport.await(() -> terms.getText().length() > 0);
        assertTrue(terms.getText().toString().startsWith("Terms and Conditions"));
        assertEquals("4.0.10", ((TextView) about.findViewById(R.id.tvAboutVersionCode)).getText().toString());

        Customer customer = MyApplication.getInstance().getCustomer();
        // The changed customer is written back through updateCustomer before the registration
        // activity is built, so that activity reads a registration left at step 2 during its
        // setup.
        customer.setRegistrationStep(2);                          // a registration left at the code step
        MyApplication.getInstance().updateCustomer(customer);
        RegistrationMainActivity reg = Robolectric.buildActivity(RegistrationMainActivity.class).setup().get();
        reg.findViewById(R.id.tv_register_terms).performClick();
        // The link is only expected to start an activity, so the test checks the target class of
        // the queued intent and does not launch About a second time.
        Intent next = shadowOf(reg).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());
    }
}
