package wizz.taxi.wizzcustomer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.WizzStubServer;
import wizz.taxi.wizzcustomer.activity.LoadingScreen;

/**
 * The host's part of a run of the app: the stand-in server, the device's location, the launcher,
 * and the device's clock and display going on while the app runs.
 */
public final class StartSupport {

    private StartSupport() {
    }

    /** The stand-in server on the port of the backend the app is built for (wizz.base.url). */
    public static WizzStubServer startServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String baseUrl = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getString("wizz_base_url");
        return WizzStubServer.start(URI.create(baseUrl).getPort());
    }

    /** The stand-in server with a copy of its data whose config.json is edited. */
    public static WizzStubServer startServer(UnaryOperator<String> configEdit) throws Exception {
        Path data = Files.createTempDirectory("wizz-stub");
        for (File file : new File("stubs/server/data").listFiles()) {
            Files.copy(file.toPath(), data.resolve(file.getName()));
        }
        Path config = data.resolve("config.json");
        Files.writeString(config, configEdit.apply(Files.readString(config)));
        System.setProperty("wizz.stub.data", data.toString());
        try {
            return startServer();
        } finally {
            System.clearProperty("wizz.stub.data");
        }
    }

    /** Location allowed and on, as on the user's device. */
    public static void allowLocation() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** A GPS fix at the position, as the device's receiver reports it. */
    public static void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
    }

    /** Launches the app, lets the 2 s splash pass and opens the screen the app starts. */
    public static Activity launch() throws Exception {
        Activity loading = Robolectric.buildActivity(LoadingScreen.class).setup().get();
        // The device's clock and the server's answers go on together, as on a phone.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        Intent next = shadowOf(loading).getNextStartedActivity();
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, next).setup().visible().get();
    }

    /** The device runs on for the time given: clock, server answers and drawn frames. */
    public static void run(Activity activity, long millis) {
        runUntil(activity, millis, () -> false);
    }

    /** The device runs on until the condition holds. */
    public static void runUntil(Activity activity, BooleanSupplier condition) {
        if (!runUntil(activity, 15000, condition)) {
            fail("condition not reached");
        }
    }

    private static boolean runUntil(Activity activity, long millis, BooleanSupplier condition) {
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888));
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // The display draws a frame; drawing drives the views' own animations (a drawer's slide).
            decor.draw(canvas);
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(16);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return false;
    }
}
