/*
 * Builds the booking history list from every booking in the local SQL store. Bookings are sorted
 * by future date, newest first, and grouped by calendar day. Each day becomes a header item
 * followed by one event item that holds all of that day's bookings. An empty store shows the "no
 * record" text instead of the list. The adapter is built once, when the helper is created.
 */
package wizz.taxi.wizzcustomer.activity.helper;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.activity.BookingHistoryActivity;
import wizz.taxi.wizzcustomer.adapter.BookingHistoryAdapter;
import wizz.taxi.wizzcustomer.adapter.EventItem;
import wizz.taxi.wizzcustomer.adapter.HeaderItem;
import wizz.taxi.wizzcustomer.adapter.ListItem;
import wizz.taxi.wizzcustomer.application.MyApplication;
import wizz.taxi.wizzcustomer.flowview.ActivityHelper;
import wizz.taxi.wizzcustomer.pojo.booking.Booking;
import wizz.taxi.wizzcustomer.util.DateUtils;
import wizz.taxi.wizzcustomer.util.StatusBarUtil;

public class BookingHistoryHelper extends ActivityHelper {

    private RecyclerView rvBookingHistory;
    private TextView tvBookingNoRecord;
    private ImageView ivHeaderBack;

    public BookingHistoryHelper(Activity activity) {
        super(activity);
        StatusBarUtil.setStatusBar(activity, false);
        setUpBookingHistoryView();
        setUpFields();
    }

    private void setUpFields() {
        ivHeaderBack.setOnClickListener(getOnBackClickListener());
    }

    private View.OnClickListener getOnBackClickListener() {
        return view -> {
            if (getActivity() instanceof BookingHistoryActivity) {
                ((BookingHistoryActivity) getActivity()).onNavigationToBack();
            }
        };
    }

    private void setUpBookingHistoryView() {

        this.rvBookingHistory = findViewById(R.id.rvBookingHistory);
        this.tvBookingNoRecord = findViewById(R.id.tvBookingNoRecord);
        this.ivHeaderBack = findViewById(R.id.ivHeaderBack);
        // Fixed size is declared because the list's contents are set once here and never changed
        // afterwards.
        this.rvBookingHistory.setHasFixedSize(true);
        this.rvBookingHistory.setLayoutManager(new LinearLayoutManager(getActivity()));
        updateAdapter();
    }

    private void updateAdapter() {
        BookingHistoryAdapter bookingHistoryAdapter = getBookingHistoryAdapter();
        rvBookingHistory.setAdapter(bookingHistoryAdapter);
    }

    private BookingHistoryAdapter getBookingHistoryAdapter() {
        List<Booking> bookingList = MyApplication.getInstance().getBookingSQLHelper().getAllBookings();
        // Sorting compares o2 to o1, so later dates come first. A booking with a null future date
        // would make compareTo fail.
        Collections.sort(bookingList, (o1, o2) -> o2.getFutureDate().compareTo(o1.getFutureDate()));
        // A LinkedHashMap keeps the day keys in the order they were first seen, so the days stay
        // newest first.
        LinkedHashMap<String, List<Booking>> bookingMap = toMap(bookingList);
        List<ListItem> listItems = new ArrayList<>();
        for (String dateKey : bookingMap.keySet()) {
            listItems.add(new HeaderItem(dateKey));
            // Each day adds two items, so for example three bookings over two days give four list
            // items.
            listItems.add(new EventItem(bookingMap.get(dateKey)));
        }
        // The list is empty only when there are no bookings, since every day key holds at least
        // one booking.
        if (listItems.size() > 0) {
            rvBookingHistory.setVisibility(View.VISIBLE);
            tvBookingNoRecord.setVisibility(View.GONE);
        } else {
            rvBookingHistory.setVisibility(View.GONE);
            tvBookingNoRecord.setVisibility(View.VISIBLE);
        }
        return new BookingHistoryAdapter(getActivity(), listItems);
    }

    private LinkedHashMap<String, List<Booking>> toMap(List<Booking> bookingList) {
        LinkedHashMap<String, List<Booking>> bookingMap = new LinkedHashMap<>();
        for (Booking booking : bookingList) {
            // Bookings on the same calendar day produce the same formatted key whatever their
            // time, so they share one list.
            List<Booking> tmpBooking = bookingMap.get(String.valueOf(DateUtils.convertDateToString(booking.getFutureDate(), "EEE, MMMM dd, yyyy")));
            if (tmpBooking == null) {
                tmpBooking = new ArrayList<>();
                bookingMap.put(String.valueOf(DateUtils.convertDateToString(booking.getFutureDate(), "EEE, MMMM dd, yyyy")), tmpBooking);
            }
            // Within a day, bookings keep the newest-first order from the earlier sort.
            tmpBooking.add(booking);
        }
        return bookingMap;
    }
}
