/*
 * Receives Firebase Cloud Messaging callbacks. A new registration token is passed to the shared
 * FirebasePojoInstance, which is created and initialised first if absent. Each data message has
 * its "jobJSON" entry parsed and handed to JobStatusHelper as a job status change.
 */
package wizz.taxi.wizzcustomer.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

import wizz.taxi.wizzcustomer.booking.JobStatusHelper;
import wizz.taxi.wizzcustomer.pojo.booking.Booking;
import wizz.taxi.wizzcustomer.pojo.customer.FirebasePojoInstance;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    public interface OnBookingUpdate {
        void onBookingUpdated(Booking booking);
    }

    public static final String INTENT_JOB_ID = "jobID";
    public static final String INTENT_TRACK_DRIVER = "track";

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        sendRegistrationToServer(token);
    }

    private void sendRegistrationToServer(String token) {
        // The singleton is built here when the service runs before anything else has made it, so
        // update always gets an initialised instance.
        if (FirebasePojoInstance.getInstance() == null) {
            FirebasePojoInstance.createInstance();
            FirebasePojoInstance.getInstance().init(getApplicationContext());
        }
        FirebasePojoInstance.getInstance().update(getApplicationContext(), token, true);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            if (remoteMessage.getData() != null) {
                JobStatusHelper.getInstance().processJobStatusChange(this, new JSONObject(remoteMessage.getData().get("jobJSON")));
            }
        } catch (JSONException e) {
            // Text that isn't valid JSON is logged and the message is dropped.
            e.printStackTrace();
        }
    }
}
