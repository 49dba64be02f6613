package wizz.taxi.wizzcustomer.flowview.booking.listeners;

import android.view.View;

/**
 * Tap on a row of the rounded address layout.
 */
public interface OnRoundedMainLayoutClickListener {

    /**
     * @param addressType 1 pickup, 2 destination, 3 via
     * @param viaPosition index of the via row; -1 asks for a new via
     */
    void onRoundedMainLayoutClickListener(View view, boolean hasFocus, int addressType, int viaPosition);
}
