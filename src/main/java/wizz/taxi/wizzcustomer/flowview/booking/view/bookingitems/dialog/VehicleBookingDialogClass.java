/*
 * Shows a dialog listing the vehicle types from the app config in a two-column grid and writes the
 * chosen one into the shared booking. The grid opens with the index kept in the static
 * BookingFlowView.vehicleSelected highlighted, and the adapter tracks taps. On Done, the chosen
 * vehicle is copied into the MyBooking booking and its index is stored back into vehicleSelected.
 * The caller's image and name views are then updated, a new quote is requested through the
 * MapsActivity map helper, and the onVehicleTypeChange listener is told. Cancel only closes the
 * dialog. The context passed in must be a MapsActivity, because Done casts it to one.
 */
package wizz.taxi.wizzcustomer.flowview.booking.view.bookingitems.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.apache.commons.lang3.text.WordUtils;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.activity.MapsActivity;
import wizz.taxi.wizzcustomer.flowview.MyBooking;
import wizz.taxi.wizzcustomer.flowview.booking.BookingFlowView;
import wizz.taxi.wizzcustomer.flowview.booking.view.bookingitems.dialog.adapter.VehicleTypeAdapter;
import wizz.taxi.wizzcustomer.pojo.appconfig.AppConfigInstance;
import wizz.taxi.wizzcustomer.pojo.appconfig.VehicleList;
import wizz.taxi.wizzcustomer.pojo.booking.Booking;

public class VehicleBookingDialogClass extends Dialog implements View.OnClickListener {

    /**
     * Kept as an Activity rather than a plain Context because Done casts it to MapsActivity and
     * passes it to getResIDForImage and sendQuoteAPICall.
     */
    private final Activity context;
    /**
     * The caller owns this view and the name view; either may be null, and Done then skips
     * updating it.
     */
    private final ImageView vehicleImage;
    private final TextView vehicleName;
    private final TextView tvBookingDetailsEstimate;
    private final ImageView blureView;

    /**
     * Taken from the app config in setUpAdapter, so its indexes line up with the adapter's
     * positions.
     */
    private ArrayList<VehicleList> vehicleArrayList;
    private RecyclerView rvBookingVehicleType;
    /**
     * Stays null when the config has no vehicle list; Done then leaves the booking alone but still
     * notifies the listener.
     */
    private VehicleTypeAdapter vehicleTypeAdapter;
    private Dialog dialog;

    public VehicleBookingDialogClass(Activity context, ImageView blureView, ImageView vehicleImage, TextView vehicleName, TextView tvBookingDetailsEstimate) {
        super(context);
        this.context = context;
        this.vehicleImage = vehicleImage;
        this.vehicleName = vehicleName;
        this.blureView = blureView;
        this.tvBookingDetailsEstimate = tvBookingDetailsEstimate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window background means only the layout's own background is drawn around
        // the content.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The caller's blur overlay is shown here and hidden again at the end of onClick, which
        // runs for either button, or when the back key closes the dialog.
        blureView.setVisibility(View.VISIBLE);
        setOnCancelListener(dialog -> blureView.setVisibility(View.GONE));
        setContentView(R.layout.dialog_vehicle_booking);
        TextView done = (TextView) findViewById(R.id.tvBookingVehicleDone);
        TextView cancel = (TextView) findViewById(R.id.tvBookingVehicleCancel);

        rvBookingVehicleType = (RecyclerView) findViewById(R.id.rvBookingVehicleType);
        rvBookingVehicleType.setHasFixedSize(true);
        rvBookingVehicleType.setLayoutManager(new GridLayoutManager(getContext(), 2));

        setUpAdapter();
        cancel.setOnClickListener(this);
        done.setOnClickListener(this);
    }

    private void setUpAdapter() {
        vehicleArrayList = AppConfigInstance.getInstance().getAppConfig().getVehicle().getVehicleList();
        if (vehicleArrayList != null) {
            // The static vehicleSelected index becomes the initially highlighted tile, so the
            // dialog reopens on the last confirmed choice.
            vehicleTypeAdapter = new VehicleTypeAdapter(getContext(), vehicleArrayList, BookingFlowView.vehicleSelected);
            rvBookingVehicleType.setAdapter(vehicleTypeAdapter);
        }
    }

    @Override
    public void onClick(View v) {
        // Fetched before the switch but used only by the Done branch.
        Booking booking = MyBooking.getInstance().getBooking();
        switch (v.getId()) {
            case R.id.tvBookingVehicleCancel:
                dismiss();
                break;
            case R.id.tvBookingVehicleDone:
                if (vehicleTypeAdapter != null) {
                    // The same selected index drives the booking, the static field, the image and
                    // the name: if the third tile was tapped, index 2 picks
                    // vehicleArrayList.get(2), and vehicleSelected becomes 2 so the next dialog
                    // opens on it.
                    booking.setVehicleType(vehicleArrayList.get(vehicleTypeAdapter.selectedPosition()));
                    BookingFlowView.vehicleSelected = vehicleTypeAdapter.selectedPosition();
                    // After saving the booking, the image and name are refreshed and a new
                    // estimate is requested into tvBookingDetailsEstimate.
                    MyBooking.getInstance().setBooking(booking);
                    if (vehicleImage != null)
                        vehicleImage.setImageResource(vehicleArrayList.get(vehicleTypeAdapter.selectedPosition()).getResIDForImage(context, true));
                    if (vehicleName != null)
                        vehicleName.setText(WordUtils.capitalizeFully(vehicleArrayList.get(vehicleTypeAdapter.selectedPosition()).getName()));
                    ((MapsActivity) context).getMapHelper().sendQuoteAPICall(context, tvBookingDetailsEstimate, null, null);
                }
                // This runs even when no adapter was built, so listeners hear of Done whether or
                // not the vehicle changed.
                if (BookingFlowView.onVehicleTypeChange != null)
                    BookingFlowView.onVehicleTypeChange.onVehicleChanged();
                dismiss();
                break;
        }
        // Reached after both buttons, so the overlay is hidden on Cancel as well as Done.
        blureView.setVisibility(View.GONE);
        dismiss();
    }
}
