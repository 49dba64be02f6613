/*
 * Lists the bookings of one history group, each row showing a status message, the to-address line
 * and the from-address line. Status 5 colours the status green and shows the receipt icon, 7
 * colours it red, and anything else dark gray; the icon is hidden for every status but 5. Tapping
 * the icon, or tapping the row when the status is 5, starts ReceiptActivity with the Booking as
 * the "bookingBean" extra.
 */
package wizz.taxi.wizzcustomer.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.activity.ReceiptActivity;
import wizz.taxi.wizzcustomer.pojo.booking.Booking;

public class BookingHistorySingleAdapter extends RecyclerView.Adapter<BookingHistorySingleAdapter.ViewHolder> {


    /**
     * Kept as given, not copied. getItemCount calls size() on it directly, so it must be non-null.
     */
    private final List<Booking> resultList;

    private final Context context;

    public BookingHistorySingleAdapter(Context context, List<Booking> bookingList) {

        this.context = context;
        this.resultList = bookingList;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_booking_history, viewGroup, false);
        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int pos) {

        // A null entry skips binding for that row entirely.
        if (resultList != null && resultList.get(pos) != null) {

            holder.tvBookingStatus.setText(resultList.get(pos).getShortJobStatusMessage());

            // 5: completed job, 7: cancelled job
            if (resultList.get(pos).getJobStatus() == 5) {
                holder.tvBookingStatus.setTextColor(context.getResources().getColor(R.color.green));
                // The receipt icon's visibility is set in every branch, so a recycled row never
                // keeps the icon of an earlier completed booking.
                holder.ivBookingReceipt.setVisibility(View.VISIBLE);

            } else if (resultList.get(pos).getJobStatus() == 7) {
                holder.tvBookingStatus.setTextColor(context.getResources().getColor(R.color.judo_red));
                holder.ivBookingReceipt.setVisibility(View.INVISIBLE);

            } else {
                // Statuses other than 5 and 7 take the layout's text color back from a recycled
                // holder.
                holder.tvBookingStatus.setTextColor(context.getResources().getColor(R.color.dark_gray));
                holder.ivBookingReceipt.setVisibility(View.INVISIBLE);
            }

            // getAddresses() itself must be non-null. Only the two address objects are
            // null-checked, and a missing one clears the field a recycled holder may still fill.
            if (resultList.get(pos).getAddresses().getToAddress() != null) {
                // The to-address goes to tvBookingCurrentLocation and, below, the from-address to
                // tvBookingLocation.
                holder.tvBookingCurrentLocation.setText(resultList.get(pos).getAddresses().getToAddress().getAddressLine1());
            } else {
                holder.tvBookingCurrentLocation.setText("");
            }

            if (resultList.get(pos).getAddresses().getFromAddress() != null) {
                holder.tvBookingLocation.setText(resultList.get(pos).getAddresses().getFromAddress().getAddressLine1());
            } else {
                holder.tvBookingLocation.setText("");
            }

            // The icon opens the receipt directly, while the row click goes through
            // openReceiptActivity, which adds the status 5 check. Both listeners capture pos at
            // bind time.
            holder.ivBookingReceipt.setOnClickListener(view -> context.startActivity(new Intent(context, ReceiptActivity.class).putExtra("bookingBean", resultList.get(pos))));

            holder.rowBookingHistory.setOnClickListener(view -> openReceiptActivity(pos));

        }

    }

    /**
     * Starts ReceiptActivity only for status 5, so rows with any other status do nothing on click.
     * pos is the bind-time index into resultList.
     */
    private void openReceiptActivity(int pos) {

        if (resultList.get(pos).getJobStatus() == 5) {

            context.startActivity(new Intent(context, ReceiptActivity.class).putExtra("bookingBean", resultList.get(pos)));

        }

    }

    @Override
    public int getItemCount() {

        return resultList.size();

    }

    /**
     * Holds the row's views, looked up once when the row is inflated and reused on every bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        final TextView tvBookingCurrentLocation, tvBookingLocation, tvBookingStatus;
        final ImageView ivBookingReceipt;
        final LinearLayout rowBookingHistory;

        private ViewHolder(final View itemView) {

            super(itemView);
            tvBookingCurrentLocation = itemView.findViewById(R.id.tvBookingCurrentLocation);
            tvBookingLocation = itemView.findViewById(R.id.tvBookingLocation);
            tvBookingStatus = itemView.findViewById(R.id.tvBookingStatus);
            ivBookingReceipt = itemView.findViewById(R.id.ivBookingReceipt);
            rowBookingHistory = itemView.findViewById(R.id.rowBookingHistory);

        }

    }

}
