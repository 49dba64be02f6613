/*
 * Lets the user confirm a pickup or destination address by moving the map under a fixed pin. The
 * constructors set the address, whether it is the pickup, and the confirm status to restore on
 * cancel. onCreateView binds the views, centres the map on the address, shows the address text and
 * sets the lock state. After that, each camera-idle event goes to updateText, which either
 * reverse-geocodes the new map centre or only copies its coordinates. Confirm writes the address
 * into the shared booking's pickup or destination slot and opens BookingFlowView. Cancel restores
 * the status and redraws the route. Confirm, cancel and a tap on the title each remove the
 * camera-idle listener and reset the map-move flag first.
 */
package wizz.taxi.wizzcustomer.flowview.addressconfirm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.activity.MapsActivity;
import wizz.taxi.wizzcustomer.api.calls.addresses.ServerCallAddresses;
import wizz.taxi.wizzcustomer.api.calls.addresses.ServerCallPlaceSearch;
import wizz.taxi.wizzcustomer.application.MyApplication;
import wizz.taxi.wizzcustomer.flowview.FlowView;
import wizz.taxi.wizzcustomer.flowview.MyBooking;
import wizz.taxi.wizzcustomer.flowview.addressconfirm.dialog.GPSLocationDialogClass;
import wizz.taxi.wizzcustomer.flowview.booking.BookingFlowView;
import wizz.taxi.wizzcustomer.pojo.address.Address;
import wizz.taxi.wizzcustomer.pojo.booking.BookingAddresses;
import wizz.taxi.wizzcustomer.sharedpreferences.AppSharedPreferences;
import wizz.taxi.wizzcustomer.util.SystemUtils;
import wizz.taxi.wizzcustomer.view.loadingbutton.customViews.CircularProgressButton;

/**
 * This class manages the confirmAddress flow view.
 */
public class ConfirmAddressFlowView extends FlowView {

    final Activity activity;
    private Address address;
    /**
     * Status read at construction and written back by previousFlowView, so cancelling undoes any
     * status change made while this view was open.
     */
    private final int confirmAddressStatusState;
    private final boolean isDisplayDialog;
    private LatLng latLng;
    /**
     * When true, the next camera idle after a map move sends a place search. The icon shown for
     * true is button_unlocked, and for false it is button_locked.
     */
    private boolean isLockAddress;
    private final ServerCallPlaceSearch serverCallPlaceSearch = new ServerCallPlaceSearch();

    /**
     * True when the caller is the map helper; this picks the title text, the saved-address lock
     * check and a confirm that updates the address without booking.
     */
    private boolean isComeFromMapHelper = false;
    private boolean isPickupAddress = false;

    private ImageView ivDotPointOnMap;
    private ImageView ivLockOnMap;
    private TextView tvAddressType;
    private TextView txtCancelPointOnMap;
    private CircularProgressButton txtConfirmPointOnMap;
    private TextView tvTitlePointOnMap, tvConfirmFlowViewTitle;

    /**
     * Set by the third constructor so that the first camera idle only arms the lock instead of
     * looking up an address.
     */
    private boolean addressUpdate = false;


    public ConfirmAddressFlowView(Activity activity, Address address, int type, boolean isDisplayDialog,
                                  int confirmAddressStatusState, boolean isComeFromMapHelper) {
        super(activity);

        this.activity = activity;
        this.address = address;
        // Type 1 means pickup; any other value means destination.
        isPickupAddress = type == 1;
        this.isDisplayDialog = isDisplayDialog;
        this.confirmAddressStatusState = confirmAddressStatusState;
        this.isComeFromMapHelper = isComeFromMapHelper;
    }


    public ConfirmAddressFlowView(Activity activity, Address address, boolean isDisplayDialog, boolean isPickup) {
        super(activity);

        this.activity = activity;
        this.address = address;
        this.isPickupAddress = isPickup;
        this.isDisplayDialog = isDisplayDialog;

        // Takes the status from the shared booking singleton, so that booking and its addresses
        // must already exist.
        confirmAddressStatusState = MyBooking.getInstance().getBooking().getAddresses().getConfirmAddressStatus();
    }

    public ConfirmAddressFlowView(Activity activity, BookingAddresses bookingAddresses, boolean isPickupSelected) {
        super(activity);


        this.activity = activity;
        this.isPickupAddress = isPickupSelected;
        if (isPickupSelected)
            this.address = bookingAddresses.getFromAddress();
        else
            this.address = bookingAddresses.getToAddress();

        // An address picked from an existing booking always suppresses the GPS dialog and runs the
        // map-helper branches, with status 0 saved for cancel.
        this.isDisplayDialog = true;
        confirmAddressStatusState = 0;
        isComeFromMapHelper = true;
        addressUpdate = true;


    }

    @Override
    public void onCreateView() {
        super.onCreateView();

        // init views
        initViews();
        // setupViews reads the fields that initViews binds, so the two must run in this order.
        setupViews();


    }


    /**
     * Binds the views and sets up the map listeners.
     */
    private void setupViews() {
        txtConfirmPointOnMap.setOnClickListener(view -> confirmBooking());
        txtCancelPointOnMap.setOnClickListener(view -> previousFlowView());
        ivDotPointOnMap.setImageDrawable(activity.getResources().getDrawable(R.drawable.graphic_current_location));
        ((MapsActivity) getActivity()).getMapHelper().getGoogleMap().clear();
        // This local hides the field of the same name; the field stays unset here.
        final LatLng latLng = new LatLng(address.getLatitude(), address.getLongitude());
        moveMapToLocation(latLng);
        setSpannableText(address);

        if (isComeFromMapHelper) {
            if (isPickupAddress)
                tvAddressType.setText(activity.getResources().getString(R.string.pick_UpLocation));
            else
                tvAddressType.setText(activity.getResources().getString(R.string.destination_location));
        }


        if (isComeFromMapHelper) {
            // The address counts as saved only if a stored address has exactly equal latitude and
            // longitude doubles; each stored address is checked against the map centre.
            final List<Address> addressList = MyApplication.getInstance().getAddressSQLHelper().getAllAddresses();
            boolean isFound = false;
            for (Address address : addressList) {
                if (address.getLatitude() == latLng.latitude && address.getLongitude() == latLng.longitude) {
                    isFound = true;
                }
            }

            // A saved address starts locked and drops the pending first-idle skip, so moving the
            // map only shifts its coordinates. An unsaved one starts unlocked so that a move looks
            // up a new address.
            if (isFound) {
                isLockAddress = false;
                ivLockOnMap.setImageDrawable(activity.getResources().getDrawable(R.drawable.button_locked));
                addressUpdate = false;
            } else {
                isLockAddress = true;
                ivLockOnMap.setImageDrawable(activity.getResources().getDrawable(R.drawable.button_unlocked));
            }

        } else {

            // Status 2 shows the raw first address line locked, and status 3 starts unlocked with
            // the geocode title; any other status leaves the lock flag false.
            if (MyBooking.getInstance().getBooking().getAddresses().getConfirmAddressStatus() == 2) {
                isLockAddress = false;
                tvTitlePointOnMap.setText(address.getAddressLine1());
                ivLockOnMap.setImageDrawable(activity.getResources().getDrawable(R.drawable.button_locked));
                tvConfirmFlowViewTitle.setText(activity.getResources().getString(R.string.confirmFlowManualTitle));
            } else if (MyBooking.getInstance().getBooking().getAddresses().getConfirmAddressStatus() == 3) {
                isLockAddress = true;
                ivLockOnMap.setImageDrawable(activity.getResources().getDrawable(R.drawable.button_unlocked));
                tvConfirmFlowViewTitle.setText(activity.getResources().getString(R.string.confirmFlowGeocodeTitle));
            }


        }


        final AppSharedPreferences preferences = new AppSharedPreferences(getActivity());
        // The hint dialog shows only when not suppressed and when the counter kept for the current
        // status is at most 5. A counter that was never stored reads as 0, so it counts as shown
        // zero times.
        if (!isDisplayDialog) {
            if (MyBooking.getInstance().getBooking().getAddresses().getConfirmAddressStatus() == 1 && preferences.getInt("PointOnMapCounter", 0) <= 5)
                showGPSDialog();
            else if (MyBooking.getInstance().getBooking().getAddresses().getConfirmAddressStatus() == 2 && preferences.getInt("ManualCounter", 0) <= 5)
                showGPSDialog();
            else if (MyBooking.getInstance().getBooking().getAddresses().getConfirmAddressStatus() == 3 && preferences.getInt("GeoCodedCounter", 0) <= 5)
                showGPSDialog();
        }


        ((MapsActivity) activity).getMapHelper().getGoogleMap().setOnCameraIdleListener(() -> updateText(((MapsActivity) activity).getMapHelper().getGoogleMap().getCameraPosition().target));

        ((MapsActivity) getActivity()).getMapHelper().setUpOnMapMoveListener();
        ((MapsActivity) getActivity()).getMapHelper().setMapMoveVariable(false);

    }


    /**
     * this is used for making part of text clickable and setting clickable color to the text adress.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setSpannableText(Address address) {

      // The text is built off the main thread, and each change to the view is posted back through
      // runOnUiThread.
      AsyncTask.execute(() -> {

          if (!address.getAddressLine1().equalsIgnoreCase("")) {

              String firstWord = getFirstWord(address.getAddressLine1());

              // A first word made only of digits is treated as a house number and gets its own
              // bold blue span that opens the booking flow with the digit flag set.
              if (firstWord.matches("^[0-9]*$")) {



                  // For "12 High Street" the first word is "12", and the rest keeps its own
                  // leading space, giving "12" plus four spaces plus "High Street".
                  SpannableString ss = new SpannableString(firstWord + "   " + address.getAddressLine1().substring(firstWord.length()));
                  ClickableSpan clickableSpanDigit = new ClickableSpan() {
                      @Override
                      public void onClick(View textView) {
                          openBookingFlowWithAddressSelected(true);
                      }

                      @Override
                      public void updateDrawState(TextPaint ds) {
                          ds.setColor(activity.getResources().getColor(R.color.colorBlue));
                          ds.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                          ds.setUnderlineText(false);
                      }
                  };
                  // In that example the span covers offsets 0 to 4, which are the number and two
                  // of the spaces.
                  ss.setSpan(clickableSpanDigit, 0, firstWord.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                  ClickableSpan clickableSpan = new ClickableSpan() {
                      // Click listener
                      @Override
                      public void onClick(View textView) {
                          openBookingFlowWithAddressSelected(false);
                      }

                      @Override
                      public void updateDrawState(TextPaint ds) {
                          ds.setColor(activity.getResources().getColor(R.color.black));
                          ds.setUnderlineText(false);
                      }
                  };
                  // The second span starts at offset 5 and runs to the end, leaving offset 4
                  // outside both spans so the two taps stay apart.
                  ss.setSpan(clickableSpan, firstWord.length() + 3, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                  SystemUtils.runOnUiThread(getActivity(),()->{
                      tvTitlePointOnMap.setText(ss);
                      // A touch listener sends taps to whichever span was hit, because the
                      // TextView has no movement method set.
                      tvTitlePointOnMap.setOnTouchListener(new LinkMovementMethodOverride());
                  });

              } else {
                  SystemUtils.runOnUiThread(getActivity(),()->tvTitlePointOnMap.setText(address.getAddressLine1()));
                  tvTitlePointOnMap.setOnClickListener(view -> openBookingFlowWithAddressSelected(false));
              }
          }

      });


    }

    /**
     * @param value an address string
     * @return the first word of the string, or the whole string if it has no space.
     */
    private String getFirstWord(String value) {
        // For "12 High Street" this returns "12"; a value with no space comes back whole.
        final int i = value.indexOf(' ');
        if (i > -1) value = value.substring(0, i);
        return value;
    }

    private void showGPSDialog() {
        // The dialog cannot be dismissed by a touch outside or by back, and the bounce animation
        // starts on the decor view's first child before show is called.
        GPSLocationDialogClass gpsldc = new GPSLocationDialogClass(getActivity());
        gpsldc.setCanceledOnTouchOutside(false);
        gpsldc.setCancelable(false);
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.bounce);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        ((ViewGroup) gpsldc.getWindow().getDecorView()).getChildAt(0).startAnimation(animation);

        gpsldc.show();

    }

    /**
     * Opens the BookingFlowView after a delay of 2 seconds.
     */
    private void startRunnable() {
        // The handler uses the main looper, so after 2000 ms the booking flow view opens on the UI
        // thread.
        Handler handler = new Handler(getActivity().getMainLooper());
        Runnable runnable = () -> ((MapsActivity) getActivity()).getMapHelper().openBookingFlowView();
        handler.postDelayed(runnable, 2000);
    }

    /**
     * This function is called when the confirm button is clicked.
     */
    private void confirmBooking() {
        final AppSharedPreferences preferences = new AppSharedPreferences(getActivity());
        // The normal flow books at once, so both buttons are disabled and the progress animation
        // starts to block a second tap. From the map helper, only the address is updated.
        if (!isComeFromMapHelper) {
            txtCancelPointOnMap.setEnabled(false);
            txtConfirmPointOnMap.setEnabled(false);
            txtConfirmPointOnMap.startAnimation();
            openBookingFlowViewWithUpdatedAddress(true);
        } else {
            openBookingFlowViewWithUpdatedAddress(false);
        }
    }

    /**
     * This method opens the {@link BookingFlowView} with updated address.
     */
    private void openBookingFlowViewWithUpdatedAddress(boolean isJobBook) {


        ((MapsActivity) getActivity()).getMapHelper().setMapMoveVariable(false);
        ((MapsActivity) activity).getMapHelper().getGoogleMap().setOnCameraIdleListener(null);

        // Marks the address as placed by the customer before it is stored in the booking.
        address.setCustomerCorrectedLocation(true);

        // The booking flow view is opened first because the address calls below go to the instance
        // it returns.
        BookingFlowView bookingFlowView = ((MapsActivity) getActivity()).getMapHelper().openBookingFlowView();

        // Slot 1 is pickup and slot 2 is destination, matching the type values in the first
        // constructor. The route is drawn again unless the job is booked at once.
        if (isPickupAddress) {

            // Slot 1 is pickup and slot 2 is destination.
            MyBooking.getInstance().getBooking().getAddresses().setAddress(address, 1);
            bookingFlowView.drawPolyline(address, 1, true, isJobBook);

        } else {

            MyBooking.getInstance().getBooking().getAddresses().setAddress(address, 2);
            bookingFlowView.onAddressSelected(address, 2, false);

        }

        // The booking call runs only after the address has been written into the shared booking.
        if (isJobBook)
            bookingFlowView.bookingAPICall();


    }

    /**
     * This function make exact movement on markers position..
     *
     * @param latLng The latitude and longitude values of the Place.
     */
    private void moveMapToLocation(LatLng latLng) {
        // The camera moves after 500 ms at zoom 18, so setup can finish before the animation
        // starts.
        new Handler().postDelayed(() -> {
            CameraUpdate center = CameraUpdateFactory.newLatLngZoom(latLng, 18);
            ((MapsActivity) getActivity()).getMapHelper().getGoogleMap().animateCamera(center);
        }, 500);


    }

    private void initViews() {
        ((MapsActivity) getActivity()).getMapHelper().getGoogleMap().setPadding(0, 0, 0, 0);
        tvTitlePointOnMap = findViewById(R.id.tvTitlePointOnMap);
        txtConfirmPointOnMap = findViewById(R.id.txtConfirmPointOnMap);
        txtCancelPointOnMap = findViewById(R.id.txtCancelPointOnMap);
        ivDotPointOnMap = findViewById(R.id.ivDotPointOnMap);
        ivDotPointOnMap = findViewById(R.id.ivDotPointOnMap);
        ivLockOnMap = findViewById(R.id.ivLockOnMap);
        tvAddressType = findViewById(R.id.tvAddressType);
        ImageView ivMarker = findViewById(R.id.ivMarker);
        tvConfirmFlowViewTitle = findViewById(R.id.tvConfirmFlowViewTitle);

        // The lock button only toggles the flag and its icon; lookups happen later, in updateText.
        ivLockOnMap.setOnClickListener(view -> onClickLockButton());

        // Tapping plain text opens the booking flow without the digit flag; spannable titles
        // replace this with their touch listener.
        tvTitlePointOnMap.setOnClickListener(view -> openBookingFlowWithAddressSelected(false));


    }

    /**
     * on click of lock button this method will be called.
     */
    private void onClickLockButton() {

        // Locking also clears the map-move flag, so an idle event from a move already in progress
        // does not start a lookup.
        if (isLockAddress) {
            isLockAddress = false;
            ((MapsActivity) getActivity()).getMapHelper().setMapMoveVariable(false);
            ivLockOnMap.setImageDrawable(activity.getResources().getDrawable(R.drawable.button_locked));
        } else {
            isLockAddress = true;
            ivLockOnMap.setImageDrawable(activity.getResources().getDrawable(R.drawable.button_unlocked));
        }
    }

    /**
     * This function opens the {@link BookingFlowView} with the selected address.
     */
    final void openBookingFlowWithAddressSelected(boolean isDigitClick) {
        ((MapsActivity) activity).getMapHelper().getGoogleMap().setOnCameraIdleListener(null);
        ((MapsActivity) getActivity()).getMapHelper().setMapMoveVariable(false);

        // The booking flow gets the current address, its coordinates and every flag, so it can
        // reopen the right selection.
        BookingFlowView bookingFlowView = ((MapsActivity) getActivity()).getMapHelper().openBookingFlowView();
        bookingFlowView.openFromConfirmAddres(address, new LatLng(address.getLatitude(), address.getLongitude()),
                isLockAddress, isDigitClick , isPickupAddress, isComeFromMapHelper);
    }

    @Override
    public void previousFlowView() {
        // Restores the status saved at construction, then redraws the route from the booking's
        // pickup address without booking.
        isLockAddress = false;
        ((MapsActivity) activity).getMapHelper().getGoogleMap().setOnCameraIdleListener(null);
        ((MapsActivity) getActivity()).getMapHelper().setMapMoveVariable(false);
        MyBooking.getInstance().getBooking().getAddresses().setConfirmAddressStatus(confirmAddressStatusState);
        ((MapsActivity) getActivity()).getMapHelper().openBookingFlowView().drawPolyline(MyBooking.getInstance().getBooking().getAddresses().getFromAddress(), 1, false, false);
    }

    @Override
    public void nextFlowView() {
        // No next flow view.
    }

    @Override
    public int createFlowViewType() {
        return FlowViewType.CONFIRM_ADDRESS;
    }

    @Override
    public ViewGroup createMainFlowView() {


        // Inflated without a parent; the FlowView base is left to attach it.
        return (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.flow_view_confirm_address, null);
    }

    private void updateText(LatLng latLong) {

        // The first idle after the third constructor only consumes the skip and turns the lock on,
        // so the camera move from setup does not replace the chosen address.
        if (addressUpdate) {
            addressUpdate = false;
            isLockAddress = true;
        } else if (FlowView.getCurrentFlowTypeView() == FlowViewType.CONFIRM_ADDRESS) {
            // A lookup needs both the lock flag and a real map move; otherwise the address only
            // moves with the camera.
            if (isLockAddress && ((MapsActivity) getActivity()).getMapHelper().getMapMoveVariable()) {
                serverCallPlaceSearch.sendPlaceRequest(latLong, new ServerCallAddresses.OnPlaceSearchRequest() {

                    @Override
                    public void onStart() {

                    }


                    @Override
                    public void onFinish(ArrayList<Address> addressArrayList) {

                        SystemUtils.runOnUiThread(getActivity(),()->{
                            // A spot with no address keeps the current one, and the next
                            // move looks again.
                            if (addressArrayList.isEmpty()) return;
                            System.out.println("call method");
                            System.out.println("Test....getMapMoveVariable...");
                            ivLockOnMap.setImageDrawable(activity.getResources().getDrawable(R.drawable.button_locked));
                            // The result's coordinates are replaced by the camera target, so the
                            // stored address sits under the pin and not at the geocoded point.
                            addressArrayList.get(0).setLatitude(latLong.latitude);
                            addressArrayList.get(0).setLongitude(latLong.longitude);
                            address = addressArrayList.get(0);
                            address.setLatitude(latLong.latitude);
                            address.setLongitude(latLong.longitude);
                            setSpannableText(addressArrayList.get(0));
                            // After one lookup the lock flag is cleared, so later moves only copy
                            // coordinates until the lock is toggled again.
                            isLockAddress = false;
                        });

                    }


                });
            } else {
                // The address text stays the same while its coordinates follow the map centre.
                address.setLatitude(latLong.latitude);
                address.setLongitude(latLong.longitude);
            }
        }
    }


    /**
     * this class is used for operating only text part which is clickable on first textView in UI.
     */
    class LinkMovementMethodOverride implements View.OnTouchListener {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Maps the touch point to a character offset by removing the padding and adding the
            // scroll. It then finds any ClickableSpan at that offset.
            TextView widget = (TextView) v;
            Object text = widget.getText();
            if (text instanceof Spanned) {
                Spanned buffer = (Spanned) text;

                int action = event.getAction();

                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    x -= widget.getTotalPaddingLeft();
                    y -= widget.getTotalPaddingTop();

                    x += widget.getScrollX();
                    y += widget.getScrollY();

                    Layout layout = widget.getLayout();
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, x);

                    ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

                    // Down and up on a span are both consumed, but only up fires the first span
                    // found; a touch on no span returns false so normal handling continues.
                    if (link.length != 0) {
                        if (action == MotionEvent.ACTION_UP) {
                            link[0].onClick(widget);
                        }
                        return true;
                    }
                }
            }
            return false;
        }
    }

}
