/*
 * Shows a booked trip while it is tracked: driver details, a status line, call and cancel buttons,
 * and an estimated-time marker on the map. onCreateView finds the views, starts estimated-time
 * polling for statuses 1 to 3, draws the view from the booking, installs the static
 * onBookingUpdate listener and, in PUBNUB tracking mode, starts DriverTrackingPubnub. Each later
 * booking update either redraws through setupViews or leaves through previousFlowView, which
 * reopens the booking flow. Every exit path removes the polling runnable and clears
 * onBookingUpdate, and onDestroy also stops the PubNub helper.
 */
package wizz.taxi.wizzcustomer.flowview.tracking;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.activity.MapsActivity;
import wizz.taxi.wizzcustomer.api.calls.ServerCallBookingEta;
import wizz.taxi.wizzcustomer.api.calls.ServerCallCancelBooking;
import wizz.taxi.wizzcustomer.fcm.MyFirebaseMessagingService;
import wizz.taxi.wizzcustomer.flowview.FlowView;
import wizz.taxi.wizzcustomer.flowview.tracking.view.TrackingView;
import wizz.taxi.wizzcustomer.map.IconGenerator;
import wizz.taxi.wizzcustomer.pojo.appconfig.AppConfigInstance;
import wizz.taxi.wizzcustomer.pojo.appconfig.Options;
import wizz.taxi.wizzcustomer.pojo.booking.Booking;
import wizz.taxi.wizzcustomer.pojo.driver.Driver;
import wizz.taxi.wizzcustomer.progressdialog.ProgressDialog;
import wizz.taxi.wizzcustomer.pubnub.DriverTrackingPubnub;
import wizz.taxi.wizzcustomer.util.DriverCarUtils;

public class TrackingFlowView extends FlowView {

    private TrackingView trackingView;
    private IconGenerator iconGeneratorFromAddress;
    /**
     * Replaced by each update for the same job; getBooking and every status check read this field.
     */
    private Booking booking;
    private IconGenerator iconGeneratorDestination;
    private LinearLayout llDialog;
    /**
     * Created in onCreateView in every tracking mode but started only in PUBNUB mode; each
     * matching update is passed to it through updateBooking.
     */
    private DriverTrackingPubnub pubNubHelper;
    private Handler handler;
    private TextView txtEstimatedTime;
    private TextView statusOfJob;
    private TextView statusHeader;
    private TextView areYouSureCancel;
    private View cancelNoButton;
    private View cancelButton;
    private View cancelYesButton;
    /**
     * Set together with handler by startTimerTask. Both stay null when polling never started,
     * which is why every removeCallbacks call is guarded.
     */
    private Runnable runnable;
    private ImageView callButton;
    private FrameLayout flTrackingBottomPanel;
    private RelativeLayout driverInfoFrameLayout;

    public TrackingFlowView(Activity activity, Booking booking) {
        super(activity);
        this.booking = booking;
    }


    @Override
    public void onCreateView() {
        super.onCreateView();
        init();
        setupViews();

        // This replaces the single static listener. Updates of the customer's other jobs are
        // ignored. Statuses 0, 1, 6 and 7 leave tracking for the booking flow; any other status
        // redraws this view.
        onBookingUpdate = booking -> getActivity().runOnUiThread(() -> {
            if (booking.getJobId() != TrackingFlowView.this.booking.getJobId()) return;
            // The field is replaced before the status check, so previousFlowView and setupViews
            // work on the new status; pubNubHelper is handed the same booking.
            TrackingFlowView.this.booking = booking;
            pubNubHelper.updateBooking(booking);
            if ((TrackingFlowView.this.booking.getJobStatus() == 6) ||
                    (TrackingFlowView.this.booking.getJobStatus() == 7) ||
                    TrackingFlowView.this.booking.getJobStatus() == 1 ||
                    TrackingFlowView.this.booking.getJobStatus() == 0) {
                previousFlowView();
            } else {
                setupViews();
            }

        });

        // Created after the listener is assigned; the listener reads pubNubHelper only when an
        // update arrives.
        pubNubHelper = new DriverTrackingPubnub(getActivity());

        if (AppConfigInstance.getInstance().getAppConfig().getOptions().getTrackingMode() == Options.TrackingMode.PUBNUB) {
            // Given the dialog and the two panel views it works with, and the dialog is shown. In
            // HTTP mode the dialog is instead hidden on the first successful estimate.
            pubNubHelper.start(getBooking(), llDialog, driverInfoFrameLayout, flTrackingBottomPanel);
            llDialog.setVisibility(View.VISIBLE);
        }

    }

    private Booking getBooking() {
        return booking;
    }

    private void init() {
        llDialog = findViewById(R.id.llDialog);
        trackingView = findViewById(R.id.driverDetailsView);
        statusOfJob = findViewById(R.id.statusOfJob);
        cancelButton = findViewById(R.id.cancelButton);
        cancelNoButton = findViewById(R.id.cancelNoButton);
        cancelYesButton = findViewById(R.id.cancelYesButton);
        areYouSureCancel = findViewById(R.id.areYouSureCancel);
        statusHeader = findViewById(R.id.statusHeader);
        callButton = findViewById(R.id.callButton);
        flTrackingBottomPanel = findViewById(R.id.flTrackingBottomPanel);
        // Looked up inside trackingView rather than the root; it is passed with
        // flTrackingBottomPanel to the map helper whenever the camera frames the trip.
        driverInfoFrameLayout = trackingView.findViewById(R.id.driverInfoFrameLayout);
        ImageView btnGetLocationButton = trackingView.findViewById(R.id.ivCurrentLocation);
        btnGetLocationButton.setOnClickListener(view -> onMyLocationClick());

        // The marker layout has to exist before polling starts, because every estimate writes into
        // txtEstimatedTime.
        generateMarkerLayout();
        // For example, status 2 fetches an estimate now and again every 45 s; statuses 4 and 5 do
        // neither.
        if (getBooking().getJobStatus() == 2 || getBooking().getJobStatus() == 1 || getBooking().getJobStatus() == 3) {
            getEstimatedTime();
            startTimerTask();
        }
    }

    /**
     * Builds an IconGenerator with no background whose content is the current-location marker
     * layout, and keeps its txtEstimatedTime so later estimates can change the marker text.
     */
    private void generateMarkerLayout() {
        iconGeneratorFromAddress = new IconGenerator(getActivity());
        iconGeneratorFromAddress.setBackground(null);
        View addressTitle = View.inflate(getActivity(), R.layout.custom_marker_current_location, null);
        iconGeneratorFromAddress.setContentView(addressTitle);
        txtEstimatedTime = addressTitle.findViewById(R.id.txtEstimatedTime);
    }

    /**
     * Runs on creation and on every update that does not exit, so it resets the map flags, button
     * visibility, status text and click listeners each time.
     */
    private void setupViews() {

        ((MapsActivity) getActivity()).getMapHelper().disableEnableMapscroll(true);
        ((MapsActivity) getActivity()).getMapHelper().setMapMoveVariable(false);

        setViewVisibilities();

        // Status 5 calls nextFlowView, which stops polling and clears onBookingUpdate, but the
        // rest of this method still runs and draws the view.
        if (getBooking().getJobStatus() == 5) {
            nextFlowView();
        }
        // Statuses 6 and 7 show fixed strings and attach no button listeners; any other status
        // shows the booking's short status message and wires cancel, call and the yes/no
        // confirmation.
        if (getBooking().getJobStatus() == 6) {
            statusOfJob.setText(getActivity().getResources().getString(R.string.noShow));
        } else if (getBooking().getJobStatus() == 7) {
            statusOfJob.setText(getActivity().getResources().getString(R.string.cancelled));
        } else {
            statusOfJob.setText(getBooking().getShortJobStatusMessage());
            cancelButton.setOnClickListener(view -> setCancelYesNoAsVisible());

            callButton.setOnClickListener(view -> setDriverCall());

            cancelNoButton.setOnClickListener(view -> setCancelAsVisible());

            cancelYesButton.setOnClickListener(view -> onCancelButtonClick());
        }
        trackingView.setDetails(getActivity(), getBooking(), view -> previousFlowView());


        // Statuses 4 and 5 drop the ETA marker and stop its polling.
        if (getBooking().getJobStatus() == 4 || getBooking().getJobStatus() == 5) {
            if (handler != null) handler.removeCallbacks(runnable);
            ((MapsActivity) getActivity()).getMapHelper().removeEstimatedMarker(booking);
        }
    }

    /**
     * Frames two points: while the status is 4, the driver and the destination; otherwise, the
     * pickup and the driver. The driver position is whatever DriverCarUtils last stored.
     */
    private void onMyLocationClick() {
        List<LatLng> list = new ArrayList<>();

        LatLng fromAddress = new LatLng(getBooking().getAddresses().getFromAddress().getLatitude(), getBooking().getAddresses().getFromAddress().getLongitude());

        LatLng toAddress;

        if (getBooking().getJobStatus() == 4) {

            toAddress = new LatLng(booking.getAddresses().getToAddress().getLatitude(), booking.getAddresses().getToAddress().getLongitude());

            fromAddress = DriverCarUtils.getDriverLatLng();
        } else {
            toAddress = DriverCarUtils.getDriverLatLng();
        }

        list.add(fromAddress);
        list.add(toAddress);
        ((MapsActivity) getActivity()).getMapHelper().setMapMoveVariable(false);
        ((MapsActivity) getActivity()).getMapHelper().getTrackCarCenter(getActivity(), booking, list, driverInfoFrameLayout, flTrackingBottomPanel);
    }

    /**
     * On success the view returns to the booking flow on the UI thread; on failure nothing changes
     * and the yes/no confirmation stays shown.
     */
    private void onCancelButtonClick() {
        ServerCallCancelBooking serverCallCancelBooking = new ServerCallCancelBooking();
        serverCallCancelBooking.sendCancelBooking(getActivity(), getBooking(), new ProgressDialog.OnServerCallCompleted() {
            @Override
            public void onSuccess() {

                getActivity().runOnUiThread(() -> previousFlowView());

            }

            @Override
            public void onFailure() {
            }
        });
    }

    /**
     * Asks the server for the booking's estimate. On success it writes the number into the marker
     * text. In HTTP mode it then hides the dialog, stores the returned driver position for
     * onMyLocationClick and calls disableEnableMapscroll(false). Finally it adds the estimate
     * marker at the returned position.
     */
    private void getEstimatedTime() {
        ServerCallBookingEta serverCallBookingEta = new ServerCallBookingEta();
        serverCallBookingEta.getBookingEta(getBooking(), new ServerCallBookingEta.TimeEstimate() {
            @Override
            public void onSuccess(int time, LatLng latLng) {
                getActivity().runOnUiThread(() -> {
                    // Set before addEstimatedMarkerOnCurrentLocation, because txtEstimatedTime
                    // sits inside the content view of iconGeneratorFromAddress, which that call is
                    // given.
                    txtEstimatedTime.setText(String.valueOf(time));
                    if (AppConfigInstance.getInstance().getAppConfig().getOptions().getTrackingMode() == Options.TrackingMode.HTTP) {
                        llDialog.setVisibility(View.GONE);
                        DriverCarUtils.setDriverLatLng(latLng);
                        ((MapsActivity) getActivity()).getMapHelper().disableEnableMapscroll(false);
                    }
                    ((MapsActivity) getActivity()).getMapHelper().addEstimatedMarkerOnCurrentLocation(iconGeneratorFromAddress, booking, driverInfoFrameLayout, flTrackingBottomPanel, latLng);

                });

            }

            @Override
            public void onFailure() {

            }
        });
    }

    private void startTimerTask() {
        // A Handler created without arguments uses the calling thread's looper, so each repeated
        // fetch is started on that thread.
        handler = new Handler();
        // The runnable reposts itself, giving fetches at 0, 45, 90 s and so on. It stops only at
        // removeCallbacks in setupViews (on board), previousFlowView, nextFlowView or onDestroy.
        runnable = () -> {
            getEstimatedTime();
            handler.postDelayed(runnable, 45000);
        };
        // The first post is delayed because init has already fetched once.
        handler.postDelayed(runnable, 45000);
    }


    /**
     * ACTION_DIAL opens the dialer with the driver's number filled in; the user still places the
     * call.
     */
    private void setDriverCall() {
        Driver driver = getBooking().getDriver();
        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", driver.getPhone(), null));
        getActivity().startActivity(callIntent);
    }

    /**
     * Status 4 hides cancel and call with INVISIBLE, which keeps their space in the layout.
     */
    private void setViewVisibilities() {
        if (getBooking().getJobStatus() == 4) {
            cancelButton.setVisibility(View.INVISIBLE);
            callButton.setVisibility(View.INVISIBLE);
        } else {
            cancelButton.setVisibility(View.VISIBLE);
            callButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switches the panel into the confirmation state; setCancelAsVisible flips exactly the same
     * seven views back.
     */
    private void setCancelYesNoAsVisible() {
        cancelNoButton.setVisibility(View.VISIBLE);
        cancelYesButton.setVisibility(View.VISIBLE);
        areYouSureCancel.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.INVISIBLE);
        statusHeader.setVisibility(View.INVISIBLE);
        statusOfJob.setVisibility(View.INVISIBLE);
        callButton.setVisibility(View.INVISIBLE);
    }

    private void setCancelAsVisible() {
        cancelButton.setVisibility(View.VISIBLE);
        statusHeader.setVisibility(View.VISIBLE);
        statusOfJob.setVisibility(View.VISIBLE);
        callButton.setVisibility(View.VISIBLE);
        cancelNoButton.setVisibility(View.INVISIBLE);
        cancelYesButton.setVisibility(View.INVISIBLE);
        areYouSureCancel.setVisibility(View.INVISIBLE);
    }

    @Override
    public void previousFlowView() {
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        ((MapsActivity) getActivity()).getMapHelper().disableEnableMapscroll(false);
        ((MapsActivity) getActivity()).getMapHelper().setMapMoveVariable(false);
        ((MapsActivity) getActivity()).getMapHelper().resetMap(getActivity());
        ((MapsActivity) getActivity()).getMapHelper().openBookingFlowView();
        onBookingUpdate = null;
    }

    @Override
    public void nextFlowView() {
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        onBookingUpdate = null;
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        if (pubNubHelper != null) {
            pubNubHelper.stop();
        }
        onBookingUpdate = null;
    }

    @Override
    public ViewGroup createMainFlowView() {
        return (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.flow_view_track_booking, null);
    }

    @Override
    public int createFlowViewType() {
        return FlowViewType.TRACK_BOOKING;
    }

    /**
     * Being static, there is one listener per process: each onCreateView replaces it, and
     * previousFlowView, nextFlowView and onDestroy set it to null.
     */
    public static MyFirebaseMessagingService.OnBookingUpdate onBookingUpdate;
}
