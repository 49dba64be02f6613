/*
 * Shows a list of payment methods, one row each, with the method's name and its icon taken from
 * PaymentMethod. The adapter keeps the caller's list itself rather than a copy. The row count and
 * contents follow that list once the adapter is notified of changes. Every row is inflated from
 * row_my_account_card_type.
 */
package wizz.taxi.wizzcustomer.activity.myaccount.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.pojo.payment.PaymentMethod;

public class MyAccountCardTypeAdapter extends RecyclerView.Adapter<MyAccountCardTypeAdapter.ViewHolder> {

    private final Activity context;
    private LayoutInflater inflater;
    /**
     * Same list object the caller passed; getItemCount reads its size on every call.
     */
    private final ArrayList<PaymentMethod> resultList;


    public MyAccountCardTypeAdapter(@NonNull Activity activity, ArrayList<PaymentMethod> paymentMethodArrayList) {
        context = activity;
        resultList = paymentMethodArrayList;
    }

    @NonNull
    @Override
    public MyAccountCardTypeAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row to the list itself.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_my_account_card_type, viewGroup, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int position) {
        // For a null entry nothing is set, so a recycled row keeps whatever name and icon it
        // showed before.
        if (resultList != null && resultList.get(position) != null) {
            viewHolder.tvCardName.setText(resultList.get(position).getStringOfPaymentMethod());
            viewHolder.ivPaymentCardImage.setImageDrawable(resultList.get(position).getPaymentDrawable(context));
        }
    }

    @Override
    public int getItemCount() {
        return resultList.size();
    }

    /**
     * Looks up a row's views once when it is inflated, so each bind only sets the text and the
     * image.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvCardName;
        private final ImageView ivPaymentCardImage;
        private final RelativeLayout rlPaymentBooking;
        private final LinearLayout llPaymentCard;

        private ViewHolder(View itemView) {
            super(itemView);
            tvCardName = (TextView) itemView.findViewById(R.id.tvCardName);
            ivPaymentCardImage = (ImageView) itemView.findViewById(R.id.ivPaymentCardImage);
            rlPaymentBooking = (RelativeLayout) itemView.findViewById(R.id.rlPaymentBooking);
            llPaymentCard = (LinearLayout) itemView.findViewById(R.id.llPaymentCard);
        }
    }

}
