/*
 * Backs a RecyclerView of server autocomplete suggestions for a rounded search field, with no
 * stored-address list. A TextWatcher on the field's EditText empties the rows when the text is
 * under two characters. Otherwise, while the field has focus, it sends an autocomplete request
 * that includes the map's current location. The answer replaces the shown list on the UI thread.
 * Tapping a row hands the whole list and the row's position to the callback, and then the list is
 * cleared.
 */
package wizz.taxi.wizzcustomer.flowview.booking.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.activity.MapsActivity;
import wizz.taxi.wizzcustomer.api.calls.addresses.ServerCallAddresses;
import wizz.taxi.wizzcustomer.api.calls.addresses.ServerCallAutocomplete;
import wizz.taxi.wizzcustomer.flowview.booking.view.searchaddresses.CompleteSearchRoundedAddressView;
import wizz.taxi.wizzcustomer.pojo.address.Address;
import wizz.taxi.wizzcustomer.util.SystemUtils;

public class PlaceAutoCompleteRoundedAdapter extends RecyclerView.Adapter<PlaceAutoCompleteRoundedAdapter.PlaceViewHolder> {

    /**
     * Below this length no request is sent and the list is emptied; "a" clears, while "ab"
     * searches.
     */
    private final static int MIN_CHARACTERS_FOR_AUTOCOMPLETE = 2;
    public interface PlaceAutoCompleteInterface {
        /**
         * Receives the shown list with the tapped index. The adapter clears that same list right
         * after this call returns, so an implementation must read what it needs during the call.
         */
        void onPlaceClick(ArrayList<Address> resultList, int position);
    }
    private final PlaceAutoCompleteRoundedAdapter.PlaceAutoCompleteInterface placeAutoCompleteInterface;
    private final ServerCallAutocomplete serverCallAutocomplete = new ServerCallAutocomplete();
    private final ProgressBar searchingBar;
    /**
     * Null until the first answer arrives; getItemCount treats null as empty.
     */
    private ArrayList<Address> resultList;
    private final Context context;
    private final CompleteSearchRoundedAddressView completeSearchRoundedAddressView;

    public PlaceAutoCompleteRoundedAdapter(Context context, ProgressBar searchingBar, CompleteSearchRoundedAddressView
                                    completeSearchRoundedAddressView, PlaceAutoCompleteInterface placeAutoCompleteInterface) {
        this.context = context;
        this.placeAutoCompleteInterface = placeAutoCompleteInterface;
        this.searchingBar = searchingBar;
        this.completeSearchRoundedAddressView = completeSearchRoundedAddressView;
        setupTextWatcher();
    }

    @Override
    public PlaceAutoCompleteRoundedAdapter.PlaceViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.autocomplete_results_item,
                viewGroup, false);
        return new PlaceAutoCompleteRoundedAdapter.PlaceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PlaceAutoCompleteRoundedAdapter.PlaceViewHolder predictionHolder, final int position) {

        // Uses the bound position directly, and the click handler captures that same value.
        if (resultList != null && resultList.get(position) != null) {

            Address address = resultList.get(position);
            predictionHolder.addressLine1.setText(address.getAddressLine1());
            predictionHolder.addressLine2.setText(address.getAddressLine2());

            predictionHolder.parentLinearLayout.setOnClickListener(view -> {
                // The position passed is the one captured when the row was bound.
                placeAutoCompleteInterface.onPlaceClick(resultList, position);
                // Clearing after the callback empties the very list the callback was given and
                // hides all rows.
                resultList.clear();
                notifyDataSetChanged();
            });
        }
    }

    @Override
    public int getItemCount() {
        if (resultList != null)
            return resultList.size();
        else
            return 0;
    }

    private void setupTextWatcher() {

        EditText autocompleteEditText = completeSearchRoundedAddressView.getSearchAddressEditText();
        autocompleteEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Short text empties the list without sending any request.
                if (autocompleteEditText.getText().toString().length() < MIN_CHARACTERS_FOR_AUTOCOMPLETE) {
                    if (resultList != null) {
                        resultList.clear();
                    }
                    notifyDataSetChanged();
                } else {

                    getAutocomplete(autocompleteEditText);
                }
            }
        });

    }

    private void getAutocomplete(EditText autocompleteEditText) {
        // Only a focused field searches, so text set while the field lacks focus sends nothing.
        if (autocompleteEditText.getText().length() >= MIN_CHARACTERS_FOR_AUTOCOMPLETE
                && autocompleteEditText.hasFocus()) {

            // The request reads the current location through MapsActivity's map helper, so context
            // must be that activity.
            serverCallAutocomplete.sendAutocompleteRequest(autocompleteEditText.getText().toString(),
                    ((MapsActivity) context).getMapHelper().getCurrentLocation(), new ServerCallAddresses.OnPlaceSearchRequest() {
                        @Override
                        public void onStart() {
                            showSearchBar(true);
                        }

                        @Override
                        public void onFinish(ArrayList<Address> resultList) {
                            SystemUtils.runOnUiThread((Activity) context, () -> {
                                // The adapter keeps the response list object itself, so a later
                                // clear on click empties that list as well. A response that comes
                                // after the text was cut below two characters is dropped.
                                if (autocompleteEditText.getText().length() >= MIN_CHARACTERS_FOR_AUTOCOMPLETE)
                                    PlaceAutoCompleteRoundedAdapter.this.resultList = resultList;
                                // The adapter is refreshed and the progress bar hidden even when
                                // the answer was dropped.
                                notifyDataSetChanged();
                                showSearchBar(false);
                            });
                        }
                    });
        }
    }

    private void showSearchBar(boolean visible) {
        searchingBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Holds a row's clickable container and its two address text lines.
     */
    class PlaceViewHolder extends RecyclerView.ViewHolder {

        private final LinearLayout parentLinearLayout;
        private final TextView addressLine1;
        private final TextView addressLine2;

        private PlaceViewHolder(View itemView) {
            super(itemView);
            parentLinearLayout = itemView.findViewById(R.id.ll_address_item);
            addressLine1 = itemView.findViewById(R.id.tv_first_line);
            addressLine2 = itemView.findViewById(R.id.tv_second_line);
        }
    }
}
