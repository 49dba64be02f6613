/*
 * Shows the post-trip rating screen for one Booking. onCreateView looks up the views, fills in the
 * driver photo, name, rating, destination and price, tints the rating bar's star layers, then
 * clears MapsActivity.bookingFromNotif. Submit does nothing until a non-zero rating is chosen; it
 * then sends the rating and trimmed comment through ServerCallSubmitDriverRating. The completion
 * callback runs on the UI thread: it updates the stored booking and returns to the booking flow.
 * Cancel, previousFlowView and nextFlowView all reset the map and open the booking flow view.
 */
package wizz.taxi.wizzcustomer.flowview.driverrating;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.activity.MapsActivity;
import wizz.taxi.wizzcustomer.api.calls.driverrating.ServerCallSubmitDriverRating;
import wizz.taxi.wizzcustomer.application.MyApplication;
import wizz.taxi.wizzcustomer.flowview.FlowView;
import wizz.taxi.wizzcustomer.pojo.booking.Booking;
import wizz.taxi.wizzcustomer.view.DriverRatingImageView;

public class DriverRatingFlowView extends FlowView {

    private TextView driverName, driverRatingDestination, driverRatingBookingCost;
    private Button driverRatingCancelButton, driverRatingSubmitButton;
    private EditText driverComment;
    private RatingBar driverRatingBar;
    private DriverRatingImageView driverRatingImageView;
    private final Booking booking;

    public DriverRatingFlowView(Booking booking, Activity activity) {
        super(activity);
        this.booking = booking;
    }

    @Override
    public void onCreateView() {
        super.onCreateView();

        initViews();

        setupViews();

        MapsActivity.bookingFromNotif = null;
    }

    private void initViews() {
        driverRatingImageView = findViewById(R.id.driverRatingImageView);
        driverName = findViewById(R.id.driverName);
        driverRatingBar = findViewById(R.id.driverRatingBar);
        driverRatingDestination = findViewById(R.id.driverRatingDestination);
        driverRatingBookingCost = findViewById(R.id.driverRatingBookingCost);
        driverRatingCancelButton = findViewById(R.id.driverRatingCancelButton);
        driverRatingSubmitButton = findViewById(R.id.driverRatingSubmitButton);
        driverComment = findViewById(R.id.driverComment);
    }

    private void setupViews() {
        // The photo is loaded into the rating image view using the driver id together with the
        // booking's job id.
        booking.getDriver().getPhoto().getDriverPhoto(booking.getDriver().getId(), getActivity(), driverRatingImageView, booking.getJobId());
        driverName.setText(booking.getDriver().getName());
        driverRatingImageView.setText(String.valueOf(booking.getDriver().getRating()));
        driverRatingImageView.setDriverRatingText();
        driverRatingDestination.setText(booking.getAddresses().getToAddress().getAddressLine1());
        driverRatingBookingCost.setText(booking.getPrice());
        driverRatingCancelButton.setOnClickListener(view -> previousFlowView());
        driverRatingSubmitButton.setOnClickListener(view -> onclickRatingBarSubmit());

        driverRatingBar.setOnRatingBarChangeListener((ratingBar1, v, b) -> ratingChangeListener(v));

        // The cast assumes the RatingBar's progress drawable is a LayerDrawable. In a RatingBar
        // the layers are background (0), secondary progress (1) and progress (2), so only the
        // filled stars get the button colour.
        LayerDrawable stars = (LayerDrawable) driverRatingBar.getProgressDrawable();
        stars.getDrawable(2).setColorFilter(getActivity().getResources().getColor(R.color.color_button_default), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(0).setColorFilter(getActivity().getResources().getColor(R.color.TextPrimarySecondary), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(1).setColorFilter(getActivity().getResources().getColor(R.color.TextPrimarySecondary), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * A rating of 0 means no star is selected, and the tap is ignored.
     */
    private void onclickRatingBarSubmit() {
        if (driverRatingBar.getRating() != 0) {
            onRatingBarSelected(driverRatingBar, driverComment.getText().toString().trim());
        }
    }

    /**
     * This mirrors the submit guard: the button text is dark grey while the rating is 0 and blue
     * otherwise.
     */
    private void ratingChangeListener(float rating) {
        if (rating == 0) {
            driverRatingSubmitButton.setTextColor(getActivity().getResources().getColor(R.color.dark_gray));
        } else
            driverRatingSubmitButton.setTextColor(getActivity().getResources().getColor(R.color.colorBlue));
    }

    /**
     * The rating is cast to int, so a half-star value such as 3.5 is sent as 3. runOnUiThread
     * keeps the database update and the screen change on the main thread, whatever thread runs the
     * completion callback.
     */
    private void onRatingBarSelected(final RatingBar ratingBar, String comment) {
            new ServerCallSubmitDriverRating().sendRating(booking, (int) ratingBar.getRating(), comment, () -> getActivity().runOnUiThread(() -> {
                MyApplication.getInstance().getBookingSQLHelper().updateBooking(booking);
                previousFlowView();
            }));
    }

    /**
     * Assumes the hosting activity is a MapsActivity; the map is reset before the booking flow
     * view is opened.
     */
    @Override
    public void previousFlowView() {
        ((MapsActivity) getActivity()).getMapHelper().resetMap(getActivity());
        ((MapsActivity) getActivity()).getMapHelper().openBookingFlowView();
    }

    /**
     * There is no further step after rating, so moving forward does the same as going back.
     */
    @Override
    public void nextFlowView() {
        previousFlowView();
    }

    @Override
    public ViewGroup createMainFlowView() {
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());

        // Inflating with a null root means the layout's root layout params are not applied here.
        ViewGroup mainFlowView = (ViewGroup) layoutInflater.inflate(R.layout.flow_view_driver_rating, null);

        mainFlowView.startAnimation(flowViewWithAmination());
        return mainFlowView;
    }

    private Animation flowViewWithAmination() {
        // The bounce animation from resources runs with an accelerate-decelerate interpolator
        // instead of the one it defines.
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.bounce);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());

        return animation;
    }

    @Override
    public int createFlowViewType() {
        return FlowViewType.DRIVER_RATING;
    }
}
