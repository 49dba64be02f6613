/*
 * Manages the dropdown of place autocomplete results. Setup finds the container frame, the results
 * list and the no-result text. It makes the list vertical with dividers and hides the keyboard
 * whenever the list is touched. updateAdapter builds a new PlaceAutoCompleteAdapter for the given
 * search view and callback and gives it the list and the no-result text. showList and hideList
 * animate the container open and closed.
 */
package wizz.taxi.wizzcustomer.flowview.booking.helper;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.flowview.ActivityHelper;
import wizz.taxi.wizzcustomer.flowview.booking.adapter.PlaceAutoCompleteAdapter;
import wizz.taxi.wizzcustomer.flowview.booking.view.searchaddresses.CompleteSearchAddressView;
import wizz.taxi.wizzcustomer.util.SystemUtils;
import wizz.taxi.wizzcustomer.util.animation.DropDownAnimationsUtils;

public class ListAddressesHelper extends ActivityHelper {
    private FrameLayout addressView;
    private EditText currentEditText;
    private RecyclerView addressSearchRecyclerView;
    private TextView tvAddressNoResult;

    public ListAddressesHelper(Activity activity) {
        super(activity);
        setUpAddressSearchListView();
    }

    public void updateAdapter(final CompleteSearchAddressView view,
                              final PlaceAutoCompleteAdapter.PlaceAutoCompleteInterface placeAutoCompleteInterface) {
        // A new adapter is created on every call, so results from the previous adapter are
        // dropped.
        addressSearchRecyclerView.setAdapter(getPlaceAutoCompleteAdapter(view, placeAutoCompleteInterface));
    }

    public void showList(Activity activity) {
        DropDownAnimationsUtils.dropUpExpand(activity, addressView);
    }

    public void hideList(Activity activity) {
        // The collapse animation runs only while the container is visible, so hiding an already
        // hidden list does nothing.
        if (addressView.getVisibility() == View.VISIBLE) {
            DropDownAnimationsUtils.dropUpCollapse(activity, addressView);
        }
    }

    private void setUpAddressSearchListView() {
        addressView = findViewById(R.id.addressView);
        addressSearchRecyclerView = findViewById(R.id.list_search_autocomplete);
        tvAddressNoResult = findViewById(R.id.tvAddressNoResult);
        // Returning false leaves the touch unconsumed, so the list still scrolls and handles taps
        // after the keyboard is hidden.
        addressSearchRecyclerView.setOnTouchListener((v, event) -> {
            SystemUtils.hideKeyboard(getActivity(), addressSearchRecyclerView);
            return false;
        });
        addressSearchRecyclerView.setHasFixedSize(true);
        addressSearchRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        addressSearchRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),
                DividerItemDecoration.VERTICAL));
    }

    private PlaceAutoCompleteAdapter getPlaceAutoCompleteAdapter(
            final CompleteSearchAddressView view, PlaceAutoCompleteAdapter.PlaceAutoCompleteInterface placeAutoCompleteInterface) {
        // Each adapter gets its own new ProgressBar along with the no-result text and the list it
        // drives.
        return new PlaceAutoCompleteAdapter(
                getActivity(), new ProgressBar(getActivity()),
                view,
                placeAutoCompleteInterface, tvAddressNoResult, addressSearchRecyclerView);

    }
}
