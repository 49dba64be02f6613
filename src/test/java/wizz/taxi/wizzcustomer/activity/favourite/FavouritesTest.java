/*
 * Robolectric tests of the saved-address screens reached from the map drawer: the list, the star
 * that marks a favourite, the edit screen with its alias, address search and point-on-map pick,
 * and delete with confirmation. Each test opens the map and writes addresses straight into the
 * app's address database with store. It then drives the UI and checks both the visible rows and
 * the database through find. rows flattens the list into one string, so the order of headers and
 * addresses is compared in a single assertion.
 */
package wizz.taxi.wizzcustomer.activity.favourite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static wizz.taxi.wizzcustomer.AppTestSupport.*;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import wizz.taxi.wizzcustomer.AppTestSupport;
import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.activity.MapsActivity;
import wizz.taxi.wizzcustomer.application.MyApplication;
import wizz.taxi.wizzcustomer.pojo.address.Address;
import wizz.taxi.wizzcustomer.sql.AddressSQLHelper;

/** J16: saved and favourite addresses, listed, starred, edited (alias, search, map) and deleted. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    @Rule
    public final AppTestSupport.Server server = new AppTestSupport.Server();

    @Test
    public void addressIsRenamedSearchedAndPointedOnTheMap() {
        // The map is opened first because the favourites screen is reached from its drawer, and on
        // return the map refreshes its saved-address strip.
        MapsActivity maps = openMap(51.5074, -0.1278);
        store("King's Cross Station", "Euston Road, London N1 9AL", 51.5308, -0.1238, true);
        store("London City Airport", "Hartmann Road, London E16 2PX", 51.5048, 0.0495, false);
        FavouriteActivity favourites = openFromDrawer(maps, R.id.tvFavouritesNavigation, FavouriteActivity.class);
        RecyclerView list = favourites.findViewById(R.id.rvFavourite);
        // List indices count header rows too. Here the list is the hidden header, the favourite,
        // the "Recent" header, then the non-favourite, so row 3 is the second stored address.
        row(list, 3).findViewById(R.id.ivFavouriteEdit).performClick();
        FavouriteEditActivity edit = next(favourites, FavouriteEditActivity.class);
        assertEquals("London City Airport, Hartmann Road, London E16 2PX", ((EditText) edit.findViewById(R.id.etEditFavouriteAddressLine)).getText().toString());
        ((EditText) edit.findViewById(R.id.etEditFavouriteAlias)).setText("Work");

        // The address search runs here, outside the map; a pick moves the coordinates.
        EditText search = edit.findViewById(R.id.etEditFavouriteAddressLine);
        search.requestFocus();
        search.setText("tower lon");
        RecyclerView results = edit.findViewById(R.id.rvSearchFavourite);
        // Search results arrive asynchronously, so the test waits for the adapter to fill before
        // it reads row 0.
        await(() -> results.getAdapter().getItemCount() > 0);
        View tower = row(results, 0);
        assertEquals("Tower of London", text(tower, R.id.tv_first_line));
        // Picking the result replaces the address. The point-on-map check below expects the camera
        // on this pick and not on the stored address.
        tower.performClick();

        // Point-on-map: the map opens on the address, a drag re-geocodes, Confirm returns the point.
        edit.findViewById(R.id.imgEditFavouritePointOnMap).performClick();
        MapsActivity pointOnMap = next(edit, MapsActivity.class);
        // Idling the main looper for a second lets delayed map work run before the camera is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> true);
        // The map must open on the picked result's latitude before any drag.
        assertEquals(51.5081, pointOnMap.getMapHelper().getGoogleMap().getCameraPosition().target.latitude, 0.0001);
        drag(pointOnMap.getSupportFragmentManager().findFragmentById(R.id.map).getView());
        // The centre is captured right after the drag. Both the confirmed address and the stored
        // favourite must carry exactly these coordinates.
        double[] centre = {pointOnMap.getMapHelper().getGoogleMap().getCameraPosition().target.latitude,
                pointOnMap.getMapHelper().getGoogleMap().getCameraPosition().target.longitude};
        // No view change marks the arrival of the geocode reply, so the test waits two seconds of
        // wall-clock time before confirming.
        long settled = System.currentTimeMillis() + 2000;
        await(() -> System.currentTimeMillis() > settled);   // the new centre's address comes back
        pointOnMap.findViewById(R.id.txtConfirmPointOnMap).performClick();
        // The map returns the pick as a serializable Address under "addressBean". Only latitude is
        // compared here; longitude is checked after saving.
        Address picked = (Address) shadowOf(pointOnMap).getResultIntent().getSerializableExtra("addressBean");
        assertEquals(centre[0], picked.getLatitude(), 1e-9);
        // The point-on-map result is handed to the edit screen explicitly before Done is pressed.
        returnResult(pointOnMap, edit);

        edit.findViewById(R.id.txtEditFavouriteDone).performClick();
        returnResult(edit, favourites);
        // The renamed address is still not a favourite, so it keeps row 3.
        assertEquals("Work", text(row(list, 3), R.id.addressAlias));
        // The database must hold the new alias and the dragged centre, not the search result's
        // coordinates.
        Address stored = find("London City Airport");
        assertEquals("Work", stored.getAlias());
        assertEquals(centre[0], stored.getLatitude(), 1e-9);
        assertEquals(centre[1], stored.getLongitude(), 1e-9);

        // Back on the map, it re-initialises: its saved-address strip shows the new alias.
        favourites.findViewById(R.id.ivHeaderBack).performClick();
        // After the return, every strip row is scanned, because the test does not assert where the
        // renamed address sits.
        returnResult(favourites, maps);
        RecyclerView strip = maps.findViewById(R.id.rv_addressChooser);
        List<String> aliases = new ArrayList<>();
        for (int i = 0; i < strip.getAdapter().getItemCount(); i++)
            aliases.add(text(row(strip, i), R.id.addressAlias));
        assertTrue(aliases.toString(), aliases.contains("Work"));
    }

    @Test
    public void favouritesComeFirstAndTheStarMovesAnAddress() {
        MapsActivity maps = openMap(51.5074, -0.1278);
        store("King's Cross Station", "Euston Road, London N1 9AL", 51.5308, -0.1238, true);
        store("London City Airport", "Hartmann Road, London E16 2PX", 51.5048, 0.0495, false);
        store("Tower of London", "London EC3N 4AB", 51.5081, -0.0759, true);
        store("London Heathrow Airport Terminal 5", "Wallis Road, Hounslow TW6 2GA", 51.4723, -0.4898, false);
        FavouriteActivity favourites = openFromDrawer(maps, R.id.tvFavouritesNavigation, FavouriteActivity.class);
        RecyclerView list = favourites.findViewById(R.id.rvFavourite);
        // Favourites come first under a hidden header ("-"), then a visible "Recent" header and
        // the rest. Within each group the later-stored address is listed first: Tower of London
        // (stored third) comes before King's Cross Station (stored first), and the fourth before
        // the second.
        assertEquals("[-, Tower of London, King's Cross Station, Recent, London Heathrow Airport Terminal 5, London City Airport]", rows(list));

        // Starring the last row moves it to the very top, above the hidden header, not into the
        // favourite group, and the flag is saved to the database.
        row(list, 5).findViewById(R.id.chkFavouriteStar).performClick();
        assertEquals("[London City Airport, -, Tower of London, King's Cross Station, Recent, London Heathrow Airport Terminal 5]", rows(list));
        assertTrue(find("London City Airport").isFavourite());

        // Unstarring row 2 moves Tower of London under "Recent", ahead of the older recent
        // address.
        row(list, 2).findViewById(R.id.chkFavouriteStar).performClick();
        assertEquals("[London City Airport, -, King's Cross Station, Recent, Tower of London, London Heathrow Airport Terminal 5]", rows(list));
        assertFalse(find("Tower of London").isFavourite());
    }

    @Test
    public void deleteAsksThenRemovesTheAddress() {
        MapsActivity maps = openMap(51.5074, -0.1278);
        store("King's Cross Station", "Euston Road, London N1 9AL", 51.5308, -0.1238, true);
        store("Tower of London", "London EC3N 4AB", 51.5081, -0.0759, true);
        FavouriteActivity favourites = openFromDrawer(maps, R.id.tvFavouritesNavigation, FavouriteActivity.class);
        RecyclerView list = favourites.findViewById(R.id.rvFavourite);
        // Favourites are listed newest first, so row 1 is Tower of London, the second one stored.
        row(list, 1).findViewById(R.id.ivFavouriteEdit).performClick();
        FavouriteEditActivity edit = next(favourites, FavouriteEditActivity.class);

        edit.findViewById(R.id.txtEditFavouriteDelete).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // tvLeft dismisses the dialog and keeps the edit screen open, with both addresses still
        // stored.
        ask.findViewById(R.id.tvLeft).performClick();
        assertFalse(ask.isShowing());
        assertFalse(edit.isFinishing());
        assertEquals(2, MyApplication.getInstance().getAddressSQLHelper().getAllAddresses().size());

        edit.findViewById(R.id.txtEditFavouriteDelete).performClick();
        // tvRight confirms: the edit screen finishes and the address is gone from the database
        // before the list refreshes.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvRight).performClick();
        assertTrue(edit.isFinishing());
        assertNull(find("Tower of London"));
        returnResult(edit, favourites);
        // Once the result is back, the list holds only the remaining favourite under its hidden
        // header.
        assertEquals("[-, King's Cross Station]", rows(list));
    }

    /** An address as a booked journey stores it (ServerCallJobinsert), with its favourite flag. */
    private static void store(String line1, String line2, double lat, double lng, boolean favourite) {
        MyApplication.getInstance().getAddressSQLHelper().addAddress(new Address.Builder()
                .addressLine1(line1).addressLine2(line2).lat(lat).lng(lng).isFavourite(favourite).build());
    }

    private static Address find(String line1) {
        AddressSQLHelper addresses = MyApplication.getInstance().getAddressSQLHelper();
        for (Address address : addresses.getAllAddresses())
            if (address.getAddressLine1().equals(line1))
                return address;
        return null;
    }

    /** The rows as the user sees them: an address row's title, a header's text or "-" when hidden. */
    private static String rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            // Only header rows have tvFavouriteHeader, so a null lookup marks an address row.
            TextView header = row.findViewById(R.id.tvFavouriteHeader);
            rows.add(header == null ? text(row, R.id.addressAlias) : header.getVisibility() == View.VISIBLE ? header.getText().toString() : "-");
        }
        return rows.toString();
    }

    /** A finger drag across the map, up and to the left. */
    private static void drag(View map) {
        // All four events share one down time, as one gesture needs, with event times 20 ms apart.
        // In total the finger moves 100 px left (250 to 150) and 100 px up (300 to 200).
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 300, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 250, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 150, 200, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 150, 200, 0));
    }
}
