/*
 * Shows a map for one activity, follows the device location, and draws booking routes, markers and
 * fare estimates on that map. init must run first: it stores the activity, asks for the map
 * fragment's map asynchronously, and either hands off to a permission screen or runs a
 * location-settings check that, on success, subscribes to fused location updates. Each accepted
 * fix updates myLocation and the application's customer, may notify a listener, and recenters the
 * camera while it still points at latitude 0. Booking screens call the public addPolyline, which
 * places pickup and destination markers, frames them and requests a quote; the quote reply draws
 * the decoded route, a middle time marker and the price text. googleMap stays null until the map
 * callback runs, and the marker and polyline fields are what the later clearing and replacing
 * methods act on.
 */
package wizz.taxi.wizzcustomer.activity.helper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.activity.dialog.ThreeDSUpgraded;
import wizz.taxi.wizzcustomer.activity.permision.PermissionActivity;
import wizz.taxi.wizzcustomer.api.calls.job.ServerCallJobQuote;
import wizz.taxi.wizzcustomer.application.MyApplication;
import wizz.taxi.wizzcustomer.flowview.FlowView;
import wizz.taxi.wizzcustomer.flowview.MyBooking;
import wizz.taxi.wizzcustomer.flowview.addressconfirm.ConfirmAddressFlowView;
import wizz.taxi.wizzcustomer.flowview.booking.BookingFlowView;
import wizz.taxi.wizzcustomer.flowview.booking.dialog.CashPaymentUnavailable;
import wizz.taxi.wizzcustomer.flowview.booking.helper.BookingDetailsHelper;
import wizz.taxi.wizzcustomer.flowview.booking.view.MorphingTopBarLayout;
import wizz.taxi.wizzcustomer.flowview.booking.view.bookingitems.dialog.DiscountCodeRejected;
import wizz.taxi.wizzcustomer.flowview.driverrating.DriverRatingFlowView;
import wizz.taxi.wizzcustomer.flowview.pointonmap.PointOnMapFlowView;
import wizz.taxi.wizzcustomer.flowview.tracking.TrackingFlowView;
import wizz.taxi.wizzcustomer.map.IconGenerator;
import wizz.taxi.wizzcustomer.pojo.address.Address;
import wizz.taxi.wizzcustomer.pojo.appconfig.AppConfigInstance;
import wizz.taxi.wizzcustomer.pojo.appconfig.Options;
import wizz.taxi.wizzcustomer.pojo.booking.Booking;
import wizz.taxi.wizzcustomer.pojo.customer.Customer;
import wizz.taxi.wizzcustomer.pojo.location.MyLatLng;
import wizz.taxi.wizzcustomer.sharedpreferences.AppSharedPreferences;
import wizz.taxi.wizzcustomer.util.DriverCarUtils;
import wizz.taxi.wizzcustomer.util.PolylineUtil;
import wizz.taxi.wizzcustomer.util.StatusBarUtil;
import wizz.taxi.wizzcustomer.util.StringUtils;
import wizz.taxi.wizzcustomer.util.SystemUtils;

/**
 * One instance serves one activity: the activity must call init, then forward onResume, onPause,
 * onPermissionResult and back presses, because location updates and flow views are driven only
 * through those calls.
 */
public class MapHelper {

    /**
     * Null until openBookingFlowView runs; onResume skips it while null, while onBackPressed and
     * the discount-rejected dialog use it as it stands.
     */
    private BookingFlowView bookingFlowView;
    private FusedLocationProviderClient fusedLocationClient;
    /**
     * Null until the map callback from initMapHelper runs; addEstimatedMarkerOnCurrentLocation,
     * getTrackCarCenter and setUpOnMapMoveListener use it without a null check, so they need the
     * map to be ready.
     */
    private GoogleMap googleMap;
    private Polyline polyline;
    private Marker pickupMarker;
    private Marker destinationMarker;
    private Marker middleMarker;
    private Marker estimationMarker;
    private Marker destinationMarkerTrack;
    /**
     * Set true by a user gesture once setUpOnMapMoveListener has run; while true,
     * zoomCameraToBoundsTrackingView leaves the camera alone, and only setMapMoveVariable sets it
     * back.
     */
    private boolean isMoveMap;

    /**
     * Latest accepted device fix; may stay null until a GPS last-known fix or a fused fix arrives,
     * and the zoom methods do nothing while it is null.
     */
    private Location myLocation;
    /**
     * The fix last reported to onMapReadySetCurrentLocation; later fixes are measured against it
     * to decide whether the listener fires again.
     */
    private Location oldLocation;

    private LocationRequest locationRequest;

    private LocationCallback locationCallback;

    private Activity activity_;

    private OnMapReady onMapReady;

    private OnMapReadySetCurrentLocation onMapReadySetCurrentLocation;

    /**
     * Set once in initVariables to 30 dp in pixels; used as the edge padding of every bounds fit
     * and added to the top padding in zoomCameraToBounds.
     */
    private int mapPadding;
    private PointOnMapFlowView pointOnMapFlowView;
    /**
     * Driver marker drawn in the HTTP tracking mode; removed and redrawn on each call so at most
     * one comes from this field.
     */
    private Marker destinationHTTPMarker;

    /**
     * Static flag: set true when a quote request starts and set false only at the end of the
     * success handler, so the other reply paths and the early return leave it true.
     */
    public static boolean awaitingQuote = true;

    /**
     * activity_ is stored before initMapHelper and initLocation because those, and the callbacks
     * they register, read it; both listeners are cleared, so callers must set them after init for
     * them to fire.
     */
    public void init(FragmentActivity activity) {
        onMapReady = null;
        onMapReadySetCurrentLocation = null;
        activity_ = activity;
        StatusBarUtil.setStatusBar(activity, false);
        initMapHelper(activity);
        initVariables(activity);
        initLocation(activity);
        LruCache<String, Bitmap> memoryCache;
        // Heap limit in kilobytes, and an eighth of it as the cache size: a 256 MB limit gives
        // 262144 KB and a size of 32768.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 8;

        memoryCache = new LruCache<String, Bitmap>(cacheSize);
    }

    private void initVariables(Activity activity) {
        mapPadding = SystemUtils.convertDpToPixels(activity, 30f);
    }

    public static final int LOCATION_PERMISSION = 624;

    /**
     * Request code handed to startResolutionForResult, so the activity's result handler receives
     * the settings dialog outcome under this code.
     */
    private static final int REQUEST_CHECK_SETTINGS = 206;

    private void initLocation(Activity activity) {
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity);
        // Missing fine-location permission sends the user to PermissionActivity unless the launch
        // intent carries "isCloseTaped" as true; with that extra the request chain still runs, but
        // each of its steps checks permission itself, so nothing is subscribed.
        if (!isLocationPermissionGranted(activity) && !activity.getIntent().getBooleanExtra("isCloseTaped", false)) {
            Intent intent = new Intent(activity, PermissionActivity.class);
            // PermissionActivity receives this class's name and the permission it should request.
            intent.putExtra("activityName", getClass().getName());
            intent.putExtra("permission", Manifest.permission.ACCESS_FINE_LOCATION);
            activity.startActivity(intent);
            // The current activity is finished, so no further setup runs for it in this pass.
            activity.finish();
        } else {
            initLocationValue();
            createLocationRequest(activity);
        }
    }

    @SuppressLint("MissingPermission")
    private void initLocationValue() {

        // Reads only the GPS provider's cached fix, only when that provider is enabled and both
        // fine and coarse permission are held; a null cached fix leaves myLocation unchanged, and
        // unlike setNewLocation this does not update the customer.
        LocationManager manager = (LocationManager) activity_.getSystemService(Context.LOCATION_SERVICE);

        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            if (ActivityCompat.checkSelfPermission(activity_, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(activity_, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
            ) {
                Location lastKnownLocation = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (lastKnownLocation != null) {
                    myLocation = lastKnownLocation;
                }
            }
        }

    }

    /**
     * Every accepted fix goes through here, so it also writes the coordinates into the
     * application's customer and saves it with updateCustomer; location must be non-null.
     */
    private void setNewLocation(Location location) {
        myLocation = location;
        Customer customer = MyApplication.getInstance().getCustomer();
        customer.setLatLng(new MyLatLng(myLocation.getLatitude(), myLocation.getLongitude()));
        MyApplication.getInstance().updateCustomer(customer);
    }

    private void setupLocationCallback() {
        // Runs on the main thread because updates are requested with the main looper, so it may
        // touch the map and views directly.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) {
                    return;
                }
                // A result can hold several fixes; only the last, the newest, is used and the
                // earlier ones are dropped.
                Location location = locationResult.getLocations().get(locationResult.getLocations().size() - 1);
                // A fix is used only when it reports a positive accuracy and its time passes this
                // bound; otherwise only the camera check at the end runs.
                if(location.getTime() > -3 && location.getAccuracy() > 0) {
                    // While oldLocation is null, the fix is stored here and again in the else
                    // branch below, and that branch also notifies the listener and keeps the fix
                    // as oldLocation, so later fixes are measured from it.
                    if (oldLocation == null) {
                        setNewLocation(location);
                    }

                    if (oldLocation != null) {
                        if (myLocation == null) {
                            setNewLocation(location);
                        }
                        // A fix that differs from the baseline becomes myLocation even when it is
                        // too close to notify the listener, so the stored position follows small
                        // moves quietly.
                        if (!(location.getLatitude() == oldLocation.getLatitude() && location.getLongitude() == oldLocation.getLongitude())) {
                            setNewLocation(location);
                        }
                        // Threshold is the fix accuracy plus the stored snap distance, truncated
                        // to whole metres: accuracy 12.7 and snap 20 give 32, so a fix 40 m from
                        // the baseline moves the baseline and notifies, while one 30 m away only
                        // updates myLocation.
                        int distanceTo = (int) oldLocation.distanceTo(location);
                        int minMoveDistance = (int) (location.getAccuracy() + new AppSharedPreferences(activity_).getSnapToDistatnce());
                        if (distanceTo > minMoveDistance) {
                            oldLocation = location;
                            setNewLocation(location);
                            if (onMapReadySetCurrentLocation != null) {
                                onMapReadySetCurrentLocation.onMapReadyCurrentLocation();
                            }
                        }
                    } else {
                        oldLocation = location;
                        setNewLocation(location);
                        if (onMapReadySetCurrentLocation != null) {
                            onMapReadySetCurrentLocation.onMapReadyCurrentLocation();
                        }
                    }
                }

                // While the camera still targets latitude exactly 0, each callback tries to jump
                // to the user; through zoomMapToMyLocation that also resets the current booking.
                if(googleMap != null && googleMap.getCameraPosition().target.latitude == 0) {
                    zoomMapToMyLocation(false);
                }
            }
        };
    }

    /**
     * Throws if myLocation is null, so callers check getMyLocation first.
     */
    private LatLng getMyLatLng() {
        return new LatLng(getMyLocation().getLatitude(), getMyLocation().getLongitude());
    }

    private Location getMyLocation() {
        return myLocation;
    }

    /**
     * Only fine-location permission counts here; initLocationValue additionally asks for coarse.
     */
    private boolean isLocationPermissionGranted(Activity activity) {
        int fineLocationPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
        return fineLocationPermission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A grant restarts the request chain from createLocationRequest; a denial leaves no request or
     * subscription running.
     */
    public void onPermissionResult(Activity activity, boolean locationPermission) {
        if (locationPermission) {
            createLocationRequest(activity);
        }
    }

    /**
     * The success listener is tied to the activity's lifecycle; a non-null result sets myLocation
     * without updating the customer or notifying the listener, then moves the camera without
     * animation if the map is ready.
     */
    private void getLastKnownLocation(Activity activity) {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            fusedLocationClient.getLastLocation().addOnSuccessListener(activity, location -> {
                if (location != null) {
                    myLocation = location;
                    zoomMapToMyLocation(false);
                }
            });
        }
    }

    private void createLocationRequest(Activity activity) {
        // Updates every 10 s, no faster than every 5 s, at high accuracy, and only after a move of
        // at least 50 m, so smaller moves never reach the callback.
        locationRequest = new LocationRequest();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setSmallestDisplacement(50f);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // The cached fix is fetched in parallel with the settings check, so the camera can move
        // before live updates start.
        getLastKnownLocation(activity);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        SettingsClient client = LocationServices.getSettingsClient(activity);
        // A passing check starts updates; a resolvable failure opens the system dialog, after
        // which this class starts updates again only through onResume or another
        // createLocationRequest call; other failures are ignored.
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

        task.addOnSuccessListener(activity, locationSettingsResponse -> {
            startLocationUpdates(activity);
        });

        task.addOnFailureListener(activity, e -> {
            if (e instanceof ResolvableApiException) {
                try {

                    ((ResolvableApiException) e).startResolutionForResult(activity, REQUEST_CHECK_SETTINGS);
                } catch (IntentSender.SendIntentException sendEx) {
                    sendEx.printStackTrace();
                }
            }
        });
    }

    private void startLocationUpdates(Activity activity) {
        // The callback is made on the first start and reused, so a second start (onResume and the
        // settings check both start updates) replaces its request and stopLocationUpdates removes
        // it.
        if (locationCallback == null)
            setupLocationCallback();
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Registration happens only with fine permission; without it the call returns having
            // started nothing.
            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
        }
    }

    /**
     * Removes the same callback instance that startLocationUpdates registered.
     */
    private void stopLocationUpdates() {
        fusedLocationClient.removeLocationUpdates(locationCallback);
    }

    /**
     * Called from the activity's onResume; reuses the stored locationRequest, so init must have
     * reached createLocationRequest first.
     */
    public void onResume(Activity activity) {
        startLocationUpdates(activity);
        if (bookingFlowView != null) {
            bookingFlowView.onResume();
        }
    }

    public void onPause() {
        stopLocationUpdates();
    }

    public Location getCurrentLocation() {
        return myLocation;
    }

    private void initMapHelper(FragmentActivity activity) {
        // Looks up the fragment with id map in the activity layout; if it is absent, no map
        // callback is registered and googleMap stays null.
        SupportMapFragment supportMapFragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
        if (supportMapFragment != null) {
            supportMapFragment.getMapAsync(getOnMapReadyCallback(activity));
        }
    }

    @SuppressLint("MissingPermission")
    private OnMapReadyCallback getOnMapReadyCallback(Activity activity) {

        // Stores the map, turns off every control and gesture except zoom and scroll, shows the
        // location dot if permitted, jumps to myLocation if known and only then fires onMapReady,
        // so the listener sees a ready map.
        return googleMap -> {

            this.googleMap = googleMap;
            this.googleMap.setIndoorEnabled(false);

            UiSettings uiSettings = this.googleMap.getUiSettings();
            uiSettings.setZoomGesturesEnabled(true);
            uiSettings.setZoomControlsEnabled(false);
            uiSettings.setMyLocationButtonEnabled(false);
            uiSettings.setMapToolbarEnabled(false);
            uiSettings.setCompassEnabled(false);
            uiSettings.setMapToolbarEnabled(false);
            uiSettings.setIndoorLevelPickerEnabled(false);
            uiSettings.setTiltGesturesEnabled(false);
            uiSettings.setRotateGesturesEnabled(false);

            // Returning true consumes marker taps, blocking the default centering and info window
            // until addDestinationAddressMarker installs its own listener.
            this.googleMap.setOnMarkerClickListener(marker -> true);

            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                this.googleMap.setMyLocationEnabled(true);
            }

            zoomMapToMyLocation(false);

            if (onMapReady != null) {
                onMapReady.onMapReady();
            }
        };
    }

    /**
     * The listener fires only from the map callback, so it must be set after init and before the
     * map becomes ready.
     */
    public void setMapListener(OnMapReady onMapReady) {
        this.onMapReady = onMapReady;
    }

    public interface OnMapReady {
        void onMapReady();
    }

    /**
     * Called from the location callback for the first accepted fix and for fixes past the snap
     * threshold.
     */
    public void setMapReadyListener(OnMapReadySetCurrentLocation onMapReadySetCurrentLocation) {
        this.onMapReadySetCurrentLocation = onMapReadySetCurrentLocation;
    }

    /**
     * Fired for the first fix, and then when a fix moves past the snap threshold.
     */
    public interface OnMapReadySetCurrentLocation {
        void onMapReadyCurrentLocation();
    }

    /**
     * Animated move to zoom 15; unlike zoomMapToMyLocation it does not reset the booking.
     */
    public void zoomToMyLocation() {
        if (googleMap != null && getMyLocation() != null) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(getMyLatLng(), 15f));
        }
    }

    /**
     * Does nothing until both the map and a location exist; when it moves the camera it also
     * resets MyBooking, so every path that calls it, including resetMap and the first fixes,
     * clears the booking.
     */
    private void zoomMapToMyLocation(boolean animateMap) {
        if (googleMap != null && getMyLocation() != null) {

            if (animateMap) {
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(getMyLatLng(), 15f));
            } else {
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(getMyLatLng(), 15f));
            }
            MyBooking.getInstance().resetBooking();
        }
    }
    //This is for Drawing Estimation Pickup Marker Only Below

    public void addEstimatedMarkerOnCurrentLocation(IconGenerator ic, Booking booking, RelativeLayout rlDriverInfoDetails, FrameLayout flTrackingBottomPanel, LatLng mCurrentLocation) {
        // Only job statuses 1, 2 and 3 draw anything, and only once a device location is known;
        // the marker goes at the booking's pickup address, and the map must already be ready.
        LatLng latLng;
        if (booking.getJobStatus() == 2 || booking.getJobStatus() == 1 || booking.getJobStatus() == 3) {
            if (getCurrentLocation() != null) {
                latLng = new LatLng(booking.getAddresses().getFromAddress().getLatitude(), booking.getAddresses().getFromAddress().getLongitude());

                estimationMarker = googleMap.addMarker(new MarkerOptions()
                        .position(latLng)
                        .icon(BitmapDescriptorFactory.fromBitmap(ic.makeIcon("current"))));

                // The driver position comes from DriverCarUtils in the first tracking mode and
                // from the mCurrentLocation argument in the HTTP mode; in other modes only the
                // pickup marker is added.
                if (AppConfigInstance.getInstance().getAppConfig().getOptions().getTrackingMode() == Options.TrackingMode.PUBNUB) {
                    if (DriverCarUtils.getDriverLatLng() != null) {
                        final LatLng mLatLonDirver = DriverCarUtils.getDriverLatLng();
                        ArrayList<LatLng> arrayList = new ArrayList<>();
                        arrayList.add(latLng);
                        arrayList.add(mLatLonDirver);

                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        for (int i = 0; i < arrayList.size(); i++) {
                            builder.include(arrayList.get(i));
                        }
                        View mapView = activity_.findViewById(R.id.map);
                        // The bounds are sized to the map view; padding is top = driver info panel
                        // height + 60 dp, right 50 dp, bottom = bottom panel height + 20 dp, and
                        // it is set before animating so both points fit between the panels.
                        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), mapView.getWidth(), mapView.getHeight(), mapPadding);
                        googleMap.setPadding(0, rlDriverInfoDetails.getHeight() + SystemUtils.convertDpToPixels(activity_, 60), SystemUtils.convertDpToPixels(activity_, 50), flTrackingBottomPanel.getHeight() + SystemUtils.convertDpToPixels(activity_, 20));
                        googleMap.animateCamera(cu);
                    }
                } else if (AppConfigInstance.getInstance().getAppConfig().getOptions().getTrackingMode() == Options.TrackingMode.HTTP) {
                    if (mCurrentLocation != null) {
                        final LatLng mLatLonDirver = mCurrentLocation;
                        ArrayList<LatLng> arrayList = new ArrayList<>();
                        arrayList.add(latLng);
                        arrayList.add(mLatLonDirver);

                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        for (int i = 0; i < arrayList.size(); i++) {
                            builder.include(arrayList.get(i));
                        }
                        View mapView = activity_.findViewById(R.id.map);
                        final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), mapView.getWidth(), mapView.getHeight(), mapPadding);
                        googleMap.setPadding(0, rlDriverInfoDetails.getHeight() + SystemUtils.convertDpToPixels(activity_, 60), SystemUtils.convertDpToPixels(activity_, 50), flTrackingBottomPanel.getHeight() + SystemUtils.convertDpToPixels(activity_, 20));
                        googleMap.animateCamera(cu);

                        MarkerOptions markerOptionsHTTP = new MarkerOptions().position(mCurrentLocation).icon(getBitmapDescriptorHTTP());
                        // The previous driver marker is removed first, so the following null check
                        // always passes and exactly one new marker is added.
                        if (destinationHTTPMarker != null) {
                            destinationHTTPMarker.remove();
                            destinationHTTPMarker = null;
                        }
                        if (destinationHTTPMarker == null) {
                            destinationHTTPMarker = googleMap.addMarker(markerOptionsHTTP);
                        }
                    }
                }
            }
        }
    }

    /**
     * Only scrolling is toggled; zoom gestures stay enabled, and before the map is ready this does
     * nothing.
     */
    public void disableEnableMapscroll(boolean isDisable) {
        if (googleMap != null) {
            if (isDisable) {
                googleMap.getUiSettings().setScrollGesturesEnabled(false);
            } else {
                googleMap.getUiSettings().setScrollGesturesEnabled(true);
            }
        }
    }

    public void setUpOnMapMoveListener() {
        // Only gesture-started moves set the flag; camera animations made by this class leave it
        // unchanged, and each call replaces the previous listener.
        googleMap.setOnCameraMoveStartedListener(i -> {
            if (i == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE)
                isMoveMap = true;
        });
    }

    /**
     * Removes the pickup estimation marker, then adds a destination marker at the booking's
     * drop-off address, which must be non-null.
     */
    public void removeEstimatedMarker(Booking booking) {

        LatLng latLng;
        if (estimationMarker != null) {
            estimationMarker.remove();
            estimationMarker = null;
        }

        latLng = new LatLng(booking.getAddresses().getToAddress().getLatitude(), booking.getAddresses().getToAddress().getLongitude());
        IconGenerator icDestination = new IconGenerator(activity_);
        icDestination.setBackground(null);

        View markerViewDestination = View.inflate(activity_, R.layout.custom_marker_infowindow_destination_right, null);
        icDestination.setContentView(markerViewDestination);

        if (googleMap != null) {
            destinationMarkerTrack = googleMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .anchor(0.5f, 1)
                    .zIndex(10)
                    .icon(BitmapDescriptorFactory.fromBitmap(icDestination.makeIcon("current"))));
            // The tag lets the click listener installed by addDestinationAddressMarker, if active,
            // treat this marker as the destination.
            destinationMarkerTrack.setTag("destinationMarker");
        }
    }

    public GoogleMap getGoogleMap() {
        return googleMap;
    }

    /**
     * Clears markers and the route, animates back to the user (which also resets the booking), and
     * zeroes the map view's margins before requesting a new layout.
     */
    public void resetMap(Activity activity) {
        clearMarkers();
        if (polyline != null) {
            polyline.remove();
        }
        zoomMapToMyLocation(true);
        View mapView = activity.findViewById(R.id.map);
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) mapView.getLayoutParams();
        mlp.setMargins(0, 0, 0, 0);
        mapView.requestLayout();
    }

    /**
     * Removes only pickup, destination, estimation and middle markers; the tracking destination
     * and HTTP driver markers stay. The location dot hidden by addPolyline is shown again, which
     * needs the map to be ready when permission is held.
     */
    private void clearMarkers() {
        if (pickupMarker != null) {
            pickupMarker.remove();
            pickupMarker = null;
        }
        if (destinationMarker != null) {
            destinationMarker.remove();
            destinationMarker = null;
        }

        if (estimationMarker != null) {
            estimationMarker.remove();
            estimationMarker = null;
        }

        if (middleMarker != null) {
            middleMarker.remove();
            middleMarker = null;
        }

        if (ActivityCompat.checkSelfPermission(activity_, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            this.googleMap.setMyLocationEnabled(true);
        }
    }

    /**
     * Hides the location dot, then, when both pickup and drop-off exist, places their markers and
     * frames pickup, via stops in order and drop-off: two vias give four points. The quote is sent
     * whether or not those addresses exist.
     */
    @SuppressLint("MissingPermission")
    public void addPolyline(Activity activity, View tBookingFlowView_TopLayout, View llBookingFlowView_bookingDetailsLayout) {

        if (googleMap != null && ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            this.googleMap.setMyLocationEnabled(false);
        }

        if (MyBooking.getInstance().getBooking().getAddresses().getFromAddress() != null && MyBooking.getInstance().getBooking().getAddresses().getToAddress() != null) {

            LatLng latLngPickupAddress = new LatLng(MyBooking.getInstance().getBooking().getAddresses().getFromAddress().getLatitude(), MyBooking.getInstance().getBooking().getAddresses().getFromAddress().getLongitude());
            LatLng latLngDestinationAddress = new LatLng(MyBooking.getInstance().getBooking().getAddresses().getToAddress().getLatitude(), MyBooking.getInstance().getBooking().getAddresses().getToAddress().getLongitude());

            List<LatLng> polylinePoints = new ArrayList<>();
            polylinePoints.add(latLngPickupAddress);

            // getViaAddresses must return a list, even an empty one.
            if (MyBooking.getInstance().getBooking().getAddresses().getViaAddresses().size() > 0) {
                for (Address viaAddress : MyBooking.getInstance().getBooking().getAddresses().getViaAddresses()) {
                    polylinePoints.add(new LatLng(viaAddress.getLatitude(), viaAddress.getLongitude()));
                }
            }

            polylinePoints.add(latLngDestinationAddress);

            addPickupAddressMarker(activity, MyBooking.getInstance().getBooking().getAddresses().getFromAddress(), latLngPickupAddress);
            addDestinationAddressMarker(activity, MyBooking.getInstance().getBooking().getAddresses().getToAddress(), latLngDestinationAddress);

            zoomCameraToBounds(activity, polylinePoints, tBookingFlowView_TopLayout, llBookingFlowView_bookingDetailsLayout);
        }

        // The estimate TextView is looked up inside the details layout, so that layout must
        // contain tvBookingDetailsEstimate.
        sendQuoteAPICall(activity, (TextView) llBookingFlowView_bookingDetailsLayout.findViewById(R.id.tvBookingDetailsEstimate), tBookingFlowView_TopLayout, llBookingFlowView_bookingDetailsLayout);
    }

    /**
     * For job status 4 the second point of polylinePoints is taken as the destination, so the list
     * needs at least two points then; the old destination, estimation, pickup and tracking markers
     * are removed and a tracking destination marker is drawn. Every status then frames the points.
     */
    public void getTrackCarCenter(Activity activity, Booking booking, List<LatLng> polylinePoints, View tBookingFlowView_TopLayout, View llBookingFlowView_bookingDetailsLayout) {

        if (booking.getJobStatus() == 4) {
            LatLng latLngDestinationAddress = new LatLng(polylinePoints.get(1).latitude, polylinePoints.get(1).longitude);

            IconGenerator icDestination = new IconGenerator(activity_);
            icDestination.setBackground(null);

            View markerViewDestination = View.inflate(activity_, R.layout.custom_marker_infowindow_destination_right, null);
            icDestination.setContentView(markerViewDestination);

            if (destinationMarker != null) {
                destinationMarker.remove();
            }

            if (estimationMarker != null) {
                estimationMarker.remove();
            }

            if (pickupMarker != null) {
                pickupMarker.remove();
            }

            if (destinationMarkerTrack != null) {
                destinationMarkerTrack.remove();
            }

            destinationMarkerTrack = googleMap.addMarker(new MarkerOptions()
                    .position(latLngDestinationAddress)
                    .anchor(0.5f, 1)
                    .zIndex(10)
                    .icon(BitmapDescriptorFactory.fromBitmap(icDestination.makeIcon("current"))));
            destinationMarkerTrack.setTag("destinationMarker");
        }

        zoomCameraToBoundsTrackingView(activity, polylinePoints, tBookingFlowView_TopLayout, llBookingFlowView_bookingDetailsLayout);
    }

    /**
     * Same clearing as resetMap, without moving the camera or touching the map view's margins.
     */
    public void clearMarkerAndPolyline() {
        clearMarkers();
        if (polyline != null) {
            polyline.remove();
        }
    }

    private Spanned getEstPriceSpannable(String text, String price, String discountedFare) {
        String estimateText;
        // The struck, small discountedFare is shown unless it equals price and the booking has no
        // discount code; discountedFare must be non-null.
        String discount = discountedFare.equals(price) && StringUtils.isNullOrEmpty(MyBooking.getInstance().getBooking().getDiscountCode()) ? "" : "<strike><small>" + discountedFare + "</small></strike>";
        String priceBold = "     <b>" + price + "</b>";
        if (StringUtils.isNullOrEmpty(text)) {
            estimateText = "Estimate";
        } else {
            estimateText = text;
        }
        // price "12.00", discountedFare "15.00" and an empty label give a struck "15.00", a bold
        // "12.00", a line break and "Estimate".
        estimateText = discount.concat(priceBold) + "<br>" + estimateText;
        return Html.fromHtml(estimateText.toString());
    }

    /**
     * Replaces any existing route line with one through the given points, 5 dp wide in the
     * polylineColor resource.
     */
    private void addPolyline(Context context, List<LatLng> polylinePoints) {

        if (polyline != null) {
            polyline.remove();
        }

        polyline = googleMap.addPolyline(new PolylineOptions()
                .addAll(polylinePoints)
                .width(SystemUtils.convertDpToPixels(context, 5f))
                .color(ContextCompat.getColor(context, R.color.polylineColor)));
    }

    public void sendQuoteAPICall(final Activity activity, final TextView tvBookingDetailsEstimate, final View tBookingFlowView_TopLayout, final View llBookingFlowView_bookingDetailsLayout) {
        // The application-wide flag shows its dialog once and is then cleared, so later quotes
        // skip it.
        if (MyApplication.judoUpdated) {
            new ThreeDSUpgraded(activity).show();
            MyApplication.judoUpdated = false;
        }
        awaitingQuote = true;
        // Sends the current booking; each reply handler switches to the UI thread before touching
        // views or the map.
        new ServerCallJobQuote().sendQuote(MyBooking.getInstance().getBooking(), new ServerCallJobQuote.OnQuoteCompleted() {
            @Override
            public void onSuccess(String priceType, String preAuthPrice, String price, String discountedFare, String journeyLength, String minEta, String polylineString) {
                activity.runOnUiThread(() -> {
                    Booking booking = MyBooking.getInstance().getBooking();
                    // A pickup cleared while the quote was pending makes the reply be ignored, and
                    // awaitingQuote stays true.
                    if (booking.getAddresses().getFromAddress() == null) {
                        return;
                    }
                    // The static onJobBlocked listener must be set before a reply arrives.
                    BookingDetailsHelper.onJobBlocked.onAvailable();
                    booking.setPrice(price);
                    booking.setPreAuthPrice(preAuthPrice);
                    tvBookingDetailsEstimate.setText(getEstPriceSpannable(priceType, price, discountedFare));
                    tvBookingDetailsEstimate.setVisibility(View.VISIBLE);
                    if (!StringUtils.isNullOrEmpty(polylineString)) {
                        List<LatLng> polylinePoints = PolylineUtil.decodePolyline(polylineString);
                        if (polylinePoints != null && polylinePoints.size() > 0) {
                            // The middle point is at index size / 2: seven points give index 3,
                            // two points give index 1.
                            LatLng middlePoint = polylinePoints.get(polylinePoints.size() / 2);
                            addMiddleMarker(activity, middlePoint, journeyLength);
                            addPolyline(activity, polylinePoints);
                            setMapViewSize(activity);
                            // Framing uses the decoded route, replacing the straight-line framing
                            // made by the public addPolyline; the pickup marker is then redrawn,
                            // while the destination marker is left as it was.
                            zoomCameraToBounds(activity, polylinePoints, tBookingFlowView_TopLayout, llBookingFlowView_bookingDetailsLayout);
                            LatLng latLngPickupAddress = new LatLng(booking.getAddresses().getFromAddress().getLatitude(), booking.getAddresses().getFromAddress().getLongitude());
                            addPickupAddressMarker(activity, booking.getAddresses().getFromAddress(), latLngPickupAddress);
                        }
                    }
                    awaitingQuote = false;
                });
            }

            @Override
            public void onDiscountCodeFailed(String reason) {
                activity.runOnUiThread(() -> {
                    // The rejected code is cleared before the dialog, so the next quote is sent
                    // without it.
                    MyBooking.getInstance().getBooking().setDiscountCode(null);
                    new DiscountCodeRejected(activity, reason, bookingFlowView).show();
                });
            }

            @Override
            public void onIcabbiError(String reason) {
                // The reason goes to the static blocked listener; no price or route is drawn.
                activity.runOnUiThread(() -> BookingDetailsHelper.onJobBlocked.onBlocked(reason));
            }

            @Override
            public void onFailure() {
                activity.runOnUiThread(() -> setMapViewSize(activity));
            }

            @Override
            public void onCashUnavailable() {
                activity.runOnUiThread(() -> {
                    CashPaymentUnavailable paymentUnavailable = new CashPaymentUnavailable(activity);
                    paymentUnavailable.show();
                    // After the cash dialog closes, the static onCashUnavailable callback forces
                    // the payment dialog, so it must be set by then.
                    paymentUnavailable.setOnDismissListener((dialog) -> activity.runOnUiThread(() -> MorphingTopBarLayout.onCashUnavailable.forcePaymentDialog()));
                });
            }
        });
    }

    private void setMapViewSize(Activity activity) {
        // Only asks for a new layout of the map view; its margins are not changed here.
        View mapView = activity.findViewById(R.id.map);
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) mapView.getLayoutParams();
        mapView.requestLayout();
    }

    public void zoomToDriverCar(LatLng mLatLon) {
        // Needs a known device location even though the camera goes to mLatLon.
        if (googleMap != null && getMyLocation() != null) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mLatLon, 15f));
        }
    }

    /**
     * Any failure while framing, such as an empty point list or a map that is not ready, is caught
     * and printed, leaving the camera where it was.
     */
    private void zoomCameraToBounds(Activity activity, List<LatLng> polylinePoints, View tBookingFlowView_TopLayout, View llBookingFlowView_bookingDetailsLayout) {
        try {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (int i = 0; i < polylinePoints.size(); i++) {
                builder.include(polylinePoints.get(i));
            }
            View mapView = activity.findViewById(R.id.map);
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), mapView.getWidth(), mapView.getHeight(), mapPadding);
            // Padding is (0, top layout height + mapPadding, 0, details height): 150, 90 and 600
            // px give (0, 240, 0, 600), keeping the route between the panels.
            googleMap.setPadding(0, tBookingFlowView_TopLayout.getHeight() + mapPadding, 0, llBookingFlowView_bookingDetailsLayout.getHeight());
            googleMap.animateCamera(cu);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private float getMapZoomLevel() {
        return googleMap.getCameraPosition().zoom;
    }

    /**
     * Framing is skipped once the user has dragged the map; the gesture listener is installed
     * after every call, including skipped ones.
     */
    private void zoomCameraToBoundsTrackingView(Activity activity, List<LatLng> polylinePoints, View topPanelFrameLayoutTrackingMap, View bottomPanelTrackingFlowViewMap) {
        try {
            if (!isMoveMap) {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (int i = 0; i < polylinePoints.size(); i++) {
                    builder.include(polylinePoints.get(i));
                }
                View mapView = activity.findViewById(R.id.map);
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), mapView.getWidth(), mapView.getHeight(), mapPadding);

                // Same panel-based padding as the tracking framing in
                // addEstimatedMarkerOnCurrentLocation.
                googleMap.setPadding(0, topPanelFrameLayoutTrackingMap.getHeight() + SystemUtils.convertDpToPixels(activity, 60), SystemUtils.convertDpToPixels(activity, 50), bottomPanelTrackingFlowViewMap.getHeight() + SystemUtils.convertDpToPixels(activity, 20));
                googleMap.animateCamera(cu);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setUpOnMapMoveListener();
    }

    public boolean getMapMoveVariable() {
        return isMoveMap;
    }

    /**
     * Setting false lets zoomCameraToBoundsTrackingView frame the route again on its next call.
     */
    public void setMapMoveVariable(boolean moveMap) {
        isMoveMap = moveMap;
    }

    //PLACE PICKUP & DESTINATION MARKER
    private void addPickupAddressMarker(Activity activity, Address fromAddress, LatLng latLngPickupAddress) {

        // The old marker is removed before the null check, so a null address leaves no pickup
        // marker on the map.
        if (pickupMarker != null) {
            pickupMarker.remove();
        }

        if (fromAddress == null) {
            return;
        }

        IconGenerator ic = new IconGenerator(activity);
        ic.setBackground(null);

        int markerLayout = R.layout.custom_marker_infowindow_pickup_right;

        View markerViewDriverOnMap = View.inflate(activity, markerLayout, null);
        ic.setContentView(markerViewDriverOnMap);

        // Anchor (0.5, 1) puts the icon's bottom centre on the address, and z-index 10 draws it
        // above markers with the default 0.
        pickupMarker = googleMap.addMarker(new MarkerOptions()
                .position(latLngPickupAddress)
                .anchor(0.5f, 1)
                .zIndex(10)
                .icon(BitmapDescriptorFactory.fromBitmap(ic.makeIcon("current"))));
        // The tag is what the click listener compares to open the pickup confirmation view.
        pickupMarker.setTag("pickupMarker");
    }

    private void addDestinationAddressMarker(Activity activity, Address toAddress, LatLng latLngDestinationAddress) {

        // Removed before the null check, as with the pickup marker, so a null address leaves no
        // destination marker.
        if (destinationMarker != null) {
            destinationMarker.remove();
        }

        if (toAddress == null) {
            return;
        }

        IconGenerator icDestination = new IconGenerator(activity);
        icDestination.setBackground(null);

        int markerLayoutDestination = R.layout.custom_marker_infowindow_destination_right;

        View markerViewDestination = View.inflate(activity, markerLayoutDestination, null);
        icDestination.setContentView(markerViewDestination);

        destinationMarker = googleMap.addMarker(new MarkerOptions()
                .position(latLngDestinationAddress)
                .anchor(0.5f, 1)
                .zIndex(10)
                .icon(BitmapDescriptorFactory.fromBitmap(icDestination.makeIcon("current"))));
        destinationMarker.setTag("destinationMarker");

        // Replaces the tap-consuming listener set when the map loaded; pickup opens
        // ConfirmAddressFlowView with true, destination with false, and returning false lets the
        // map's default tap behaviour run for every marker.
        googleMap.setOnMarkerClickListener(marker -> {
            if (marker.getTag() != null && marker.getTag()
                    .toString()
                    .equals("pickupMarker")) {
                new ConfirmAddressFlowView(activity, MyBooking.getInstance().getBooking().getAddresses(), true).onCreateView();
            } else if (marker.getTag() != null && marker.getTag()
                    .toString()
                    .equals(
                            "destinationMarker")) {
                new ConfirmAddressFlowView(activity, MyBooking.getInstance().getBooking().getAddresses(), false).onCreateView();
            }
            return false;
        });
    }

    /**
     * Removes the previous middle marker and draws a label with journeyLength in upper case;
     * journeyLength must be non-null.
     */
    private void addMiddleMarker(Activity activity, LatLng middlePoint, String journeyLength) {

        if (middleMarker != null) {
            middleMarker.remove();
        }

        IconGenerator ic = new IconGenerator(activity);
        ic.setBackground(null);

        int markerLayout = R.layout.custom_marker_infowindow_middle_marker;
        View markerView = View.inflate(activity, markerLayout, null);
        ic.setContentView(markerView);

        TextView tvMarkerEstimatedTime = markerView.findViewById(R.id.tvMarkerEstimatedTime);
        tvMarkerEstimatedTime.setText(journeyLength.toUpperCase());
        // Anchor (0.05, 1) places the icon's lower-left corner on the route point, so the label
        // extends to the right of it.
        middleMarker = googleMap.addMarker(new MarkerOptions()
                .position(middlePoint)
                .anchor(0.05f, 1)
                .zIndex(10)
                .icon(BitmapDescriptorFactory.fromBitmap(ic.makeIcon("current"))));
        middleMarker.setTag("middleMarker");

    }

    public void openPointOnMapFromFavourite() {
        // The instance is kept so onBackPressed can remove this view.
        pointOnMapFlowView = new PointOnMapFlowView(activity_, false);
        pointOnMapFlowView.onCreateView();
    }

    public void openDriverRatingFlowView(Booking booking) {
        new DriverRatingFlowView(booking,activity_).onCreateView();
    }

    public void openTrackingFlowView(Booking booking) {
        new TrackingFlowView(activity_,booking).onCreateView();
    }

    public BookingFlowView openBookingFlowView() {
        // A new booking flow view replaces the stored one on each call, and onResume and back
        // handling then use the new one.
        bookingFlowView = new BookingFlowView(activity_);
        bookingFlowView.onCreateView();
        return bookingFlowView;
    }

    public BookingFlowView getBookingFlowView(){
        return bookingFlowView;
    }

    public boolean onBackPressed() {
        // Returns whether the back key was used; other flow types leave it to the activity. Type 1
        // needs bookingFlowView set and type 6 needs openPointOnMapFromFavourite to have run.
        if (FlowView.getCurrentFlowTypeView() == FlowView.FlowViewType.MY_ACTIVE_BOOKINGS) {
            // Back from the active bookings list opens a fresh booking flow view and counts as
            // handled.
            openBookingFlowView();
        } else if (FlowView.getCurrentFlowTypeView() == FlowView.FlowViewType.BOOKING) {
            return bookingFlowView.onBackPressed(bookingFlowView);
        } else if (FlowView.getCurrentFlowTypeView() == FlowView.FlowViewType.POINT_ON_MAP) {
            pointOnMapFlowView.removeFlowView();
        } else {
            return false;
        }
        return true;
    }

    public void setMapPadding() {
        if (googleMap != null) {
            // Clears the padding left by the framing methods so later camera moves use the whole
            // map.
            googleMap.setPadding(0, 0, 0, 0);
        }
    }

    private BitmapDescriptor getBitmapDescriptorHTTP(){
       // Icon for the HTTP-mode driver marker, built by DriverCarUtils from the stored activity.
       return BitmapDescriptorFactory.fromBitmap(DriverCarUtils.getDrawableHTTP(activity_));
    }

}
