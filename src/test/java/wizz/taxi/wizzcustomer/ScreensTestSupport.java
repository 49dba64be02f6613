package wizz.taxi.wizzcustomer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.net.URI;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.WizzStubServer;

import wizz.taxi.wizzcustomer.activity.LoadingScreen;
import wizz.taxi.wizzcustomer.activity.MapsActivity;
import wizz.taxi.wizzcustomer.activity.payment.AddAccountActivity;
import wizz.taxi.wizzcustomer.application.MyApplication;
import wizz.taxi.wizzcustomer.flowview.booking.view.bookingitems.dialog.defaultPayment.MakePaymentDefaultDialog;
import wizz.taxi.wizzcustomer.pojo.customer.Customer;
import wizz.taxi.wizzcustomer.pojo.customer.Profile;
import wizz.taxi.wizzcustomer.sharedpreferences.AppSharedPreferences;

/**
 * What the screen tests (history, favourites, profiles, payments) share: a registered customer's
 * map home reached through the launcher, and the app's own way from one screen to the next.
 */
public final class ScreensTestSupport {

    private ScreensTestSupport() {
    }

    /** The stand-in server on the port of the build's base URL (-Dwizz.base.url, default 8089). */
    public static WizzStubServer startServer() throws Exception {
        return WizzStubServer.start(URI.create(System.getProperty("wizz.base.url", "http://localhost:8089/")).getPort());
    }

    /**
     * A registered customer (+44 7700900001, allowed on both accounts of accounts.tsv) at Charing
     * Cross, with the personal profile that registration stores (as ServerCallActivationCode
     * does), started from the launcher onto the map.
     */
    public static MapsActivity mapHome() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(51.5074);
        loc.setLongitude(-0.1278);
        loc.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(loc);
        Customer customer = AppTestSupport.registerCustomer("Jane", "Doe", "7700900001");
        Profile personal = new Profile();
        personal.setActive(true);
        personal.setName("Jane Doe");
        personal.setBusiness(false);
        customer.getProfileManager().updatePersonalProfile(personal);
        customer.getProfileManager().setSelectedProfile(personal);
        new AppSharedPreferences(app).addProfile(personal);
        MyApplication.getInstance().updateCustomer(customer);

        Activity loading = Robolectric.buildActivity(LoadingScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, shadowOf(loading).getNextStartedActivity()).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return maps;
    }

    /** Opens the map's drawer as a swipe does (the host draws no frames to animate it). */
    public static void openDrawer(MapsActivity maps) {
        DrawerLayout drawer = maps.findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START, false);
        drawer.openDrawer(GravityCompat.START, false);
    }

    /** Taps a drawer item of the map and returns the screen it starts, built and resumed. */
    public static <T extends Activity> T openFromDrawer(MapsActivity maps, int itemId, Class<T> screen) {
        openDrawer(maps);
        maps.findViewById(itemId).performClick();
        return next(maps, screen);
    }

    /** The screen the given one started last, built from the app's own intent and resumed. */
    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        return start(from, screen).get();
    }

    /** As next, keeping the controller to pause and resume the screen as the user leaves and returns. */
    public static <T extends Activity> ActivityController<T> start(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !screen.getName().equals(intent.getComponent().getClassName()))
            throw new AssertionError("expected " + screen.getSimpleName() + " to start, got " + intent);
        return Robolectric.buildActivity(screen, intent).setup().visible();
    }

    /** The user leaves a screen for another one and comes back to it. */
    public static <T extends Activity> T leaveAndReturn(ActivityController<T> screen) {
        return screen.pause().stop().restart().start().resume().visible().get();
    }

    /** Hands the result that a finished screen set back to the screen that started it. */
    public static void returnResult(Activity finished, Activity caller) {
        shadowOf(caller).receiveResult(new Intent(caller, finished.getClass()), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /**
     * Adds an account from the Payments screen as the user does ("+", number, Submit) and takes
     * or declines the offer to make it the default.
     */
    public static void addAccount(Activity payments, String number, boolean makeDefault) {
        payments.findViewById(R.id.ivHeaderAdd).performClick();
        Activity add = next(payments, AddAccountActivity.class);
        ((EditText) add.findViewById(R.id.txt_account_number)).setText(number);
        add.findViewById(R.id.tv_submit_account_number).performClick();
        AppTestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof MakePaymentDefaultDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(makeDefault ? R.id.makeDefaultPayment : R.id.dismissCardDefault).performClick();
    }

    /** Row i of a list as its adapter shows it: the app's own row view, bound with its listeners. */
    @SuppressWarnings("unchecked")
    public static View row(RecyclerView list, int i) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        return holder.itemView;
    }
}
