/*
 * Drives the taxi-booking screen. It collects pickup, destination and via addresses, shows the
 * route and a price estimate, opens the option dialogs and submits the job. Setup runs in order:
 * views are found, helpers are built and driver tracking starts, then top-bar listeners are wired.
 * Every choice is written into the shared booking held by MyBooking, which the map helper, dialogs
 * and server calls read. Map work goes through the MapsActivity's MapHelper, so the host activity
 * must be a MapsActivity. A card booking first returns from the payment activity through
 * onActivityResult before the job is sent.
 */
package wizz.taxi.wizzcustomer.flowview.booking;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.talrono.judokit.android.JudoActivity;
import com.talrono.judokit.android.model.JudoResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.activity.MapsActivity;
import wizz.taxi.wizzcustomer.activity.dialog.BookingAdded;
import wizz.taxi.wizzcustomer.activity.dialog.PaymentFailed;
import wizz.taxi.wizzcustomer.activity.helper.MapHelper;
import wizz.taxi.wizzcustomer.api.calls.addresses.ServerCallAddresses;
import wizz.taxi.wizzcustomer.api.calls.addresses.ServerCallGeocode;
import wizz.taxi.wizzcustomer.api.calls.job.ServerCallJobinsert;
import wizz.taxi.wizzcustomer.application.MyApplication;
import wizz.taxi.wizzcustomer.flowview.FlowView;
import wizz.taxi.wizzcustomer.flowview.MyBooking;
import wizz.taxi.wizzcustomer.flowview.activebookings.ActiveBookingsFlowView;
import wizz.taxi.wizzcustomer.flowview.addressconfirm.ConfirmAddressFlowView;
import wizz.taxi.wizzcustomer.flowview.booking.helper.BookingAddressesHelper;
import wizz.taxi.wizzcustomer.flowview.booking.helper.BookingDetailsHelper;
import wizz.taxi.wizzcustomer.flowview.booking.helper.ListAddressesHelper;
import wizz.taxi.wizzcustomer.flowview.booking.helper.ListAddressesRoundedHelper;
import wizz.taxi.wizzcustomer.flowview.booking.listeners.OnAddressBackClickListener;
import wizz.taxi.wizzcustomer.flowview.booking.listeners.OnSwitchFocusListener;
import wizz.taxi.wizzcustomer.flowview.booking.view.MorphingTopBarLayout;
import wizz.taxi.wizzcustomer.flowview.booking.view.bookingitems.dialog.DiscountCodeDialog;
import wizz.taxi.wizzcustomer.flowview.booking.view.bookingitems.dialog.DiscountCodeNotAllowedDialog;
import wizz.taxi.wizzcustomer.flowview.booking.view.bookingitems.dialog.DriverNoteBookingDialogClass;
import wizz.taxi.wizzcustomer.flowview.booking.view.bookingitems.dialog.OperatorBookingDialogClass;
import wizz.taxi.wizzcustomer.flowview.booking.view.bookingitems.dialog.PaymentBookingDialogClass;
import wizz.taxi.wizzcustomer.flowview.booking.view.bookingitems.dialog.PickUpTimeBookingDialogClass;
import wizz.taxi.wizzcustomer.flowview.booking.view.bookingitems.dialog.PriorityBookingDialogClass;
import wizz.taxi.wizzcustomer.flowview.booking.view.bookingitems.dialog.VehicleBookingDialogClass;
import wizz.taxi.wizzcustomer.flowview.booking.view.searchaddresses.CompleteSearchAddressView;
import wizz.taxi.wizzcustomer.pojo.address.Address;
import wizz.taxi.wizzcustomer.pojo.appconfig.AppConfigInstance;
import wizz.taxi.wizzcustomer.pojo.appconfig.Options;
import wizz.taxi.wizzcustomer.pojo.booking.Booking;
import wizz.taxi.wizzcustomer.pojo.customer.Customer;
import wizz.taxi.wizzcustomer.pojo.customer.Profile;
import wizz.taxi.wizzcustomer.pojo.payment.PaymentMethod;
import wizz.taxi.wizzcustomer.pubnub.MapMarkerHTTP;
import wizz.taxi.wizzcustomer.pubnub.MapMarkerPubnub;
import wizz.taxi.wizzcustomer.sharedpreferences.AppSharedPreferences;
import wizz.taxi.wizzcustomer.util.DateUtils;
import wizz.taxi.wizzcustomer.util.JudoUtil;
import wizz.taxi.wizzcustomer.util.StringUtils;
import wizz.taxi.wizzcustomer.util.SystemUtils;
import wizz.taxi.wizzcustomer.util.animation.AlphaAnimationUtils;
import wizz.taxi.wizzcustomer.util.animation.DropDownAnimationsUtils;
import wizz.taxi.wizzcustomer.view.loadingbutton.customViews.CircularProgressButton;

/**
 * Flow view registered as the BOOKING type. It keeps flags set by openFromConfirmAddres that send
 * later address picks, back presses and resets back to the confirm-address view instead of the
 * normal search state.
 */
public class BookingFlowView extends FlowView {

    /**
     * Milliseconds the success tick stays on the book button before startRunnable resets the
     * screen and reopens the booking flow view.
     */
    private static final long GO_TO_PREVIOUS_FLOW_DELAY = 2000;
    private MapMarkerPubnub pubNubHelper;
    private MapMarkerHTTP mapMarkerHTTP;
    private BookingDetailsHelper bookingDetailsHelper;
    private BookingAddressesHelper bookingAddressesHelper;
    private ListAddressesHelper listAddressesHelper;
    private ListAddressesRoundedHelper listAddressesRoundedHelper;
    private MorphingTopBarLayout morphingTopBarLayout;
    private FrameLayout bookingDetailsLayout;
    private RelativeLayout bookingDetailsLinearLayout;
    private TextView tvBookingDetailsEstimate;

    /**
     * Static, so it is shared by every instance; it is set back to 0 whenever a booking is
     * cancelled or backed out of from the rounded layout.
     */
    public static int vehicleSelected;
    private ImageView blureView;
    /**
     * Static callback, reassigned on every onResume so that a vehicle-type change restarts driver
     * tracking on the instance resumed last.
     */
    public static OnVehicleTypeChange onVehicleTypeChange;

    @Override
    public int createFlowViewType() {
        return FlowViewType.BOOKING;
    }

    @Override
    public ViewGroup createMainFlowView() {
        return (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.flow_view_booking, null);
    }

    public BookingFlowView(Activity activity) {
        super(activity);
    }

    private OperatorBookingDialogClass operatorBookingDialogClass;
    private PaymentBookingDialogClass paymentBookingDialogClass;

    /**
     * The order matters: setUpFields uses both the views found by findViews and the
     * bookingDetailsHelper built in initHelpers, and initHelpers starts tracking, which needs its
     * marker helpers already built.
     */
    @Override
    public void onCreateView() {
        super.onCreateView();
        findViews();
        initHelpers();
        setUpFields();
    }

    /**
     * Open payment or operator dialogs get their adapters rebuilt here, so their lists are
     * refreshed after the activity comes back (for example from a screen a dialog started).
     */
    @Override
    public void onResume() {
        super.onResume();

        if (paymentBookingDialogClass != null && paymentBookingDialogClass.isShowing()) {
            paymentBookingDialogClass.setUpAdapter();
        }

        if (operatorBookingDialogClass != null && operatorBookingDialogClass.isShowing())
            operatorBookingDialogClass.setUpAdapter();

        // Assigning the static callback here, not in onCreateView, ties vehicle changes to
        // whichever booking view resumed last.
        BookingFlowView.onVehicleTypeChange = () -> startTracking();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    /**
     * isComeFromConfirmAddress is set true only by openFromConfirmAddres and set false only by the
     * current-location click, so lockLatLng is always set whenever this flag is true.
     */
    private boolean isComeFromConfirmAddress, isPickupAddress,isComeFromMapHelper;
    /**
     * Used both to start the payment activity in bookingAPICall and to recognise its result in
     * onActivityResult, so the two must stay equal.
     */
    public static final int PAYMENT_REQUEST_CODE = 828;
    private boolean isLockAddress;
    /**
     * Address picked last from search, saved list, map or confirm flow; onAddressSelected may
     * overwrite its coordinates with lockLatLng before passing it to ConfirmAddressFlowView.
     */
    private Address address;
    /**
     * Copy of the confirm-address camera position, used to replace a searched address's
     * coordinates when it falls inside the configured radius.
     */
    private LatLng lockLatLng;



    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Resolves the views used throughout the class. The estimate text is looked up inside the
     * details container, so the price updates from quote calls always land in that panel.
     */
    private void findViews() {
        morphingTopBarLayout = findViewById(R.id.morphing_layout);
        bookingDetailsLayout = findViewById(R.id.booking_details_layout);

        bookingDetailsLinearLayout = findViewById(R.id.ll_booking_details);
        tvBookingDetailsEstimate = bookingDetailsLinearLayout.findViewById(R.id.tvBookingDetailsEstimate);
        blureView = findViewById(R.id.blureView);

        // The details panel starts hidden and is shown only once both ends of the trip are known
        // or an address is chosen directly.
        bookingDetailsLayout.setVisibility(View.GONE);
    }

    /**
     * Picks the driver tracker from the app config's tracking mode: PUBNUB uses the PubNub marker
     * helper, HTTP uses the HTTP one, and any other mode starts neither. The chosen helper clears
     * its drivers before starting, so a restart after a map or vehicle change does not leave old
     * markers.
     */
    public void startTracking() {
        if (AppConfigInstance.getInstance().getAppConfig().getOptions().getTrackingMode() == Options.TrackingMode.PUBNUB) {
            pubNubHelper.clearDriversOnMap();
            pubNubHelper.start();

        } else if (AppConfigInstance.getInstance().getAppConfig().getOptions()
                .getTrackingMode() == Options.TrackingMode.HTTP) {
            mapMarkerHTTP.clearDriversOnMap();
            mapMarkerHTTP.start();
        }
    }

    /**
     * Builds the address, list, details and marker helpers. Both marker helpers get the booking
     * object current at this moment.
     */
    private void initHelpers() {
        // A tap on a bottom saved-address item goes to onAddressSelected as address type 2 with
        // the saved-address flag. That path then fills the pickup (type 1) itself through
        // setFromAddress.
        bookingAddressesHelper = new BookingAddressesHelper(getActivity(), address -> onAddressSelected(address, 2, true));
        listAddressesHelper = new ListAddressesHelper(getActivity());
        listAddressesRoundedHelper = new ListAddressesRoundedHelper(getActivity());
        bookingDetailsHelper = new BookingDetailsHelper(getActivity());
        pubNubHelper = new MapMarkerPubnub(getActivity(), MyBooking.getInstance().getBooking());
        mapMarkerHTTP = new MapMarkerHTTP(getActivity(), MyBooking.getInstance().getBooking());

        // Tracking starts at once and again in the map-ready callback, so drivers appear whether
        // or not the map was already ready.
        startTracking();
        // Cancelling from the details panel does the full cancel reset, which also clears vias,
        // the selected vehicle and the map.
        bookingDetailsHelper.setOnBookingCancel(() -> {
            resetToDefaultState(true);
        });

        callBackForMapReady();

        // Shown here and again on map ready. The second call fills the list if the map was not
        // ready yet.
        bookingAddressesHelper.displayBottomAddressList();
    }

    /**
     * The app config decides from the booking's current payment method whether discounts are
     * allowed. Only the discount-entry dialog triggers a new quote when dismissed; the not-allowed
     * dialog just informs.
     */
    public void showDiscountCodeDialog() {
        if (AppConfigInstance.getInstance().getAppConfig().getPayment().isPaymentDiscountEnabled(MyBooking.getInstance().getBooking().getPaymentMethod()))
        {
            DiscountCodeDialog dialog = new DiscountCodeDialog(getActivity());

            dialog.setOnDismissListener(di -> {
                onDiscountCodeDismissed();

            });

            // The bounce animation is started on the dialog's content view before show(), the same
            // pattern every dialog in this class follows.
            Animation bounceAnim = dialogWithAmination();
            ((ViewGroup) dialog.getWindow().getDecorView()).getChildAt(0).startAnimation(bounceAnim);

            dialog.show();



        }
        else
            {
                DiscountCodeNotAllowedDialog dialog = new DiscountCodeNotAllowedDialog(getActivity());

                Animation bounceAnim = dialogWithAmination();
                ((ViewGroup) dialog.getWindow().getDecorView()).getChildAt(0).startAnimation(bounceAnim);

                dialog.show();
        }
    }

    /**
     * Shows a placeholder in the estimate field, then asks the map helper for a fresh quote, which
     * writes the price back into that same field and panel.
     */
    private void onDiscountCodeDismissed() {
        tvBookingDetailsEstimate.setText("Calculating price \n with discount");
        ((MapsActivity) getActivity()).getMapHelper().sendQuoteAPICall(
                getActivity(),
                tvBookingDetailsEstimate,
                morphingTopBarLayout,
                bookingDetailsLinearLayout);
    }

    /**
     * Wires every top-bar and details-panel control to a listener factory below. The views each
     * listener updates are passed in at this point, so a listener always writes to those same view
     * instances.
     */
    private void setUpFields() {
        bookingDetailsHelper.setOnDiscountCodeClick(view -> {
            showDiscountCodeDialog();
        });

        bookingDetailsHelper.setOnBookNowClick(getOnBookNowClickListener(bookingDetailsHelper.bookNowButton));

        morphingTopBarLayout.setUpOnSwitchFocusListener(getOnSwitchFocusListener());
            morphingTopBarLayout.setUpOnBackClick(getAddressBackClickListener());
            morphingTopBarLayout.setUpOnMyLocationClick(getOnMyLocationClickListener());
            morphingTopBarLayout.setUpOnCurrentLocationClick(getOnCurrentLocationClickListener());
            morphingTopBarLayout.setUpOnDrawerClick(getOnMenuClickListener());
            morphingTopBarLayout.setUpOnActiveBookingClick(getOnActiveBookingClickListener());
            morphingTopBarLayout.setBookingDetail(bookingDetailsLayout);
            // Priority and meet-and-greet share one listener factory and differ only by the icon
            // passed and the dialog type.
            morphingTopBarLayout.setUpOnPriorityBookingClick(getOnPriorityBookingClickListener(
                morphingTopBarLayout.getPriorityImageView(),
                PriorityBookingDialogClass.DialogType.PRIORITY));
            morphingTopBarLayout.setUpOnMeetGreetBookingClick(getOnPriorityBookingClickListener(
                morphingTopBarLayout.getMeetGreetImageView(),
                PriorityBookingDialogClass.DialogType.MEETANDGREET));
            morphingTopBarLayout.setUpOnVehicleBookingClick(getOnVehicleBookingClickListener(
                morphingTopBarLayout.getVehicleImageView(),
                morphingTopBarLayout.getVehicleTextview()));
            // The priority icon is also passed to the payment dialog, so a payment change can
            // update the priority indicator too.
            morphingTopBarLayout.setUpOnPaymentBookingClick(getOnPaymentBookingClickListener(
                morphingTopBarLayout.getPaymentImageView(),
                morphingTopBarLayout.getPaymentTextView(),
                morphingTopBarLayout.getPriorityImageView()));
            morphingTopBarLayout.setUpOnOperatorBookingClick(getOnOperatorBookingClickListener(
                morphingTopBarLayout.getOperatorTextView()));
            morphingTopBarLayout.setUpOnNoteBookingClick(getOnNoteBookingClickListener(
                morphingTopBarLayout.getNoteImageView()));
            morphingTopBarLayout.setUpOnClockBookingClick(getOnClockBookingClickListener(
                morphingTopBarLayout.getClockTextview()));
            morphingTopBarLayout.setUpOnReturnTimeBookingClick(getOnReturnTimeBookingClickListener(
                morphingTopBarLayout.getReturnTimeTextview()));
            AlphaAnimationUtils.fadeIn(morphingTopBarLayout);


    }

    /**
     * Acts only when an input gains focus. It shows the search results list in place of the bottom
     * saved list and binds result taps to that search view's address type.
     */
    private OnSwitchFocusListener getOnSwitchFocusListener() {
        return (inputView, searchView, hasFocus) -> {
            if (hasFocus) {
                listAddressesHelper.showList(getActivity());
                bookingAddressesHelper.hideRecycleview();
                morphingTopBarLayout.hideShowMainScreenButton(true);

                // Which address slot the input stands for is read from its R.string.account tag.
                // It defaults to 0 when untagged and is captured at focus time, not at the moment
                // a result is tapped.
                int addressNumber = inputView.getTag(R.string.account) != null
                        ? (Integer) inputView.getTag(R.string.account) : 0;

                // A tapped result is stored in the address field before handling, so
                // onAddressSelected and later confirm-address steps see it.
                listAddressesHelper.updateAdapter(searchView, address -> {

                    int addressType = searchView.getAddressType();

                    this.address = address;
                    onAddressSelected(address, addressType, searchView, addressNumber);
                });

            }
        };

    }


    /**
     * Routes a search result by type and by whether the view was opened from confirm address. A
     * pickup, or any address when coming from confirm address with a pickup set, may go back to
     * ConfirmAddressFlowView with its coordinates adjusted. Other picks are stored directly
     * through setUpNewAddressUI.
     */
    private void onAddressSelected(Address address, int addressType, CompleteSearchAddressView searchView, int addressNumber) {

        SystemUtils.hideKeyboard(BookingFlowView.this.getActivity());

        // 1 = pickup address
        if (addressType == 1) {

            // The status before this pick is kept so ConfirmAddressFlowView receives it, while the
            // booking itself is marked as status 2 from here on.
            int myBookingConfirmStatus = MyBooking.getInstance().getBooking().getAddresses().getConfirmAddressStatus();
            MyBooking.getInstance().getBooking().getAddresses().setConfirmAddressStatus(2);

            // With a destination already chosen, the route panel is shown and the pickup search
            // field is refilled with the current pickup line. Without one, the address is only
            // stored and shown.
            if (MyBooking.getInstance().getBooking().getAddresses().getToAddress() != null) {

                morphingTopBarLayout.showAddressLayout();
                showBookingDetails(true);
                listAddressesRoundedHelper.hideList(BookingFlowView.this.getActivity());

                if (MyBooking.getInstance().getBooking().getAddresses().getFromAddress() != null) {
                    if (MyBooking.getInstance().getBooking().getAddresses().getFromAddress().getAddressLine1() != null) {
                        searchView.setAddressText(MyBooking.getInstance().getBooking().getAddresses().getFromAddress().getAddressLine1());
                    }
                }

                this.address = address;
                if (isComeFromConfirmAddress)
                {
                    // True when the searched address lies farther from the top bar's selected
                    // address than the stored radius.
                    Boolean isDragMarker = isAddressInRange(this.address, morphingTopBarLayout.getSelectedAddress());

                    // In this pickup branch, the searched coordinates are replaced by the
                    // confirm-address camera position only when the address is within the radius
                    // and the address is not locked.
                    if (!isDragMarker && !isLockAddress)
                    {
                        this.address.setLatitude(lockLatLng.latitude);
                        this.address.setLongitude(lockLatLng.longitude);
                    }

                    // Reopens the confirm-address view with the adjusted address, the status saved
                    // before this pick and the map-helper flag from openFromConfirmAddres.
                    new ConfirmAddressFlowView(BookingFlowView.this.getActivity(), this.address, addressType, isComeFromConfirmAddress, myBookingConfirmStatus,isComeFromMapHelper).onCreateView();
                }
                else
                setUpNewAddressUI(address, addressType, addressNumber);



            } else {

                // Stored first, then the pickup text is restored, so the search field shows the
                // booking's pickup line rather than the typed query.
                setUpNewAddressUI(address, addressType, addressNumber);

                if (MyBooking.getInstance().getBooking().getAddresses().getFromAddress() != null)
                {
                    if (MyBooking.getInstance().getBooking().getAddresses().getFromAddress().getAddressLine1() != null) {
                        searchView.setAddressText(MyBooking.getInstance().getBooking().getAddresses().getFromAddress().getAddressLine1());
                    }
                }
            }

        } else if (isComeFromConfirmAddress && MyBooking.getInstance().getBooking().getAddresses().getFromAddress() != null) {
                // This test runs before the type 3 test, so a via or destination chosen while
                // coming from confirm address with a pickup set is handled here, not by the plain
                // branches below.
                int myBookingConfirmStatus = MyBooking.getInstance().getBooking().getAddresses().getConfirmAddressStatus();
                MyBooking.getInstance().getBooking().getAddresses().setConfirmAddressStatus(2);
                morphingTopBarLayout.showAddressLayout();
                showBookingDetails(true);
                listAddressesRoundedHelper.hideList(BookingFlowView.this.getActivity());
                if (MyBooking.getInstance().getBooking().getAddresses().getFromAddress().getAddressLine1() != null) {
                    searchView.setAddressText(MyBooking.getInstance().getBooking().getAddresses().getFromAddress().getAddressLine1());
                }
                this.address = address;

                if (isComeFromConfirmAddress)
                {
                    Boolean isDragMarker = isAddressInRange(this.address, morphingTopBarLayout.getSelectedAddress());

                    // Unlike the pickup branch, this one replaces the coordinates with the camera
                    // position only when the address is locked and within the radius.
                    if (!isDragMarker && isLockAddress)
                    {
                        this.address.setLatitude(lockLatLng.latitude);
                        this.address.setLongitude(lockLatLng.longitude);
                    }

                    new ConfirmAddressFlowView(BookingFlowView.this.getActivity(), this.address, addressType, isComeFromConfirmAddress, myBookingConfirmStatus,isComeFromMapHelper).onCreateView();
                }
                else
                    setUpNewAddressUI(address, addressType, addressNumber);

        }

        // 3 = via address
        else if (addressType == 3) {

            // A via or other address from search is marked as not customer-corrected before
            // storing. For a pickup, that flag later decides in the book-now switch whether the
            // confirm step is needed.
            address.setCustomerCorrectedLocation(false);
            setUpNewAddressUI(address, addressType, addressNumber);


        } else {

            address.setCustomerCorrectedLocation(false);
            setUpNewAddressUI(address, addressType, addressNumber);
        }
    }

    /**
     * Compares straight-line distance in metres (Location.distanceTo) with the radius from shared
     * preferences. For example, with a radius of 50 and points 120 m apart it returns true; at 30
     * m it returns false.
     */
    private boolean isAddressInRange(Address source, Address destination) {

        Location locationA = new Location("");
        locationA.setLatitude(destination.getLatitude());
        locationA.setLongitude(destination.getLongitude());

        Location locationB = new Location("");
        locationB.setLatitude(source.getLatitude());
        locationB.setLongitude(source.getLongitude());

        double radius = new AppSharedPreferences(getActivity()).getRadius();
        double distance = locationB.distanceTo(locationA);

        return distance > radius;

    }

    /**
     * Stores an address in its slot and refreshes the top bar. The route and details panel are
     * drawn only once both pickup and destination are present.
     */
    private void setUpNewAddressUI(Address address, int addressType, int addressNumber) {
        ((MapsActivity) BookingFlowView.this.getActivity()).getMapHelper().clearMarkerAndPolyline();

        // For a via, the slot number tells the booking which via is being edited, so setAddress
        // replaces that entry.
        if (3 == addressType)
        {
            MyBooking.getInstance().getBooking().getAddresses().setBeingEdited(addressNumber);//If user is editing address rather than deleting / adding a new one
        }

        MyBooking.getInstance().getBooking().getAddresses().setAddress(address, addressType);
        SystemUtils.hideKeyboard(BookingFlowView.this.getActivity());
        morphingTopBarLayout.setAddressTextString(address, addressType, addressNumber);
        if (MyBooking.getInstance().getBooking().getAddresses().getToAddress() != null && MyBooking.getInstance().getBooking().getAddresses().getFromAddress() != null) {
            // The stored polyline is cleared before the map helper is asked to draw the route and
            // quote for the new address pair.
            MyBooking.getInstance().getBooking().setPolyline(null);
            ((MapsActivity) getActivity()).getMapHelper().addPolyline(getActivity(), morphingTopBarLayout,bookingDetailsLinearLayout);
            morphingTopBarLayout.showAddressLayout();
            bookingDetailsLayout.setVisibility(View.VISIBLE);
            showBookingDetails(true);
            listAddressesRoundedHelper.hideList(BookingFlowView.this.getActivity());
        }
    }

    /**
     * Entry for saved-address taps and rebooking. It stores the address, optionally refills the
     * pickup, updates the top bar and switches the screen to the route-and-details state, hiding
     * every address list.
     */
    public void onAddressSelected(Address address, int addressType, boolean isComeFromSavedAddress) {

        MyBooking.getInstance().getBooking().getAddresses().setAddress(address, addressType);

        // For a saved address the rounded layout is marked clicked, which later changes what back
        // and reset do, and the pickup is refilled by setFromAddress.
        if (isComeFromSavedAddress) {
            morphingTopBarLayout.isClickedRoundedLayout(true);
                setFromAddress();
        }

        morphingTopBarLayout.setAddressTextString(address, addressType, isComeFromSavedAddress);

        // The saved-address path skips drawing here because setFromAddress already triggers
        // addPolyline, directly or after geocoding.
        if (!isComeFromSavedAddress) {
            MyBooking.getInstance().getBooking().setPolyline(null);
            ((MapsActivity) getActivity()).getMapHelper().addPolyline(getActivity(), morphingTopBarLayout,bookingDetailsLinearLayout);
        }


        SystemUtils.hideKeyboard(BookingFlowView.this.getActivity());
        showBookingDetails(true);
        morphingTopBarLayout.showAddressLayout();
        bookingDetailsLayout.setVisibility(View.VISIBLE);
        listAddressesHelper.hideList(BookingFlowView.this.getActivity());
        listAddressesRoundedHelper.hideList(BookingFlowView.this.getActivity());
        bookingAddressesHelper.hideRecycleview();


        morphingTopBarLayout.hideShowMainScreenButton(true);
    }

    /**
     * Fills the pickup (type 1) from the nearest saved address. If there is none, it uses the
     * first geocode result for the current location. If geocoding returns nothing, the pickup is
     * left unchanged and no route is drawn.
     */
    private void setFromAddress() {

        Address address = MyApplication.getInstance().getAddressSQLHelper().getNearestAddress(getActivity());
        if (address != null)
        {
            // A saved address is marked as not the current location, while a geocoded one is
            // marked current. The current-location click later uses that mark to choose confirm
            // status 3.
            address.setCurrentAddress(false);
            MyBooking.getInstance().getBooking().getAddresses().setAddress(address, 1);
            MyBooking.getInstance().getBooking().setPolyline(null);
            getActivity().runOnUiThread(() -> ((MapsActivity) BookingFlowView.this.getActivity()).getMapHelper().addPolyline(getActivity(), morphingTopBarLayout,bookingDetailsLinearLayout));

        }
        else
        {
        // no saved address nearby: geocode the current location instead
        new ServerCallGeocode().sendGeocodeRequest(((MapsActivity) getActivity()).getMapHelper().getCurrentLocation(), new ServerCallAddresses.OnPlaceSearchRequest() {

            @Override
            public void onStart() {


            }

            @Override
            public void onFinish(ArrayList<Address> resultList) {

                // Only the first geocode result is used; a null or empty list ends the request
                // silently.
                if (resultList != null && resultList.size() > 0) {

                    Address address = resultList.get(0);
                    address.setCurrentAddress(true);
                    // The geocode callback is not assumed to run on the main thread, so the pickup
                    // (whose company the top bar shows) and the UI work are posted to the main looper.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        MyBooking.getInstance().getBooking().getAddresses().setAddress(address, 1);


                        // Only the top-bar text depends on addressLine1; the polyline reset and
                        // route redraw below run either way.
                        if (address.getAddressLine1() != null)
                        morphingTopBarLayout.setAddressTextString(address, 1, true);
                            MyBooking.getInstance().getBooking().setPolyline(null);
                            ((MapsActivity) BookingFlowView.this.getActivity()).getMapHelper().addPolyline(getActivity(), morphingTopBarLayout,bookingDetailsLinearLayout);

                    });


                }
            }
        });
        }


    }


    private OnAddressBackClickListener getAddressBackClickListener() {
        return view -> {
            resetToDefaultState(false);
        };
    }

    private View.OnClickListener getOnMyLocationClickListener() {
        return view -> ((MapsActivity) BookingFlowView.this.getActivity()).getMapHelper().zoomToMyLocation();
    }


    /**
     * Starts over from the current location. The booking is reset, the confirm status is derived
     * from the best pickup candidate, the details panel is hidden and the search layout is shown.
     */
    private View.OnClickListener getOnCurrentLocationClickListener() {
        return view -> {

            // Clearing this flag stops later picks and resets from returning to the
            // confirm-address view.
            isComeFromConfirmAddress = false;
            MyBooking.getInstance().resetBooking();

            Address address= MyApplication.getInstance().getAddressSQLHelper().getNearestAddress(getActivity());

            // After resetBooking, the booking's own pickup is used when no saved address is near.
            // If both are null, the confirm status is left as the reset booking has it.
            if (address == null)
                address=MyBooking.getInstance().getBooking().getAddresses().getFromAddress();

            if (address != null)
            {
                // 3 = geocoded, 2 = manual, 0 = not selected
                if(address.isCurrentAddress())
                    MyBooking.getInstance().getBooking().getAddresses().setConfirmAddressStatus(3);

                else if (!address.isCustomerCorrectedLocation())
                    MyBooking.getInstance().getBooking().getAddresses().setConfirmAddressStatus(2);
                else
                    MyBooking.getInstance().getBooking().getAddresses().setConfirmAddressStatus(0);
            }


            // The panel is hidden directly, without the collapse animation used by the reset
            // methods.
            bookingDetailsLayout.setVisibility(View.GONE);

            morphingTopBarLayout.showSearchAddressLayout(false,false,false);
        };
    }

    private View.OnClickListener getOnMenuClickListener() {
        return view -> {
            if (getActivity() instanceof MapsActivity) {
                ((MapsActivity) getActivity()).drawerOpenClose();
            }
        };
    }

    /**
     * Opens the active bookings view only when the local booking store has at least one live
     * booking. Otherwise the tap does nothing.
     */
    private View.OnClickListener getOnActiveBookingClickListener() {
        return view -> {
            if (getActivity() instanceof MapsActivity) {
                List<Booking> liveBookings = MyApplication.getInstance().getBookingSQLHelper().getLiveBookings();
                if (liveBookings != null && liveBookings.size() > 0) {
                    new ActiveBookingsFlowView(getActivity()).onCreateView();
                }
            }
        };
    }

    /**
     * Builds the listener for both the priority and the meet-and-greet icons. The config check
     * uses the booking's payment method at tap time, not at setup.
     */
    private View.OnClickListener getOnPriorityBookingClickListener(ImageView ivPriority, PriorityBookingDialogClass.DialogType dialogType) {
        return v -> {
            if (getActivity() instanceof MapsActivity) {

                // When the payment method allows priority, the dialog gets the value 3, the
                // requested type and no body text.
                if (AppConfigInstance.getInstance().getAppConfig().getPayment().isPaymentPriorityEnabled(MyBooking.getInstance().getBooking().getPaymentMethod()))
                {
                    PriorityBookingDialogClass pbdc;
                    pbdc = new PriorityBookingDialogClass(getActivity(), blureView, ivPriority, tvBookingDetailsEstimate, 3, dialogType, null);
                    pbdc.setCanceledOnTouchOutside(false);

                    Animation bounceAnim = dialogWithAmination();
                    ((ViewGroup) pbdc.getWindow().getDecorView()).getChildAt(0).startAnimation(bounceAnim);

                    pbdc.show();
                }
                else
                {
                    // Otherwise the dialog gets 0, the PRIORITY type even for meet-and-greet, and
                    // the body text from the payment config.
                    PriorityBookingDialogClass    pbdc = new PriorityBookingDialogClass(getActivity(), blureView, ivPriority, tvBookingDetailsEstimate,0, PriorityBookingDialogClass.DialogType.PRIORITY, AppConfigInstance.getInstance().getAppConfig().getPayment().getBodyQjumpMeet());

                        pbdc.setCanceledOnTouchOutside(false);

                    Animation bounceAnim = dialogWithAmination();
                    ((ViewGroup) pbdc.getWindow().getDecorView()).getChildAt(0).startAnimation(bounceAnim);

                    pbdc.show();
                }
            }
        };
    }

    private View.OnClickListener getOnVehicleBookingClickListener(ImageView vehicleImage, TextView vehicleTextview) {
        return v -> {
            if (getActivity() instanceof MapsActivity) {

                VehicleBookingDialogClass vbdc;
                vbdc = new VehicleBookingDialogClass(getActivity(), blureView, vehicleImage, vehicleTextview, tvBookingDetailsEstimate);
                vbdc.setCanceledOnTouchOutside(false);
                Animation bounceAnim = dialogWithAmination();
                    ((ViewGroup) vbdc.getWindow().getDecorView()).getChildAt(0).startAnimation(bounceAnim);

                    vbdc.show();
            }
        };
    }

    /**
     * The dialog is kept in a field so onResume can refresh its adapter and onActivityResult can
     * forward results to it.
     */
    private View.OnClickListener getOnPaymentBookingClickListener(ImageView ivPayment, TextView tvPayment, ImageView ivPriority) {
        return v -> {
            if (getActivity() instanceof MapsActivity) {

                paymentBookingDialogClass = new PaymentBookingDialogClass(getActivity(), blureView, ivPayment, tvPayment, ivPriority,tvBookingDetailsEstimate);
                paymentBookingDialogClass.setCanceledOnTouchOutside(false);
                Animation bounceAnim = dialogWithAmination();
                ((ViewGroup) paymentBookingDialogClass.getWindow().getDecorView()).getChildAt(0).startAnimation(bounceAnim);

                paymentBookingDialogClass.setOnDismissListener(di -> {

                    // Changing payment drops any entered discount code and reopens the discount
                    // dialog. The quote is then requested again, so the estimate reflects the new
                    // payment method.
                    if (!StringUtils.isNullOrEmpty(MyBooking.getInstance().getBooking().getDiscountCode())) {
                        MyBooking.getInstance().getBooking().setDiscountCode(null);
                        showDiscountCodeDialog();
                    }
                    ((MapsActivity) getActivity()).getMapHelper().sendQuoteAPICall(
                            getActivity(),
                            tvBookingDetailsEstimate,
                            morphingTopBarLayout,
                            bookingDetailsLinearLayout);

                });

                paymentBookingDialogClass.show();
            }
        };
    }

    /**
     * Kept in a field for the same reason as the payment dialog: onResume refreshes it and
     * onActivityResult notifies it.
     */
    private View.OnClickListener getOnOperatorBookingClickListener(TextView tv_operator_name) {
        return v -> {
            if (getActivity() instanceof MapsActivity) {

                operatorBookingDialogClass = new OperatorBookingDialogClass(getActivity(), blureView, tv_operator_name);
                operatorBookingDialogClass.setCanceledOnTouchOutside(false);
                Animation bounceAnim = dialogWithAmination();
                ((ViewGroup) operatorBookingDialogClass.getWindow().getDecorView()).getChildAt(0).startAnimation(bounceAnim);

                operatorBookingDialogClass.show();
            }
        };
    }

    private View.OnClickListener getOnNoteBookingClickListener(ImageView noteImageView) {
        return v -> {
            if (getActivity() instanceof MapsActivity) {

                DriverNoteBookingDialogClass dnbdc;
                dnbdc = new DriverNoteBookingDialogClass(getActivity(), blureView, noteImageView);
                dnbdc.setCanceledOnTouchOutside(false);
                Animation bounceAnim = dialogWithAmination();
                ((ViewGroup) dnbdc.getWindow().getDecorView()).getChildAt(0).startAnimation(bounceAnim);

                dnbdc.show();
            }
        };
    }

    /**
     * Loads a new bounce animation each call, so each dialog gets its own instance with the
     * accelerate-decelerate interpolator.
     */
    private Animation dialogWithAmination()
    {
        Animation bounceAnim;

        bounceAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.bounce);
        bounceAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        return bounceAnim;
    }

    /**
     * Handles the payment activity result, then forwards every result to the payment and operator
     * dialogs if they were ever created.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PAYMENT_REQUEST_CODE)
        {
            // A payment result with no data returns here, before the dialogs are notified. Results
            // for other request codes skip this block and reach the dialogs.
            if(data==null)
                return;

            Log.d("TAG", "onActivityResult() called with: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");
            switch (resultCode) {
                // payment success
                case 2:

                    // A successful pre-authorisation copies the receipt, card token, last four
                    // digits and consumer reference into the booking before the job is sent, so
                    // the server call carries them.
                    JudoResult judoResult = data.getParcelableExtra("com.talrono.judokit.android.result");
                    if (judoResult.getResult()!=null &&judoResult.getResult().equals("Success"))
                    {
                        String receiptId = judoResult.getReceiptId();
                        String cardToken = judoResult.getCardDetails().getToken();
                        String lastFourDigitsOfCard = judoResult.getCardDetails().getLastFour();
                        String consumerReference = judoResult.getConsumer().getYourConsumerReference();
                        Booking booking = MyBooking.getInstance().getBooking();
                        booking.setReceiptID(receiptId);
                        booking.setCardToken(cardToken);
                        booking.setLastFourDigitsOfCard(lastFourDigitsOfCard);
                        booking.setConsumerReference(consumerReference);
                        Log.d("TAG", "PAYMENT_SUCCESS");
                        bookingAPICallNew();
                    } else
                    {
                        // Any result other than "Success", including null, shows the failure
                        // dialog with the result's message, and no job is sent.
                        new PaymentFailed(getActivity(),judoResult.getMessage()).show();
                    }
                    break;
                // payment cancelled
                case 3:

                    Log.d("TAG", "PAYMENT_CANCELLED");
                    break;
                // payment error
                case 4:
                    Log.d("TAG", "PAYMENT_ERROR");
                    break;
            }
        }

        // Dialogs are notified even after the payment branch above has run for the same result.
        if (this.paymentBookingDialogClass != null)
            this.paymentBookingDialogClass.onActivityResult(requestCode, resultCode, data);

        if (this.operatorBookingDialogClass != null)
            this.operatorBookingDialogClass.onActivityResult();
    }

    /**
     * Coming from confirm address, back reopens that view. Otherwise back acts only while the
     * bottom saved-address list is hidden. If the address layout is showing, it does a soft reset.
     * If the rounded layout was used, it does a full cancel that also clears the vehicle. In every
     * other case it does the no-argument reset, which resets the map. Returns whether it acted.
     */
    public boolean onBackPressed(BookingFlowView bookingFlowView) {

        if (isComeFromConfirmAddress)
        {
            new ConfirmAddressFlowView(this.getActivity(), morphingTopBarLayout.getSelectedAddress(), isComeFromConfirmAddress, isPickupAddress).onCreateView();
        }
        else if (bookingFlowView.bookingAddressesHelper.getBottamAddressRecyclerViewVisibility() != View.VISIBLE) {
            if (bookingFlowView.morphingTopBarLayout.getAddressViewVisibility() == View.VISIBLE) {
                resetToDefaultState(false);
            } else if (morphingTopBarLayout.isRoundedLayoutClicked()) {
                vehicleSelected = 0;
                resetToDefaultState(true);
            }else {
                resetToDefaultState();
            }
        } else {
            // The bottom saved list is visible and the view was not opened from confirm address,
            // so the caller handles back.
            return false;
        }
        return true;
    }

    private View.OnClickListener getOnReturnTimeBookingClickListener(TextView returnTimeTextview) {
        return v -> {
            if (getActivity() instanceof MapsActivity) {
                openDateTimeSelectDialog(returnTimeTextview, false);
            }
        };
    }

    private View.OnClickListener getOnClockBookingClickListener(TextView clockTextview) {
        return v -> {
            if (getActivity() instanceof MapsActivity) {
                openDateTimeSelectDialog(clockTextview, true);
            }
        };
    }

    /**
     * Opens the pickup time dialog (isSelectTime true) or the return time dialog. The chosen date
     * is formatted into the given text view and stored on the booking, and the quote is requested
     * again.
     */
    private void openDateTimeSelectDialog(TextView tvBookingDateTime, boolean isSelectTime) {
        Booking booking = MyBooking.getInstance().getBooking();
        // Before opening the pickup picker, the booking date is reset to
        // DateUtils.defaultDateQuickFix() when the field shows ASAP or that default lies later
        // than the booking's future date.
        if (isSelectTime &&
                (tvBookingDateTime.getText().toString().contains(getActivity().getResources().getString(R.string.dialog_asap)) ||
                        DateUtils.defaultDateQuickFix().getTime().getTime() > booking.getFutureDate().getTime())) {
            booking.setBookingDate(DateUtils.defaultDateQuickFix().getTime());
            MyBooking.getInstance().setBooking(booking);
        }
        PickUpTimeBookingDialogClass putbdc = new PickUpTimeBookingDialogClass(getActivity(), isSelectTime, blureView, date -> {
            // Clearing the return time shows "Not Set" and returns before the booking is updated
            // or a quote is sent.
            if (date == null && !isSelectTime) {
                tvBookingDateTime.setText("Not Set");
                return;
            }
            //convert to calendar
            Calendar mCalendar = Calendar.getInstance();
            mCalendar.setTime(date);

            Calendar mCalendarNow = Calendar.getInstance();

            //Get date day suffix (st, th, nd ...)
            String suffix;
            // Only 1, 21 and 31 take "st", 2 and 22 "nd", 3 and 23 "rd". Everything else takes
            // "th", so 11 gives "11th" and 22 gives "22nd".
            String day = String.valueOf(mCalendar.get(Calendar.DAY_OF_MONTH));
            if (day.equals("1") || day.equals("21") || day.equals("31"))
                suffix = day + "st";
            else if (day.equals("2") || day.equals("22"))
                suffix = day + "nd";
            else if (day.equals("3") || day.equals("23"))
                suffix = day + "rd";
            else
                suffix = day + "th";

            // Difference in whole seconds, then minutes. A time 4 minutes ahead gives 240 s and 4
            // min, which counts as immediate; past times also give a value of 5 or less.
            long diff = (mCalendar.getTime().getTime() - mCalendarNow.getTime().getTime()) / 1000;
            // A pickup within five minutes shows the ASAP text, with the booking's ETA in minutes
            // added unless the ETA is "0". A return time in that window shows "Today" and the
            // clock time.
            if ((diff / 60) <= 5) {
                if (isSelectTime) {
                    if (MyBooking.getInstance().getBooking().getEta().equals("0"))
                        tvBookingDateTime.setText(getActivity().getResources().getString(R.string.dialog_asap));
                    else
                        tvBookingDateTime.setText(getActivity().getResources().getString(R.string.dialog_asap) + " (" + MyBooking.getInstance().getBooking().getEta() + " Mins)");
                }
                else {
                    Spannable wordToSpan = new SpannableString("Today" + '\n' + (DateFormat.format("HH:mm", mCalendar)));
                    // Characters 0 to 6 cover "Today" plus the line break, so only the first line
                    // takes the primary text colour.
                    wordToSpan.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.TextPrimaryContent)), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvBookingDateTime.setText(wordToSpan);
                }
            } else if (mCalendarNow.get(Calendar.YEAR) == mCalendar.get(Calendar.YEAR)
                    && mCalendarNow.get(Calendar.DAY_OF_YEAR) == mCalendar.get(Calendar.DAY_OF_YEAR)) {
                // A later time on the same calendar day and year is also shown as "Today" with the
                // time.
                Spannable wordToSpan = new SpannableString("Today" + '\n' + (DateFormat.format("HH:mm", mCalendar)));
                wordToSpan.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.TextPrimaryContent)), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvBookingDateTime.setText(wordToSpan);
            } else {
                Spannable wordToSpan = new SpannableString(DateFormat.format("MMM", mCalendar) + " " + suffix + '\n' + (DateFormat.format("HH:mm", mCalendar)));
                // Eight characters cover a month and day such as "Mar 22nd", or "Mar 5th" plus the
                // line break. The colour range is fixed, while the month's length depends on the
                // locale.
                wordToSpan.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.TextPrimaryContent)), 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvBookingDateTime.setText(wordToSpan);
            }
            // The booking date or return date is set on the booking read now and written back, and
            // then the quote is requested for the new time.
            Booking newBooking = MyBooking.getInstance().getBooking();
            if (isSelectTime)
                newBooking.setBookingDate(date);
            else
                newBooking.setReturnDate(date);
            MyBooking.getInstance().setBooking(newBooking);



            ((MapsActivity) getActivity()).getMapHelper().sendQuoteAPICall(
                    getActivity(),
                    tvBookingDetailsEstimate,
                    morphingTopBarLayout,
                    bookingDetailsLinearLayout);
        });

        Animation bounceAnim;

        bounceAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.bounce);
        bounceAnim.setInterpolator(new AccelerateDecelerateInterpolator());

        putbdc.setCanceledOnTouchOutside(false);
        ((ViewGroup) putbdc.getWindow().getDecorView()).getChildAt(0).startAnimation(bounceAnim);

        putbdc.show();
    }

    /**
     * Resets the screen after a back press or a cancel. From confirm address it returns there and
     * restores the booking price in the estimate. From the rounded layout without a cancel, it
     * only shows the rounded search. Otherwise it clears the details panel and search state.
     */
    private void resetToDefaultState(boolean isFromCancel) {
        SystemUtils.hideKeyboard(BookingFlowView.this.getActivity());

        if (isComeFromConfirmAddress) {

            new ConfirmAddressFlowView(BookingFlowView.this.getActivity(), morphingTopBarLayout.getSelectedAddress(), isComeFromConfirmAddress, isPickupAddress).onCreateView();
            tvBookingDetailsEstimate.setText(MyBooking.getInstance().getBooking().getPrice());
        }
        else{
        // A back press that started from a saved address goes back to the rounded address picker
        // and keeps the booking's addresses.
        if (morphingTopBarLayout.isRoundedLayoutClicked() && !isFromCancel)
        {
            morphingTopBarLayout.showSearchAddressRoundedLayout();
        } else {
            // The confirm status goes back to 0, so a later book-now press is not held by an
            // earlier confirm state.
            MyBooking.getInstance().getBooking().getAddresses().setConfirmAddressStatus(0);
            showBookingDetails(false);
            morphingTopBarLayout.displaySearchBar(isFromCancel);
            bookingDetailsLayout.setVisibility(View.GONE);
            tvBookingDetailsEstimate.setText("");
            morphingTopBarLayout.setFromAddress();
            bookingAddressesHelper.visibleRecycleview();
            morphingTopBarLayout.hideShowMainScreenButton(false);

            // Only a cancel clears the selected vehicle, the via addresses and the map. A plain
            // back keeps them.
            if (isFromCancel) {
                vehicleSelected = 0;
                morphingTopBarLayout.clearVias();
                ((MapsActivity) BookingFlowView.this.getActivity()).getMapHelper().resetMap(getActivity());
            }
        }
        // Both address lists are hidden only on the non-confirm path; the confirm-address path
        // hands the screen to the new view instead.
        listAddressesHelper.hideList(BookingFlowView.this.getActivity());
        listAddressesRoundedHelper.hideList(BookingFlowView.this.getActivity());
    }

    }

    /**
     * Reset used after a booking succeeds and for back presses from the plain states. It always
     * resets the map, but unlike the cancel reset it keeps vias and vehicleSelected.
     */
    private void resetToDefaultState() {
        MyBooking.getInstance().getBooking().getAddresses().setConfirmAddressStatus(0);
        SystemUtils.hideKeyboard(BookingFlowView.this.getActivity());
        showBookingDetails(false);
        morphingTopBarLayout.showSearchTopBar();
        bookingDetailsLayout.setVisibility(View.GONE);
        bookingAddressesHelper.visibleRecycleview();
        morphingTopBarLayout.hideShowMainScreenButton(false);
        listAddressesHelper.hideList(BookingFlowView.this.getActivity());
        listAddressesRoundedHelper.hideList(BookingFlowView.this.getActivity());
        ((MapsActivity) BookingFlowView.this.getActivity()).getMapHelper().resetMap(getActivity());
    }

    /**
     * Re-enters the saved-address path with the booking's current pickup. That path then refills
     * the pickup through setFromAddress, which can replace it with the nearest saved or geocoded
     * address.
     */
    public void onRebook() {

        onAddressSelected(MyBooking.getInstance().getBooking().getAddresses().getFromAddress(), 1, true);
    }

    /**
     * Expands or collapses the details panel with the drop-up animations; callers set its
     * visibility separately.
     */
    private void showBookingDetails(boolean active) {
        if (active) {
            DropDownAnimationsUtils.dropUpExpand(getActivity(), bookingDetailsLayout);
        } else {
            DropDownAnimationsUtils.dropUpCollapse(getActivity(), bookingDetailsLayout);
        }

    }

    /**
     * Shows an address chosen outside the search lists. When isFindPonitonMap is set, it becomes
     * the pickup; otherwise it is only kept in the address field and shown in the top bar as slot
     * 0.
     */
    public void drawPolyline(Address address, int addressType, boolean isFindPonitonMap, boolean isComeFromPointOnMapPage) {

        if (isFindPonitonMap)
            MyBooking.getInstance().getBooking().getAddresses().setAddress(address, 1);

        this.address = address;

        // The route is redrawn unless the call comes from the point-on-map page, which leaves the
        // existing polyline unchanged.
        if (!isComeFromPointOnMapPage)
        {
            MyBooking.getInstance().getBooking().setPolyline(null);
            ((MapsActivity) getActivity()).getMapHelper().addPolyline(getActivity(), morphingTopBarLayout,bookingDetailsLinearLayout);
        }


        SystemUtils.hideKeyboard(BookingFlowView.this.getActivity());
        showBookingDetails(true);
        morphingTopBarLayout.showAddressLayout();
        bookingDetailsLayout.setVisibility(View.VISIBLE);
        morphingTopBarLayout.setAddressTextString(address, addressType, 0);
        listAddressesHelper.hideList(BookingFlowView.this.getActivity());
        listAddressesRoundedHelper.hideList(BookingFlowView.this.getActivity());
        bookingAddressesHelper.hideRecycleview();
        morphingTopBarLayout.hideShowMainScreenButton(true);
    }

    /**
     * When the map reports ready, tracking restarts and the bottom saved list is shown again.
     */
    private void callBackForMapReady() {
        ((MapsActivity) getActivity()).getMapHelper().setMapReadyListener(() -> {
            startTracking();
            bookingAddressesHelper.displayBottomAddressList();
        });
    }

    /**
     * Decides from the booking's confirm status whether the pickup must be confirmed first. Status
     * 3 or 1 always opens ConfirmAddressFlowView. Status 2 books directly only if the pickup is
     * customer-corrected. Any other value, such as 0, books at once.
     */
    private View.OnClickListener getOnBookNowClickListener(CircularProgressButton bookNowButton) {
        return view -> {
            switch (MyBooking.getInstance().getBooking().getAddresses().getConfirmAddressStatus()) {
                // geocoded
                case 3:
                    new ConfirmAddressFlowView(BookingFlowView.this.getActivity(), MyBooking.getInstance().getBooking().getAddresses().getFromAddress(), isComeFromConfirmAddress, true).onCreateView();
                    break;
                // point on map
                case 1:
                    new ConfirmAddressFlowView(BookingFlowView.this.getActivity(), MyBooking.getInstance().getBooking().getAddresses().getFromAddress(), isComeFromConfirmAddress, true).onCreateView();
                    break;
                // manual
                case 2:
                    // Reads the pickup without a null check, so status 2 relies on a pickup
                    // already being set.
                    if (MyBooking.getInstance().getBooking().getAddresses().getFromAddress().isCustomerCorrectedLocation())
                        bookingAPICall();
                    else {
                        new ConfirmAddressFlowView(BookingFlowView.this.getActivity(), MyBooking.getInstance().getBooking().getAddresses().getFromAddress(), isComeFromConfirmAddress, true).onCreateView();
                    }


                    break;
                default:
                    bookingAPICall();
            }
        };
    }

    /**
     * Starts a booking. Card payments first go through a pre-authorisation in the payment
     * activity, whose result comes back through onActivityResult. Other methods send the job at
     * once.
     */
    public void bookingAPICall() {
        // The pre-auth amount is the quoted text without the pound sign; for example "£12.50"
        // becomes "12.50".
        String price = MyBooking.getInstance().getBooking().getPreAuthPrice().replace("£", "");
        // A new random reference is made and stored on every tap, so a retried payment never
        // reuses the previous reference.
        String paymentReference = UUID.randomUUID().toString();
        MyBooking.getInstance().getBooking().setPaymentReference(paymentReference);
        if (MyBooking.getInstance().getBooking().getPaymentMethod().isCardayment()) {


            // While MapHelper is still waiting for a quote, the payment is not started and the
            // user is asked to wait.
            if (!MapHelper.awaitingQuote) {

                Intent intent = new Intent(getActivity(), JudoActivity.class);
                intent.putExtra("com.talrono.judokit.android.options", JudoUtil.getJudoPreAuthBuilder(paymentReference, price));
                getActivity().startActivityForResult(intent, PAYMENT_REQUEST_CODE);
            }
            else
            {
                Toast.makeText(getActivity(),"Please wait...",Toast.LENGTH_SHORT).show();
            }
        } else
            bookingAPICallNew();
    }

    /**
     * Sends the booking to the server. On success it updates the stored profiles and counters,
     * shows the done state and returns the screen to its start. On failure it only restores the
     * book button.
     */
    private void bookingAPICallNew() {

        // The button is looked up in the activity, not in this view, and may be absent. Every
        // button step below is therefore guarded, and without a button the screen is reset
        // immediately on success.
        CircularProgressButton bookNowButton = getActivity().findViewById(R.id.btn_booking_confirm);

        if (bookNowButton != null) {
            bookNowButton.setEnabled(false);
            bookNowButton.startAnimation();
        }

        new ServerCallJobinsert().sendJobInsert(getActivity(), MyBooking.getInstance().getBooking(), new ServerCallJobinsert.OnJobInsertCompleted() {

            @Override
            public void onSuccess() {

                // The customer is read before the profile updates and saved back through
                // updateCustomer afterwards, so the selected profile's new payment method
                // persists.
                Customer customer = MyApplication.getInstance().getCustomer();

                AppSharedPreferences appSharedPreferences = new AppSharedPreferences(BookingFlowView.this.getActivity().getApplicationContext());
                ArrayList<Profile> profiles = appSharedPreferences.getProfileList();
                // The selected profile and every stored profile get the booking's payment method
                // (an account keeps its account), the selected one even with no stored profiles.
                customer.getProfileManager().getSelectedProfile().setPaymentMethod(MyBooking.getInstance().getBooking().getPaymentMethod());
                for (int i = 0; i < profiles.size(); i++) {
                    PaymentMethod paymentMethod = MyBooking.getInstance().getBooking().getPaymentMethod();
                    profiles.get(i).setPaymentMethod(paymentMethod);
                }
                appSharedPreferences.updateProfileList(profiles);

                // count bookings per address confirmation type
                if (MyBooking.getInstance().getBooking().getAddresses().getConfirmAddressStatus() == 1)
                    appSharedPreferences.setInt("PointOnMapCounter", appSharedPreferences.getInt("PointOnMapCounter", 0) + 1);
                else if (MyBooking.getInstance().getBooking().getAddresses().getConfirmAddressStatus() == 2)
                    appSharedPreferences.setInt("ManualCounter", appSharedPreferences.getInt("ManualCounter", 0) + 1);
                else if (MyBooking.getInstance().getBooking().getAddresses().getConfirmAddressStatus() == 3)
                    appSharedPreferences.setInt("GeoCodedCounter", appSharedPreferences.getInt("GeoCodedCounter", 0) + 1);

                MyApplication.getInstance().updateCustomer(customer);

                // Card bookings show an extra confirmation dialog on success; other methods rely
                // only on the button tick.
                if (MyBooking.getInstance().getBooking().getPaymentMethod().isCardayment())
                {
                    new BookingAdded(getActivity()).show();
                }


                // With a button present, the tick animation plays and the reset is delayed by
                // GO_TO_PREVIOUS_FLOW_DELAY; without one, the reset and the reopening of the flow
                // view happen at once.
                if (bookNowButton != null) {

                    bookNowButton.doneLoadingAnimation(Color.BLACK, BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.button_tick));
                    startRunnable();
                } else {
                    resetToDefaultState();

                    ((MapsActivity) getActivity()).getMapHelper().openBookingFlowView();
                }
            }

            @Override
            public void onFailure(int errorCode, String failureMessage) {

                // A failure restores the button's background, enabled state and label. No message
                // is shown here, and with no button nothing visible changes.
                if (bookNowButton != null)
                    bookNowButton.revertAnimation(() -> {
                        bookNowButton.setBackground(getActivity().getResources().getDrawable(R.drawable.rounded_black_background));
                        bookNowButton.setEnabled(true);
                        bookNowButton.setText(getActivity().getResources().getString(R.string.booking_details_book));
                    });
            }

            // Posts the reset and the reopening of the booking flow view to the main looper after
            // the delay, so the tick stays visible for two seconds.
            private void startRunnable() {
                new Handler(getActivity().getMainLooper()).postDelayed(() -> {
                    BookingFlowView.this.resetToDefaultState();

                    ((MapsActivity) BookingFlowView.this.getActivity()).getMapHelper().openBookingFlowView();
                }, GO_TO_PREVIOUS_FLOW_DELAY);


            }

        });
    }

    public void initActiveBookingButton() {
        morphingTopBarLayout.initActiveJobsButton();
    }

    /**
     * Callback through which vehicle changes restart driver tracking; its static instance is set
     * in onResume.
     */
    public interface OnVehicleTypeChange {
        void onVehicleChanged();
    }

    /**
     * Switches this view into confirm-address mode. It records the lock and map-helper flags,
     * whether a pickup is being edited, the address and a copy of the camera position. It then
     * shows the search layout on the top bar for the selected address.
     */
    public void openFromConfirmAddres(Address address, LatLng cameraLatLng, boolean isLockAddress, boolean isDigitClick, boolean isPickupAddressType,boolean isComeFromMapHelper) {
        BookingFlowView.this.isComeFromConfirmAddress = true;
        BookingFlowView.this.isLockAddress = isLockAddress;
        BookingFlowView.this.isComeFromMapHelper=isComeFromMapHelper;
        this.isPickupAddress = isPickupAddressType;
        this.address = address;
        // The camera position is copied into a new LatLng, which onAddressSelected later writes
        // into addresses that are within the radius.
        lockLatLng = new LatLng(cameraLatLng.latitude, cameraLatLng.longitude);
        morphingTopBarLayout.selectedAddress(address);
        morphingTopBarLayout.showSearchAddressLayout(true, isDigitClick, isPickupAddressType);
    }
}
