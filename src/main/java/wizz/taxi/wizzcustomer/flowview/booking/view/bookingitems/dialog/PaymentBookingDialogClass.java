/*
 * Lets the customer choose how the booking in MyBooking is paid, from a two-column grid, and
 * writes the choice to the booking, the host screen's payment views and the stored profiles.
 * onCreate shows the shared blur overlay and calls setUpAdapter, which builds the list and the
 * adapter together so adapter positions index that list. Done reads the adapter's
 * selectedPosition(), saves the method, closes the dialog and then runs checkPriorityStatus. If
 * the booking wants priority but the new method does not allow it, that check opens a
 * PriorityBookingDialogClass notice that takes over the blur. The host activity must pass its
 * results to onActivityResult so the adapter receives them.
 */
package wizz.taxi.wizzcustomer.flowview.booking.view.bookingitems.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.application.MyApplication;
import wizz.taxi.wizzcustomer.flowview.MyBooking;
import wizz.taxi.wizzcustomer.flowview.booking.view.bookingitems.dialog.adapter.PaymentAdapter;
import wizz.taxi.wizzcustomer.pojo.appconfig.AppConfigInstance;
import wizz.taxi.wizzcustomer.pojo.booking.Booking;
import wizz.taxi.wizzcustomer.pojo.customer.Profile;
import wizz.taxi.wizzcustomer.pojo.payment.PaymentMethod;
import wizz.taxi.wizzcustomer.sharedpreferences.AppSharedPreferences;

public class PaymentBookingDialogClass extends Dialog implements android.view.View.OnClickListener {

    /**
     * Passed to the adapter and to the priority notice, which casts it to MapsActivity when one of
     * its buttons is pressed.
     */
    private final Activity context;
    /**
     * Overlay owned by the host screen and shared with the other booking dialogs: shown in
     * onCreate and hidden when this dialog closes, unless a priority notice takes it over.
     */
    private final ImageView blureView;
    private RecyclerView rvBookingPaymentType;
    /**
     * Start position handed to the adapter, set by setUpAdapter before the adapter is built.
     */
    private int cardSelected = 0;
    /**
     * tvPayment and ivPayment are host-screen views that show the chosen method; only the Done
     * button updates them.
     */
    private final TextView tvPayment;
    private final ImageView ivPayment;
    /**
     * Neither is used here; both are passed to the priority notice, which changes the priority
     * icon and requests a new fare into the estimate view.
     */
    private final ImageView ivPriority;
    private final TextView tvBookingDetailsEstimate;
    private TextView tvBookingPaymentCancel;
    private PaymentAdapter paymentAdapter;
    /**
     * Built by setUpAdapter; Done looks entries up by the adapter's position, so it must be the
     * list the adapter was given.
     */
    private ArrayList<PaymentMethod> paymentMethodArrayList;
    public PaymentBookingDialogClass(Activity context, ImageView blureView,
                                     ImageView ivPayment,
                                     TextView tvPayment,
                                     ImageView ivPriority,
                                     TextView tvBookingDetailsEstimate) {
        super(context);
        this.context = context;
        this.blureView = blureView;
        this.tvPayment = tvPayment;
        this.ivPayment = ivPayment;
        this.ivPriority = ivPriority;
        this.tvBookingDetailsEstimate = tvBookingDetailsEstimate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the default dialog window background so only the layout's own drawn content
        // shows over the blur.
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        blureView.setVisibility(View.VISIBLE);
        setContentView(R.layout.dialog_payment_booking);
        TextView tvBookingPaymentDone = (TextView) findViewById(R.id.tvBookingPaymentDone);
        tvBookingPaymentCancel = (TextView) findViewById(R.id.tvBookingPaymentCancel);
        rvBookingPaymentType = (RecyclerView) findViewById(R.id.rvBookingPaymentType);
        rvBookingPaymentType.setHasFixedSize(true);
        // Two columns: entry i sits in row i / 2, column i % 2. Five entries fill three rows, with
        // the last row half empty.
        rvBookingPaymentType.setLayoutManager(new GridLayoutManager(getContext(), 2));
        // Must come after the RecyclerView lookup, since setUpAdapter attaches the adapter to it.
        setUpAdapter();
        tvBookingPaymentCancel.setOnClickListener(this);
        tvBookingPaymentDone.setOnClickListener(this);
    }

    /**
     * Builds the list the adapter shows. selectedPosition() indexes straight into this list, so
     * the order here must match the grid. The order is cashMethod always first, then payInCarMethod if
     * enabled, then cardMethod if enabled, then each account payment in the profile. For example,
     * both flags on plus two account payments gives five entries.
     */
    public void setUpAdapter() {
        paymentMethodArrayList = new ArrayList<>();

        // Only the entries whose isAccountPayment() is true are taken from this list; the cash,
        // pay-in-car and card entries are built fresh below.
        List<PaymentMethod> paymentMethods = MyApplication.getInstance().getCustomer().getProfileManager().getPaymentMethods();

        PaymentMethod cashMethod = new PaymentMethod(PaymentMethod.PaymentType.CASH);
        PaymentMethod cardMethod = new PaymentMethod(PaymentMethod.PaymentType.CARD);
        PaymentMethod payInCarMethod = new PaymentMethod(PaymentMethod.PaymentType.PAY_IN_CAR);
        paymentMethodArrayList.add(cashMethod);

        if (AppConfigInstance.getInstance().getAppConfig().getPayment().isPayInCarEnabled()) {
            paymentMethodArrayList.add(payInCarMethod);
        }

        if (AppConfigInstance.getInstance().getAppConfig().getPayment().isCardEnabled()) {
            paymentMethodArrayList.add(cardMethod);
        }

        for (int i = 0; i < paymentMethods.size(); i++) {
            if (paymentMethods.get(i).isAccountPayment()) {
                paymentMethodArrayList.add(paymentMethods.get(i));
            }
        }

        // The grid opens on the booking's method (the same account for an account payment), or
        // on the first entry when the list does not hold it.
        PaymentMethod current = MyBooking.getInstance().getBooking().getPaymentMethod();
        // The loop does not stop at a match, so when two entries match, the later one wins.
        for (int i = 0; i < paymentMethodArrayList.size(); i++) {
            if (paymentMethodArrayList.get(i).equals(current) && paymentMethodArrayList.get(i).getAccountId() == current.getAccountId())
                cardSelected = i;
        }
        // selectedPosition() later reports an index into the list handed over here.
        paymentAdapter = new PaymentAdapter(context, paymentMethodArrayList, cardSelected);
        rvBookingPaymentType.setAdapter(paymentAdapter);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed cancels the dialog; the simulated Cancel click then runs onClick's
        // cancel path, so the blur is hidden just as it is for the Cancel button.
        super.onBackPressed();
        tvBookingPaymentCancel.performClick();
    }

    @Override
    public void onClick(View v) {
        // Only the Done branch uses it: it sets the booking's method and stores the booking back
        // with setBooking.
        Booking booking = MyBooking.getInstance().getBooking();

        switch (v.getId()) {
            case R.id.tvBookingPaymentCancel:
                dismiss();
                break;
            case R.id.tvBookingPaymentDone:
                // selectedPosition() must be a valid index into paymentMethodArrayList; the same
                // lookup is repeated below for the profile updates.
                booking.setPaymentMethod(paymentMethodArrayList.get(paymentAdapter.selectedPosition()));
                //also update shared pref

                AppSharedPreferences preferences = new AppSharedPreferences(getContext());
                ArrayList<Profile> profileList = preferences.getProfileList();

                MyBooking.getInstance().setBooking(booking);
                // Icon and label are read back from MyBooking after setBooking, so they show what
                // the booking now holds.
                ivPayment.setImageDrawable(MyBooking.getInstance().getBooking().getPaymentMethod().getSelectedPaymentDrawable(getContext()));
                tvPayment.setText(MyBooking.getInstance().getBooking().getPaymentMethod().getStringOfPaymentMethod());

                // The selected profile gets the new method even when the stored list is empty.
                MyApplication.getInstance().getCustomer().getProfileManager().getSelectedProfile().setPaymentMethod(paymentMethodArrayList.get(paymentAdapter.selectedPosition()));
                // Every stored profile gets the chosen method, not only the selected one.
                for (int i = 0; i < profileList.size(); i++) {
                    profileList.get(i).setPaymentMethod(paymentMethodArrayList.get(paymentAdapter.selectedPosition())); //update payment method
                }
                // Writes the changed list back to shared preferences so later reads of the profile
                // list see the new method.
                preferences.updateProfileList(profileList);

                // Closed before the priority check so any priority dialog opens after this one.
                // The blur goes with it; a priority notice shows it again and keeps it.
                dismiss();
                blureView.setVisibility(View.GONE);

                // Must run after the booking holds the new method, because the check reads the
                // method from MyBooking.
                checkPriorityStatus();

                return;
        }
        // Reached from the Cancel branch; Done returns before this point.
        blureView.setVisibility(View.GONE);
        dismiss();
    }

    /**
     * Example: with priority on and a new method for which isPaymentPriorityEnabled is false, a
     * status-0 notice opens, and its OK button turns priority off and requests a new quote. With
     * priority off, nothing opens.
     */
    private void checkPriorityStatus() {

        if (MyBooking.getInstance().getBooking().getPriority() &&
                !AppConfigInstance.getInstance().getAppConfig().getPayment().isPaymentPriorityEnabled(
                        MyBooking.getInstance().getBooking().getPaymentMethod())
        ) {


            dismiss();

            // Status 0 makes the notice an OK-only message that shows this body text and leaves
            // priority on until OK is pressed.
            openPriorityDisabledDialog(0,
                    AppConfigInstance.getInstance().getAppConfig().getPayment().getBodyQjumpMeet());
        }
    }

    private void openPriorityDisabledDialog(int priority, String body) {
        PriorityBookingDialogClass pbdc =
                new PriorityBookingDialogClass(context,
                        blureView,
                        ivPriority,
                        tvBookingDetailsEstimate,
                        priority,
                        PriorityBookingDialogClass.DialogType.PRIORITY,
                        body);
        // Touching outside does not close the notice, so it ends only through its OK button or the
        // back key, and both hide the blur.
        pbdc.setCanceledOnTouchOutside(false);

        // The bounce is started on the root content view of the notice's window before show(), so
        // it plays when the notice is first drawn.
        Animation animation = dialogWithAmination();

        ((ViewGroup) pbdc.getWindow().getDecorView())
                .getChildAt(0).startAnimation(animation);
        pbdc.show();

    }

    private Animation dialogWithAmination() {
        Animation animation = AnimationUtils.loadAnimation(context,
                R.anim.bounce);
        // setInterpolator replaces any interpolator set in the bounce resource.
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        return animation;
    }

    /**
     * Before onCreate the adapter is still null, and results that arrive then are dropped.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (paymentAdapter != null)
            paymentAdapter.onActivityResult(requestCode, resultCode, data);
    }
}
