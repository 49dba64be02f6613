/*
 * Inflates the driver-info layout into itself, then fills it from a booking when setDetails is
 * called: driver name, rating text, vehicle make and model, registration and the driver and car
 * images. It also wires the back button to the caller's listener and the share button to a
 * plain-text share chooser. The child views only exist after init has inflated the layout, so
 * setDetails must run after construction. Each call to setDetails replaces both click listeners.
 */
package wizz.taxi.wizzcustomer.flowview.tracking.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.pojo.booking.Booking;
import wizz.taxi.wizzcustomer.pojo.driver.Driver;
import wizz.taxi.wizzcustomer.view.DriverRatingImageView;

public class TrackingView extends FrameLayout {
  private Context context;

  /**
   * Delegating to the two-argument constructor already stores the context and inflates the layout,
   * so the later assignment stores the same value again.
   */
  public TrackingView(Context context) { this(context, null);this.context = context;}

  public TrackingView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    init();
  }

  private void init(){
    LayoutInflater.from(getContext()).inflate(R.layout.layout_driver_info, this);
  }

  public void setDetails(Context context, Booking booking, View.OnClickListener backButtononClickListener){
    TextView driverNameView = findViewById(R.id.driverName);
    TextView vehicleDetailsView = findViewById(R.id.VehicleDetails);
    TextView vehicleRegView = findViewById(R.id.vehicleReg);
    ImageView vehiclePhotoView = findViewById(R.id.vehiclePhoto);
    ImageView shareView = findViewById(R.id.rlDriverInfoShare);
    ImageView currentLocationView = findViewById(R.id.ivCurrentLocation);
    DriverRatingImageView ratingView =  findViewById(R.id.driverPhotoRating);
    ImageView backButtonView =  findViewById(R.id.backButton);

    // The driver and the tracking vehicle are dereferenced with no null checks, so a booking
    // passed here must have both.
    Driver driver = booking.getDriver();

    // The lambda captures this booking, so sharing always uses the booking from the most recent
    // setDetails call.
    shareView.setOnClickListener(v -> shareTracking(booking));

    backButtonView.setOnClickListener(backButtononClickListener);

    driverNameView.setText(driver.getName());

    ratingView.setText(String.valueOf(booking.getDriver().getRating()));

    vehicleDetailsView
      .setText(booking.getTrackingVehicle().getMake() + " " + booking.getTrackingVehicle().getModel());
    vehicleRegView.setText(booking.getTrackingVehicle().getRegistration());
    // The driver id, the stored context, the rating view and the job id are all handed to the
    // driver's photo object.
    booking.getDriver().getPhoto().getDriverPhoto(booking.getDriver().getId(), context, ratingView,booking.getJobId());
    vehiclePhotoView.setImageDrawable(booking.getDriverCarImage(context));
  }

  /**
   * This builds and launches the share chooser directly. The plain-text body is the trackMyTaxi
   * string filled with the tracked booking's tracking value.
   */
  private void shareTracking(Booking booking) {
    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
    shareIntent.setType("text/plain");
    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
      getResources().getString(R.string.trackMyTaxi,
        booking.getTrackMyTaxi()));

    // The chooser is started through the context kept at construction, not through the context
    // argument of setDetails.
    context
      .startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.shareVia)));
  }

}
