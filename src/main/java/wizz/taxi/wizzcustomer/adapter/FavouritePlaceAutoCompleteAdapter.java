/*
 * Drives an address search list from an EditText. Each edit that leaves at least two characters
 * while the field has focus sends an autocomplete request with the customer's location, and
 * shorter text empties the list. A ProgressBar appears when a request starts and is hidden when
 * its answer is handled on the UI thread. Results are kept only if the field still holds the text
 * that was sent, so answers for older text are dropped. Tapping a result hands the list and its
 * index to FavouritePlaceAutoCompleteInterface, then empties the list.
 */
package wizz.taxi.wizzcustomer.adapter;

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
import wizz.taxi.wizzcustomer.api.calls.addresses.ServerCallAddresses;
import wizz.taxi.wizzcustomer.api.calls.addresses.ServerCallAutocomplete;
import wizz.taxi.wizzcustomer.application.MyApplication;
import wizz.taxi.wizzcustomer.pojo.address.Address;
import wizz.taxi.wizzcustomer.util.SystemUtils;

/**
 * RecyclerView AdapterClass for search place results
 */
public class FavouritePlaceAutoCompleteAdapter extends RecyclerView.Adapter<FavouritePlaceAutoCompleteAdapter.PlaceViewHolder> {

    /**
     * Shared threshold: below it the watcher clears results, and getAutocomplete checks it again
     * together with focus. Example: typing "a" clears the list, while "ab" sends a request.
     */
    private static final int MIN_CHARACTERS_FOR_AUTOCOMPLETE = 2;
    private final ProgressBar searchingBar;
    private final Context context;
    /**
     * Null until the first response, which getItemCount and onBindViewHolder allow for. After
     * that, it is the list object the server call passed to onFinish.
     */
    private ArrayList<Address> resultList;
    /**
     * One request helper is reused for every query.
     */
    private final ServerCallAutocomplete serverCallAutocomplete = new ServerCallAutocomplete();
    private final FavouritePlaceAutoCompleteInterface placeAutoCompleteInterface;
    private final EditText selectedSearchAddressView;

    /**
     * The text watcher is attached here, once per adapter. Two adapters on one EditText would send
     * two requests per edit. context must be an Activity, because getAutocomplete casts it to one.
     */
    public FavouritePlaceAutoCompleteAdapter(Context context, ProgressBar searchingBar, EditText completeSearchAddressView, FavouritePlaceAutoCompleteInterface placeAutoCompleteInterface) {

        this.context = context;
        this.searchingBar = searchingBar;
        this.placeAutoCompleteInterface = placeAutoCompleteInterface;
        this.selectedSearchAddressView = completeSearchAddressView;
        setupTextWatcher();

    }

    @Override
    public PlaceViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.favourite_autocomplete_results_item, viewGroup, false);
        return new PlaceViewHolder(view);

    }

    @Override
    public void onBindViewHolder(final PlaceViewHolder predictionHolder, final int pos) {

        if (resultList != null && resultList.get(pos) != null) {

            final Address address = resultList.get(pos);
            predictionHolder.addressLine1.setText(address.getAddressLine1());
            predictionHolder.addressLine2.setText(address.getAddressLine2());

            // onPlaceClick runs before clear(), and both act on the same list object, so a
            // callback that keeps the list and reads it later finds it empty.
            predictionHolder.parentLinearLayout.setOnClickListener(view -> {

                placeAutoCompleteInterface.onPlaceClick(resultList, pos);
                resultList.clear();
                notifyDataSetChanged();

            });

        }

    }

    @Override
    public int getItemCount() {

        return resultList != null ? resultList.size() : 0;

    }

    private void setupTextWatcher() {

        selectedSearchAddressView.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

                // With fewer than two characters, no request is sent and any shown results are
                // removed in place.
                if (selectedSearchAddressView.getText().toString().length() < MIN_CHARACTERS_FOR_AUTOCOMPLETE) {

                    if (resultList != null) {

                        resultList.clear();

                    }

                    notifyDataSetChanged();

                } else {

                    getAutocomplete(selectedSearchAddressView);

                }

            }

        });

    }

    private void getAutocomplete(EditText autocompleteEditText) {

        // Text that changes while the field lacks focus sends no request.
        if (autocompleteEditText.getText().length() >= MIN_CHARACTERS_FOR_AUTOCOMPLETE && autocompleteEditText.hasFocus()) {

            // Every qualifying edit sends its own request, and only a response for the text still
            // in the field sets the list.
            final String text = autocompleteEditText.getText().toString();
            serverCallAutocomplete.sendAutocompleteRequest(text,
                    MyApplication.getInstance().getCustomer().getLatLng().getLocation(), new ServerCallAddresses.OnPlaceSearchRequest() {

                        @Override
                        public void onStart() {

                            showSearchBar(true);

                        }

                        @Override
                        public void onFinish(ArrayList<Address> resultList) {

                            // The update is posted through the Activity onto the UI thread, which
                            // is why context must be an Activity.
                            SystemUtils.runOnUiThread((Activity) context, () -> {

                                if (text.equals(autocompleteEditText.getText().toString())) {
                                    FavouritePlaceAutoCompleteAdapter.this.resultList = resultList;
                                    FavouritePlaceAutoCompleteAdapter.this.notifyDataSetChanged();
                                }
                                // The bar is hidden even when an outdated answer is dropped.
                                showSearchBar(false);

                            });

                        }

                    });

        }

    }

    private void showSearchBar(boolean flag) {

        // GONE rather than INVISIBLE, so the bar takes no space while hidden.
        searchingBar.setVisibility(flag ? View.VISIBLE : View.GONE);

    }

    class PlaceViewHolder extends RecyclerView.ViewHolder {

        private final LinearLayout parentLinearLayout;
        private final TextView addressLine1, addressLine2;

        private PlaceViewHolder(View itemView) {

            super(itemView);
            parentLinearLayout = itemView.findViewById(R.id.ll_address_item);
            addressLine1 = itemView.findViewById(R.id.tv_first_line);
            addressLine2 = itemView.findViewById(R.id.tv_second_line);

        }

    }

    /**
     * Receives the full result list and the tapped index. The list is cleared as soon as this call
     * returns.
     */
    public interface FavouritePlaceAutoCompleteInterface {

        void onPlaceClick(ArrayList<Address> mResultList, int position);

    }

}
