/*
 * Lists payment accounts in a RecyclerView with one row per PaymentMethod, showing the account
 * name twice and the account identifier. Tapping a row opens AccountDetailsActivity with that
 * account as an extra. profileList is kept alongside the accounts, and generateView can add a row
 * naming a profile, with a corporate or personal icon, to a given container.
 */
package wizz.taxi.wizzcustomer.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.activity.payment.AccountDetailsActivity;
import wizz.taxi.wizzcustomer.pojo.customer.Profile;
import wizz.taxi.wizzcustomer.pojo.payment.PaymentMethod;

public class PaymentAccountAdapter extends RecyclerView.Adapter<PaymentAccountAdapter.ViewHolder> {

    private final Context context;
    /**
     * Kept as given; adapter position i binds resultList.get(i).
     */
    private final List<PaymentMethod> resultList;
    private final List<Profile> profileList;

    public PaymentAccountAdapter(Context context, List<PaymentMethod> data, List<Profile> profileList) {
        resultList = data;
        this.context = context;
        this.profileList = profileList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_account_layout, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        if (resultList != null && resultList.get(i) != null) {
            viewHolder.tv_account_name_left.setText(resultList.get(i).getAccountName());
            // The right-hand copy puts each word on its own line, so "Company Travel" shows as two
            // lines. The account name must not be null, because replace is called on it.
            viewHolder.tv_account_name_right.setText(resultList.get(i).getAccountName().replace(" ", "\n"));
            // String.valueOf turns the identifier into text whatever its declared type.
            viewHolder.tv_account_number_left.setText(String.valueOf(resultList.get(i).getAccountIdentifier()));
            // A new listener is built on each bind and captures the index current at bind time.
            viewHolder.rl_row_account.setOnClickListener(onClickView(i));
        }
    }

    @Override
    public int getItemCount() {
        return resultList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        final LinearLayout llDefaultAccountDetails;
        final TextView tvPaymentDefaultLabel;
        final TextView tv_account_name_right;
        final TextView tv_account_number_left;
        final TextView tv_account_name_left;
        final RelativeLayout rl_row_account;

        private ViewHolder(View itemView) {
            super(itemView);
            rl_row_account = itemView.findViewById(R.id.rl_row_account);
            tv_account_name_left = itemView.findViewById(R.id.tv_account_name_left);
            tv_account_number_left = itemView.findViewById(R.id.tv_account_number_left);
            tv_account_name_right = itemView.findViewById(R.id.tv_account_name_right);
            tvPaymentDefaultLabel = itemView.findViewById(R.id.tvPaymentDefaultLabel);
            llDefaultAccountDetails = itemView.findViewById(R.id.llDefaultAccountDetails);
        }
    }

    /**
     * The PaymentMethod is passed under "selected_account", which the putExtra overload accepts
     * only for a Serializable or Parcelable type.
     */
    private View.OnClickListener onClickView(final int pos) {
        return view -> {
            Intent intent = new Intent(context, AccountDetailsActivity.class);
            intent.putExtra("selected_account", resultList.get(pos));
            context.startActivity(intent);
        };
    }

    /**
     * The row is inflated with a null parent, so layout params from its XML root are not applied
     * before addView gives it the container's defaults.
     */
    private void generateView(LinearLayout llDefaultAccountDetails, Profile profile) {
        View rowView;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rowView = inflater.inflate(R.layout.row_card_default_assign_details, null);

        ImageView ivAccountType = rowView.findViewById(R.id.ivAccountType);
        TextView tvPersonName = rowView.findViewById(R.id.tvPersonName);
        // Business profiles get the corporate icon, all others the personal icon; the row also
        // shows the profile's name.
        if (profile.isBusiness()) {
            ivAccountType.setImageDrawable(context.getResources().getDrawable(R.drawable.graphic_corporate_black));
        } else {
            ivAccountType.setImageDrawable(context.getResources().getDrawable(R.drawable.graphic_personal_dark));
        }

        tvPersonName.setText(profile.getName());

        llDefaultAccountDetails.addView(rowView);
    }

}
