/*
 * Shows a splash layout, makes sure a device identifier is stored, starts the logon call, and
 * routes the user two seconds later. An unfinished registration leads to RegistrationMainActivity.
 * Otherwise MapsActivity opens with the booking named by a notification's jobID extra, or else the
 * first live booking, and that booking's notification is then cancelled.
 */
package wizz.taxi.wizzcustomer.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.Nullable;

import java.util.List;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.activity.registrationnew.RegistrationMainActivity;
import wizz.taxi.wizzcustomer.api.calls.ServerCallLogon;
import wizz.taxi.wizzcustomer.application.MyApplication;
import wizz.taxi.wizzcustomer.fcm.MyFirebaseMessagingService;
import wizz.taxi.wizzcustomer.pojo.booking.Booking;
import wizz.taxi.wizzcustomer.pojo.customer.Customer;
import wizz.taxi.wizzcustomer.sharedpreferences.AppSharedPreferences;
import wizz.taxi.wizzcustomer.util.StatusBarUtil;
import wizz.taxi.wizzcustomer.util.SystemUtils;

public class LoadingScreen extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.loadingscreen);

		StatusBarUtil.setStatusBar(this, false);

		AppSharedPreferences appSharedPreferences =
				new AppSharedPreferences(this);
		// An ID is generated only when none is stored, so it stays the same across launches; an
		// empty stored string counts as missing.
		if(appSharedPreferences.getString("UniqueDeviceID", "").isEmpty()){
			appSharedPreferences.setString("UniqueDeviceID", SystemUtils.getUniquePsuedoID());
		}

		// Routing below is timed by the fixed delay, not by any reply to this call.
		new ServerCallLogon().getInitialRelease(this);

		final Handler handler = new Handler();

		// Load the next screen after 2 seconds
		handler.postDelayed(() -> loadActivity(MyApplication.getInstance().getCustomer()), 2000);

	}

	// Private implementation
	private void loadActivity(Customer customer) {
		// Any step other than REG_COMPLETE sends the user into registration, however far they got.
		boolean regComplete = (customer.getRegistrationStep() == Customer.RegistrationStep.REG_COMPLETE);

		if (!regComplete) {
			// Go to Registration Activity
			Intent intentRegistration = new Intent(LoadingScreen.this, RegistrationMainActivity.class);
			startActivity(intentRegistration);
		} else {
			handleActivityToLoad();
		}
	}


	@Nullable
	private Booking getActiveBooking() {
		// Only the first live booking is used. A null or empty list gives null, which then reaches
		// MapsActivity as a null bookingBean extra.
		List<Booking> bookings =
				MyApplication.getInstance().getBookingSQLHelper().getLiveBookings();

		if (bookings != null && bookings.size() > 0) {
			return bookings.get(0);
		}

		return null;
	}

	private void handleActivityToLoad() {
		Intent intentActivity;
		// A booking named by a notification wins; the live booking is looked up only when this
		// returns null.
		Booking booking = getBookingFromIntent(getIntent());
		if (booking == null) {
			booking = getActiveBooking();
		}
		intentActivity = new Intent(LoadingScreen.this, MapsActivity.class);
		// A tapped notification of a job on its way or on board opens its tracking.
		intentActivity.putExtra("bookingBean", booking).putExtra("openTrackingFlowView", getIntent().getBooleanExtra(MyFirebaseMessagingService.INTENT_TRACK_DRIVER, false));
		startActivity(intentActivity);

		if (booking != null) {
			// The long booking ID is cast to int to use as the notification ID, so a value above
			// 2147483647 keeps only its low 32 bits.
			dismissNotification((int) booking.getID());
		}
	}

	private void dismissNotification(int id) {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (manager != null) {
			manager.cancel(id);
		}
	}

	private Booking getBookingFromIntent(Intent intent) {
		// jobID stays 0 when the intent is null or has no jobID extra, and any ID that is not
		// positive skips the lookup, so the result is null; a present extra must hold a Long for
		// the cast to succeed.
		long jobID = 0;
		boolean isFromNotification = (intent != null && intent.getSerializableExtra("jobID") != null);
		if (isFromNotification) {
			jobID = (Long) intent.getSerializableExtra("jobID");
		}
		Booking booking = null;
		if (jobID > 0) {
			booking = MyApplication.getInstance().getBookingSQLHelper().getBooking(jobID);
		}
		return booking;
	}
}
