package wizz.taxi.wizzcustomer.flowview.booking.listeners;

import android.view.View;

import wizz.taxi.wizzcustomer.flowview.booking.view.searchaddresses.CompleteSearchRoundedAddressView;

/**
 * Focus change of the input of a rounded address search row.
 */
public interface OnSwitchFocusRoundedLayoutListener {

    void onFocusChange(View view, CompleteSearchRoundedAddressView searchView, boolean hasFocus);
}
