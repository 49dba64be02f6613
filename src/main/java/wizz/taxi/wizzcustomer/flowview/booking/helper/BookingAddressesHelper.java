/*
 * Shows a horizontal strip of addresses in the activity's rv_addressChooser list and passes the
 * tapped address to a callback supplied by the caller. The constructor attaches an adapter with an
 * empty list. displayBottomAddressList later builds an ordered list from the stored bookings and
 * saved addresses and hands it to that same adapter through setupAdapter. The visibility methods
 * switch the strip between VISIBLE and GONE. The nested adapter binds each address into a card
 * whose background cycles through three drawables.
 */
package wizz.taxi.wizzcustomer.flowview.booking.helper;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.application.MyApplication;
import wizz.taxi.wizzcustomer.flowview.ActivityHelper;
import wizz.taxi.wizzcustomer.pojo.address.Address;
import wizz.taxi.wizzcustomer.pojo.booking.Booking;
import wizz.taxi.wizzcustomer.sql.AddressSQLHelper;
import wizz.taxi.wizzcustomer.util.StringUtils;

public class BookingAddressesHelper extends ActivityHelper {

    private RecyclerView addressRecyclerView;
    private final OnAddressClicked onAddressClicked;

    public BookingAddressesHelper(final Activity activity, final OnAddressClicked onAddressClicked) {
        super(activity);
        this.onAddressClicked = onAddressClicked;
        addressRecyclerView = findViewById(R.id.rv_addressChooser);
        addressRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false));
        addressRecyclerView.setHasFixedSize(true);
        // Attaching an empty adapter now means setupAdapter later finds an adapter and only
        // refreshes its contents.
        setupAdapter(new ArrayList<Address>());
    }

    public void displayBottomAddressList() {
        setupAdapter(getBookingAddress());
    }

    /**
     * Reuses the adapter already on the list when there is one, so each call replaces the shown
     * addresses instead of stacking adapters.
     */
    private void setupAdapter(final List<Address> addresses) {
        MyAdapter adapter = (MyAdapter) addressRecyclerView.getAdapter();
        if (adapter == null) {
            adapter = new MyAdapter(onAddressClicked);
            addressRecyclerView.setAdapter(adapter);
        }
        adapter.updateAdapter(addresses);
    }

    /**
     * @return order of addresses : destinations of bookings from the nearest address sorted by count,
     * favourites put at top, other saved addresses after them and the nearest address at end
     */
    private List<Address> getBookingAddress() {
        // Sources are read fresh on each call, so new bookings or saved addresses show up the next
        // time the strip is displayed.
        final List<Address> addresses = new ArrayList<>();
        final AddressSQLHelper addressSQLHelper = MyApplication.getInstance().getAddressSQLHelper();
        final List<Booking> bookingList = MyApplication.getInstance().getBookingSQLHelper().getAllBookings();
        final List<Address> allAddresses = addressSQLHelper.getAllAddresses();
        final Address nearestAddress = addressSQLHelper.getNearestAddress(getActivity());
        // Without a nearest address no booking destinations are collected, and the result is just
        // the saved addresses, with favourites first.
        if (nearestAddress != null) {
            for (int i = 0; i < bookingList.size(); i++) {//bookings starting at the nearest address
                final Booking booking = bookingList.get(i);
                if (booking.getAddresses().getFromAddress().equals(nearestAddress)) {
                    final Address address = booking.getAddresses().getToAddress();
                    // A destination is kept only if it still matches a saved address, and the
                    // inner loop drops repeats of one already taken.
                    if (addressSQLHelper.getAddressByAddress(address) != null) {
                        boolean foundFlag = false;
                        for (int j = 0; j < addresses.size(); j++) {
                            if (addresses.get(j).equals(address)) {
                                foundFlag = true;
                            }
                        }
                        if (!foundFlag) {
                            addresses.add(address);
                        }
                    }
                }
            }
            // The comparator puts lower counts first, so counts 5, 2, 7 become 2, 5, 7;
            // Collections.sort is stable, so equal counts keep booking order.
            Collections.sort(addresses, (o1, o2) -> {
                if (o1.getCount() == o2.getCount()) {
                    return 0;
                }
                return o1.getCount() < o2.getCount() ? -1 : 1;
            });
        }
        // Adds every saved address not already taken from bookings. Favourites are inserted at
        // index 0, so they land ahead of the booking destinations, in reverse of their stored
        // order. Destinations [D] and saved A(fav), B, C(fav) give [A, D], then [A, D, B], then
        // [C, A, D, B].
        for (int x = 0; x < allAddresses.size(); x++) {
            boolean foundFlag = false;
            for (int i = 0; i < addresses.size(); i++) {
                if (addresses.get(i).equals(allAddresses.get(x))) {
                    foundFlag = true;
                    break;
                }
            }
            if (!foundFlag) {
                if (allAddresses.get(x).isFavourite()) {
                    addresses.add(0, allAddresses.get(x));
                } else {
                    addresses.add(allAddresses.get(x));
                }
            }
        }
        // If the nearest address is in the list, it is moved to the end. When the loop reaches it
        // again at the last index, the remove and add leave the list unchanged, and the loop ends.
        if (nearestAddress != null) {
            for (int i = 0; i < addresses.size(); i++) {
                if (addresses.get(i).equals(nearestAddress)) {
                    addresses.remove(nearestAddress);
                    addresses.add(nearestAddress);
                }
            }
        }
        return addresses;
    }

    /**
     * Only a VISIBLE list is hidden; an INVISIBLE list is left as it is.
     */
    public void hideRecycleview() {
        if (addressRecyclerView.getVisibility() == View.VISIBLE) {
            addressRecyclerView.setVisibility(View.GONE);
        }
    }

    public int getBottamAddressRecyclerViewVisibility() {
        return addressRecyclerView.getVisibility();
    }

    /**
     * Shows the list only when it is GONE, so an INVISIBLE list stays invisible.
     */
    public void visibleRecycleview() {
        if (addressRecyclerView.getVisibility() == View.GONE) {
            addressRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void dispose() {
        addressRecyclerView.clearAnimation();
    }

    public interface OnAddressClicked {
        void onAddressClicked(Address address);
    }

    /**
     * Keeps its own list, which updateAdapter clears and refills before a full data-set refresh,
     * so the caller's list is not held.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {
        private final List<Address> addresses;
        private final OnAddressClicked onClickListener;
        private final int[] addressDrawableArray = {R.drawable.graphic_fav_green, R.drawable.graphic_fav_red,
                R.drawable.graphic_fav_blue};

        MyAdapter(OnAddressClicked onClickListener) {
            this.onClickListener = onClickListener;
            addresses = new ArrayList<>();
        }

        void updateAdapter(final List<Address> addresses) {
            this.addresses.clear();
            this.addresses.addAll(addresses);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewholder_address,
                    parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            // position % 3 picks the background, so positions 0, 1, 2, 3, 4 use drawables 0, 1, 2,
            // 0, 1.
            holder.bind(addresses.get(position), position % 3);
        }

        @Override
        public int getItemCount() {
            return addresses.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            final TextView addressAlias;
            final TextView addressMain;
            private final View mainView;

            MyViewHolder(View view) {
                super(view);
                mainView = view;
                addressAlias = view.findViewById(R.id.addressAlias);
                addressMain = view.findViewById(R.id.addressMain);
            }

            void bind(final Address address, int backgroundIndex) {
                String alias;
                if (!StringUtils.isNullOrEmpty(address.getAlias())) {
                    alias = address.getAlias();
                    addressMain.setText(address.getAddressLine1() + "," + address.getAddressLine2());
                } else {
                    alias = address.getAddressLine1();
                    addressMain.setText(address.getAddressLine2());
                }
                addressAlias.setText(alias);
                mainView.setBackgroundResource(addressDrawableArray[backgroundIndex]);
                // The listener is set again on every bind and captures this address, so a recycled
                // holder reports the address it now shows.
                mainView.setOnClickListener(view -> onClickListener.onAddressClicked(address));
            }
        }
    }
}
