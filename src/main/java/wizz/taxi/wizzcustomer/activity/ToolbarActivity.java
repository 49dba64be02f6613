/*
 * Base screen for activities that show a titled toolbar and can pop up a booking notification
 * dialog. onCreate sets the window background and wires the toolbar, so a subclass must call
 * setContentView before super.onCreate and supply its title through getToolbarTitle. While the
 * screen is started, it listens for local broadcasts on the MyData action. Each broadcast replaces
 * any showing notification dialog with a new one built from the booking in the intent. It also
 * passes customer reads and writes through to the application instance.
 */
package wizz.taxi.wizzcustomer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.application.MyApplication;
import wizz.taxi.wizzcustomer.flowview.notification.NotificationDialogClass;
import wizz.taxi.wizzcustomer.pojo.booking.Booking;
import wizz.taxi.wizzcustomer.pojo.customer.Customer;
import wizz.taxi.wizzcustomer.view.edittext.TaxiEditText;

public abstract class ToolbarActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setBackgroundDrawableResource(R.color.gray_background);
        updateToolbar();
    }

    protected abstract String getToolbarTitle();

    /**
     * Needs the content view already set. The toolbar becomes the action bar, its tvHeader text
     * takes the title when that view exists, and the navigation icon acts as the back button.
     */
    protected void updateToolbar(String title) {
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        if (myToolbar == null) {
            throw new RuntimeException("You either don't have a toolbar in your Activity XML (With an ID of 'my_toolbar') " +
                    "Or you have called super.oncreate() BEFORE setContentView()");
        }

        setSupportActionBar(myToolbar);

        if (myToolbar != null) {
            TextView tvHeader = myToolbar.findViewById(R.id.tvHeader);
            if (tvHeader != null) tvHeader.setText(title);
        }

        myToolbar.setNavigationOnClickListener(view -> ToolbarActivity.super.onBackPressed());
    }

    private void updateToolbar() {
        updateToolbar(getToolbarTitle());
    }

    /**
     * The notification dialog shown last, kept so a newer broadcast can dismiss it before showing
     * its own.
     */
    private NotificationDialogClass notificationDialogClass;

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so broadcasts reach this screen only while it is
        // started.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("MyData"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The dialog work runs on the UI thread. The intent must carry a Serializable Booking
            // under the booking key.
            runOnUiThread(() -> {
                if (notificationDialogClass != null && notificationDialogClass.isShowing()) {
                    notificationDialogClass.dismiss();
                }
                Booking booking = (Booking) intent.getExtras().getSerializable("booking");
                displayNoti(booking);
            });
        }
    };


    protected Customer getCustomer() {
        return MyApplication.getInstance().getCustomer();
    }

    protected void updateCustomer(Customer customer) {
        MyApplication.getInstance().updateCustomer(customer);
    }

    protected void requestFocusDelayed(final TaxiEditText editText) {
        if (editText == null) {
            return;
        }
        // Focus is requested after a 40 ms delay on the calling thread's looper rather than at
        // once.
        new Handler().postDelayed(() -> editText.requestFocusEditText(ToolbarActivity.this), 40);
    }

    private void displayNoti(final Booking booking) {
        notificationDialogClass = new NotificationDialogClass(this,booking);
        notificationDialogClass.setCanceledOnTouchOutside(false);
        notificationDialogClass.show();
    }

}
