/*
 * Fills a trip receipt screen from a Booking passed in the launching intent under "bookingBean",
 * and lets the rider go back or share the receipt as an image. The constructor sets the status
 * bar, looks up every view, then binds the listeners and copies booking fields into the views.
 * That order matters because each view is null until setUpMyAccountView runs. Sharing draws
 * rlReceiptMain into a bitmap at its current size and gives it to the hosting ReceiptActivity.
 * Both taps are ignored when the host is another kind of activity.
 */
package wizz.taxi.wizzcustomer.activity.helper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.activity.ReceiptActivity;
import wizz.taxi.wizzcustomer.flowview.ActivityHelper;
import wizz.taxi.wizzcustomer.pojo.booking.Booking;
import wizz.taxi.wizzcustomer.util.DateUtils;
import wizz.taxi.wizzcustomer.util.StatusBarUtil;
import wizz.taxi.wizzcustomer.view.DriverRatingImageView;

public class ReceiptHelper extends ActivityHelper {

    private ImageView ivHeaderBack;
    private ImageView ivReceiptShare;
    private RelativeLayout rlReceiptMain;

    private TextView tvReceiptToAddress;
    private TextView tvReceiptFromAddress;
    private TextView tvReceiptDate;
    private TextView tvDriverName;
    private TextView tvDriverCarDetails;
    private TextView tvReceiptCost;
    private DriverRatingImageView driverRatingImageView;
    private ImageView civDriverCar;
    private ImageView ivPaymentType;
    private TextView tvReceiptTime;

    public ReceiptHelper(Activity activity) {
        super(activity);
        StatusBarUtil.setStatusBar(activity, false);
        setUpMyAccountView();
        setUpFields(activity);
    }

    private void setUpFields(Activity activity) {
        ivHeaderBack.setOnClickListener(getOnBackClickListener());
        ivReceiptShare.setOnClickListener(onReceiptShareClickListener());
        // Without this extra the listeners still work, but every field keeps the text and images
        // from the layout.
        if (activity.getIntent().hasExtra("bookingBean")) {
            Booking booking = (Booking) activity.getIntent().getSerializableExtra("bookingBean");
            tvReceiptToAddress.setText(booking.getAddresses().getToAddress().getAddressLine1());
            tvReceiptFromAddress.setText(booking.getAddresses().getFromAddress().getAddressLine1());
            // This pattern gives the abbreviated weekday, a comma, the full month name, a
            // two-digit day, a comma and a four-digit year, with no space after the first comma.
            tvReceiptDate.setText(DateUtils.convertDateToString(booking.getFutureDate(), "EEE,MMMM dd,yyyy"));
            tvDriverName.setText(booking.getDriver().getName());
            tvDriverCarDetails.setText(booking.getTrackingVehicle().getMake() + " " + booking.getTrackingVehicle().getModel());
            tvReceiptCost.setText(booking.getPrice());
            // Each space becomes a line break, so a time string with one space is shown on two
            // lines.
            tvReceiptTime.setText(booking.getReceiptTimeAsString().replace(" ", "\n"));
            driverRatingImageView.setText(String.valueOf(booking.getDriver().getRating()));
            booking.getDriver().getPhoto().getDriverPhoto(booking.getDriver().getId(),getActivity(),driverRatingImageView,booking.getJobId());
            civDriverCar.setImageDrawable(booking.getDriverCarImage(activity));
            ivPaymentType.setImageDrawable(booking.getPaymentMethod().getPaymentDrawable(activity));
        }
    }

    private View.OnClickListener getOnBackClickListener() {
        return view -> {
            if (getActivity() instanceof ReceiptActivity) {
                ((ReceiptActivity) getActivity()).onNavigationToBack();
            }
        };
    }

    private View.OnClickListener onReceiptShareClickListener() {
        return view -> {
            if (getActivity() instanceof ReceiptActivity) {
                ((ReceiptActivity) getActivity()).onReceiptShareClick(getBitmapFromView(rlReceiptMain));
            }
        };
    }

    /**
     * Renders the view with its background (white if none) into a new bitmap.
     */
    private Bitmap getBitmapFromView(View view) {
        // Uses the view's laid-out width and height; Bitmap.createBitmap throws
        // IllegalArgumentException if either is zero, as it is before layout.
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(),
                view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable = view.getBackground();
        // The background is painted first so the view's content lands on top. A new ARGB_8888
        // bitmap starts fully transparent, so a view with no background gets a white fill instead.
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return returnedBitmap;
    }

    private void setUpMyAccountView() {
        // Each cast must match the view type declared for that id in the layout, or this throws
        // ClassCastException when the screen is built.
        ivHeaderBack = (ImageView) findViewById(R.id.ivHeaderBack);
        ivReceiptShare = (ImageView) findViewById(R.id.ivReceiptShare);
        rlReceiptMain = (RelativeLayout) findViewById(R.id.rlReceiptMain);
        tvReceiptToAddress = (TextView) findViewById(R.id.tvReceiptToAddress);
        tvReceiptFromAddress = (TextView) findViewById(R.id.tvReceiptFromAddress);
        tvReceiptDate = (TextView) findViewById(R.id.tvReceiptDate);
        tvDriverName = (TextView) findViewById(R.id.tvDriverName);
        tvDriverCarDetails = (TextView) findViewById(R.id.tvDriverCarDetails);
        tvReceiptCost = (TextView) findViewById(R.id.tvReceiptCost);
        driverRatingImageView = (DriverRatingImageView) findViewById(R.id.driverRatingImageView);
        civDriverCar = (ImageView) findViewById(R.id.civDriverCar);
        ivPaymentType = (ImageView) findViewById(R.id.ivPaymentType);
        tvReceiptTime = (TextView) findViewById(R.id.tvReceiptTime);
    }

}
