/*
 * Hosts the screen for editing favourite addresses, handing all view work to a FavouriteEditHelper
 * created once the layout is in place. Back navigation finishes the activity through the
 * shared-element-aware finish. Results from the screen it starts come back through
 * onActivityResult and, when accepted, are passed to the helper to update the stored record.
 */
package wizz.taxi.wizzcustomer.activity.favourite;

import android.content.Intent;
import android.os.Bundle;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.activity.ToolbarActivity;
import wizz.taxi.wizzcustomer.activity.helper.FavouriteEditHelper;

public class FavouriteEditActivity extends ToolbarActivity {

    private FavouriteEditHelper favouriteEditHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before the superclass onCreate runs, so the layout already
        // exists when the toolbar base class sets itself up.
        setContentView(R.layout.activity_favourite_edit);
        super.onCreate(savedInstanceState);

        initHelpers();
    }

    private void initHelpers() {
        this.favouriteEditHelper = new FavouriteEditHelper(this);
    }

    @Override
    public String getToolbarTitle() {
        return getResources().getString(R.string.menu_favourites);
    }

    public void onNavigationToBack() {
        supportFinishAfterTransition();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 102 with RESULT_OK reaches the helper; cancelled results and other
        // request codes are ignored.
        if (requestCode == 102 && resultCode == RESULT_OK) {
            this.favouriteEditHelper.updateRecord(data);
        }
    }
}
