/*
 * Shows the available payment methods, each with a label and an icon whose highlighted variant
 * marks the current choice. The current choice is the paymentMethod field, which starts as the
 * booking's payment method and becomes whatever entry is tapped. A separate index, cardSelected,
 * follows the taps for callers that read selectedPosition. Tapping does not write to the booking;
 * it only redraws the rows.
 */
package wizz.taxi.wizzcustomer.flowview.booking.view.bookingitems.dialog.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.flowview.MyBooking;
import wizz.taxi.wizzcustomer.pojo.payment.PaymentMethod;

public class PaymentAdapter extends RecyclerView.Adapter<PaymentAdapter.ViewHolder> {
    private final Activity context;
    private final ArrayList<PaymentMethod> resultList;
    /**
     * Set from the constructor and then from each tap; it is independent of paymentMethod, which
     * drives the icons.
     */
    private int cardSelected;
    /**
     * Read from MyBooking when the adapter is built, so the booking must already hold a payment
     * method or the first bind fails when it reads the type.
     */
    private PaymentMethod paymentMethod = MyBooking.getInstance().getBooking().getPaymentMethod();

    public PaymentAdapter(Activity context, ArrayList<PaymentMethod> paymentMethodArrayList, int selectedPosition) {
        this.context = context;
        this.resultList = paymentMethodArrayList;
        this.cardSelected = selectedPosition;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_payment_type, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        if (resultList != null && resultList.get(position) != null) {

            // The background and padding are cleared on every bind so a recycled row starts plain.
            viewHolder.llPaymentCard.setBackground(null);
            viewHolder.llPaymentCard.setPadding(0, 0, 0, 0);

            viewHolder.tvBookingPaymentType.setText(resultList.get(position).getStringOfPaymentMethod());

            // The highlight matches by payment type, not by entry: two cash entries of the same
            // type would both show icon_cash_h.
            if (resultList.get(position).isCashPayment()) {
                if (paymentMethod.getPaymentType() == resultList.get(position).getPaymentType())
                    viewHolder.ivPaymentCardImage.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_cash_h));
                else
                    viewHolder.ivPaymentCardImage.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_cash));
            }

            if (resultList.get(position).isCardayment()) {
                if (paymentMethod.getPaymentType() == resultList.get(position).getPaymentType())
                    viewHolder.ivPaymentCardImage.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_card_h));
                else
                    viewHolder.ivPaymentCardImage.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_card));
            }

            // Pay-in-car entries reuse the card icons, so they look like card entries apart from
            // their label.
            if (resultList.get(position).isPayInCarPayment()) {
                if (paymentMethod.getPaymentType() == resultList.get(position).getPaymentType())
                    viewHolder.ivPaymentCardImage.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_card_h));
                else
                    viewHolder.ivPaymentCardImage.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_card));
            }

            // The four checks are separate ifs, so an entry reporting several kinds ends with the
            // icon of the last matching check, the account icon.
            if (resultList.get(position).isAccountPayment()) {
                if (paymentMethod.getPaymentType() == resultList.get(position).getPaymentType())
                    viewHolder.ivPaymentCardImage.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_account_h));
                else
                    viewHolder.ivPaymentCardImage.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_account));
            }

            // A tap updates both the type used for the icons and the index returned by
            // selectedPosition, then rebinds all rows so the highlight moves.
            viewHolder.rlPaymentBooking.setOnClickListener(v -> {
                paymentMethod = resultList.get(position);
                cardSelected = position;
                notifyDataSetChanged();
            });
        }
    }

    @Override
    public int getItemCount() {
        return resultList.size();
    }

    /**
     * Returns the last tapped index, or the position passed in before any tap.
     */
    public int selectedPosition() {
        return cardSelected;
    }

    /**
     * Inserts before the final entry, keeping the last item last: with 3 methods the new one goes
     * to index 2 and the old last moves to 3.
     */
    private void addPaymentMethod(PaymentMethod paymentMethod) {
        resultList.add(resultList.size() - 1, paymentMethod);
        notifyDataSetChanged();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Only the label, icon, click area and card container are used in binding; the divider views
     * are looked up but never changed.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvBookingPaymentType;
        final ImageView ivPaymentCardImage;
        final RelativeLayout rlPaymentBooking;
        final View viewTop, viewBottam, viewLeft, viewRight;
        final LinearLayout llPaymentCard;

        private ViewHolder(View itemView) {
            super(itemView);
            tvBookingPaymentType = (TextView) itemView.findViewById(R.id.tvBookingPaymentType);
            viewTop = itemView.findViewById(R.id.viewTop);
            viewBottam = itemView.findViewById(R.id.viewBottam);
            viewLeft = itemView.findViewById(R.id.viewLeft);
            viewRight = itemView.findViewById(R.id.viewRight);
            ivPaymentCardImage = (ImageView) itemView.findViewById(R.id.ivPaymentCardImage);
            rlPaymentBooking = (RelativeLayout) itemView.findViewById(R.id.rlPaymentBooking);
            llPaymentCard = (LinearLayout) itemView.findViewById(R.id.llPaymentCard);
        }
    }

}
