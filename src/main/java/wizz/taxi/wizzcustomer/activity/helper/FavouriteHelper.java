/*
 * Builds the list of saved addresses, grouped by favourite status and shown in a RecyclerView with
 * a header over each group. On construction it reads all addresses from the address database,
 * groups them, and hands the flat item list to a FavouriteAdapter. Later, updateRecord passes edit
 * or delete results to that adapter.
 */
package wizz.taxi.wizzcustomer.activity.helper;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.activity.favourite.FavouriteActivity;
import wizz.taxi.wizzcustomer.adapter.FavouriteAdapter;
import wizz.taxi.wizzcustomer.adapter.FavouriteItem;
import wizz.taxi.wizzcustomer.adapter.HeaderItem;
import wizz.taxi.wizzcustomer.adapter.ListItem;
import wizz.taxi.wizzcustomer.application.MyApplication;
import wizz.taxi.wizzcustomer.flowview.ActivityHelper;
import wizz.taxi.wizzcustomer.pojo.address.Address;
import wizz.taxi.wizzcustomer.util.StatusBarUtil;

public class FavouriteHelper extends ActivityHelper {

    private RecyclerView rvFavourite;
    private ImageView ivHeaderBack;
    private FavouriteAdapter favouriteAdapter;

    public FavouriteHelper(Activity activity){
        super(activity);

        StatusBarUtil.setStatusBar(activity, false);
        setUpFavouriteView();
        setUpFields();
    }


    private void setUpFields() {
        ivHeaderBack.setOnClickListener(getOnBackClickListener());

        rvFavourite.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Example: A(false), B(true), C(true) give the map {"false":[A], "true":[B,C]}. The items
        // are then [A, H(false), B, C, H(true)], and reversing gives [H(true), C, B, H(false), A].
        // The favourites group comes first, each header sits above its group, and order inside a
        // group is reversed.
        List<Address> addressList = MyApplication.getInstance().getAddressSQLHelper().getAllAddresses();

        Map<String, List<Address>> seperatedAddressMap = toMap(addressList);

        List<ListItem> items = new ArrayList<>();

        for (String key : seperatedAddressMap.keySet()) {
            for (Address address : seperatedAddressMap.get(key)) {
                items.add(new FavouriteItem(address));
            }

            // The header is added after its group's items; the reverse below moves it above them.
            items.add(new HeaderItem(key));
        }

        Collections.reverse(items);

        favouriteAdapter = new FavouriteAdapter(items);

        rvFavourite.setAdapter(favouriteAdapter);
    }

    /**
     * Groups addresses by the string "true" or "false". TreeMap sorts the keys, so "false" comes
     * before "true", and a group's list is created at its first member.
     */
    private Map<String, List<Address>> toMap(List<Address> addressList) {
        Map<String, List<Address>> map = new TreeMap<>();

        for (Address address : addressList) {
            List<Address> addresses = map.get(String.valueOf(address.isFavourite()));
            if (addresses == null) {
                addresses = new ArrayList<>();
                map.put(String.valueOf(address.isFavourite()), addresses);
            }
            addresses.add(address);
        }

        return map;
    }

    private View.OnClickListener getOnBackClickListener() {
        return view -> {
            if (getActivity() instanceof FavouriteActivity){
                ((FavouriteActivity)getActivity()).onNavigationToBack();
            }
        };
    }

    private void setUpFavouriteView() {
        ivHeaderBack = findViewById(R.id.ivHeaderBack);
        rvFavourite = findViewById(R.id.rvFavourite);
    }

    /**
     * Data must be non-null; a missing "isDelete" extra counts as false and leads to an update
     * rather than a delete.
     */
    public void updateRecord(Intent data) {
        if (favouriteAdapter == null) {
            return;
        }

        if(!data.getBooleanExtra("isDelete", false)){
            favouriteAdapter.updateHolder(data);
        }else {
            favouriteAdapter.deleteItem(data);
        }
    }
}
