/*
 * Adapter over payment cards that inflates the small card row; its ViewHolder looks up the card
 * number, expiry date, logo, dot, default label and default-details views. generateView can add a
 * row naming a profile, with a corporate or personal icon, to a card's default-details container.
 * onClickView can build a listener that opens PaymentDetailsActivity for a result.
 */
package wizz.taxi.wizzcustomer.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.activity.payment.PaymentDetailsActivity;
import wizz.taxi.wizzcustomer.pojo.customer.Profile;
import wizz.taxi.wizzcustomer.pojo.payment.PaymentMethod;

public class PaymentAdapter extends RecyclerView.Adapter<PaymentAdapter.ViewHolder> {

    private final Context context;

    /**
     * Kept as given; getItemCount reports its size, so it must not be null once the adapter is
     * attached.
     */
    private final List<PaymentMethod> resultList;
    private final List<Profile> profileList;

    public PaymentAdapter(Context context, List<PaymentMethod> data, List<Profile> profileList) {
        resultList = data;
        this.context = context;
        this.profileList = profileList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_card_small_layout, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        if (resultList != null && resultList.get(i) == null) {
        }
    }

    /**
     * Inflates the assignment row with a null parent, sets the icon and name for the profile, and
     * appends the row to the container; calling it again adds another row rather than replacing
     * one.
     */
    private void generateView(LinearLayout llDefaultCardDetails, Profile profile) {
        View rowView;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rowView = inflater.inflate(R.layout.row_card_default_assign_details, null);

        ImageView ivAccountType = rowView.findViewById(R.id.ivAccountType);
        TextView tvPersonName = rowView.findViewById(R.id.tvPersonName);
        // Business profiles get the corporate icon, all others the personal icon.
        if (profile.isBusiness()) {
            ivAccountType.setImageDrawable(context.getResources().getDrawable(R.drawable.graphic_corporate_black));
        } else {
            ivAccountType.setImageDrawable(context.getResources().getDrawable(R.drawable.graphic_personal_dark));
        }

        tvPersonName.setText(profile.getName());

        llDefaultCardDetails.addView(rowView);
    }

    /**
     * The listener casts context to Activity, so the adapter must be built with an Activity. The
     * chosen card goes under "selectedCard" and its index under "position", and the result comes
     * back to that Activity with request code 103.
     */
    private View.OnClickListener onClickView(final int pos) {
        return view -> {
            Intent intent = new Intent(context, PaymentDetailsActivity.class);
            intent.putExtra("selectedCard", resultList.get(pos));
            intent.putExtra("position", pos);
            ((Activity) context).startActivityForResult(intent, 103);
        };
    }

    @Override
    public int getItemCount() {
        return resultList.size();
    }

    /**
     * Looks up each child view of a card row once when the holder is created.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        final LinearLayout llDefaultCardDetails;
        final TextView tvPaymentDefaultLabel;
        final TextView tvFirstDot;
        final TextView tvSecondDot;
        final TextView tvThirdDot;
        final TextView txtCardSmallLastCardNumber;
        final TextView txtCardSmallExpireDate;
        final LinearLayout llRowCard;
        final ImageView ivCardLogo;

        private ViewHolder(View itemView) {
            super(itemView);
            txtCardSmallLastCardNumber = itemView.findViewById(R.id.txtCardSmallLastCardNumber);
            txtCardSmallExpireDate = itemView.findViewById(R.id.txtCardSmallExpireDate);
            llRowCard = itemView.findViewById(R.id.llRowCard);
            ivCardLogo = itemView.findViewById(R.id.ivCardLogo);
            tvFirstDot = itemView.findViewById(R.id.tvFirstDot);
            tvSecondDot = itemView.findViewById(R.id.tvSecondDot);
            tvThirdDot = itemView.findViewById(R.id.tvThirdDot);
            llDefaultCardDetails = itemView.findViewById(R.id.llDefaultCardDetails);
            tvPaymentDefaultLabel = itemView.findViewById(R.id.tvPaymentDefaultLabel);
        }
    }
}
