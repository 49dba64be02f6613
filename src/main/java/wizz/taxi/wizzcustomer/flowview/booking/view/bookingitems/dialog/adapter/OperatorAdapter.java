/*
 * Lists operator companies by name and lets one be chosen as the company for the current job. The
 * adapter keeps no selection of its own: each bind reads the company from the shared MyBooking
 * booking. A tap writes the tapped company into that booking and then rebinds every row. The row
 * whose company equals the booking's company is drawn bold, larger and blue.
 */
package wizz.taxi.wizzcustomer.flowview.booking.view.bookingitems.dialog.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.flowview.MyBooking;
import wizz.taxi.wizzcustomer.pojo.appconfig.Company;
import wizz.taxi.wizzcustomer.pojo.booking.Booking;

public class OperatorAdapter extends RecyclerView.Adapter<OperatorAdapter.ViewHolder> {
    private final Activity context;
    private final ArrayList<Company> bookingOperatorArrayList;

    public OperatorAdapter(Activity context, ArrayList<Company> bookingOperatorArrayList) {
        this.context = context;
        this.bookingOperatorArrayList = bookingOperatorArrayList;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_operator, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        // A null list or null entry skips binding for that row.
        if (bookingOperatorArrayList != null && bookingOperatorArrayList.get(position) != null) {
            viewHolder.tvOperatorItem.setText(bookingOperatorArrayList.get(position).getCompanyName());
            // The click goes on the text view itself, so only taps on the label change the
            // operator.
            viewHolder.tvOperatorItem.setOnClickListener(v -> {
                setCompanyForJob(bookingOperatorArrayList.get(position));
                notifyDataSetChanged();
            });

            // The match uses Company.equals against the booking's current company, so any entries
            // equal under that method are all highlighted.
            if (bookingOperatorArrayList.get(position).equals(getCompanyForJob())) {
                viewHolder.tvOperatorItem.setTypeface(null, Typeface.BOLD);
                // The chosen row uses 18sp bold blue and the others 16sp normal dark gray; both
                // branches set all three properties because holders are recycled.
                viewHolder.tvOperatorItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                viewHolder.tvOperatorItem.setTextColor(ContextCompat.getColor(context, R.color.colorBlue));
            } else {
                viewHolder.tvOperatorItem.setTypeface(null, Typeface.NORMAL);
                viewHolder.tvOperatorItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                viewHolder.tvOperatorItem.setTextColor(ContextCompat.getColor(context, R.color.dark_gray));
            }
        }
    }

    /**
     * Reads the booking fresh on each call, so a change made elsewhere shows on the next rebind.
     */
    private Company getCompanyForJob() {
        Booking booking = MyBooking.getInstance().getBooking();
        return booking.getCompanyForJob();
    }

    /**
     * Writes the booking back through setBooking after changing it, so MyBooking holds the updated
     * booking.
     */
    private void setCompanyForJob(Company company) {
        Booking booking = MyBooking.getInstance().getBooking();
        booking.setCompanyForJob(company);
        MyBooking.getInstance().setBooking(booking);
    }

    @Override
    public int getItemCount() {
        return bookingOperatorArrayList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvOperatorItem;

        private ViewHolder(View itemView) {
            super(itemView);
            tvOperatorItem = itemView.findViewById(R.id.tvOperatorItem);
        }
    }

}
