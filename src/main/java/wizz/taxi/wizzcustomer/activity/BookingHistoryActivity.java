/*
 * Shows the booking history screen. It sets its layout, gives the activity to a
 * BookingHistoryHelper, and takes its toolbar title from a string resource. Going back finishes it
 * after any shared transition.
 */
package wizz.taxi.wizzcustomer.activity;

import android.os.Bundle;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.activity.helper.BookingHistoryHelper;

public class BookingHistoryActivity extends ToolbarActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout is set before the superclass onCreate runs, so it is already in place during
        // that call.
        setContentView(R.layout.activity_booking_history);
        super.onCreate(savedInstanceState);

        initHelpers();
    }

    private void initHelpers() {
        new BookingHistoryHelper(this);
    }



    public void onNavigationToBack() {
        supportFinishAfterTransition();
    }


    /**
     * Adds nothing to the superclass resume.
     */
    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public String getToolbarTitle() {
        return getResources().getString(R.string.menu_booking_history);
    }
}
