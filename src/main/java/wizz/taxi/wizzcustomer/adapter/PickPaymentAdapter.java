/*
 * Shows the payment options as a list and returns the one the user taps to whatever started the
 * hosting activity. Each row layout holds three blocks: cash, card and account. Binding shows only
 * the block that matches the entry's payment type. Every block carries the entry as its view tag.
 * The shared click listener reads the chosen PaymentMethod from the tapped view, puts it in a
 * result intent under "paymentMethod" and finishes the activity with RESULT_OK, so the context
 * passed in must be that Activity.
 */
package wizz.taxi.wizzcustomer.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.pojo.payment.PaymentMethod;

public class PickPaymentAdapter extends RecyclerView.Adapter<PickPaymentAdapter.ViewHolder> {

    /**
     * May be null; getItemCount then reports zero rows, so onBindViewHolder is never asked to
     * bind.
     */
    private final List<PaymentMethod> resultList;
    /**
     * Cast to Activity on every click to set the result and close the screen.
     */
    private final Context context;

    public PickPaymentAdapter(Context context, List<PaymentMethod> resultList) {
        this.resultList = resultList;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches row views itself.
        View upcomingCard = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_card_pick_payment, viewGroup, false);
        return new ViewHolder(upcomingCard);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int i) {
        if (resultList != null && resultList.get(i) != null) {

            // Exactly one of the three blocks is made visible for each known type. A type matching
            // none of the three leaves the visibility as it was.
            if (resultList.get(i).getPaymentType() == PaymentMethod.PaymentType.CASH) {
                viewHolder.llCashPayment.setVisibility(View.VISIBLE);
                viewHolder.llRowCard.setVisibility(View.GONE);
                viewHolder.llAccountPayment.setVisibility(View.GONE);
            } else if (resultList.get(i).getPaymentType() == PaymentMethod.PaymentType.CARD) {
                viewHolder.llCashPayment.setVisibility(View.GONE);
                viewHolder.llRowCard.setVisibility(View.VISIBLE);
                viewHolder.llAccountPayment.setVisibility(View.GONE);
            } else if (resultList.get(i).getPaymentType() == PaymentMethod.PaymentType.ACCOUNT) {
                viewHolder.llCashPayment.setVisibility(View.GONE);
                viewHolder.llRowCard.setVisibility(View.GONE);
                viewHolder.llAccountPayment.setVisibility(View.VISIBLE);
                String accountName = resultList.get(i).getAccountName();
                viewHolder.tv_account_name_left.setText(accountName);
                // The right-hand label puts each word on its own line, so "Main Office" becomes
                // "Main\nOffice".
                viewHolder.tv_account_name_right.setText(accountName.replace(" ", "\n"));
                // String.valueOf renders the identifier whatever its type, so it can go into a
                // TextView.
                viewHolder.tv_account_number_left.setText(String.valueOf(resultList.get(i).getAccountIdentifier()));
            }

            // All three blocks get the same entry as tag, so whichever block is visible and
            // tapped, the listener receives this row's PaymentMethod.
            viewHolder.llRowCard.setTag(resultList.get(i));
            viewHolder.llCashPayment.setTag(resultList.get(i));
            viewHolder.llAccountPayment.setTag(resultList.get(i));

            // The listener reads the tag at click time instead of capturing a position, so a
            // recycled row always reports the entry it was last bound to.
            viewHolder.llCashPayment.setOnClickListener(onClickView());
            viewHolder.llRowCard.setOnClickListener(onClickView());
            viewHolder.llAccountPayment.setOnClickListener(onClickView());
        }
    }

    @Override
    public int getItemCount() {
        return resultList == null ? 0 : resultList.size();
    }

    private View.OnClickListener onClickView() {
        return view -> {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("paymentMethod", (PaymentMethod) view.getTag());
            ((Activity) context).setResult(Activity.RESULT_OK, returnIntent);
            ((Activity) context).finish();
        };
    }

    /**
     * Looks up the six views once per inflated row, so binding does not repeat findViewById.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        final LinearLayout llRowCard;
        final LinearLayout llCashPayment;
        final LinearLayout llAccountPayment;

        final TextView tv_account_name_left;
        final TextView tv_account_number_left;
        final TextView tv_account_name_right;

        private ViewHolder(@NonNull View itemView) {
            super(itemView);
            llRowCard = itemView.findViewById(R.id.llRowCard);
            llCashPayment = itemView.findViewById(R.id.llCashPayment);
            llAccountPayment = itemView.findViewById(R.id.llAccountPayment);
            tv_account_name_left = itemView.findViewById(R.id.tv_account_name_left);
            tv_account_number_left = itemView.findViewById(R.id.tv_account_number_left);
            tv_account_name_right = itemView.findViewById(R.id.tv_account_name_right);
        }
    }
}
