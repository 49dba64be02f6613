/*
 * Exercises journey entry on the maps screen at a fixed phone-sized configuration. It covers
 * picking pickup, destination and vias from the search bar or saved-address cards, the
 * autocomplete list, tapping and confirming map pins, and the back key. Each test seeds saved
 * addresses and opens the map through start, then drives views with synthetic touches and clicks.
 * It waits on MapHelper.awaitingQuote or looper idling before reading the booking from the
 * MyBooking singleton. The helpers at the end fix child indexes in the address picker and the
 * MapHelper field names used as marker tags, so a layout or field rename breaks them together.
 */
package wizz.taxi.wizzcustomer.flowview.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import wizz.taxi.wizzcustomer.AppTestSupport;
import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.activity.MapsActivity;
import wizz.taxi.wizzcustomer.activity.helper.MapHelper;
import wizz.taxi.wizzcustomer.application.MyApplication;
import wizz.taxi.wizzcustomer.flowview.FlowView;
import wizz.taxi.wizzcustomer.flowview.MyBooking;
import wizz.taxi.wizzcustomer.flowview.booking.view.searchaddresses.CompleteSearchAddressView;
import wizz.taxi.wizzcustomer.flowview.booking.view.searchaddresses.CompleteSearchRoundedAddressView;
import wizz.taxi.wizzcustomer.pojo.address.Address;
import wizz.taxi.wizzcustomer.pojo.booking.BookingAddresses;

/**
 * J4, entering the journey on a registered customer's map home at Charing Cross (phone-sized
 * screen), against the stand-in server. Saved addresses are stored as registration stores them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class EnterJourneyTest {

    /**
     * Runs the test server around each test; a test can stop and restart it to make the app's
     * requests fail.
     */
    @Rule
    public final AppTestSupport.Server server = new AppTestSupport.Server();

    @Test
    public void journeysFromTheSearchBarAndFromASavedCardWithAVia() {
        MapsActivity maps = start(true);
        // Search: pickup by default, destination typed and picked, then the route and the quote.
        maps.findViewById(R.id.tv_search_text).performClick();
        // Advances the looper in 20 ms steps so the search panel's animations finish before its
        // fields are touched.
        idle(1000);
        type(destinationField(maps), "King's Cross");
        pick(maps, "King's Cross Station");
        // Polls until MapHelper.awaitingQuote clears, that is, until the quote asked for after the
        // pick has come back; the markers, route and price are read only after that.
        AppTestSupport.await(() -> !MapHelper.awaitingQuote);
        // With start(true) the saved National Gallery lies close to the fix, so it is the pickup
        // rather than a geocoded place.
        assertEquals("National Gallery", addresses().getFromAddress().getAddressLine1());
        assertEquals("King's Cross Station", addresses().getToAddress().getAddressLine1());
        assertTrue(marker(maps, "pickupMarker") != null && marker(maps, "destinationMarker") != null);
        // The route is a private MapHelper field, read by name through AppTestSupport.field.
        assertNotNull(AppTestSupport.field(maps.getMapHelper(), "polyline"));   // the route drawn
        assertTrue(AppTestSupport.text(maps, R.id.tvBookingDetailsEstimate).contains("£"));

        // Saved card: back to the home screen, the card becomes the destination, then a via.
        maps.onBackPressed();
        idle(1000);
        // Back on the home screen, tapping the saved Paddington card makes it the destination and
        // asks for a new quote.
        row(maps.findViewById(R.id.rv_addressChooser), "Paddington Station").performClick();
        AppTestSupport.await(() -> !MapHelper.awaitingQuote);
        assertEquals("National Gallery", addresses().getFromAddress().getAddressLine1());
        assertEquals("Paddington Station", addresses().getToAddress().getAddressLine1());
        String withoutVia = AppTestSupport.text(maps, R.id.tvBookingDetailsEstimate);
        // roundedToRow gives the last row of the rounded panel, the destination, and addViaButton
        // takes its last child, the + button.
        addViaButton(roundedToRow(maps)).performClick();
        idle(1000);
        type(viaField(maps, 0), "Waterloo");
        pick(maps, "Waterloo Station");
        AppTestSupport.await(() -> !MapHelper.awaitingQuote);
        assertEquals("Waterloo Station", addresses().getViaAddresses().get(0).getAddressLine1());
        // The estimate is kept from before the via so the test can show that adding Waterloo
        // changes the quote.
        assertNotEquals(withoutVia, AppTestSupport.text(maps, R.id.tvBookingDetailsEstimate));
        assertTrue(marker(maps, "pickupMarker") != null && marker(maps, "destinationMarker") != null);

        // A look at the pickup pin and back: the booking flow comes back with the via.
        idle(1000);
        // The idle beforehand lets the camera settle, because tapMarker projects the marker
        // through the current visible region.
        tapMarker(maps, "pickupMarker");
        idle(1000);
        // Cancelling the pin screen must return to BOOKING with the via still in the booking.
        maps.findViewById(R.id.txtCancelPointOnMap).performClick();
        AppTestSupport.await(() -> !MapHelper.awaitingQuote);
        assertEquals(FlowView.FlowViewType.BOOKING, FlowView.getCurrentFlowTypeView());
        assertEquals(1, addresses().getNumVias());
    }

    @Test
    public void pickupIsTheNearestSavedAddressWithin200mElseTheGeocodedLocation() {
        MapsActivity maps = start(false);
        maps.findViewById(R.id.tv_search_text).performClick();
        idle(1000);
        // Only Paddington is saved here, about 3.4 km from the fix (0.008° of latitude is about
        // 0.9 km, 0.0477° of longitude at this latitude about 3.3 km). The pickup therefore comes
        // from geocoding, which arrives later, hence the wait.
        AppTestSupport.await(() -> addresses().getFromAddress() != null);
        assertEquals("Trafalgar Square", addresses().getFromAddress().getAddressLine1());
        assertTrue(addresses().getFromAddress().isCurrentAddress());

        maps.onBackPressed();
        // The gallery at 51.5089, -0.1283 is about 170 m from the fix at 51.5074, -0.1278 (0.0015°
        // of latitude is about 167 m, 0.0005° of longitude about 35 m). On the next open it
        // becomes the pickup and is not flagged as the current address.
        save("National Gallery", " Trafalgar Square, London WC2N 5DN", 51.5089, -0.1283);
        maps.findViewById(R.id.tv_search_text).performClick();
        idle(1000);
        assertEquals("National Gallery", addresses().getFromAddress().getAddressLine1());
        assertFalse(addresses().getFromAddress().isCurrentAddress());
    }

    @Test
    public void searchStartsAtTwoCharactersAndTellsWhenNothingMatches() {
        MapsActivity maps = start(true);
        maps.findViewById(R.id.tv_search_text).performClick();
        idle(1000);
        EditText destination = destinationField(maps);
        RecyclerView list = maps.findViewById(R.id.list_search_autocomplete);
        TextView noResult = maps.findViewById(R.id.tvAddressNoResult);

        // One character does not start a search: the list still holds just the two saved
        // addresses.
        type(destination, "P");
        idle(100);
        assertEquals(2, list.getAdapter().getItemCount());

        // Two characters: the saved matches, then what the server suggests.
        destination.setText("Pa");
        // At two characters the helper waits for the server suggestion to appear; of the saved
        // entries only Paddington contains "Pa", so National Gallery must be gone.
        await(maps, "Buckingham Palace");
        assertTrue(row(list, "Paddington Station") != null && row(list, "National Gallery") == null);

        // Text that nothing matches empties the list and shows the no-result label. Clearing the
        // text hides the label and brings back the two saved rows.
        destination.setText("zq");
        AppTestSupport.await(() -> noResult.getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());
        destination.setText("");
        assertEquals(View.GONE, noResult.getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void aHouseNumberAddressWithoutAFurtherCommaIsListedAndPicked() {
        MapsActivity maps = start(true);
        maps.findViewById(R.id.tv_search_text).performClick();
        idle(1000);
        type(destinationField(maps), "Baker Street");
        // The row is found by its first line, so the listed text must be exactly the house-number
        // form.
        pick(maps, "221B Baker Street");
        AppTestSupport.await(() -> !MapHelper.awaitingQuote);
        assertEquals("221B Baker Street", addresses().getToAddress().getAddressLine1());
    }

    @Test
    public void aRowTappedAsTheTextChangesPicksWhatItShowsOrNothing() {
        MapsActivity maps = start(true);
        maps.findViewById(R.id.tv_search_text).performClick();
        idle(1000);
        EditText destination = destinationField(maps);
        RecyclerView list = maps.findViewById(R.id.list_search_autocomplete);

        // Back to the two saved addresses: the third row, tapped before the list is redrawn, picks nothing.
        type(destination, "Pa");
        await(maps, "Buckingham Palace");
        // This view comes from the three-row layout. After "P" the adapter holds fewer rows, so
        // the tap lands on a stale row and must set no destination.
        View third = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.ll_address_item);
        destination.setText("P");
        third.performClick();
        assertNull(addresses().getToAddress());

        // One more character: until its answer comes, a row picks what it shows.
        destination.setText("Pa");
        View palace = await(maps, "Buckingham Palace");
        // The text changes again but no new answer has arrived, so the held row still shows the
        // palace and picks it.
        destination.setText("Pad");
        palace.performClick();
        assertEquals("Buckingham Palace", addresses().getToAddress().getAddressLine1());
    }

    @Test
    public void plusAddsViaRowsUpToTheConfiguredNumberAndTheCrossRemovesOne() {
        MapsActivity maps = start(true);
        maps.findViewById(R.id.tv_search_text).performClick();
        idle(1000);
        ViewGroup picker = maps.findViewById(R.id.search_address_select_layout);
        // Child 1 of the picker holds the via rows and child 2 is the destination row, which ends
        // with the + button.
        ViewGroup viaRows = (ViewGroup) picker.getChildAt(1);
        View plus = addViaButton((ViewGroup) picker.getChildAt(2));

        plus.performClick();
        type(viaField(maps, 0), "Waterloo");
        pick(maps, "Waterloo Station");
        plus.performClick();
        // After the second via the + hides, so the third click adds nothing and the via rows stay
        // at two.
        assertEquals(View.INVISIBLE, plus.getVisibility());
        plus.performClick();
        assertEquals(2, viaRows.getChildCount());

        // The cross at the right end of the first via row, where the chosen via shows.
        EditText via = ((CompleteSearchAddressView) viaRows.getChildAt(0)).getSearchAddressEditText();
        assertEquals("Waterloo Station", via.getText().toString());
        int[] at = new int[2];
        via.getLocationOnScreen(at);
        // Aims at the middle of the right-hand drawable, the cross: the field's left on screen
        // plus its width, less right padding and half the drawable's width. The y value sits 10 px
        // below the field's top.
        float x = at[0] + via.getWidth() - via.getPaddingRight() - via.getCompoundDrawables()[2].getBounds().width() / 2f;
        touch(via, MotionEvent.ACTION_DOWN, x, at[1] + 10);
        touch(via, MotionEvent.ACTION_UP, x, at[1] + 10);
        // The cross removes both the row and its via, and with fewer vias than the limit the +
        // shows again.
        assertFalse(via.isShown());
        assertEquals(View.VISIBLE, plus.getVisibility());
        assertEquals(0, addresses().getNumVias());
    }

    @Test
    public void aTapOnTheTextBesideTheCrossKeepsIt() {
        MapsActivity maps = start(true);
        maps.findViewById(R.id.tv_search_text).performClick();
        idle(1000);
        EditText destination = destinationField(maps);
        type(destination, "King's Cross");
        // A finger on the text just left of the cross, as the window hands the touch on.
        int[] at = new int[2];
        destination.getLocationInWindow(at);
        // getTotalPaddingRight includes the drawable's width, so 10 px left of it lands on the
        // text rather than on the cross.
        float x = at[0] + destination.getWidth() - destination.getTotalPaddingRight() - 10;
        View window = maps.getWindow().getDecorView();
        // The touches go through the decor view so that the window's own dispatch routes them to
        // the field; the text must survive.
        touch(window, MotionEvent.ACTION_DOWN, x, at[1] + 10);
        touch(window, MotionEvent.ACTION_UP, x, at[1] + 10);
        assertEquals("King's Cross", destination.getText().toString());
    }

    @Test
    public void thePanelShowsItsFieldsAndAPickupNamedInHtml() {
        // The saved name contains an HTML entity and shares the gallery's coordinates, so with
        // start(false) it is the only saved address near the fix.
        save("Marks &amp; Spencer", " Strand, London WC2N 5HR", 51.5089, -0.1283);
        MapsActivity maps = start(false);
        row(maps.findViewById(R.id.rv_addressChooser), "Paddington Station").performClick();
        AppTestSupport.await(() -> !MapHelper.awaitingQuote);
        idle(1000);
        // Back from a look at the pickup pin, the panel is built with that pickup.
        tapMarker(maps, "pickupMarker");
        idle(1000);
        maps.findViewById(R.id.txtCancelPointOnMap).performClick();
        AppTestSupport.await(() -> !MapHelper.awaitingQuote);
        assertEquals(FlowView.FlowViewType.BOOKING, FlowView.getCurrentFlowTypeView());
        // Child 0 of the search address layout holds the rounded rows; the first of these is the
        // pickup row.
        ViewGroup rows = (ViewGroup) ((ViewGroup) maps.findViewById(R.id.search_address_layout)).getChildAt(0);
        EditText pickup = ((CompleteSearchRoundedAddressView) rows.getChildAt(0)).getSearchAddressEditText();
        // A background on the pickup field's container shows that the panel was built around the
        // HTML-named pickup.
        assertNotNull(((View) pickup.getParent()).getBackground());
    }

    @Test
    public void aPlaceWithoutCoordinatesIsLookedUpByItsPlaceId() throws Exception {
        MapsActivity maps = start(true);
        maps.findViewById(R.id.tv_search_text).performClick();
        idle(1000);
        type(destinationField(maps), "Alexandra");
        View prediction = await(maps, "Alexandra Palace");

        // With the server down, the place lookup fails. The app shows a wait dialog, then the
        // failure text, and sets no destination.
        server.stop();
        prediction.performClick();
        assertTrue(dialogText(ShadowDialog.getLatestDialog()).contains("Please wait..."));
        AppTestSupport.await(() -> dialogText(ShadowDialog.getLatestDialog()).contains("Failed to load address, please try again"));
        assertNull(addresses().getToAddress());

        server.start();
        prediction.performClick();
        AppTestSupport.await(() -> addresses().getToAddress() != null);
        // The coordinates come from the place lookup once the server is back, not from the
        // prediction row.
        assertEquals(51.5942, addresses().getToAddress().getLatitude(), 1e-9);
        assertEquals(-0.1309, addresses().getToAddress().getLongitude(), 1e-9);
    }

    @Test
    public void aTappedPinIsConfirmedWhereTheMapIsMovedOrCancelled() throws Exception {
        MapsActivity maps = start(true);
        row(maps.findViewById(R.id.rv_addressChooser), "Paddington Station").performClick();
        AppTestSupport.await(() -> !MapHelper.awaitingQuote);
        idle(1000);

        // A saved pickup starts locked: moving the map keeps its name.
        tapMarker(maps, "pickupMarker");
        idle(1000);
        assertEquals(FlowView.FlowViewType.CONFIRM_ADDRESS, FlowView.getCurrentFlowTypeView());
        AppTestSupport.await(() -> AppTestSupport.text(maps, R.id.tvTitlePointOnMap).equals("National Gallery"));
        // settle keeps real time passing while the looper runs, so any geocode result would have
        // arrived; the locked title must still be unchanged.
        drag(maps);
        settle();
        assertEquals("National Gallery", AppTestSupport.text(maps, R.id.tvTitlePointOnMap));
        // Unlocked, the centre is geocoded again.
        maps.findViewById(R.id.ivLockOnMap).performClick();
        drag(maps);
        AppTestSupport.await(() -> AppTestSupport.text(maps, R.id.tvTitlePointOnMap).equals("Trafalgar Square"));
        // The camera target is read before confirming, because the confirmed pickup and its marker
        // take this centre's latitude.
        LatLng centre = maps.getMapHelper().getGoogleMap().getCameraPosition().target;
        maps.findViewById(R.id.txtConfirmPointOnMap).performClick();
        AppTestSupport.await(() -> !MapHelper.awaitingQuote);
        Address pickup = addresses().getFromAddress();
        assertEquals(FlowView.FlowViewType.BOOKING, FlowView.getCurrentFlowTypeView());
        assertEquals("Trafalgar Square", pickup.getAddressLine1());
        assertTrue(pickup.isCustomerCorrectedLocation());
        assertEquals(centre.latitude, pickup.getLatitude(), 1e-9);
        assertEquals(pickup.getLatitude(), marker(maps, "pickupMarker").getPosition().latitude, 1e-9);
        assertTrue(marker(maps, "destinationMarker") != null);

        idle(1000);
        tapMarker(maps, "destinationMarker");
        idle(1000);
        // Unlocking and dragging moves the centre, but the cancel below must discard that move.
        maps.findViewById(R.id.ivLockOnMap).performClick();
        drag(maps);
        settle();
        maps.findViewById(R.id.txtCancelPointOnMap).performClick();
        AppTestSupport.await(() -> !MapHelper.awaitingQuote);
        assertEquals(FlowView.FlowViewType.BOOKING, FlowView.getCurrentFlowTypeView());
        // After the cancel, the destination keeps Paddington's saved latitude 51.5154, stays
        // uncorrected, and its marker has not moved.
        assertEquals(51.5154, addresses().getToAddress().getLatitude(), 1e-9);
        assertFalse(addresses().getToAddress().isCustomerCorrectedLocation());
        assertEquals(51.5154, marker(maps, "destinationMarker").getPosition().latitude, 1e-9);
    }

    @Test
    public void backStepsBackThroughTheFlowAndLeavesFromTheHomeScreen() {
        MapsActivity maps = start(true);
        View strip = maps.findViewById(R.id.rv_addressChooser);
        View searchBar = maps.findViewById(R.id.rl_search_main);
        maps.findViewById(R.id.tv_search_text).performClick();
        idle(1000);
        maps.onBackPressed();
        idle(1000);
        assertEquals(View.VISIBLE, searchBar.getVisibility());
        assertEquals(View.VISIBLE, strip.getVisibility());

        row(maps.findViewById(R.id.rv_addressChooser), "Paddington Station").performClick();
        AppTestSupport.await(() -> !MapHelper.awaitingQuote);
        // Back from the booking flow removes the destination marker and returns to the card strip
        // without finishing the activity. A further back from the home screen does finish it.
        maps.onBackPressed();
        idle(1000);
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertNull(marker(maps, "destinationMarker"));
        assertFalse(maps.isFinishing());

        maps.onBackPressed();
        assertTrue(maps.isFinishing());
    }

    // ---------------------------------------------------------------------------------------------

    /** The map home at Charing Cross, with Paddington saved and, if asked, the nearby gallery. */
    private static MapsActivity start(boolean nearbySaved) {
        // Paddington is saved in each test as the card to tap; the gallery is the nearby candidate
        // for the pickup.
        save("Paddington Station", " Praed Street, London W2 1HQ", 51.5154, -0.1755);
        if (nearbySaved)
            save("National Gallery", " Trafalgar Square, London WC2N 5DN", 51.5089, -0.1283);
        MapsActivity maps = AppTestSupport.openMap(51.5074, -0.1278);
        // Waits for both the map and a location fix, since the pickup choice and the markers are
        // built from them.
        AppTestSupport.await(() -> maps.getMapHelper().getGoogleMap() != null && maps.getMapHelper().getCurrentLocation() != null);
        return maps;
    }

    private static void save(String line1, String line2, double lat, double lng) {
        MyApplication.getInstance().getAddressSQLHelper().addAddress(AppTestSupport.place(line1, line2, lat, lng));
    }

    private static BookingAddresses addresses() {
        return MyBooking.getInstance().getBooking().getAddresses();
    }

    private static EditText destinationField(MapsActivity maps) {
        ViewGroup picker = maps.findViewById(R.id.search_address_select_layout);
        // The destination field sits in child 2 of the picker, inside its
        // CompleteSearchAddressView.
        return ((CompleteSearchAddressView) picker.getChildAt(2)).getSearchAddressEditText();
    }

    private static EditText viaField(MapsActivity maps, int via) {
        ViewGroup picker = maps.findViewById(R.id.search_address_select_layout);
        // Via rows are children of picker child 1, in order, so via 0 is the first row added.
        return ((CompleteSearchAddressView) ((ViewGroup) picker.getChildAt(1)).getChildAt(via)).getSearchAddressEditText();
    }

    /** A tap in the middle of the field, then the text typed into it. */
    private static void type(EditText field, String text) {
        // Touches the field before typing, at its centre to stay clear of the cross at the right
        // end, as a user would.
        touch(field, MotionEvent.ACTION_DOWN, field.getWidth() / 2f, field.getHeight() / 2f);
        touch(field, MotionEvent.ACTION_UP, field.getWidth() / 2f, field.getHeight() / 2f);
        field.setText(text);
    }

    /** Waits for a search result with that first line and taps it. */
    private static void pick(MapsActivity maps, String firstLine) {
        await(maps, firstLine).performClick();
        // Gives the pick half a second of frames to close the list and start the route and quote.
        idle(500);
    }

    private static View await(MapsActivity maps, String firstLine) {
        RecyclerView list = maps.findViewById(R.id.list_search_autocomplete);
        View[] found = new View[1];
        // The lambda can only write its result through an array, because captured locals must be
        // effectively final; each poll searches the rows again as results arrive.
        AppTestSupport.await(() -> (found[0] = row(list, firstLine)) != null);
        // Returns the item layout inside the row, which is the view the tests click.
        return found[0].findViewById(R.id.ll_address_item);
    }

    /** The laid-out row of a list showing that text, or null. */
    private static View row(RecyclerView list, String text) {
        // Measures and lays out at a fixed 1200×4000 px so the current rows have child views to
        // search even between frames.
        list.measure(View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1200, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView first = list.getChildAt(i).findViewById(R.id.tv_first_line);
            TextView alias = list.getChildAt(i).findViewById(R.id.addressAlias);
            // Search rows show tv_first_line and saved cards show addressAlias. contentEquals
            // compares against the CharSequence as it is, and the loop ends with null when no row
            // matches.
            if (text.contentEquals((first != null ? first : alias).getText()))
                return list.getChildAt(i);
        }
        return null;
    }

    private static ViewGroup roundedToRow(MapsActivity maps) {
        ViewGroup rows = (ViewGroup) ((ViewGroup) maps.findViewById(R.id.search_address_layout)).getChildAt(0);
        // The last rounded row is the destination.
        return (ViewGroup) rows.getChildAt(rows.getChildCount() - 1);
    }

    /** The "+" at the right end of a destination row. */
    private static View addViaButton(ViewGroup destinationRow) {
        // A CompleteSearchAddressView keeps its row in child 0, while the rounded row from
        // roundedToRow is used as it is; in both cases the + is the last child.
        ViewGroup row = destinationRow instanceof CompleteSearchAddressView ? (ViewGroup) destinationRow.getChildAt(0) : destinationRow;
        return row.getChildAt(row.getChildCount() - 1);
    }

    /** The pickup or destination marker the app keeps (MapHelper's field of the marker's tag). */
    private static Marker marker(MapsActivity maps, String tag) {
        // The tag is the name of the MapHelper field that holds the marker, such as pickupMarker
        // or destinationMarker.
        return (Marker) AppTestSupport.field(maps.getMapHelper(), tag);
    }

    private static View mapView(MapsActivity maps) {
        // Touches for the map go to the map fragment's view, which has the map's size on screen.
        return maps.getSupportFragmentManager().findFragmentById(R.id.map).getView();
    }

    /** A tap on the map just above the marker's point, inside its pin. */
    private static void tapMarker(MapsActivity maps, String tag) {
        GoogleMap map = maps.getMapHelper().getGoogleMap();
        LatLngBounds shown = map.getProjection().getVisibleRegion().latLngBounds;
        LatLng at = marker(maps, tag).getPosition();
        View view = mapView(maps);
        // Longitude maps linearly across the width: a point 40% of the way from the west edge to
        // the east edge gets x = 0.4 × width.
        float x = (float) ((at.longitude - shown.southwest.longitude) / (shown.northeast.longitude - shown.southwest.longitude) * view.getWidth());
        // Latitude is not linear on screen, so the point and both visible edges pass through
        // mercator before interpolating. The 5 px moves the tap up into the pin, which stands
        // above its anchor point.
        float y = (float) ((mercator(shown.northeast.latitude) - mercator(at.latitude))
                / (mercator(shown.northeast.latitude) - mercator(shown.southwest.latitude)) * view.getHeight()) - 5;
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    private static double mercator(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        // Mercator y is ½·ln((1+sin φ)/(1−sin φ)). For φ = 0 this gives 0, and it grows without
        // bound toward the poles, far from the London latitudes used here.
        return 0.5 * Math.log((1 + sin) / (1 - sin));
    }

    /** A finger drag across the map from its centre. */
    private static void drag(MapsActivity maps) {
        View view = mapView(maps);
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        // Two moves and an up at the end point make a 300 px left, 200 px down pan, well past any
        // tap tolerance, so the map treats it as a drag.
        touch(view, MotionEvent.ACTION_MOVE, x - 150, y + 100);
        touch(view, MotionEvent.ACTION_MOVE, x - 300, y + 200);
        touch(view, MotionEvent.ACTION_UP, x - 300, y + 200);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down time and the event time are both now, with meta state 0. The event is recycled
        // after dispatch because obtain takes it from a pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static String dialogText(Dialog dialog) {
        StringBuilder text = new StringBuilder();
        // Collects text from the whole decor view, so a check can find a message in any dialog
        // whatever its layout.
        collectText(dialog.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collectText(View view, StringBuilder text) {
        // Each TextView's text is followed by a newline, and ViewGroups are walked depth first, so
        // contains() checks see every label.
        if (view instanceof TextView)
            text.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectText(((ViewGroup) view).getChildAt(i), text);
    }

    /** Runs the main looper for that time, frame by frame, so that the views' fades play. */
    private static void idle(long millis) {
        // Steps 20 ms at a time so each animation frame runs. idle(1000) makes 50 steps, and a
        // time that is not a multiple of 20 rounds up to the next step.
        for (long done = 0; done < millis; done += 20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Lets the app's server calls, if any, come back (the looper runs meanwhile). */
    private static void settle() throws InterruptedException {
        // Real sleeps let work on other threads finish while idle keeps the main looper moving.
        // After about a second it returns whether or not anything came back.
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            idle(20);
            Thread.sleep(20);
        }
    }
}
