package wizz.taxi.wizzcustomer.flowview.booking.listeners;

import android.view.View;

/**
 * Tap on the back button of the address search rows.
 */
public interface OnAddressBackClickListener {

    void onAddressBackClick(View view);
}
