/*
 * Keeps the customer's saved addresses in a SQLite table; the SQLHelper base class supplies
 * sqLiteDatabase, TableName and column(). A row is identified by the pair AddressLine1 and
 * AddressLine2. Adding and updating both insert when no row has that pair and overwrite the row
 * otherwise, while deleting removes it. Reads rebuild Address objects by column position, so the
 * column order in createTableIfNotExists must match getAddressFromCursor. getNearestAddress loads
 * every address, measures each one against the map's current location and returns the closest one
 * inside the pickup radius.
 */
package wizz.taxi.wizzcustomer.sql;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import wizz.taxi.wizzcustomer.activity.MapsActivity;
import wizz.taxi.wizzcustomer.application.MyApplication;
import wizz.taxi.wizzcustomer.pojo.address.Address;
import wizz.taxi.wizzcustomer.sharedpreferences.AppSharedPreferences;

public class AddressSQLHelper extends SQLHelper {

    private static final String ADDRESS_ID = "ID";
    private static final String PLACES_ID = "PlacesID";
    private static final String FIRST_ADDRESS = "AddressLine1";
    private static final String SECOND_ADDRESS = "AddressLine2";
    private static final String LATITUDE = "Latitude";
    private static final String LONGITUDE = "Longitude";
    private static final String DOOR_NUMBER_NEEDED = "DoorNumberNeeded";
    private static final String FAVOURITE = "Favourite";
    private static final String ADDRESS_NICK_NAME = "AddressNickName";
    private static final String UPDATED_DATE = "UpdatedDate";
    private static final String CUSTOMER_CORRECTED_LOCATION = "customerCorrectedLocation";
    private static final String ADDRESS_USED_COUNT = "addressUsedCount";

    /**
     * Only MyApplication may create this helper; passing any other class throws a
     * RuntimeException. Version 4 is the schema that onUpgrade migrates to.
     */
    public AddressSQLHelper(Class aClass, final Context context) {
        super(context, "Wizz_addresses_dev_1", 4);
        if (!aClass.getName().equals(MyApplication.class.getName()))
            throw new RuntimeException("You must use AddressSQLHelper from MyApplication");
    }

    /**
     * Applies the same MyApplication check as the constructor, then closes the database handle
     * before the base class closes.
     */
    public void close(Class aClass) {
        if (!aClass.getName().equals(MyApplication.class.getName()))
            throw new RuntimeException("You must use AddressSQLHelper from MyApplication");
        sqLiteDatabase.close();
        super.close();
    }

    /**
     * Upgrades the sqLiteDatabase given a old version and a new version
     *
     * @param db         the sqlite database
     * @param oldVersion the version of the old database
     * @param newVersion the version of the new database
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No case falls through. Versions 1 and 2 drop the table, losing every saved address, and
        // rebuild it with the current schema, which already includes addressUsedCount. Version 3
        // keeps its rows and appends the used-count column in the last position, which
        // getAddressFromCursor reads as index 11.
        switch (oldVersion) {
            case 1:
                db.execSQL("DROP TABLE IF EXISTS " + TableName);
                db.execSQL(createTableIfNotExists());
                break;
            case 2:
                db.execSQL("DROP TABLE IF EXISTS " + TableName);
                db.execSQL(createTableIfNotExists());
                break;
            case 3:
                db.execSQL("ALTER TABLE " + TableName + " ADD COLUMN " + ADDRESS_USED_COUNT + " INTEGER");
                break;
        }
    }

    @Override
    protected String createTableIfNotExists() {
        return "CREATE TABLE IF NOT EXISTS " + TableName
                + "(" +
                column(ADDRESS_ID, "INTEGER") +
                column(PLACES_ID, "TEXT") +
                column(FIRST_ADDRESS, "TEXT") +
                column(SECOND_ADDRESS, "TEXT") +
                column(LATITUDE, "REAL") +
                column(LONGITUDE, "REAL") +
                column(DOOR_NUMBER_NEEDED, "NUMERIC") +
                column(FAVOURITE, "NUMERIC") +
                column(ADDRESS_NICK_NAME, "TEXT") +
                column(UPDATED_DATE, "TEXT") +
                column(CUSTOMER_CORRECTED_LOCATION, "INTEGER") +
                column(ADDRESS_USED_COUNT, "INTEGER", false) +
                ");";
    }

    public void addAddress(Address address) {
        addressOperation(address, SQLHelper.SqlOperation.ADD);
    }

    public void updateAddress(Address address) {
        addressOperation(address, SQLHelper.SqlOperation.UPDATE);
    }

    public void deleteAddress(Address address) {
        addressOperation(address, SQLHelper.SqlOperation.DELETE);
    }

    public Address getAddressByAddress(Address address) {
        // Returns the first row with the same two address lines, or null when none matches.
        // addressOperation uses it as the existence test for its insert-or-update.
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM " + TableName + " WHERE AddressLine1 = ? AND AddressLine2 = ? "
                , new String[]{address.getAddressLine1(), address.getAddressLine2()});
        return getAddress(cursor);
    }

    public ArrayList<Address> getAllAddresses() {
        ArrayList<Address> recentAddressList = new ArrayList<>();

        // The most used addresses come first. Rows added before the version 3 upgrade have a NULL
        // count, and SQLite sorts NULL lowest, so those rows come last in DESC order.
        final String SELECT_ALL_ADDRESSES = "SELECT * FROM " + TableName + " ORDER BY "+ADDRESS_USED_COUNT+" DESC";

        Cursor cursor = sqLiteDatabase.rawQuery(SELECT_ALL_ADDRESSES, null);

        if (cursor.moveToFirst()) {
            do {
                recentAddressList.add(getAddressFromCursor(cursor));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return recentAddressList;
    }

    public Address getNearestAddress(Activity activity) {
        List<Address> recentAddressList = getAllAddresses();

        for (int i = 0; i < recentAddressList.size(); i++) {
            Address address = recentAddressList.get(i);
            Location loc1 = new Location("");
            loc1.setLatitude(address.getLatitude());
            loc1.setLongitude(address.getLongitude());

            // The activity must be a MapsActivity, or this cast throws. Without a known location
            // every distance is 0, so the most used address ends up first and passes the radius
            // check.
            Location currentLocation = ((MapsActivity) activity).getMapHelper().getCurrentLocation();
            address.setDistance(currentLocation != null ? currentLocation.distanceTo(loc1) : 0);

            recentAddressList.set(i, address);
        }

        // Collections.sort is stable, so addresses at equal distances keep the used-count order
        // from getAllAddresses.
        Collections.sort(recentAddressList, new AddressDistanceComparator());

        double difference = recentAddressList.size() > 0 ? recentAddressList.get(0).getDistance() : 0;

        // The comparison is a strict less-than against the 200 m pickup radius. An address 150 m
        // away is returned, while one at 200 m or farther gives null; an empty table also gives
        // null.
        return recentAddressList.size() > 0 && difference < new AppSharedPreferences(getContext()).getPickupRadius()
                ? recentAddressList.get(0)
                : null;
    }

    private void addressOperation(Address address, SQLHelper.SqlOperation sqlOperation) {

        ContentValues values = putAddressValues(address);

        switch (sqlOperation) {
            // UPDATE and ADD share one path: a missing address pair is inserted, and an existing
            // one is overwritten with all values, including a fresh UpdatedDate.
            case UPDATE:
            case ADD:
                if (getAddressByAddress(address) == null)
                    sqLiteDatabase.insert(TableName, null, values);
                else {
                    String[] whereArgs = {address.getAddressLine1(), address.getAddressLine2()};
                    sqLiteDatabase.update(TableName, values, "AddressLine1 = ? AND AddressLine2 = ?", whereArgs);
                }
                break;
            case DELETE:
                // Removes every row that matches both lines, not just one.
                String[] whereArgs = {address.getAddressLine1(), address.getAddressLine2()};
                sqLiteDatabase.delete(TableName, "AddressLine1 = ? AND AddressLine2 = ?", whereArgs);
                break;
        }
    }

    private ContentValues putAddressValues(Address address) {

        ContentValues values = new ContentValues();
        // PlacesID is written as 0 on every save. The ID column is not written here, so neither
        // value comes from the Address.
        values.put(PLACES_ID, 0);
        values.put(FIRST_ADDRESS, address.getAddressLine1());
        values.put(SECOND_ADDRESS, address.getAddressLine2());
        values.put(LATITUDE, address.getLatitude());
        values.put(LONGITUDE, address.getLongitude());
        values.put(DOOR_NUMBER_NEEDED, address.getIsRoomNumberNeeded());
        values.put(FAVOURITE, address.isFavourite());
        values.put(ADDRESS_NICK_NAME, address.getAlias());
        // UpdatedDate holds epoch milliseconds stored as text and is refreshed on every write.
        values.put(UPDATED_DATE, System.currentTimeMillis());
        values.put(CUSTOMER_CORRECTED_LOCATION, address.isCustomerCorrectedLocation());
        values.put(ADDRESS_USED_COUNT, address.getAddressUsedCount());

        return values;
    }

    private Address getAddress(Cursor cursor) {
        Address address = null;

        // A null cursor gives null. Otherwise the cursor is closed after at most its first row is
        // read, and null is returned when it has no rows.
        if (cursor == null) return null;

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            address = getAddressFromCursor(cursor);
        }

        cursor.close();
        return address;
    }

    private Address getAddressFromCursor(Cursor cursor) {
        // Reads positions 0 to 11 in the order of createTableIfNotExists, which SELECT *
        // preserves, including after the version 3 ALTER appends addressUsedCount at the end.
        return new Address.Builder()
                .id(cursor.getInt(0))
                .placesId(cursor.getString(1))
                .addressLine1(cursor.getString(2))
                .addressLine2(cursor.getString(3))
                .lat(cursor.getDouble(4))
                .lng(cursor.getDouble(5))
                .isRoomNumberNeeded(cursor.getInt(6) > 0)
                .isFavourite(cursor.getInt(7) > 0)
                .addressNickName(cursor.getString(8))
                .updatedDate(cursor.getString(9))
                .isCustomerCorrectedLocation(cursor.getInt(10) == 1)
                .usedCount(cursor.getInt(11))
                .build();
    }

    /**
     * Sorts ascending by the distance that getNearestAddress sets, so the nearest address comes
     * first.
     */
    private class AddressDistanceComparator implements Comparator<Address> {
        @Override
        public int compare(Address address1, Address address2) {
            return Double.compare(address1.getDistance(), address2.getDistance());
        }
    }
}
