package wizz.taxi.wizzcustomer.flowview.booking.listeners;

import android.view.View;

import wizz.taxi.wizzcustomer.flowview.booking.view.searchaddresses.CompleteSearchAddressView;

/**
 * Focus change of the input of an address search row.
 */
public interface OnSwitchFocusListener {

    void onFocusChange(View view, CompleteSearchAddressView searchView, boolean hasFocus);
}
