package wizz.taxi.wizzcustomer.flowview.booking.listeners;

import android.view.View;

/**
 * Tap on the add-via button of a destination row.
 */
public interface OnAddViaListener {

    void onAddVia(View view);
}
