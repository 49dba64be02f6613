package wizz.taxi.wizzcustomer.flowview.activebookings;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.activity.MapsActivity;
import wizz.taxi.wizzcustomer.application.MyApplication;
import wizz.taxi.wizzcustomer.fcm.MyFirebaseMessagingService;
import wizz.taxi.wizzcustomer.flowview.FlowView;
import wizz.taxi.wizzcustomer.flowview.activebookings.adapter.ActiveBookingAdapter;
import wizz.taxi.wizzcustomer.pojo.booking.Booking;

/**
 * Lists the stored active bookings (statuses 0 to 4). Booking updates change the rows, and the
 * adapter returns to the booking flow once no booking is left.
 */
public class ActiveBookingsFlowView extends FlowView {

    private ActiveBookingAdapter activeBookingAdapter;

    public ActiveBookingsFlowView(Activity activity) {
        super(activity);
    }

    @Override
    public void onCreateView() {
        super.onCreateView();

        List<Booking> bookings = MyApplication.getInstance().getBookingSQLHelper().getActiveBookings();

        TextView tvActiveBookingNoRecords = findViewById(R.id.tvActiveBookingNoRecords);
        ImageView blureView = findViewById(R.id.blureView);
        RecyclerView rvActiveBookings = findViewById(R.id.rvActiveBookings);
        ImageView ivActiveBookingsBack = findViewById(R.id.ivActiveBookingsBack);

        tvActiveBookingNoRecords.setVisibility(bookings.isEmpty() ? View.VISIBLE : View.GONE);
        activeBookingAdapter = new ActiveBookingAdapter(getActivity(), bookings, tvActiveBookingNoRecords, blureView);
        rvActiveBookings.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvActiveBookings.setAdapter(activeBookingAdapter);
        ivActiveBookingsBack.setOnClickListener(view -> previousFlowView());

        // Set after super.onCreateView, whose removal of an older instance clears it.
        onBookingUpdate = booking -> getActivity().runOnUiThread(() -> activeBookingAdapter.updateItem(booking));
    }

    @Override
    public void previousFlowView() {
        onBookingUpdate = null;
        ((MapsActivity) getActivity()).getMapHelper().openBookingFlowView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        onBookingUpdate = null;
    }

    @Override
    public ViewGroup createMainFlowView() {
        return (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.flow_view_active_bookings, null);
    }

    @Override
    public int createFlowViewType() {
        return FlowViewType.MY_ACTIVE_BOOKINGS;
    }

    /**
     * JobStatusHelper calls this while this view is showing. Only the most recently created view
     * is set; every exit path sets it back to null.
     */
    public static MyFirebaseMessagingService.OnBookingUpdate onBookingUpdate;
}
