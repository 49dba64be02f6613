/*
 * Runs the screen for adding or editing one profile. The constructor binds the views and fills
 * them from a serialized "userProfile" extra when there is one, which is edit mode, with the
 * profile's list index in "position". It then attaches the click handlers. The Done handler
 * validates the name, and also the company for business profiles; updateProfile then writes the
 * result into the application's Customer and into the profile list in AppSharedPreferences before
 * navigating back. A payment choice comes back from PickPaymentActivity through onActivityResult,
 * which stores it, copies it onto the edited profile and refreshes the cash, card and account
 * rows. isBusiness, isComeFromEdit and position carry state from setup to saving.
 */
package wizz.taxi.wizzcustomer.activity.helper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.activity.myaccount.MyAccountEditActivity;
import wizz.taxi.wizzcustomer.activity.myaccount.adapter.MyAccountCardTypeAdapter;
import wizz.taxi.wizzcustomer.activity.myaccount.dialog.AddPaymentMethodDialogClass;
import wizz.taxi.wizzcustomer.activity.myaccount.dialog.RemoveActiveProfileDialogClass;
import wizz.taxi.wizzcustomer.activity.payment.PickPaymentActivity;
import wizz.taxi.wizzcustomer.application.MyApplication;
import wizz.taxi.wizzcustomer.flowview.ActivityHelper;
import wizz.taxi.wizzcustomer.flowview.MyBooking;
import wizz.taxi.wizzcustomer.pojo.booking.Booking;
import wizz.taxi.wizzcustomer.pojo.customer.Customer;
import wizz.taxi.wizzcustomer.pojo.customer.Profile;
import wizz.taxi.wizzcustomer.pojo.payment.PaymentMethod;
import wizz.taxi.wizzcustomer.sharedpreferences.AppSharedPreferences;
import wizz.taxi.wizzcustomer.view.CircularImageView;

public class MyAccountEditHelper extends ActivityHelper {
    private ImageView ivHeaderBack;
    private TextView tvHeaderDone;

    private ImageView blureView;

    private RelativeLayout rlRowCard;
    private TextView tv_account_name_left, tv_account_number_left, tv_account_name_right;

    /**
     * Holds the profile being edited; it stays null when the screen opens without a "userProfile"
     * extra, which is why onActivityResult checks it before use.
     */
    private Profile profileBean;

    private TextView txtChooseCard, txtRemoveProfile;
    private RecyclerView rvMyAccountCard;
    private LinearLayout llMyAccountType, llCashPayment, llAccountPayment;
    private TextView tvTypePersonal,tvTypeCorporate;
    private CircularImageView civ_profile_selected;
    private TextInputEditText edtMyAccountName,edtMyAccountEmail,edtMyAccountUsername,edtMyAccountCompany;
    private LinearLayout llCompanyView;
    /**
     * Used both to start PickPaymentActivity and to recognise its result in onActivityResult.
     */
    private final int REQ_CODE_PICK_PAYMENT = 200;
    /**
     * Holds the method returned by the picker; updateProfile reads it only when creating a new
     * profile, where null falls back to cash.
     */
    private PaymentMethod paymentMethod;
    /**
     * Index of the edited profile in the stored profile list; it stays 0 when adding, where it is
     * never read.
     */
    private int position = 0;
    /**
     * Reflects the selected tab; it is set from the profile, flipped by the tab listeners, and
     * read by validation and saving.
     */
    private boolean isBusiness = false;
    /**
     * True only when a profile extra was supplied; it chooses between overwriting a list entry and
     * appending a new profile.
     */
    private boolean isComeFromEdit = false;
    /**
     * Assigned after view setup, but only click handlers read it, and those run after construction
     * finishes.
     */
    private final AppSharedPreferences appSharedPreferences;

    public MyAccountEditHelper(Activity activity) {
        super(activity);
        // Views must be looked up before setUpFields attaches listeners to them.
        setUpMyAccountView(activity);
        setUpFields();
        appSharedPreferences = new AppSharedPreferences(activity);
    }

    private void setUpMyAccountView(Activity activity) {
        ivHeaderBack = findViewById(R.id.ivHeaderBack);
        tvHeaderDone = findViewById(R.id.tvHeaderDone);
        tvHeaderDone.setVisibility(View.VISIBLE);
        llCompanyView = findViewById(R.id.llCompanyView);
        edtMyAccountName = findViewById(R.id.edtMyAccountName);
        edtMyAccountUsername = findViewById(R.id.edtMyAccountUsername);
        edtMyAccountCompany = findViewById(R.id.edtMyAccountCompany);
        edtMyAccountEmail = findViewById(R.id.edtMyAccountEmail);
        tvTypePersonal = findViewById(R.id.tvTypePersonal);
        tvTypeCorporate = findViewById(R.id.tvTypeCorporate);
        txtRemoveProfile = findViewById(R.id.txtRemoveProfile);
        rvMyAccountCard = findViewById(R.id.rvMyAccountCard);
        blureView = findViewById(R.id.blureView);
        txtChooseCard = findViewById(R.id.txtChooseCard);
        civ_profile_selected = findViewById(R.id.civ_profile_selected);
        llMyAccountType = findViewById(R.id.llMyAccountType);
        llCashPayment = findViewById(R.id.llCashPayment);
        llAccountPayment = findViewById(R.id.llAccountPayment);
        rlRowCard = findViewById(R.id.rlRowCard);
        tv_account_name_left = findViewById(R.id.tv_account_name_left);
        tv_account_number_left = findViewById(R.id.tv_account_number_left);
        tv_account_name_right = findViewById(R.id.tv_account_name_right);

        final Intent intent = activity.getIntent();

        if (intent.hasExtra("userProfile")) {
            isComeFromEdit = true;
            final Bundle extras = intent.getExtras();
            profileBean = new Profile();
            // The freshly built Profile is replaced at once by the deserialized one from the
            // extras.
            profileBean = (Profile) extras.getSerializable("userProfile");
            position = extras.getInt("position", 0);

            edtMyAccountName.setText(profileBean.getName());
            edtMyAccountCompany.setText(profileBean.getCompanyName());
            edtMyAccountEmail.setText(profileBean.getEmail());
            edtMyAccountUsername.setText(profileBean.getUsername());

            // Only inactive profiles offer removal; the option is hidden for the active one.
            txtRemoveProfile.setVisibility(profileBean.isActive() ? View.GONE : View.VISIBLE);

            isBusiness = profileBean.isBusiness();
            // Business profiles select the left tab and the corporate picture and show the company
            // field; personal profiles get the right tab and hide it.
            if (profileBean.isBusiness()) {
                llMyAccountType.setBackground(getActivity().getResources().getDrawable(R.drawable.graphic_twotab_left));
                tvTypeCorporate.setTextColor(getActivity().getResources().getColor(android.R.color.white));
                tvTypePersonal.setTextColor(getActivity().getResources().getColor(R.color.selectedTextColor));
                civ_profile_selected.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.graphic_profile_picture_corperate));

                llCompanyView.setVisibility(View.VISIBLE);
            } else {
                llMyAccountType.setBackground(getActivity().getResources().getDrawable(R.drawable.graphic_twotab_right));
                tvTypePersonal.setTextColor(getActivity().getResources().getColor(android.R.color.white));
                tvTypeCorporate.setTextColor(getActivity().getResources().getColor(R.color.selectedTextColor));
                civ_profile_selected.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.graphic_profile_picture_personal));

                llCompanyView.setVisibility(View.GONE);
            }

            // Moves the cursor to the end of the prefilled name.
            if (!edtMyAccountName.getText().toString().equals("")) {
                edtMyAccountName.setSelection(edtMyAccountName.length());
            }

            setDefaultPaymentView(profileBean.getPaymentMethod());

        } else {
            // New profiles are not in the stored list yet, so there is nothing to remove.
            txtRemoveProfile.setVisibility(View.GONE);
        }

        rvMyAccountCard.setHasFixedSize(true);
        // Shows the customer's payment methods in a horizontal list.
        rvMyAccountCard.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        setUpAdapter();
    }

    // Fades the image out, swaps the bitmap and fades it back in
    private void imageViewAnimate(final ImageView imageView, final Bitmap new_image) {

        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
        final Animation anim_in = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation arg0) {
                // The bitmap is swapped only once fade-out ends, so the change is hidden before
                // the fade-in starts.
                imageView.setImageBitmap(new_image);
                anim_in.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationEnd(Animation arg0) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {

                    }

                    @Override
                    public void onAnimationStart(Animation arg0) {

                    }
                });
                imageView.startAnimation(anim_in);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationStart(Animation arg0) {

            }
        });
        imageView.startAnimation(animation);
    }

    private void displayDialogDefaultPayment() {
        final Animation animation = dialogWithAmination();

        final AddPaymentMethodDialogClass apmdc = new AddPaymentMethodDialogClass(getActivity(), blureView, () -> openPickPaymentActivity());

        // The dialog can't be dismissed by back or an outside touch; its callback opens the
        // payment picker.
        apmdc.setCanceledOnTouchOutside(false);
        apmdc.setCancelable(false);
        ((ViewGroup) apmdc.getWindow().getDecorView()).getChildAt(0).startAnimation(animation);
        apmdc.show();
    }

    private void openPickPaymentActivity() {
        // The result is delivered to the activity, and this helper handles it only when its own
        // onActivityResult is called.
        getActivity().startActivityForResult(new Intent(getActivity(), PickPaymentActivity.class), REQ_CODE_PICK_PAYMENT);
    }


    private void setUpFields() {
        ivHeaderBack.setOnClickListener(getOnBackClickListener());
        tvHeaderDone.setOnClickListener(onClickConfirmListener());
        txtRemoveProfile.setOnClickListener(onClickRemoveListener());
        tvTypeCorporate.setOnClickListener(onClickCorporateListener());
        tvTypePersonal.setOnClickListener(onClickPersonalListener());
        txtChooseCard.setOnClickListener(onClickChooseCardListener());
    }

    private View.OnClickListener onClickChooseCardListener() {
        return view -> {
            openPickPaymentActivity();
        };
    }

    private View.OnClickListener onClickRemoveListener() {
        return view -> {
            // Clears any leftover validation errors before the removal dialog appears.
            edtMyAccountName.setError(null);
            edtMyAccountCompany.setError(null);
            edtMyAccountEmail.setError(null);
            edtMyAccountUsername.setError(null);

            displayAlertDialog();

        };
    }

    private void displayAlertDialog() {

        // Re-reads the stored list, so position indexes the persisted entries.
        final ArrayList<Profile> profileList = appSharedPreferences.getProfileList();

        // The dialog is told whether the stored entry is active; on confirmation the entry at
        // position is removed, the list is saved and the screen closes.
        RemoveActiveProfileDialogClass rapdc = new RemoveActiveProfileDialogClass(getActivity(), blureView, profileList.get(position).isActive(), confirmed -> {
            if (confirmed) {
                profileList.remove(position);
                appSharedPreferences.updateProfileList(profileList);

                ((MyAccountEditActivity) getActivity()).onNavigationToBack();
            }
        });

        rapdc.setCanceledOnTouchOutside(false);
        rapdc.setCancelable(false);
        Animation animation = dialogWithAmination();
        ((ViewGroup) rapdc.getWindow().getDecorView()).getChildAt(0).startAnimation(animation);
        rapdc.show();
    }

    private Animation dialogWithAmination() {
        // Bounce pop-in used by both dialogs.
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.bounce);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        return animation;
    }

    private boolean isValidName(String profileName) {
        // Needs at least two whitespace-separated words: "Ada" fails, "Ada Lovelace" passes. The
        // caller trims first, so leading spaces can't produce an empty first token.
        return !profileName.isEmpty() && profileName.split("\\s+").length > 1;
    }

    private void updateProfile() {

        String name = edtMyAccountName.getText().toString().trim();

        // For "Ada Mary Lovelace", firstName is "Ada" and lastName is "Lovelace", so middle words
        // are dropped. A single word would give an empty last name, but the Done handler rejects
        // that before getting here.
        List<String> arr = new ArrayList<>(Arrays.asList(name.split(" ")));

        String firstName = arr.get(0);
        String lastName = arr.size() > 1 ? arr.get(arr.size() - 1) : "";

        // The shared Customer instance is changed in both modes before the branch.
        Customer customerVO = MyApplication.getInstance().getCustomer();
        customerVO.setFirstName(firstName);
        customerVO.setLastName(lastName);
        customerVO.setEmail(edtMyAccountEmail.getText().toString().trim());

        if (isComeFromEdit) {
            // The stored name is rebuilt from first and last name only, so middle words are lost
            // here.
            profileBean.setName(customerVO.getFirstName() + " " + customerVO.getLastName());
            profileBean.setEmail(customerVO.getEmail());
            profileBean.setUsername(edtMyAccountUsername.getText().toString().trim());
            profileBean.setBusiness(isBusiness);
            // Personal profiles have their company name cleared.
            if (profileBean.isBusiness()) {
                profileBean.setCompanyName(edtMyAccountCompany.getText().toString().trim());
            } else {
                profileBean.setCompanyName("");
            }

            final Booking booking = MyBooking.getInstance().getBooking();
            // The current booking takes this profile's payment method.
            booking.setPaymentMethod(profileBean.getPaymentMethod());
            MyBooking.getInstance().setBooking(booking);

            final AppSharedPreferences preferences = new AppSharedPreferences(getActivity());

            final ArrayList<Profile> profileList = preferences.getProfileList();

            // Only when the stored entry was active is the edited profile marked active and made
            // the customer's selected profile.
            if (profileList.get(position).isActive()) {
                profileBean.setActive(true);
                customerVO.getProfileManager().setSelectedProfile(profileBean);

            }
            // The entry at position is overwritten and saved before the customer is updated.
            profileList.set(position, profileBean);
            preferences.updateProfileList(profileList);
            MyApplication.getInstance().updateCustomer(customerVO);
        } else {

            final Profile profile = new Profile();
            // New profiles are always added as inactive.
            profile.setActive(false);
            profile.setName(customerVO.getFirstName() + " " + customerVO.getLastName());
            profile.setEmail(customerVO.getEmail());
            profile.setUsername(edtMyAccountUsername.getText().toString().trim());
            profile.setBusiness(isBusiness);

            if (profile.isBusiness()) {
                profile.setCompanyName(edtMyAccountCompany.getText().toString().trim());
            } else {
                profile.setCompanyName("");
            }

            // Without a picked payment method the new profile defaults to payment type 1
            if (paymentMethod == null) {
                PaymentMethod method = new PaymentMethod.Builder().paymentType(PaymentMethod.PaymentType.CASH).build();
                profile.setPaymentMethod(method);
            } else {
                profile.setPaymentMethod(paymentMethod);
            }

            // Appends the new profile to the stored list.
            appSharedPreferences.addProfile(profile);

        }

        ((MyAccountEditActivity) getActivity()).onNavigationToBack();

    }

    private View.OnClickListener getOnBackClickListener() {
        return view -> {
            // The instanceof check guards the cast to MyAccountEditActivity.
            if (getActivity() instanceof MyAccountEditActivity) {
                ((MyAccountEditActivity) getActivity()).onNavigationToBack();
            }
        };
    }

    /**
     * Selects the corporate tab: it restyles the tabs, cross-fades the picture, sets isBusiness,
     * shows the company field and notifies the activity.
     */
    private View.OnClickListener onClickCorporateListener() {
        return view -> {
            if (getActivity() instanceof MyAccountEditActivity) {
                llMyAccountType.setBackground(getActivity().getResources().getDrawable(R.drawable.graphic_twotab_left));
                tvTypeCorporate.setTextColor(getActivity().getResources().getColor(android.R.color.white));
                tvTypePersonal.setTextColor(getActivity().getResources().getColor(R.color.selectedTextColor));

                imageViewAnimate(civ_profile_selected, BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.graphic_profile_picture_corperate));
                isBusiness = true;
                llCompanyView.setVisibility(View.VISIBLE);
                ((MyAccountEditActivity) getActivity()).onClickCorporate();
            }
        };
    }

    /**
     * Mirror of the corporate listener for the personal tab; it hides the company field and clears
     * isBusiness.
     */
    private View.OnClickListener onClickPersonalListener() {
        return view -> {
            if (getActivity() instanceof MyAccountEditActivity) {
                llMyAccountType.setBackground(getActivity().getResources().getDrawable(R.drawable.graphic_twotab_right));
                tvTypePersonal.setTextColor(getActivity().getResources().getColor(android.R.color.white));
                tvTypeCorporate.setTextColor(getActivity().getResources().getColor(R.color.selectedTextColor));

                imageViewAnimate(civ_profile_selected, BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.graphic_profile_picture_personal));
                isBusiness = false;
                llCompanyView.setVisibility(View.GONE);
                ((MyAccountEditActivity) getActivity()).onClickPersonal();
            }
        };
    }

    private void setUpAdapter() {
        ArrayList<PaymentMethod> paymentMethodVOList = new ArrayList<>();
        // Copies the customer's payment methods into a new list for the adapter.
        paymentMethodVOList.addAll(MyApplication.getInstance().getCustomer().getProfileManager().getPaymentMethods());

        MyAccountCardTypeAdapter adapterProfile = new MyAccountCardTypeAdapter(getActivity(), paymentMethodVOList);
        rvMyAccountCard.setAdapter(adapterProfile);

    }

    /**
     * Checks the name first, then the company only for business profiles. "Ada" gets the name
     * error; a business profile with a blank company gets focus and the company error.
     */
    private View.OnClickListener onClickConfirmListener() {
        return view -> {
            if (getActivity() instanceof MyAccountEditActivity) {
                if (isValidName(edtMyAccountName.getText().toString().trim())) {
                    if (isBusiness) {
                        if (!edtMyAccountCompany.getText().toString().trim().equalsIgnoreCase("")) {
                            updateProfile();
                        } else {
                            edtMyAccountCompany.requestFocus();
                            edtMyAccountCompany.setError("Company name required");
                        }
                    } else {
                        updateProfile();
                    }
                } else {
                    edtMyAccountName.setError("Please enter your first and last name");
                }
            }
        };
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results for the payment request are handled; the method comes from the
        // "paymentMethod" extra.
        if (resultCode == Activity.RESULT_OK && (requestCode == REQ_CODE_PICK_PAYMENT)) {
            paymentMethod = (PaymentMethod) data.getSerializableExtra("paymentMethod");

            if (profileBean != null) {
                // In edit mode the picked method goes onto the profile, so updateProfile saves it
                // with that profile.
                profileBean.setPaymentMethod(paymentMethod);
            }
            setDefaultPaymentView(paymentMethod);
        }
    }

    // Shows the row matching the payment type: 1 cash, 2 card, 3 account
    private void setDefaultPaymentView(PaymentMethod defaultPayment) {
        // A null method, or a type matching none of the three branches, leaves the rows unchanged.
        if (defaultPayment != null) {
            if (defaultPayment.getPaymentType() == PaymentMethod.PaymentType.CASH) {
                llCashPayment.setVisibility(View.VISIBLE);
                rlRowCard.setVisibility(View.GONE);
                llAccountPayment.setVisibility(View.GONE);
            } else if (defaultPayment.getPaymentType() == PaymentMethod.PaymentType.CARD) {
                llCashPayment.setVisibility(View.GONE);
                rlRowCard.setVisibility(View.VISIBLE);
                llAccountPayment.setVisibility(View.GONE);
            } else if (defaultPayment.getPaymentType() == PaymentMethod.PaymentType.ACCOUNT) {
                llCashPayment.setVisibility(View.GONE);
                rlRowCard.setVisibility(View.GONE);
                llAccountPayment.setVisibility(View.VISIBLE);
                tv_account_name_left.setText(defaultPayment.getAccountName());
                // Spaces become line breaks on the right-hand label, so "Main Office" shows on two
                // lines.
                tv_account_name_right.setText(defaultPayment.getAccountName().replace(" ", "\n"));
                // The account identifier is shown as its string form.
                tv_account_number_left.setText(String.valueOf(defaultPayment.getAccountIdentifier()));

            }
        }
    }
}
