/*
 * Shows booking history as one flat list of header rows and event rows, each picked by
 * ListItem.getType(). A header row shows its HeaderItem text in tvBookingDate. An event row holds
 * an inner RecyclerView that lists the bookings from EventItem.getEvent() through a new
 * BookingHistorySingleAdapter on every bind. The outer adapter only decides row order and row
 * kind. The inner adapter handles each booking's status, addresses and receipt clicks.
 */
package wizz.taxi.wizzcustomer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.pojo.booking.Booking;
import wizz.taxi.wizzcustomer.util.DividerItemDecorator;

public class BookingHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The empty list stands only until the constructor replaces it with the caller's list. That
     * list is stored as the same object, not copied, so the caller's later changes to it appear
     * after a notify call.
     */
    private List<ListItem> items = Collections.emptyList();
    private final Context mContext;

    public BookingHistoryAdapter(Context context, List<ListItem> items) {

        this.items = items;
        this.mContext = context;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // viewType comes from getItemViewType, so every value here is a ListItem type. Anything
        // other than header or event throws instead of returning a null holder.
        switch (viewType) {

            // header row
            case ListItem.TYPE_HEADER: {

                view = inflater.inflate(R.layout.row_booking_history_header, parent, false);
                return new HeaderViewHolder(view);

            }
            // bookings row
            case ListItem.TYPE_EVENT: {

                view = inflater.inflate(R.layout.row_booking_history_background, parent, false);
                return new EventViewHolder(view);

            }
            default:
                throw new IllegalStateException("unsupported item type");
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The item is cast using the same type value that created the holder. A HeaderItem
        // therefore meets a HeaderViewHolder and an EventItem an EventViewHolder, as long as
        // getType() matches the item's class.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case ListItem.TYPE_HEADER: {
                HeaderItem item = (HeaderItem) items.get(position);
                HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
                viewHolder.tvBookingDate.setText(item.getHeader());
                break;
            }

            case ListItem.TYPE_EVENT: {
                EventItem item = (EventItem) items.get(position);
                EventViewHolder viewHolder = (EventViewHolder) holder;
                // A fresh layout manager and inner adapter are set on every bind, so a recycled
                // holder drops the previous event's bookings instead of showing them.
                LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
                List<Booking> bookingList = item.getEvent();
                viewHolder.rvBookingHistorySingle.setHasFixedSize(true);
                viewHolder.rvBookingHistorySingle.setLayoutManager(layoutManager);
                DividerItemDecorator dividerItemDecorator = new DividerItemDecorator(ContextCompat.getDrawable(mContext, R.drawable.divider));
                // A recycled holder keeps the divider it was given first.
                if (viewHolder.rvBookingHistorySingle.getItemDecorationCount() == 0)
                    viewHolder.rvBookingHistorySingle.addItemDecoration(dividerItemDecorator);
                // With nested scrolling off, the inner list leaves scroll gestures to the outer
                // list, so the page scrolls as one.
                viewHolder.rvBookingHistorySingle.setNestedScrollingEnabled(false);
                BookingHistorySingleAdapter bookingHistorySingleAdapter = new BookingHistorySingleAdapter(mContext, bookingList);
                viewHolder.rvBookingHistorySingle.setAdapter(bookingHistorySingleAdapter);
                break;
            }
            default:
                throw new IllegalStateException("unsupported item type");
        }

    }

    @Override
    public int getItemCount() {

        // Counts header and event rows together. The bookings inside an event are counted by the
        // inner adapter.
        return items.size();

    }

    @Override
    public int getItemViewType(int position) {

        return items.get(position).getType();

    }

    private static class EventViewHolder extends RecyclerView.ViewHolder {

        /**
         * Inner list of the event row. It gets a new adapter and layout manager on each bind.
         */
        final RecyclerView rvBookingHistorySingle;

        EventViewHolder(final View itemView) {

            super(itemView);

            rvBookingHistorySingle = itemView.findViewById(R.id.rvBookingHistorySingle);

        }

    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {

        final TextView tvBookingDate;

        HeaderViewHolder(final View itemView) {

            super(itemView);

            this.tvBookingDate = itemView.findViewById(R.id.tvBookingDate);

        }

    }

}
