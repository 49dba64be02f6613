/*
 * Shows the favourites screen under a toolbar titled with the favourites menu string, and gives
 * the list work to a FavouriteHelper that is built in onCreate and receives each successful edit
 * result.
 */
package wizz.taxi.wizzcustomer.activity.favourite;

import android.content.Intent;
import android.os.Bundle;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.activity.ToolbarActivity;
import wizz.taxi.wizzcustomer.activity.helper.FavouriteHelper;

public class FavouriteActivity extends ToolbarActivity {

    private FavouriteHelper favouriteHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_favourite);
        super.onCreate(savedInstanceState);

        // The helper is built after the layout is set and super.onCreate has run, and it must
        // exist before onActivityResult uses it.
        initHelpers();
    }

    private void initHelpers() {
        this.favouriteHelper = new FavouriteHelper(this);
    }

    @Override
    public String getToolbarTitle() {
        return getResources().getString(R.string.menu_favourites);
    }

    public void onNavigationToBack() {
        // Closes the activity, running any shared element return transition first.
        supportFinishAfterTransition();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // FavouriteEditActivity returns on request 101 with the edited or deleted address. Only a
        // successful result updates the list.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            this.favouriteHelper.updateRecord(data);
        }
    }
}
