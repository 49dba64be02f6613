package wizz.taxi.wizzcustomer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.WizzStubServer;
import wizz.taxi.wizzcustomer.AppTestSupport;
import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.RegistrationTestSupport;
import wizz.taxi.wizzcustomer.activity.registrationnew.RegistrationMainActivity;
import wizz.taxi.wizzcustomer.application.MyApplication;
import wizz.taxi.wizzcustomer.pojo.customer.Customer;

/** J20: the About screen, from the drawer and from the registration terms link. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    private WizzStubServer server;

    @Before public void setUp() throws Exception { server = WizzStubServer.start(RegistrationTestSupport.serverPort()); }

    @After public void tearDown() { server.stop(); }

    @Test public void aboutShowsTheTermsAndVersionFromTheDrawerAndTheTermsLink() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        AppTestSupport.registerCustomer("Jane", "Doe", "7400123456");
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class).setup().get();
        maps.findViewById(R.id.tvAboutNavigation).performClick();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(maps).getNextStartedActivity()).setup().get();
        TextView terms = about.findViewById(R.id.tvAboutDetails);
        AppTestSupport.await(() -> terms.getText().length() > 0);
        assertTrue(terms.getText().toString().startsWith("Terms and Conditions"));
        assertEquals("4.0.10", ((TextView) about.findViewById(R.id.tvAboutVersionCode)).getText().toString());

        Customer customer = MyApplication.getInstance().getCustomer();
        customer.setRegistrationStep(2);                          // a registration left at the code step
        MyApplication.getInstance().updateCustomer(customer);
        RegistrationMainActivity reg = Robolectric.buildActivity(RegistrationMainActivity.class).setup().get();
        reg.findViewById(R.id.tv_register_terms).performClick();
        Intent next = shadowOf(reg).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());
    }
}
