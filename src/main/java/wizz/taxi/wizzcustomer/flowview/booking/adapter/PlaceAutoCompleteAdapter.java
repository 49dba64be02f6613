/*
 * Backs a RecyclerView of address suggestions for one search field. It starts out showing every
 * address stored in the local SQL helper, and a TextWatcher on the field's EditText switches
 * between that stored list and search results. From two characters on, stored addresses whose
 * first line contains the text are gathered locally, and a server autocomplete request is sent
 * unless the text equals the booking's current address of this type. When the answer arrives on
 * the UI thread, the local matches and the server results are joined into the shown list. Tapping
 * a row passes its address to the callback, first resolving it by place id when it has no
 * coordinates, and then empties the list.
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
import wizz.taxi.wizzcustomer.api.calls.addresses.ServerCallPlaceSearchById;
import wizz.taxi.wizzcustomer.application.MyApplication;
import wizz.taxi.wizzcustomer.flowview.MyBooking;
import wizz.taxi.wizzcustomer.flowview.booking.view.searchaddresses.CompleteSearchAddressView;
import wizz.taxi.wizzcustomer.pojo.address.Address;
import wizz.taxi.wizzcustomer.progressdialog.PlaceIDProgressDialog;
import wizz.taxi.wizzcustomer.progressdialog.ProgressDialog;
import wizz.taxi.wizzcustomer.util.StringUtils;
import wizz.taxi.wizzcustomer.util.SystemUtils;

public class PlaceAutoCompleteAdapter extends RecyclerView.Adapter<PlaceAutoCompleteAdapter.PlaceViewHolder> {

    /**
     * Text shorter than this shows the stored address list instead of searching; with the value 2,
     * typing "a" restores the full list and "ab" starts a search.
     */
    private final static int MIN_CHARACTERS_FOR_AUTOCOMPLETE = 2;
    public interface PlaceAutoCompleteInterface {
        void onPlaceClick(Address address);
    }
    /**
     * Receives the tapped address, either straight from the click or after a place-id lookup
     * succeeds; in both cases it runs on the UI thread.
     */
    final PlaceAutoCompleteInterface placeAutoCompleteInterface;
    private final ServerCallAutocomplete serverCallAutocomplete = new ServerCallAutocomplete();
    private final ProgressBar searchingBar;
    /**
     * Rows currently shown. It is replaced by a new list object when server results arrive and is
     * cleared after a tap.
     */
    ArrayList<Address> resultList;
    /**
     * Stored addresses matching the current text. It is rebuilt on every search and copied to the
     * front of the shown list when the server answers.
     */
    private ArrayList<Address> locallySearchedList;
    /**
     * Loaded once in the constructor. It serves both as the default list for short text and as the
     * pool for local matching.
     */
    private final ArrayList<Address> addressArrayList;
    final Context context;
    private final CompleteSearchAddressView selectedSearchAddressView;
    private final TextView tvAddressNoResult;
    private final RecyclerView addressSearchRecyclerView;

    public PlaceAutoCompleteAdapter(Context context, ProgressBar searchingBar, CompleteSearchAddressView
                                    selectedSearchAddressView, PlaceAutoCompleteInterface placeAutoCompleteInterface,
                                    TextView tvAddressNoResult, RecyclerView addressSearchRecyclerView) {
        this.context = context;
        this.searchingBar = searchingBar;
        this.placeAutoCompleteInterface = placeAutoCompleteInterface;
        this.selectedSearchAddressView = selectedSearchAddressView;
        addressArrayList = MyApplication.getInstance().getAddressSQLHelper().getAllAddresses();
        resultList = new ArrayList<>();
        // The shown list starts as a separate ArrayList, so clearing it after a tap leaves
        // addressArrayList intact for later restores.
        resultList.addAll(addressArrayList);
        locallySearchedList = new ArrayList<>();
        setupTextWatcher();
        this.tvAddressNoResult = tvAddressNoResult;
        this.addressSearchRecyclerView = addressSearchRecyclerView;
    }

    @Override
    public PlaceViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.autocomplete_results_item,
                viewGroup, false);
        return new PlaceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PlaceViewHolder predictionHolder, final int position) {

        // Rows are read through getAdapterPosition rather than the position argument.
        if (resultList != null && resultList.get(predictionHolder.getAdapterPosition()) != null) {

            selectedSearchAddressView.getSearchAddressEditText().removeTextChangedListener(null);
            Address address = resultList.get(predictionHolder.getAdapterPosition());
            predictionHolder.addressLine1.setText(address.getAddressLine1());
            predictionHolder.addressLine2.setText(address.getAddressLine2());
            // The position is stored as the view tag so the click handler reads it when the click
            // happens, not when the row was bound.
            predictionHolder.parentLinearLayout.setTag(predictionHolder.getAdapterPosition());

            predictionHolder.parentLinearLayout.setOnClickListener(view -> {

                SystemUtils.hideKeyboard((Activity) context);
                int currentPosition = (int) view.getTag();
                // Ignores a tap whose index no longer exists in the list, for example a tag of 3
                // after the list shrank to 2 items or was cleared by an earlier tap.
                if (resultList.size() <= currentPosition || resultList.size() == 0) return;
                Address address1 = resultList.get(currentPosition);
                // places without coordinates must be resolved by their place id first
                if (!StringUtils.isNullOrEmpty(address1.getPlacesId()) && address1.getLatitude() == 0 &&
                        address1.getLongitude() == 0) {
                    PlaceIDProgressDialog dialog = new PlaceIDProgressDialog((Activity) context);
                    // Both outcomes are posted to the UI thread before touching views. On failure
                    // onPlaceClick is not called and the list is kept, so the row can be tapped
                    // again.
                    new ServerCallPlaceSearchById().getPlaceByPlaceId(address1, new
                            ProgressDialog.OnServerCallCompleted() {
                                @Override
                                public void onSuccess() {
                                    // after completion, notify the instance passed
                                    ((Activity) context).runOnUiThread(() -> {
                                        dialog.onSuccess();
                                        placeAutoCompleteInterface.onPlaceClick(address1);
                                        // Clearing after the callback hides the suggestions; the
                                        // stored list comes back only when the text next drops
                                        // below two characters.
                                        resultList.clear();
                                        notifyDataSetChanged();
                                    });
                                }

                                @Override
                                public void onFailure() {
                                    ((Activity) context).runOnUiThread(dialog::onFailure);
                                }
                            });
                } else {
                    // An address that already has coordinates, or has no place id, is handed over
                    // without any lookup.
                    placeAutoCompleteInterface.onPlaceClick(address1);
                    resultList.clear();
                    notifyDataSetChanged();
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (resultList != null)
            return resultList.size();
        else
            return 0;
    }

    private void setupTextWatcher() {

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Reads the field's current text from the view rather than from the Editable
                // argument.
                String search = selectedSearchAddressView.getSearchAddressEditText().
                        getText().toString();

                // Short text restores every stored address. The no-result label is hidden only
                // when the field is empty, so with one character the label keeps whatever state it
                // had.
                if (search.length() < MIN_CHARACTERS_FOR_AUTOCOMPLETE) {

                    if (search.length() == 0) tvAddressNoResult.setVisibility(View.GONE);
                    if (resultList != null) {
                        resultList.clear();
                        resultList.addAll(addressArrayList);
                    }
                    notifyDataSetChanged();
                } else {
                    // getAutocomplete checks the length again and also requires the field to have
                    // focus.
                    getAutocomplete(selectedSearchAddressView.getSearchAddressEditText());
                }
            }
        };

        selectedSearchAddressView.getSearchAddressEditText().addTextChangedListener(textWatcher);
    }

    private void getAutocomplete(EditText autocompleteEditText) {
        // Only a focused field searches, so text set while the field lacks focus starts no local
        // match and no request.
        if (autocompleteEditText.getText().length() >= MIN_CHARACTERS_FOR_AUTOCOMPLETE
                && autocompleteEditText.hasFocus()) {

            if (locallySearchedList != null) {
                locallySearchedList.clear();
            } else {
                locallySearchedList = new ArrayList<>();
            }

            // A stored address matches when its first line contains the text, ignoring case, so
            // "main" matches "12 Main St". If the booking's first address of this type has a first
            // line equal to the text, every stored address matches, since that test does not
            // depend on i.
            for (int i = 0; i < addressArrayList.size(); i++) {
                String userInput = autocompleteEditText.getText().toString();
                if (addressArrayList.get(i).getAddressLine1().toLowerCase().contains(userInput.toLowerCase())
                        || (MyBooking.getInstance().getBooking().getAddresses().getAddress(selectedSearchAddressView.getAddressType(),
                        0) != null && MyBooking.getInstance().getBooking().getAddresses().
                        getAddress(selectedSearchAddressView.getAddressType(), 0).getAddressLine1().equals(userInput))) {
                    locallySearchedList.add(addressArrayList.get(i));
                }
            }

            // No request is sent when the text equals that booking address's first line. The local
            // matches gathered above are then not shown either, because only onFinish copies them
            // into the shown list.
            if (MyBooking.getInstance().getBooking().getAddresses().getAddress(
                    selectedSearchAddressView.getAddressType(), 0) == null || !MyBooking.getInstance().getBooking().
                    getAddresses().getAddress(selectedSearchAddressView.getAddressType(),
                            0).getAddressLine1().equals(autocompleteEditText.getText().toString()))
                callAutoCompleteRequest(autocompleteEditText);
        }
    }

    private void callAutoCompleteRequest(EditText autocompleteEditText) {

        // The request carries the current location from MapsActivity's map helper, so context must
        // be that activity.
        serverCallAutocomplete.sendAutocompleteRequest(autocompleteEditText.getText().toString(),
                ((MapsActivity) context).getMapHelper().getCurrentLocation(), new ServerCallAddresses.OnPlaceSearchRequest() {
            @Override
            public void onStart() {
                showSearchBar(true);
            }

            @Override
            public void onFinish(ArrayList<Address> resultList) {
                SystemUtils.runOnUiThread((Activity) context, () -> {

                    // Responses that arrive after the text has been cut below two characters are
                    // dropped.
                    if (selectedSearchAddressView.getSearchAddressEditText().getText().toString().length() >= MIN_CHARACTERS_FOR_AUTOCOMPLETE) {
                        // The shown list is a copy, so the next search's clear of
                        // locallySearchedList leaves it as it is until its own answer comes.
                        PlaceAutoCompleteAdapter.this.resultList = new ArrayList<>(locallySearchedList);
                        // Local matches come first, then server results; for example, 1 stored
                        // match and 4 server results give 5 rows.
                        PlaceAutoCompleteAdapter.this.resultList.addAll(resultList);
                        notifyDataSetChanged();
                        // Attaching this adapter to the recycler view again makes it lay out the
                        // new list from scratch.
                        addressSearchRecyclerView.setAdapter(PlaceAutoCompleteAdapter.this);

                        // The no-result label shows only when both the local matches and the
                        // server results are empty.
                        if (PlaceAutoCompleteAdapter.this.resultList.size() == 0) {
                            tvAddressNoResult.setVisibility(View.VISIBLE);
                        } else {
                            tvAddressNoResult.setVisibility(View.GONE);
                        }
                    }
                    // The progress bar is hidden even when the answer is dropped, so every onStart
                    // is matched by a hide.
                    showSearchBar(false);
                });
            }
        });
    }

    private void showSearchBar(boolean visible) {
        searchingBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Holds a row's clickable container, which also carries the position tag, and its two address
     * text lines.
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
