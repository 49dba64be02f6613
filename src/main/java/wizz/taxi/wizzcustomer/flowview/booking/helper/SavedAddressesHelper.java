/*
 * Shows every saved address in the horizontal rv_addressChooser strip and passes the tapped one to
 * the callback. The addresses are read from the address store once, when the helper is built, and
 * handed straight to the adapter. Later changes to the store do not appear unless a new helper is
 * made. The visibility methods switch the strip between VISIBLE and GONE, and each card's
 * background cycles through three drawables.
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

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.application.MyApplication;
import wizz.taxi.wizzcustomer.flowview.ActivityHelper;
import wizz.taxi.wizzcustomer.pojo.address.Address;
import wizz.taxi.wizzcustomer.sql.AddressSQLHelper;
import wizz.taxi.wizzcustomer.util.StringUtils;

public class SavedAddressesHelper extends ActivityHelper {

    private RecyclerView addressRecyclerView;

    public SavedAddressesHelper(Activity activity, OnAddressClicked onAddressClicked) {
        super(activity);
        setupRecyclerView(onAddressClicked);
    }

    private void setupRecyclerView(OnAddressClicked onAddressClicked) {
        addressRecyclerView = findViewById(R.id.rv_addressChooser);
        addressRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        addressRecyclerView.setHasFixedSize(true);
        final AddressSQLHelper addressSQLHelper = MyApplication.getInstance().getAddressSQLHelper();
        final ArrayList<Address> addresses = addressSQLHelper.getAllAddresses();
        // The adapter keeps this exact list and does not copy it.
        addressRecyclerView.setAdapter(new MyAdapter(addresses, onAddressClicked));
    }

    /**
     * Only a VISIBLE list is hidden; an INVISIBLE list stays as it is.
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
     * Shows the list only when it is GONE.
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

    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {
        private final ArrayList<Address> addresses;
        private final OnAddressClicked onClickListener;
        private final int[] addressDrawableArray = {R.drawable.graphic_fav_green, R.drawable.graphic_fav_red,
                R.drawable.graphic_fav_blue};

        MyAdapter(ArrayList<Address> addresses, OnAddressClicked onClickListener) {
            this.addresses = addresses;
            this.onClickListener = onClickListener;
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
            String alias = !StringUtils.isNullOrEmpty(addresses.get(position).getAlias()) ?
                    addresses.get(position).getAlias() :
                    addresses.get(position).getAddressLine1();
            holder.addressAlias.setText(alias);
            holder.addressMain.setText(addresses.get(position).getAddressLine2());
            // Cycles the three backgrounds by position, so position 5 uses index 2.
            int drawableIndex = position % 3;
            holder.mainView.setBackgroundResource(addressDrawableArray[drawableIndex]);
            // The click looks up the address by the position captured at bind time, so it depends
            // on the list being unchanged since that bind.
            holder.mainView.setOnClickListener(v -> onClickListener.onAddressClicked(addresses.get(position)));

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
        }
    }
}
