/*
 * Binds a list of booking time slots into rows that show the time and a day label, and reports
 * which row was tapped. Each slot's time_slot string is parsed and compared with the current date
 * to choose "today", "tomorrow" or a formatted weekday. The selected index starts from the
 * constructor argument and moves on each tap. A tap rebinds every row so that only one row keeps
 * the highlight colour, then calls the listener. Divider views on each row are switched by
 * position parity and list length.
 */
package wizz.taxi.wizzcustomer.flowview.booking.view.bookingitems.dialog.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Date;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.pojo.appconfig.BookingTimeSlotList;
import wizz.taxi.wizzcustomer.util.DateUtils;

public class BookingTimeSlotAdapter extends RecyclerView.Adapter<BookingTimeSlotAdapter.ViewHolder> {

    private final Context context;
    private final ArrayList<BookingTimeSlotList> bookingTimeSlotArrayList;
    /**
     * Starts at the index passed in; a value outside the list, such as -1, simply leaves every row
     * unhighlighted.
     */
    private int clickedPosition;
    /**
     * Called on every tap without a null check, so a listener must be supplied.
     */
    private OnItemClickListener mOnItemClickListener;

    public BookingTimeSlotAdapter(Context context, ArrayList<BookingTimeSlotList> bookingTimeSlotArrayList, int selectedPosition, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.bookingTimeSlotArrayList = bookingTimeSlotArrayList;
        this.clickedPosition = selectedPosition;
        this.mOnItemClickListener = onItemClickListener;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_booking_time_slot, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // A null list or null entry skips binding, so that row keeps whatever a recycled holder
        // last showed.
        if (bookingTimeSlotArrayList != null && bookingTimeSlotArrayList.get(position) != null) {
            // Both labels default to empty, so a slot that fails to parse shows blank text rather
            // than stale values.
            String date = "";
            String day = "";

            try {
                Date bookingDate = DateUtils.convertStringToDate(bookingTimeSlotArrayList.get(position).getTime_slot(), "yyyy-MM-dd'T'HH:mm:ss");
                // The day count from now picks the label: 0 gives today, 1 gives tomorrow, more
                // than 1 gives the "EEE dd MMM" form, and a negative count leaves the label empty.
                long diffInDays = DateUtils.daysBetween(new Date(), bookingDate);

                if (diffInDays == 0)
                    day = context.getString(R.string.today);
                else if (diffInDays == 1)
                    day = context.getString(R.string.tomorrow);
                else if (diffInDays > 1)
                    day = DateUtils.convertDateToString(bookingDate, "EEE dd MMM");

                // Always the 24-hour time of the slot; a time_slot ending in T18:30:00 shows
                // 18:30.
                date = DateUtils.convertDateToString(bookingDate, "HH:mm");
            } catch (Exception e) {
                e.printStackTrace();
            }

            viewHolder.tvBookingTimeSlot.setText(date);
            viewHolder.tvBookingTimeSlotDay.setText(day);

            // The highlight colour goes only to the row equal to clickedPosition; every other row
            // is reset, which matters because holders are reused.
            if (position == clickedPosition) {
                viewHolder.tvBookingTimeSlot.setTextColor(context.getResources().getColor(R.color.colorSelectedVehicle));
                viewHolder.tvBookingTimeSlotDay.setTextColor(context.getResources().getColor(R.color.colorSelectedVehicle));
            } else {
                viewHolder.tvBookingTimeSlot.setTextColor(context.getResources().getColor(R.color.TextPrimarySecondary));
                viewHolder.tvBookingTimeSlotDay.setTextColor(context.getResources().getColor(R.color.TextPrimarySecondary));
            }

            // The position is captured at bind time; notifyDataSetChanged rebinds all rows so the
            // old highlight clears before the listener hears the new index.
            viewHolder.rlMainTimeSlotSelect.setOnClickListener(v -> {
                clickedPosition = position;
                notifyDataSetChanged();
                mOnItemClickListener.onItemClick(position);
            });

            // A single slot gets no dividers at all.
            if (position == 0 && bookingTimeSlotArrayList.size() == 1) {
                viewHolder.viewRight.setVisibility(View.GONE);
                viewHolder.viewTop.setVisibility(View.GONE);
                viewHolder.viewBottam.setVisibility(View.GONE);
                viewHolder.viewLeft.setVisibility(View.GONE);
            } else if (position % 2 == 0) {

                // Top and left lines are hidden in every branch. With 4 items, positions 0 and 2
                // show right and bottom lines, 1 shows only bottom and 3 shows none. With 3 items,
                // position 2 keeps its right line but loses its bottom.
                viewHolder.viewTop.setVisibility(View.GONE);
                viewHolder.viewBottam.setVisibility(View.VISIBLE);
                viewHolder.viewRight.setVisibility(View.VISIBLE);
                viewHolder.viewLeft.setVisibility(View.GONE);

                if (bookingTimeSlotArrayList.size() % 2 == 0) {
                    if (position == bookingTimeSlotArrayList.size() - 1)
                        viewHolder.viewBottam.setVisibility(View.GONE);
                    else if (position == bookingTimeSlotArrayList.size() - 2)
                        viewHolder.viewBottam.setVisibility(View.VISIBLE);
                } else {
                    if (position == bookingTimeSlotArrayList.size() - 1)
                        viewHolder.viewBottam.setVisibility(View.GONE);
                }
            } else if (position % 2 == 1) {

                // Odd positions never show a right line and keep the bottom one unless they are
                // the last item.
                viewHolder.viewTop.setVisibility(View.GONE);
                viewHolder.viewBottam.setVisibility(View.VISIBLE);
                viewHolder.viewRight.setVisibility(View.GONE);
                viewHolder.viewLeft.setVisibility(View.GONE);

                if (bookingTimeSlotArrayList.size() % 2 == 0) {
                    if (position == bookingTimeSlotArrayList.size() - 1)
                        viewHolder.viewBottam.setVisibility(View.GONE);
                    else if (position == bookingTimeSlotArrayList.size() - 2)
                        viewHolder.viewBottam.setVisibility(View.GONE);
                } else {
                    if (position == bookingTimeSlotArrayList.size() - 1)
                        viewHolder.viewBottam.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Callers read the tapped index here; it stays at the constructor value until a row is tapped.
     */
    public int selectedPosition() {
        return clickedPosition;
    }

    @Override
    public int getItemCount() {
        return bookingTimeSlotArrayList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvBookingTimeSlot;
        final TextView tvBookingTimeSlotDay;
        final RelativeLayout rlMainTimeSlotSelect;
        final View viewTop, viewBottam, viewLeft, viewRight;

        private ViewHolder(View itemView) {
            super(itemView);
            tvBookingTimeSlot = (TextView) itemView.findViewById(R.id.tvBookingTimeSlot);
            tvBookingTimeSlotDay = (TextView) itemView.findViewById(R.id.tvBookingTimeSlotDay);
            viewTop = itemView.findViewById(R.id.viewTop);
            viewBottam = itemView.findViewById(R.id.viewBottam);
            viewLeft = itemView.findViewById(R.id.viewLeft);
            viewRight = itemView.findViewById(R.id.viewRight);
            rlMainTimeSlotSelect = (RelativeLayout) itemView.findViewById(R.id.rlMainTimeSlotSelect);

        }
    }

    /**
     * Receives the tapped index after the adapter has already updated its own selection and
     * redrawn.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

}
