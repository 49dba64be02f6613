/*
 * Rounded-style counterpart of the address dropdown. It uses the same container and results list
 * with vertical dividers, but has no no-result text and does not hide the keyboard on touch.
 * updateAdapter builds a new PlaceAutoCompleteRoundedAdapter each time from the activity, a new
 * progress bar, the search view and the callback. showList and hideList animate the container.
 */
package wizz.taxi.wizzcustomer.flowview.booking.helper;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.flowview.ActivityHelper;
import wizz.taxi.wizzcustomer.flowview.booking.adapter.PlaceAutoCompleteRoundedAdapter;
import wizz.taxi.wizzcustomer.flowview.booking.view.searchaddresses.CompleteSearchRoundedAddressView;
import wizz.taxi.wizzcustomer.util.animation.DropDownAnimationsUtils;

public class ListAddressesRoundedHelper extends ActivityHelper {
    private FrameLayout addressView;
    private RecyclerView addressSearchRecyclerView;

    public ListAddressesRoundedHelper(Activity activity) {
        super(activity);
        setUpAddressSearchListView();
    }

    public void updateAdapter(final CompleteSearchRoundedAddressView view,
                              final PlaceAutoCompleteRoundedAdapter.PlaceAutoCompleteInterface placeAutoCompleteInterface) {
        addressSearchRecyclerView.setAdapter(getPlaceAutoCompleteAdapter(view, placeAutoCompleteInterface));
    }

    public void showList(Activity activity) {
        DropDownAnimationsUtils.dropUpExpand(activity, addressView);
    }

    public void hideList(Activity activity) {
        // Collapse runs only while the container is visible.
        if (addressView.getVisibility() == View.VISIBLE) {
            DropDownAnimationsUtils.dropUpCollapse(activity, addressView);
        }
    }

    private void setUpAddressSearchListView() {
        addressView = findViewById(R.id.addressView);
        addressSearchRecyclerView = findViewById(R.id.list_search_autocomplete);
        // The results list is set up once, here; later calls only swap its adapter.
        addressSearchRecyclerView.setHasFixedSize(true);
        addressSearchRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        addressSearchRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),
                DividerItemDecoration.VERTICAL));
    }

    private PlaceAutoCompleteRoundedAdapter getPlaceAutoCompleteAdapter(
            final CompleteSearchRoundedAddressView view,
            PlaceAutoCompleteRoundedAdapter.PlaceAutoCompleteInterface placeAutoCompleteInterface) {
        // Unlike the non-rounded helper, this adapter is not given the results list or a no-result
        // view.
        return new PlaceAutoCompleteRoundedAdapter(
                getActivity(), new ProgressBar(getActivity()),
                view,
                placeAutoCompleteInterface);

    }
}
