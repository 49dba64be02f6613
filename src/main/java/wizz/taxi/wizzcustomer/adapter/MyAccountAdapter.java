/*
 * Shows each of the customer's profiles as a card in a RecyclerView and lets the user edit a
 * profile or make it the active one. onBindViewHolder fills each card from resultList and styles
 * it white-on-blue when the profile is active and grey on white otherwise, while the phone number
 * comes from the current customer held by MyApplication. Tapping the active label on an inactive
 * card marks that profile active and copies its payment method into the booking held by MyBooking.
 * makeAllAccountsToSetActiveDisabled then deactivates the others, moves the chosen profile to the
 * front, stores the list and saves the customer. The caller's list is changed in place, so the
 * caller sees the new order too.
 */
package wizz.taxi.wizzcustomer.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.activity.myaccount.MyAccountEditActivity;
import wizz.taxi.wizzcustomer.application.MyApplication;
import wizz.taxi.wizzcustomer.flowview.MyBooking;
import wizz.taxi.wizzcustomer.pojo.booking.Booking;
import wizz.taxi.wizzcustomer.pojo.customer.Customer;
import wizz.taxi.wizzcustomer.pojo.customer.Profile;
import wizz.taxi.wizzcustomer.pojo.payment.PaymentMethod;
import wizz.taxi.wizzcustomer.sharedpreferences.AppSharedPreferences;
import wizz.taxi.wizzcustomer.view.CircularImageView;

/**
 * RecyclerView Adapter for the customer's account profiles.
 * this adapter is responsible for the my account part
 */
public class MyAccountAdapter extends RecyclerView.Adapter<MyAccountAdapter.ViewHolder> {

    /**
     * Used for resources, for starting the edit screen and for building the AppSharedPreferences
     * helper.
     */
    private final Context context;
    private LayoutInflater inflater;
    /**
     * Holds the caller's list reference, not a copy; its order defines adapter positions and is
     * rearranged when a profile is made active.
     */
    private final ArrayList<Profile> resultList;
    /**
     * Used only to scroll back to the top once the chosen profile has been moved to index 0.
     */
    private final RecyclerView recyclerView;

    public MyAccountAdapter(Context context, ArrayList<Profile> data, RecyclerView recyclerView) {
        this.context = context;
        resultList = data;
        this.recyclerView = recyclerView;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_my_account, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // When the entry is null, no field is set, so the view keeps whatever it showed when it
        // was last bound.
        if (resultList != null && resultList.get(position) != null) {
            // The name is only set when present; otherwise the view keeps its current text. A
            // missing email clears the field, so a recycled row shows no other profile's address.
            if (resultList.get(position).getName() != null) {
                viewHolder.tv_customer_name.setText(resultList.get(position).getName());
            }

            // Every card shows the same number, taken from the current customer rather than from
            // the profile being bound.
            viewHolder.tv_phoneNumber.setText(MyApplication.getInstance().getCustomer().getFormattedPhoneNumber());

            if (resultList.get(position).getEmail() != null && !resultList.get(position).getEmail().equals("")) {
                viewHolder.tvMyAccountEmail.setText(resultList.get(position).getEmail());
            } else {
                viewHolder.tvMyAccountEmail.setText("");
            }

            // A present username is wrapped in double quotes; INVISIBLE, unlike GONE, keeps its
            // space so the card layout does not shift.
            if (resultList.get(position).getUsername() != null && !resultList.get(position).getUsername().equals("")) {
                viewHolder.tv_user_name.setVisibility(View.VISIBLE);
                viewHolder.tv_user_name.setText("\"" + resultList.get(position).getUsername() + "\"");
            } else {
                viewHolder.tv_user_name.setVisibility(View.INVISIBLE);
            }

            // The profile's payment method is dereferenced without a check, so every profile must
            // carry one. A card shows a fixed resource string, an account shows the method's
            // label, " : " and its identifier, and any other type shows the label alone.
            if (PaymentMethod.PaymentType.CARD == resultList.get(position).getPaymentMethod().getPaymentType()) {
                viewHolder.tvMyAccountCard.setText(context.getResources().getString(R.string.account_ending));
            } else if (PaymentMethod.PaymentType.ACCOUNT == resultList.get(position).getPaymentMethod().getPaymentType()) {
                viewHolder.tvMyAccountCard.setText(resultList.get(position).getPaymentMethod().
                        getStringOfPaymentMethod() + " : " + resultList.get(position).getPaymentMethod().getAccountIdentifier());
            } else {
                viewHolder.tvMyAccountCard.setText(resultList.get(position).getPaymentMethod().
                        getStringOfPaymentMethod());
            }

            // The icon comes from the payment method itself for every payment type.
            viewHolder.ivAccountCardImage.setImageDrawable(resultList.get(position).getPaymentMethod().
                    getPaymentDrawable(context));

            // Business profiles show their company name with the corporate picture; personal
            // profiles reuse the company-name view for a contact-details heading.
            if (resultList.get(position).isBusiness()) {
                viewHolder.civ_profile_selected.setImageDrawable(context.getResources().getDrawable(R.drawable.graphic_profile_picture_corperate));
                viewHolder.tv_company_name.setText(resultList.get(position).getCompanyName());
            } else {
                viewHolder.tv_company_name.setText(context.getResources().getString(R.string.account_contact_details));
                viewHolder.civ_profile_selected.setImageDrawable(context.getResources().getDrawable(R.drawable.graphic_profile_picture_personal));
            }
            // Each colour, background and icon is set in both branches, so a recycled row never
            // keeps styling from the other state.
            if (resultList.get(position).isActive()) {
                viewHolder.llMyAccountMain.setBackground(context.getResources().getDrawable(R.drawable.graphic_card_account_blue));
                viewHolder.viewFirst.setBackground(context.getResources().getDrawable(R.drawable.graphic_seperator_horizontal_white));
                viewHolder.viewSecond.setBackground(context.getResources().getDrawable(R.drawable.graphic_seperator_horizontal_white));
                viewHolder.ivEdit.setTextColor(context.getResources().getColor(R.color.white));
                if (resultList.get(position).isBusiness()) {
                    viewHolder.tvProfileType.setText(context.getResources().getString(R.string.account_corporate));
                } else {
                    viewHolder.tvProfileType.setText(context.getResources().getString(R.string.account_personal));
                }
                viewHolder.tvProfileType.setTextColor(context.getResources().getColor(android.R.color.white));
                viewHolder.tvProfileType.setBackground(context.getResources().getDrawable(R.drawable.round_white_boarder_transparent));
                viewHolder.tv_customer_name.setTextColor(context.getResources().getColor(android.R.color.white));
                viewHolder.tvActive.setTextColor(context.getResources().getColor(android.R.color.white));
                viewHolder.tvActive.setText(context.getResources().getString(R.string.account_active));
                viewHolder.tv_user_name.setTextColor(context.getResources().getColor(android.R.color.white));
                viewHolder.tv_company_name.setTextColor(context.getResources().getColor(android.R.color.white));
                viewHolder.tvMyAccountEmail.setTextColor(context.getResources().getColor(android.R.color.white));
                viewHolder.ivAccountEmail.setImageDrawable(context.getResources().getDrawable(R.drawable.graphic_mail_white));
                viewHolder.tvMyAccountCard.setTextColor(context.getResources().getColor(android.R.color.white));
                viewHolder.ivAccountCard.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_card));
            } else {
                viewHolder.llMyAccountMain.setBackground(context.getResources().getDrawable(R.drawable.graphic_card_account_white));
                viewHolder.viewFirst.setBackground(context.getResources().getDrawable(R.drawable.graphic_seperator_horizontal_grey));
                viewHolder.viewSecond.setBackground(context.getResources().getDrawable(R.drawable.graphic_seperator_horizontal_grey));
                viewHolder.ivEdit.setTextColor(context.getResources().getColor(R.color.blue_terms_color));
                if (resultList.get(position).isBusiness()) {
                    viewHolder.tvProfileType.setText(context.getResources().getString(R.string.account_corporate));
                } else {
                    viewHolder.tvProfileType.setText(context.getResources().getString(R.string.account_personal));
                }
                viewHolder.tvProfileType.setTextColor(context.getResources().getColor(R.color.dark_gray));
                viewHolder.tvProfileType.setBackground(context.getResources().getDrawable(R.drawable.round_gray_boarder_transparent));
                viewHolder.tv_customer_name.setTextColor(context.getResources().getColor(R.color.dark_gray));
                viewHolder.tv_user_name.setTextColor(context.getResources().getColor(R.color.dark_gray));
                viewHolder.tvActive.setTextColor(context.getResources().getColor(R.color.colorBlue));
                viewHolder.tvActive.setText(context.getResources().getString(R.string.account_set_active));
                viewHolder.tv_company_name.setTextColor(context.getResources().getColor(R.color.dark_gray));
                viewHolder.tvMyAccountEmail.setTextColor(context.getResources().getColor(R.color.dark_gray));
                viewHolder.ivAccountEmail.setImageDrawable(context.getResources().getDrawable(R.drawable.graphic_mail_black));
                viewHolder.tvMyAccountCard.setTextColor(context.getResources().getColor(R.color.dark_gray));
                viewHolder.ivAccountCard.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_card));
            }

            // The lambda captures the position from bind time; the edit screen receives the
            // profile under "userProfile" and that index under "position".
            viewHolder.ivEdit.setOnClickListener(v -> {
                Bundle bundle = new Bundle();
                bundle.putSerializable("userProfile", resultList.get(position));
                bundle.putInt("position", position);
                context.startActivity(new Intent(context, MyAccountEditActivity.class).putExtras(bundle));
            });

            // Two tags are set: the default tag holds the Profile, and the R.string.account key
            // holds its position. The click handler reads both back from the clicked view.
            viewHolder.tvActive.setTag(resultList.get(position));
            viewHolder.tvActive.setTag(R.string.account, position);
            viewHolder.tvActive.setOnClickListener(v -> {
                // Tapping the label of a profile that is already active does nothing.
                if (!resultList.get(position).isActive()) {
                    Profile profile = (Profile) v.getTag();
                    profile.setActive(true);
                    profile.setPaymentMethod(resultList.get(position).getPaymentMethod());
                    // The booking's payment method is switched to this profile's method and
                    // written back to MyBooking, so the current booking follows the newly active
                    // profile.
                    Booking booking = MyBooking.getInstance().getBooking();
                    booking.setPaymentMethod(resultList.get(position).getPaymentMethod());
                    MyBooking.getInstance().setBooking(booking);

                    MyApplication.getInstance().getCustomer().getProfileManager().setSelectedProfile(profile);

                    // This call reorders the list, so positions shift, and notifyDataSetChanged
                    // rebinds every row rather than a single item.
                    makeAllAccountsToSetActiveDisabled((int) v.getTag(R.string.account));
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * @param position it is selected profile position.
     */
    private void makeAllAccountsToSetActiveDisabled(int position) {
        // Clears the active flag on every profile except the one at position. The selected profile
        // was already set active by the caller, so afterwards exactly that one stays active.
        for (int i = 0; i < resultList.size(); i++) {
            if (position != i) {
                if (resultList.get(i).isActive()) {
                    resultList.get(i).setActive(false);
                }
            }
        }
        // Moves the chosen profile to the front: with [A, B, C] and position 2, removing C gives
        // [A, B], and inserting it at 0 gives [C, A, B].
        Profile profile = resultList.get(position);
        resultList.remove(position);
        resultList.add(0, profile);
        // The reordered list is written through AppSharedPreferences before the customer is
        // updated.
        new AppSharedPreferences(context).updateProfileList(resultList);
        Customer customer = MyApplication.getInstance().getCustomer();
        customer.getProfileManager().setSelectedProfile(profile);
        // The customer object with its new selected profile is handed back to the application so
        // later reads see the change.
        MyApplication.getInstance().updateCustomer(customer);

        // Scrolls to the chosen card, which now sits at index 0.
        recyclerView.smoothScrollToPosition(0);
    }

    @Override
    public int getItemCount() {
        return resultList.size();
    }

    /**
     * Looks up each child view of a row once when it is created, so binding does not repeat
     * findViewById.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        final CircularImageView civ_profile_selected;
        final TextView tv_customer_name;
        final TextView tvActive;
        final TextView tv_user_name;
        final TextView tv_company_name;
        final TextView tv_phoneNumber;
        final TextView tvMyAccountEmail;
        final TextView tvMyAccountCard;
        final LinearLayout llMyAccountMain;
        final TextView tvProfileType;
        final ImageView ivAccountEmail;
        final ImageView ivAccountCard;
        final ImageView ivAccountCardImage;
        final TextView ivEdit;
        final View viewSecond;
        final View viewFirst;

        private ViewHolder(View itemView) {
            super(itemView);
            tv_customer_name = itemView.findViewById(R.id.tv_customer_name);
            tv_user_name = itemView.findViewById(R.id.tv_user_name);
            tv_company_name = itemView.findViewById(R.id.tv_company_name);
            tvActive = itemView.findViewById(R.id.tvActive);
            tvMyAccountEmail = itemView.findViewById(R.id.tvMyAccountEmail);
            tvMyAccountCard = itemView.findViewById(R.id.tvMyAccountCard);
            llMyAccountMain = itemView.findViewById(R.id.llMyAccountMain);
            civ_profile_selected = itemView.findViewById(R.id.civ_profile_selected);
            tvProfileType = itemView.findViewById(R.id.tvProfileType);
            ivEdit = itemView.findViewById(R.id.ivEdit);
            viewSecond = itemView.findViewById(R.id.viewSecond);
            viewFirst = itemView.findViewById(R.id.viewFirst);
            ivAccountEmail = itemView.findViewById(R.id.ivAccountEmail);
            ivAccountCard = itemView.findViewById(R.id.ivAccountCard);
            ivAccountCardImage = itemView.findViewById(R.id.ivAccountCardImage);
            tv_phoneNumber = itemView.findViewById(R.id.tv_phoneNumber);
        }
    }

}
