package wizz.taxi.wizzcustomer.flowview.driverrating;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static wizz.taxi.wizzcustomer.AppTestSupport.*;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;

import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import wizz.taxi.wizzcustomer.AppTestSupport;
import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.activity.MapsActivity;
import wizz.taxi.wizzcustomer.flowview.FlowView;

/** J14: rating the driver of a completed job, with the driver's photo from the server. */
@RunWith(RobolectricTestRunner.class)
public class DriverRatingTest {

    @Rule
    public final AppTestSupport.Server server = new AppTestSupport.Server();

    @Test
    public void theCompletedJobsDriverIsRated() throws Exception {
        MapsActivity maps = openMap(51.5080, -0.1281);
        long job = bookCash(maps).getJobId();
        moveJob(job, 2);
        moveJob(job, 5);
        ShadowDialog.getLatestDialog().findViewById(R.id.txtNotificationTrack).performClick();
        assertEquals(FlowView.FlowViewType.DRIVER_RATING, FlowView.getCurrentFlowTypeView());
        assertEquals("James Carter|King's Cross Station|£6.99", text(maps, R.id.driverName) + "|"
                + text(maps, R.id.driverRatingDestination) + "|" + text(maps, R.id.driverRatingBookingCost));
        // The photo is the server's one for the driver (96 px), as loaded from the address the server
        // gives, or as the copy stored on the booking, which Glide fits to the view. The two loads
        // race, and either may be shown last.
        ImageView photo = maps.findViewById(R.id.driverRatingImageView);
        await(() -> photo.getDrawable() instanceof BitmapDrawable
                && List.of(96, photo.getWidth()).contains(((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth()));

        // Without stars Submit does nothing.
        maps.findViewById(R.id.driverRatingSubmitButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FlowView.FlowViewType.DRIVER_RATING, FlowView.getCurrentFlowTypeView());

        ((RatingBar) maps.findViewById(R.id.driverRatingBar)).setRating(4);
        ((EditText) maps.findViewById(R.id.driverComment)).setText("  Very helpful with the bags ");
        maps.findViewById(R.id.driverRatingSubmitButton).performClick();
        await(() -> FlowView.getCurrentFlowTypeView() == FlowView.FlowViewType.BOOKING);
        // The driver's rating as the office now pushes it.
        assertEquals(4, new JSONObject(dispatch(job, 5)).getInt("rating"));
    }
}
