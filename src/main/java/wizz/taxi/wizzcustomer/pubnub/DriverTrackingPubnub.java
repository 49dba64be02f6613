/*
 * Subscribes to live updates for one booked ride by handing the booking's PubNub channel,
 * subscribe key and auth key to the inherited startPubNub in tracking mode, along with the panels
 * it may update.
 */
package wizz.taxi.wizzcustomer.pubnub;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import wizz.taxi.wizzcustomer.pojo.booking.Booking;

public class DriverTrackingPubnub extends PubNubHelper {

    public DriverTrackingPubnub(Context context) {
        super(context);
    }

    public void start(Booking booking, LinearLayout llDialog, RelativeLayout driverInfoFrameLayout, FrameLayout flTrackingBottomPanel) {

        // A single-element list, since a booking carries exactly one channel here.
        List<String> channels = new ArrayList<>();
        channels.add(booking.getPubNubData().getChannel());
        startPubNub(booking.getPubNubData().getSubKey(),booking.getPubNubData().getAuthKey(), channels,booking,true, llDialog, driverInfoFrameLayout, flTrackingBottomPanel);
    }

}
