/*
 * Lets the customer fix a location by moving the map under a fixed pin, either for a saved
 * favourite address or for the pickup or destination of the current booking. setupViews picks the
 * mode from the intent's isFromFavourite extra, centres the camera and installs a camera-idle
 * listener. Each time the camera stops, updateText looks up the target and keeps the first result
 * in the address field. Confirm passes that address on through previousFlowView, and cancel passes
 * defaultAddress on through removeFlowView. In favourite mode both finish the activity with a
 * result; otherwise both reopen the booking flow view, after first detaching the camera-idle
 * listener so no further lookups start.
 */
package wizz.taxi.wizzcustomer.flowview.pointonmap;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.activity.MapsActivity;
import wizz.taxi.wizzcustomer.api.calls.addresses.ServerCallAddresses;
import wizz.taxi.wizzcustomer.api.calls.addresses.ServerCallPlaceSearch;
import wizz.taxi.wizzcustomer.application.MyApplication;
import wizz.taxi.wizzcustomer.flowview.FlowView;
import wizz.taxi.wizzcustomer.flowview.MyBooking;
import wizz.taxi.wizzcustomer.flowview.booking.BookingFlowView;
import wizz.taxi.wizzcustomer.pojo.address.Address;
import wizz.taxi.wizzcustomer.util.SystemUtils;

public class PointOnMapFlowView extends FlowView {

    private BookingFlowView bookingFlowView;
    private TextView tvTitlePointOnMap;
    private TextView txtConfirmPointOnMap;
    private TextView txtCancelPointOnMap;
    private TextView txtPointOnMap;
    private ImageView ivDotPointOnMap;
    /**
     * True edits the pickup (booking slot 1) and false the destination (slot 2); it chooses the
     * icon, the label, which booking address is shown and where a confirmed address is stored.
     */
    private final boolean isFromPickUp;
    private final Activity activity;
    private final ServerCallPlaceSearch serverCallPlaceSearch = new ServerCallPlaceSearch();
    /**
     * Last lookup result, with its coordinates replaced by the camera target. It stays null until
     * a lookup finishes while the map helper's move flag reads true, and confirm then stores
     * nothing.
     */
    private Address address;
    private LatLng latLng;
    /**
     * Milliseconds that moveMapToLocation waits before animating the camera.
     */
    private int DELAY_TIME = 500;
    /**
     * Returned or re-applied unchanged on cancel. The two-argument constructor leaves it and
     * latLng null, so cancel passes null on and no initial camera move happens.
     */
    private Address defaultAddress;

    public PointOnMapFlowView(final Activity activity, Address defaultAddress, boolean isFromPickUp, LatLng latLng) {
        super(activity);
        this.activity = activity;
        this.isFromPickUp = isFromPickUp;
        this.latLng = latLng;
        this.defaultAddress = defaultAddress;
        ((MapsActivity) getActivity()).getMapHelper().setMapPadding();
    }

    public PointOnMapFlowView(final Activity activity, boolean isFromPickUp) {
        super(activity);
        this.activity = activity;
        this.isFromPickUp = isFromPickUp;
        ((MapsActivity) getActivity()).getMapHelper().setMapPadding();
    }

    @Override
    public void onCreateView() {
        super.onCreateView();
        initViews();
        setupViews();
    }

    private void setupViews() {

        // Confirm reuses the overridden back step previousFlowView, which commits the looked-up
        // address; cancel uses removeFlowView, which restores defaultAddress instead.
        txtConfirmPointOnMap.setOnClickListener(view -> previousFlowView());

        txtCancelPointOnMap.setOnClickListener(view -> removeFlowView());

        // Favourite mode defers the map work into the listener given to setMapListener, and the
        // address being edited comes from the intent's addressBean extra rather than from the
        // booking.
        if (activity != null && activity.getIntent().getBooleanExtra("isFromFavourite", false)) {
            txtPointOnMap.setText(getActivity().getResources().getString(R.string.location));

            ((MapsActivity) getActivity()).getMapHelper().setMapListener(() -> {
                ((MapsActivity) getActivity()).getMapHelper().getGoogleMap().clear();
                ((MapsActivity) getActivity()).getMapHelper().getGoogleMap().setOnCameraIdleListener(() -> updateText(((MapsActivity) getActivity()).getMapHelper().getGoogleMap().getCameraPosition().target));
                Address address = (Address) getActivity().getIntent().getSerializableExtra("addressBean");
                LatLng latLng = new LatLng(address.getLatitude(), address.getLongitude());
                // The title shows the saved full address, and updateText leaves it in place in
                // this mode; only the stored address follows the map.
                tvTitlePointOnMap.setText(address.getFullAddress());

                moveMapToLocation(latLng);

                ((MapsActivity) getActivity()).getMapHelper().setMapMoveVariable(true);
            });
        } else {
            // Booking mode takes the icon, the label and the title from the booking's pickup or
            // destination, according to isFromPickUp.
            if (isFromPickUp) {
                ivDotPointOnMap.setImageDrawable(activity.getResources().getDrawable(R.drawable.graphic_current_location));
                txtPointOnMap.setText(getActivity().getResources().getString(R.string.pick_location));
                tvTitlePointOnMap.setText(MyBooking.getInstance().getBooking().getAddresses().getFromAddress().getAddressLine1());

            } else {
                ivDotPointOnMap.setImageDrawable(activity.getResources().getDrawable(R.drawable.graphic_location));
                txtPointOnMap.setText(getActivity().getResources().getString(R.string.destination_location));
                tvTitlePointOnMap.setText(MyBooking.getInstance().getBooking().getAddresses().getToAddress().getAddressLine1());

            }
            ((MapsActivity) getActivity()).getMapHelper().getGoogleMap().clear();
            // Only the four-argument constructor sets latLng; without it the camera stays where it
            // is.
            if (latLng != null) {
                moveMapToLocation(latLng);
            }


            ((MapsActivity) activity).getMapHelper().getGoogleMap().setOnCameraIdleListener(() -> updateText(((MapsActivity) getActivity()).getMapHelper().getGoogleMap().getCameraPosition().target));
            ((MapsActivity) getActivity()).getMapHelper().setUpOnMapMoveListener();
            ((MapsActivity) getActivity()).getMapHelper().setMapMoveVariable(false);
        }
    }

    /**
     * Waits DELAY_TIME (500 ms) on a Handler bound to the calling thread's looper, then animates
     * the camera to the point at zoom level 18.
     */
    private void moveMapToLocation(LatLng latLng) {
        // animate the camera to the location after a short delay
        new Handler().postDelayed(() -> {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 18);
            ((MapsActivity) getActivity()).getMapHelper().getGoogleMap().animateCamera(cameraUpdate);

        }, DELAY_TIME);
    }

    public void removeFlowView(){
        ((MapsActivity) getActivity()).getMapHelper().getGoogleMap().setOnCameraIdleListener(null);
        // In favourite mode the activity finishes with RESULT_OK, carrying defaultAddress, the
        // incoming position extra (0 if absent) and isDelete false, so the caller gets its
        // original address back.
        if (activity.getIntent().getBooleanExtra("isFromFavourite", false)) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("addressBean", defaultAddress);
            returnIntent.putExtra("position", activity.getIntent().getIntExtra("position", 0));
            returnIntent.putExtra("isDelete", false);
            getActivity().setResult(Activity.RESULT_OK, returnIntent);
            getActivity().finish();
        } else {
            // Call booking flow view.
            bookingFlowView = ((MapsActivity) getActivity()).getMapHelper().openBookingFlowView();
            // Otherwise the original address is re-applied to the reopened booking view: the
            // pickup goes to slot 1 through drawPolyline and the destination to slot 2 through
            // onAddressSelected, without being written into MyBooking.
            if (isFromPickUp) {
                bookingFlowView.drawPolyline(defaultAddress , 1, true, false);
            } else {
                bookingFlowView.onAddressSelected(defaultAddress , 2, false);
            }
        }
    }

    private void initViews() {
        tvTitlePointOnMap = findViewById(R.id.tvTitlePointOnMap);
        txtConfirmPointOnMap = findViewById(R.id.txtConfirmPointOnMap);
        txtCancelPointOnMap = findViewById(R.id.txtCancelPointOnMap);
        txtPointOnMap = findViewById(R.id.txtPointOnMap);
        ivDotPointOnMap = findViewById(R.id.ivDotPointOnMap);
    }

    @Override
    public void previousFlowView() {
        ((MapsActivity) getActivity()).getMapHelper().getGoogleMap().setOnCameraIdleListener(null);
        // In favourite mode the looked-up address is rebuilt as a new Address from its fields,
        // saved through the address SQL helper, and returned with the same position and isDelete
        // extras as cancel. If no lookup has finished, null is returned and nothing is saved.
        if (activity.getIntent().getBooleanExtra("isFromFavourite", false)) {
            Address mAddress = null;
            if (address != null) {
                //if customer book from saved address then only we save the customer location
                mAddress = new Address.Builder()
                        .addressLine1(address.getAddressLine1())
                        .addressLine2(address.getAddressLine2())
                        .lat(address.getLatitude())
                        .lng(address.getLongitude())
                        .id(address.getID())
                        .distance(address.getDistance())
                        .isFavourite(address.isFavourite())
                        .addressNickName(address.getAlias())
                        .isRoomNumberNeeded(address.getIsRoomNumberNeeded())
                        .isCustomerCorrectedLocation(address.isCustomerCorrectedLocation())
                        .build();

                MyApplication.getInstance().getAddressSQLHelper().updateAddress(mAddress);
            }

            Intent returnIntent = new Intent();
            returnIntent.putExtra("addressBean", mAddress);
            returnIntent.putExtra("position", activity.getIntent().getIntExtra("position", 0));
            returnIntent.putExtra("isDelete", false);
            getActivity().setResult(Activity.RESULT_OK, returnIntent);
            getActivity().finish();
        } else {

            bookingFlowView = ((MapsActivity) getActivity()).getMapHelper().openBookingFlowView();
            // With no looked-up address the booking view reopens, but the booking is left
            // unchanged.
            if (address != null) {
                if (isFromPickUp) {
                    // For the pickup, the confirm status is set to 1 and the address is written to
                    // slot 1 before drawPolyline redraws the route.
                    MyBooking.getInstance().getBooking().getAddresses().setConfirmAddressStatus(1);
                    MyBooking.getInstance().getBooking().getAddresses().setAddress(address, 1);
                    bookingFlowView.drawPolyline(address, 1, true, false);
                } else {
                    // For the destination, the address is flagged as customer-corrected before
                    // being stored in slot 2 and passed to onAddressSelected.
                    address.setCustomerCorrectedLocation(true);
                    MyBooking.getInstance().getBooking().getAddresses().setAddress(address, 2);
                    bookingFlowView.onAddressSelected(address, 2, false);
                }
            }
        }
    }

    /**
     * This view has no forward step; it is left only through previousFlowView or removeFlowView.
     */
    @Override
    public void nextFlowView() {

    }

    @Override
    public ViewGroup createMainFlowView() {
        return (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.flow_view_point_on_map, null);
    }

    private void updateText(final LatLng latLong) {
        serverCallPlaceSearch.sendPlaceRequest(latLong, new ServerCallAddresses.OnPlaceSearchRequest() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish(ArrayList<Address> resultList) {
                // The result is applied inside runOnUiThread because it updates a TextView as well
                // as the address field.
                SystemUtils.runOnUiThread(getActivity(), () -> {
                    if (((MapsActivity) getActivity()).getMapHelper().getMapMoveVariable()
                            && resultList != null && !resultList.isEmpty()) {
                        // Only the first result is kept, and its coordinates are overwritten with
                        // the camera target, so the stored point is exactly under the pin. For
                        // example, a lookup at 51.5007,-0.1246 that matched a building centred a
                        // few metres away still stores 51.5007,-0.1246.
                        address = resultList.get(0);
                        address.setLatitude(latLong.latitude);
                        address.setLongitude(latLong.longitude);
                        if (!activity.getIntent().getBooleanExtra("isFromFavourite", false)) {
                            tvTitlePointOnMap.setText(resultList.get(0).getAddressLine1());
                        }
                    }

                });

            }
        });
    }

    @Override
    public int createFlowViewType() {
        return FlowViewType.POINT_ON_MAP;
    }
}
