package wizz.taxi.wizzcustomer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.WizzStubServer;
import wizz.taxi.wizzcustomer.AppTestSupport;
import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.StartSupport;
import wizz.taxi.wizzcustomer.activity.registrationnew.RegistrationMainActivity;
import wizz.taxi.wizzcustomer.application.MyApplication;
import wizz.taxi.wizzcustomer.flowview.FlowView;
import wizz.taxi.wizzcustomer.pojo.address.Address;

/** The app's start: the launcher to registration or to the map. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private WizzStubServer server;

    @Before
    public void setUp() throws Exception {
        server = StartSupport.startServer();
        StartSupport.allowLocation();
        StartSupport.fix(51.5074, -0.1278);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String storedConfig() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("appConfigNew", "");
    }

    @Test
    public void freshInstallLandsOnTheRegistrationNameStep() throws Exception {
        Activity screen = StartSupport.launch();

        assertEquals(RegistrationMainActivity.class, screen.getClass());
        assertTrue(screen.findViewById(R.id.et_enter_registration_details).isShown());
        assertTrue(storedConfig().contains("Wizz Cars London"));
    }

    @Test
    public void registeredCustomerLandsOnTheMapWithTheBookingFlowView() throws Exception {
        AppTestSupport.registerCustomer("Jane", "Doe", "7700900123");
        MyApplication.getInstance().getAddressSQLHelper().addAddress(new Address.Builder()
                .addressLine1("Home").addressLine2("10 Downing Street").lat(51.5034).lng(-0.1276).build());

        MapsActivity maps = (MapsActivity) StartSupport.launch();
        StartSupport.runUntil(maps, () -> maps.getMapHelper().getGoogleMap() != null);

        assertTrue(storedConfig().contains("Wizz Cars London"));
        assertEquals(1, FlowView.getCurrentFlowTypeView());
        GoogleMap map = maps.getMapHelper().getGoogleMap();
        assertTrue(map.isMyLocationEnabled());
        assertEquals(51.5074, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(-0.1278, map.getCameraPosition().target.longitude, 1e-9);
        assertTrue(maps.findViewById(R.id.tv_search_text).isShown());
        RecyclerView strip = maps.findViewById(R.id.rv_addressChooser);
        assertTrue(strip.isShown());
        assertEquals("Home", ((TextView) strip.getChildAt(0).findViewById(R.id.addressAlias)).getText().toString());

        maps.findViewById(R.id.iv_search_menu).performClick();
        DrawerLayout drawer = maps.findViewById(R.id.drawer_layout);
        StartSupport.runUntil(maps, () -> drawer.isDrawerOpen(GravityCompat.START));
    }
}
