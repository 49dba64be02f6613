/*
 * Tests for PermissionActivity when a registered customer without fine-location permission opens
 * MapsActivity, which then finishes itself and starts the permission screen. One test grants the
 * request and expects the map to be started again with isCloseTaped set. The other denies it,
 * expects the button to switch to the app's system settings page, and checks that closing the
 * screen still starts a map that does not finish again. fromMap and assertOpensMap hold the steps
 * both tests share.
 */
package wizz.taxi.wizzcustomer.activity.permision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import wizz.taxi.wizzcustomer.AppTestSupport;
import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.activity.MapsActivity;

/** J2: the location permission screen, reached from the map as a registered customer without it. */
@RunWith(RobolectricTestRunner.class)
public class LocationPermissionTest {
    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;
    @Rule public final AppTestSupport.Server server = new AppTestSupport.Server();

    /**
     * Runs before each test, so MapsActivity sees a registered customer when it is built.
     */
    @Before public void setUp() { AppTestSupport.registerCustomer(); }

    @Test public void grantingLocationOpensTheMap() {
        PermissionActivity screen = fromMap();
        screen.findViewById(R.id.txt_permission_enable).performClick();
        // The click must already have asked for fine location, as the first requested permission.
        assertEquals(FINE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // The grant is set in the shadow application before the result is delivered, so any later
        // permission check by the screen also sees it as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FINE);
        // The request code is taken from the recorded request rather than written out.
        screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode, new String[]{FINE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertOpensMap(screen);
    }

    @Test public void deniedForGoodTheButtonGoesToSettingsAndCloseStillOpensTheMap() {
        PermissionActivity screen = fromMap();
        TextView enable = screen.findViewById(R.id.txt_permission_enable);
        assertEquals(screen.getString(R.string.enable), enable.getText().toString());
        enable.performClick();
        // Here the code is passed as written rather than read from the recorded request; a denial
        // switches the button's text to the settings label.
        screen.onRequestPermissionsResult(624, new String[]{FINE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(screen.getString(R.string.goToSetting), enable.getText().toString());
        enable.performClick();
        // The second click opens the app-details settings page for this package, checked by its
        // action and its package: URI.
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + screen.getPackageName(), settings.getData().toString());
        shadowOf(screen).clearNextStartedActivities();           // (and the system's permission dialog)
        shadowOf(screen).receiveResult(settings, Activity.RESULT_CANCELED, null);   // back from settings, still denied
        // Coming back from settings while still denied starts nothing.
        assertNull(shadowOf(screen).getNextStartedActivity());

        screen.findViewById(R.id.ivPermissionClose).performClick();
        Intent map = assertOpensMap(screen);
        // Built from the intent assertOpensMap returned, which carries isCloseTaped true.
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, map).setup().get();
        assertFalse(maps.isFinishing());                          // no second round through the permission screen
    }

    /**
     * A MapsActivity built with no extras finishes at once, and the next activity it started must
     * be PermissionActivity.
     */
    private static PermissionActivity fromMap() {
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class).setup().get();
        assertTrue(maps.isFinishing());
        return AppTestSupport.next(maps, PermissionActivity.class);
    }

    /**
     * The next started activity must be MapsActivity with isCloseTaped true, and the permission
     * screen must be finishing; the intent is returned so the caller can launch it.
     */
    private static Intent assertOpensMap(Activity screen) {
        Intent map = shadowOf(screen).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        assertTrue(map.getBooleanExtra("isCloseTaped", false));
        assertTrue(screen.isFinishing());
        return map;
    }
}
