/*
 * Runs the screen for editing one saved address: the Address and its list position arrive as
 * intent extras, the alias and address-line fields are filled from it, and the held Address is
 * then changed by autocomplete picks and by the map picker's result passed to updateRecord. The
 * address field is the shared state. Autocomplete and map results overwrite its coordinates, and
 * the Done button reads it to build the saved copy. Done writes that copy to the address database,
 * returns it with the position and "isDelete" false, and finishes. Delete opens a confirmation
 * dialog that cannot be cancelled, and the map icon opens MapsActivity for a result.
 */
package wizz.taxi.wizzcustomer.activity.helper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.activity.MapsActivity;
import wizz.taxi.wizzcustomer.activity.favourite.FavouriteEditActivity;
import wizz.taxi.wizzcustomer.activity.favourite.dialog.DeleteFavouriteDialogClass;
import wizz.taxi.wizzcustomer.adapter.FavouritePlaceAutoCompleteAdapter;
import wizz.taxi.wizzcustomer.application.MyApplication;
import wizz.taxi.wizzcustomer.flowview.ActivityHelper;
import wizz.taxi.wizzcustomer.pojo.address.Address;
import wizz.taxi.wizzcustomer.pojo.booking.Booking;
import wizz.taxi.wizzcustomer.pojo.booking.BookingAddresses;
import wizz.taxi.wizzcustomer.util.StatusBarUtil;
import wizz.taxi.wizzcustomer.util.SystemUtils;

public class FavouriteEditHelper extends ActivityHelper {

    /**
     * Request code for the MapsActivity launch, so the result that comes back can be matched to
     * this picker.
     */
    private final int FAVOURITE_EDIT_ACTIVITY = 102;

    /**
     * Colour resource ids rather than colour values; createDrawable resolves them against the
     * activity.
     */
    private static final int FOCUSED_BACKGROUND_COLOR = R.color.light_gray;
    private static final int NOT_FOCUSED_BACKGROUND_COLOR = R.color.very_light_gray;
    /**
     * Passed to GradientDrawable.setCornerRadius, so the unit is pixels.
     */
    private static final float BORDER_RADIUS = 5;

    private GradientDrawable focusedDrawable;
    private GradientDrawable notFocusedDrawable;
    private EditText etEditFavouriteAlias;
    private EditText etEditFavouriteAddressLine;
    private RecyclerView rvSearchFavourite;
    /**
     * Read from the "addressBean" extra; its latitude and longitude are overwritten by
     * autocomplete picks and map results before Done copies it.
     */
    private Address address;
    /**
     * Index of this address in the caller's list, 0 if the extra is absent; it is passed to the
     * delete dialog and returned in the result.
     */
    private int position;
    private ImageView ivHeaderBack;
    private ImageView blureView;


    public FavouriteEditHelper(Activity activity){
        super(activity);

        StatusBarUtil.setStatusBar(activity, false);
        // Must run first: setUpFields uses ivHeaderBack and rvSearchFavourite, which stay null
        // until setUpFavouriteEditView looks them up.
        setUpFavouriteEditView(activity);
        setUpFields();
    }

    private void setUpFields() {
        ivHeaderBack.setOnClickListener(getOnBackClickListener());

        rvSearchFavourite.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The adapter reports the suggestion list and the tapped index, and the entry at that
        // index becomes the new location.
        updateAdapter(etEditFavouriteAddressLine, (list, position) -> onAddressSelected(list.get(position)));
    }

    /**
     * Only the coordinates are taken from the chosen suggestion; the address lines and alias of
     * the held address are kept.
     */
    private void onAddressSelected(Address favouriteAddress) {
        address.setLatitude(favouriteAddress.getLatitude());
        address.setLongitude(favouriteAddress.getLongitude());

        SystemUtils.hideKeyboard(getActivity());
    }

    /**
     * Does nothing when the host activity is not a FavouriteEditActivity.
     */
    private View.OnClickListener getOnBackClickListener() {
        return view -> {
            if (getActivity() instanceof FavouriteEditActivity){
                ((FavouriteEditActivity)getActivity()).onNavigationToBack();
            }
        };
    }

    private void updateAdapter(EditText searchAddressView,
                               FavouritePlaceAutoCompleteAdapter.FavouritePlaceAutoCompleteInterface placeAutoCompleteInterface) {
        FavouritePlaceAutoCompleteAdapter placeAutoCompleteAdapter = getPlaceAutoCompleteAdapter(searchAddressView, placeAutoCompleteInterface);
        rvSearchFavourite.setAdapter(placeAutoCompleteAdapter);
    }

    private void setUpFavouriteEditView(Activity activity) {
        ivHeaderBack = findViewById(R.id.ivHeaderBack);
        rvSearchFavourite = findViewById(R.id.rvSearchFavourite);
        etEditFavouriteAlias = findViewById(R.id.etEditFavouriteAlias);
        etEditFavouriteAddressLine = findViewById(R.id.etEditFavouriteAddressLine);
        TextView txtEditFavouriteDelete = findViewById(R.id.txtEditFavouriteDelete);
        TextView txtEditFavouriteDone = findViewById(R.id.txtEditFavouriteDone);
        ImageView imgEditFavouritePointOnMap = findViewById(R.id.imgEditFavouritePointOnMap);
        // Built once and shared by both text fields; the focus listener swaps between these two
        // instances.
        focusedDrawable = createDrawable(FOCUSED_BACKGROUND_COLOR);
        notFocusedDrawable = createDrawable(NOT_FOCUSED_BACKGROUND_COLOR);

        etEditFavouriteAddressLine.setOnFocusChangeListener(getDefaultFocusListener());
        etEditFavouriteAlias.setOnFocusChangeListener(getDefaultFocusListener());

        txtEditFavouriteDone.setOnClickListener(updateAddressListener());
        txtEditFavouriteDelete.setOnClickListener(deleteAddress());
        imgEditFavouritePointOnMap.setOnClickListener(getAddressFromMap());

        // The activity must be started with an Address under "addressBean", since its alias is
        // read a few lines below.
        address = (Address) activity.getIntent().getSerializableExtra("addressBean");
        position = activity.getIntent().getIntExtra("position", 0);

        blureView = findViewById(R.id.blureView);

        etEditFavouriteAlias.setText(address.getAlias());
        // Moves the cursor to the end of the prefilled alias, e.g. position 4 for "Home".
        etEditFavouriteAlias.setSelection(etEditFavouriteAlias.getText().toString().length());
        etEditFavouriteAddressLine.setText(address.getFullAddress());

        RelativeLayout layout = findViewById(R.id.rvBottom);
    }

    /**
     * Opens the map picker with "isFromFavourite" set and the current address, expecting a result
     * under FAVOURITE_EDIT_ACTIVITY.
     */
    private View.OnClickListener getAddressFromMap() {
        return view -> {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isFromFavourite", true);
            bundle.putSerializable("addressBean", address);
            ((Activity)view.getContext()).startActivityForResult( new Intent(view.getContext(), MapsActivity.class).putExtras(bundle), FAVOURITE_EDIT_ACTIVITY);
        };
    }

    private View.OnClickListener deleteAddress() {
        return view -> {
            // The dialog gets the blur view, the address and its position so it can act on this
            // entry.
            DeleteFavouriteDialogClass dfdc = new DeleteFavouriteDialogClass(getActivity(),blureView, address, position);
            // Back presses and taps outside the dialog cannot dismiss it, so it only closes
            // through its own controls.
            dfdc.setCanceledOnTouchOutside(false);
            dfdc.setCancelable(false);
            Animation animation = dialogWithAmination();

            ((ViewGroup)dfdc.getWindow().getDecorView()).getChildAt(0).startAnimation(animation);

            dfdc.show();
        };
    }

    /**
     * Loads the bounce animation and gives it an accelerate-decelerate interpolator.
     */
    private Animation dialogWithAmination(){
        Animation dialogWithAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.bounce);
        Interpolator interpolator = new AccelerateDecelerateInterpolator();
        dialogWithAnimation.setInterpolator(interpolator);
        return dialogWithAnimation;
    }


    private View.OnClickListener updateAddressListener() {
        return view -> {
          if (getActivity() instanceof FavouriteEditActivity) {

              // Copies every field from the held address, which may carry updated coordinates, but
              // takes the alias from the text field and stamps updatedDate with the current epoch
              // milliseconds as a string.
              Address editedAddress = new Address
                      .Builder()
                      .addressLine1(address.getAddressLine1())
                      .addressLine2(address.getAddressLine2())
                      .lat(address.getLatitude())
                      .lng(address.getLongitude())
                      .id(address.getID())
                      .distance(address.getDistance())
                      .isFavourite(address.isFavourite())
                      .addressNickName(etEditFavouriteAlias.getText().toString())
                      .isRoomNumberNeeded(address.getIsRoomNumberNeeded())
                      .updatedDate(String.valueOf(System.currentTimeMillis()))
                      .isCustomerCorrectedLocation(address.isCustomerCorrectedLocation())
                      .build();

              // Saved to the database before the result is set, so the list screen receives a
              // record that is already stored.
              MyApplication.getInstance()
                  .getAddressSQLHelper()
                      .updateAddress(editedAddress);

              Intent updateAddressIntent = new Intent();
              updateAddressIntent.putExtra("addressBean",editedAddress);
              updateAddressIntent.putExtra("position", position);
              // False tells FavouriteHelper.updateRecord to update the row in place rather than
              // remove it.
              updateAddressIntent.putExtra("isDelete", false);
              FavouriteEditHelper.this.getActivity().setResult(Activity.RESULT_OK,updateAddressIntent);
              FavouriteEditHelper.this.getActivity().finish();
          }
        };
    }

    private List<Address> getAddress(Booking booking) {
        List<Address> addresses = new ArrayList<>();

        BookingAddresses bookingAddresses = booking.getAddresses();

        if (bookingAddresses != null) {
            if (bookingAddresses.getFromAddress() != null && bookingAddresses.getFromAddress().equals(address)) {
                booking.getAddresses().getFromAddress().setAlias(etEditFavouriteAlias.getText().toString());
                MyApplication.getInstance().getBookingSQLHelper().updateBooking(booking);
            }

            if (bookingAddresses.getToAddress() != null && bookingAddresses.getToAddress().equals(address)) {
                booking.getAddresses().getToAddress().setAlias(etEditFavouriteAlias.getText().toString());
                MyApplication.getInstance().getBookingSQLHelper().updateBooking(booking);
            }
        }

        return addresses;
    }

    /**
     * Gives a rounded solid fill in the resolved colour, used as a text-field background.
     */
    private GradientDrawable createDrawable(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(ContextCompat.getColor(getActivity(), color));
        drawable.setCornerRadius(BORDER_RADIUS);
        return drawable;
    }

    private FavouritePlaceAutoCompleteAdapter getPlaceAutoCompleteAdapter(EditText searchAddressView,
                                                                          FavouritePlaceAutoCompleteAdapter.FavouritePlaceAutoCompleteInterface placeAutoCompleteInterface) {
        // The progress bar is created here and attached to no layout.
        return new FavouritePlaceAutoCompleteAdapter(getActivity(), new ProgressBar(getActivity()), searchAddressView, placeAutoCompleteInterface);
    }

    private View.OnFocusChangeListener getDefaultFocusListener() {
        // Each focus change gives the field the light-gray or very-light-gray background.
        return (view, hasFocus) -> view.setBackground(hasFocus ? focusedDrawable : notFocusedDrawable);
    }

    /**
     * Takes the map picker's result; a null intent or a missing "addressBean" leaves the held
     * address unchanged.
     */
    public void updateRecord(Intent data) {
        if (data == null) {
            return;
        }

        Address favouriteAddress = (Address) data.getSerializableExtra("addressBean");

        if (favouriteAddress == null) {
            return;
        }

        // Carries the held address's favourite flag onto the returned object.
        if (address.isFavourite()) {
            favouriteAddress.setFavourite(true);
        } else {
            favouriteAddress.setFavourite(false);
        }

        // Only the coordinates are applied to the held address; they reach the database when Done
        // is pressed.
        address.setLatitude(favouriteAddress.getLatitude());
        address.setLongitude(favouriteAddress.getLongitude());
    }
}
