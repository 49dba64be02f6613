/*
 * Hosts the map screen and passes most work to a MapHelper, which opens one of several flow views
 * chosen from the launch intent, and to a NavigationHelper for the drawer. It shows card and
 * ThreeDSUpgraded dialogs driven by static flags on MyApplication. While started, it shows a
 * notification dialog for each local "MyData" broadcast, and on resume it opens a rating view for
 * a notified booking. A connectivity receiver and two static callbacks let network changes resend
 * the logon and config updates show the upgrade dialog.
 */
package wizz.taxi.wizzcustomer.activity;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.activity.dialog.CardDisabledDialog;
import wizz.taxi.wizzcustomer.activity.dialog.CardEnabledDialog;
import wizz.taxi.wizzcustomer.activity.dialog.ThreeDSUpgraded;
import wizz.taxi.wizzcustomer.activity.helper.MapHelper;
import wizz.taxi.wizzcustomer.activity.helper.NavigationHelper;
import wizz.taxi.wizzcustomer.api.calls.ServerCallLogon;
import wizz.taxi.wizzcustomer.application.MyApplication;
import wizz.taxi.wizzcustomer.flowview.MyBooking;
import wizz.taxi.wizzcustomer.flowview.booking.BookingFlowView;
import wizz.taxi.wizzcustomer.flowview.driverrating.DriverRatingFlowView;
import wizz.taxi.wizzcustomer.flowview.notification.NotificationDialogClass;
import wizz.taxi.wizzcustomer.pojo.booking.Booking;
import wizz.taxi.wizzcustomer.receiver.NetworkChangeReceiver;

public class MapsActivity extends FragmentActivity {

    /**
     * Static callbacks assigned in onCreate; each new MapsActivity replaces the previous one's
     * lambdas.
     */
    public static NavigationHelper.OnConfigUpdated onConfigUpdated;
    public static NetworkChangeReceiver.OnNetworkChanged onNetworkChanged;

    /**
     * Created in every branch of initHelpers, so it is null only before onCreate reaches that
     * call.
     */
    private NavigationHelper navigationHelper;

    private BookingFlowView bookingFlowView;

    /**
     * Request code for every activity started through openActivityForResult; onActivityResult
     * treats any result carrying it as a return from favourites.
     */
    private static final int REQUEST_OPEN_FAVOURITE = 1000;
    private MapHelper mapHelper;
    /**
     * Starts true and becomes false after a favourites result, so a re-run of initHelpers no
     * longer reopens the rating or tracking view named by the launch intent.
     */
    private boolean isOpenFromNotificationDialog = true;

    /**
     * Read in onResume, where a booking whose job status equals 5 opens the driver rating view.
     */
    public static Booking bookingFromNotif;

    /**
     * Kept so a later broadcast or onResume can dismiss the dialog currently showing.
     */
    private NotificationDialogClass notificationDialogClass;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it listens for the whole life of
     * the activity.
     */
    private final NetworkChangeReceiver networkChangeReceiver = new NetworkChangeReceiver();

    public MapHelper getMapHelper() {
        return mapHelper;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.gray_background);
        setContentView(R.layout.activity_maps);

        // mapHelper must exist before initHelpers, because every start method it calls goes
        // through mapHelper.
        mapHelper = new MapHelper();
        mapHelper.init(this);
        initHelpers();

        // Each network change sets the flag first, so initialRelease always sends a new logon for
        // it.
        MapsActivity.onNetworkChanged = () -> {
            MyApplication.getInstance().shouldLogonBeSent = true;
            initialRelease(MapsActivity.this);
        };
        // CONNECTIVITY_ACTION reaches only receivers registered at runtime.
        registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // A flag raised before creation shows the upgrade dialog once; clearing it here means
        // onResume goes straight to the card dialog checks. Example: judoUpdated true at launch,
        // shown here, then false in onResume.
        if (MyApplication.judoUpdated){
            new ThreeDSUpgraded(this).show();
            MyApplication.judoUpdated = false;
        }

        // The logon reports from its network thread; the dialog is shown on the UI thread.
        MapsActivity.onConfigUpdated = config -> runOnUiThread(() -> {
            if (MyApplication.judoUpdated){
                new ThreeDSUpgraded(MapsActivity.this).show();
                MyApplication.judoUpdated = false;
            }
        });


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so "MyData" broadcasts are handled only
        // while the activity is started.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("MyData"));
    }


    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }


    private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        // Replaces any open notification dialog with one for the received booking
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent

            runOnUiThread(() -> {
                if (notificationDialogClass != null && notificationDialogClass.isShowing()) {
                    notificationDialogClass.dismiss();
                }

                displayNoti((Booking) intent.getExtras().getSerializable("booking"));
            });
        }
    };

    private void displayNoti(Booking booking) {
        // A new dialog replaces the stored one each time; touches outside it do not cancel it.
        notificationDialogClass = new NotificationDialogClass(this, booking);
        notificationDialogClass.setCanceledOnTouchOutside(false);
        notificationDialogClass.show();
    }




    @Override
    protected void onResume() {
        super.onResume();

        // When the upgrade dialog is due, the card dialog waits until it is dismissed, so the two
        // never show at once; otherwise the card dialog for the current flag shows directly.
        if (MyApplication.judoUpdated){
            ThreeDSUpgraded upgraded = new ThreeDSUpgraded(MapsActivity.this);
            upgraded.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (MyApplication.showCardDialog == NavigationHelper.ShowCardDialog.DISABLED){
                        new CardDisabledDialog(MapsActivity.this).show();
                    }
                    if (MyApplication.showCardDialog == NavigationHelper.ShowCardDialog.ENABLED){
                        new CardEnabledDialog(MapsActivity.this).show();
                    }
                }
            });
            upgraded.show();
            MyApplication.judoUpdated = false;
        }else if (MyApplication.showCardDialog == NavigationHelper.ShowCardDialog.DISABLED){
            new CardDisabledDialog(MapsActivity.this).show();
        }else if (MyApplication.showCardDialog == NavigationHelper.ShowCardDialog.ENABLED){
            new CardEnabledDialog(MapsActivity.this).show();
        }


        mapHelper.onResume(MapsActivity.this);

        // Any open notification dialog is dismissed after the rating view starts.
        if (bookingFromNotif != null && bookingFromNotif.getJobStatus() == 5) {
            new DriverRatingFlowView(bookingFromNotif, this).onCreateView();
            // dismiss previous dialog if it exists
            if (notificationDialogClass != null && notificationDialogClass.isShowing()) {
                notificationDialogClass.dismiss();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        mapHelper.onPause();
    }

    @Override
    protected void onDestroy() {
        // The shared booking's via addresses are cleared so a later screen does not start with
        // stops left over from this one.
        MyBooking.getInstance().getBooking().getAddresses().clearViaAddress();
        unregisterReceiver(networkChangeReceiver);
        super.onDestroy();

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == MapHelper.LOCATION_PERMISSION) {
            // An empty results array, as on a cancelled request, counts as denied; only the first
            // result is checked.
            mapHelper.onPermissionResult(this, (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED));
        }
    }

    /**
     * Guards calls made before initHelpers has created the navigation helper.
     */
    public void drawerOpenClose() {
        if(navigationHelper == null)
            return;

        navigationHelper.drawerOpenClose();
    }

    public void openActivity(Class activity) {
        // Scene transition animations are passed only on API 21 and above; older devices get a
        // plain start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startActivity(new Intent(MapsActivity.this, activity),
                    ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
        } else {
            startActivity(new Intent(MapsActivity.this, activity));
        }
    }

    public void openActivityForResult(Class activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startActivityForResult(new Intent(MapsActivity.this, activity),
                    REQUEST_OPEN_FAVOURITE, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
        } else {
            startActivityForResult(new Intent(MapsActivity.this, activity),
                    REQUEST_OPEN_FAVOURITE);
        }
    }

    private void initHelpers() {

        // The branches are checked in order, so isFromFavourite wins over the notification extras;
        // only that branch disables the drawer.
        if(getIntent().getBooleanExtra("isFromFavourite", false)){

            startPointOnMapFlowView();

            navigationHelper = new NavigationHelper(this);
            navigationHelper.disableDrawer();

        }else if(getIntent().getBooleanExtra("isFromNotification", false) && isOpenFromNotificationDialog) {
            startDriverRatingFlowView((Booking) getIntent().getSerializableExtra("bookingBean"));

            navigationHelper = new NavigationHelper(this);

        }else if (getIntent().getBooleanExtra("openTrackingFlowView", false) && isOpenFromNotificationDialog){
            startTrackingFlowView((Booking) getIntent().getSerializableExtra("bookingBean"));

            navigationHelper = new NavigationHelper(this);
        } else {
            navigationHelper = new NavigationHelper(this);

            startFlowView();
        }
    }

    private void startPointOnMapFlowView() {
        mapHelper.openPointOnMapFromFavourite();
    }

    private void startDriverRatingFlowView(Booking booking) {
        mapHelper.openDriverRatingFlowView(booking);
    }

    private void startTrackingFlowView(Booking booking) {
        mapHelper.openTrackingFlowView(booking);
    }

    private void startFlowView() {
        // The booking flow view is kept only in this branch; other branches leave bookingFlowView
        // unset.
        bookingFlowView = mapHelper.openBookingFlowView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result from openActivityForResult, whatever its result code, rebuilds the map and
        // reruns initHelpers. Example: launched with isFromNotification, the rerun now skips the
        // rating branch and opens the booking flow.
        if (requestCode == REQUEST_OPEN_FAVOURITE) {
            mapHelper.init(this);
            isOpenFromNotificationDialog = false;
            initHelpers();

        } else {
            // Other results go to the booking flow view the map helper opened last, if any.
            if(mapHelper.getBookingFlowView() != null)
            mapHelper.getBookingFlowView().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // The current flow view takes the back key when it has a step to go back to.
        if (!mapHelper.onBackPressed())
            super.onBackPressed();
    }

    private void initialRelease(Activity activity) {
        // The flag is cleared before the call, so a second trigger sends nothing until something
        // sets it true again.
        if (MyApplication.getInstance().shouldLogonBeSent) {
            MyApplication.getInstance().shouldLogonBeSent = false;
            ServerCallLogon serverCallLogon =
                    new ServerCallLogon();
            serverCallLogon.getInitialRelease(activity);
        }
    }
}
