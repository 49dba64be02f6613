/*
 * Robolectric tests of what the launcher opens: with no customer registered it ends on the
 * registration name step, and with a customer registered and one saved address it ends on the map
 * home. Before each test, setUp grants location and fixes a position, so the map test can compare
 * the camera target with those same coordinates. Both tests also read the config the app writes to
 * default shared preferences under "appConfigNew", which shows that startup fetched and stored its
 * config.
 */
package wizz.taxi.wizzcustomer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static wizz.taxi.wizzcustomer.AppTestSupport.*;

import android.app.Activity;
import android.preference.PreferenceManager;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import wizz.taxi.wizzcustomer.AppTestSupport;
import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.activity.registrationnew.RegistrationMainActivity;
import wizz.taxi.wizzcustomer.application.MyApplication;
import wizz.taxi.wizzcustomer.flowview.FlowView;

/** The app's start: the launcher to registration or to the map. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public final AppTestSupport.Server server = new AppTestSupport.Server();

    @Before
    public void setUp() {
        // Location is granted before any activity starts, so the map can turn on its my-location
        // layer. The fix that follows is the position the camera is expected to centre on.
        allowLocation();
        fix(51.5074, -0.1278, 5);
    }

    private static String storedConfig() {
        // Returns "" when no config has been stored, so the contains checks fail instead of
        // throwing on a missing value.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("appConfigNew", "");
    }

    @Test
    public void freshInstallLandsOnTheRegistrationNameStep() {
        Activity screen = launch();

        assertEquals(RegistrationMainActivity.class, screen.getClass());
        assertTrue(screen.findViewById(R.id.et_enter_registration_details).isShown());
        assertTrue(storedConfig().contains("Wizz Cars London"));
    }

    @Test
    public void registeredCustomerLandsOnTheMapWithTheBookingFlowView() {
        registerCustomer();
        MyApplication.getInstance().getAddressSQLHelper().addAddress(place("Home", "10 Downing Street", 51.5034, -0.1276));

        MapsActivity maps = (MapsActivity) launch();
        // The Google map is created asynchronously, so every map assertion waits until the helper
        // holds it.
        runUntil(maps, () -> maps.getMapHelper().getGoogleMap() != null);

        assertTrue(storedConfig().contains("Wizz Cars London"));
        assertEquals(1, FlowView.getCurrentFlowTypeView());
        GoogleMap map = maps.getMapHelper().getGoogleMap();
        assertTrue((Boolean) field(map, "myLocationEnabled"));   // the stand-in map's record of the app's call
        // The camera target must equal the fixed location to within 1e-9, so the map centres on
        // the device position and not on the saved address.
        assertEquals(51.5074, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(-0.1278, map.getCameraPosition().target.longitude, 1e-9);
        assertTrue(maps.findViewById(R.id.tv_search_text).isShown());
        RecyclerView strip = maps.findViewById(R.id.rv_addressChooser);
        assertTrue(strip.isShown());
        // Row 0 of the strip shows the alias of the single saved address, read from the strip's
        // first child view.
        assertEquals("Home", text(strip.getChildAt(0), R.id.addressAlias));

        // The drawer opens from the start edge with an animation, so its open state is polled
        // instead of checked at once.
        maps.findViewById(R.id.iv_search_menu).performClick();
        DrawerLayout drawer = maps.findViewById(R.id.drawer_layout);
        runUntil(maps, () -> drawer.isDrawerOpen(GravityCompat.START));
    }
}
