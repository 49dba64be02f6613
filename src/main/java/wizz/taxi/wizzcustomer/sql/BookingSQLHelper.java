/*
 * Stores bookings in a SQLite table, one row per job, keyed by a unique JobId next to an
 * autoincrement id. Nested objects such as the vehicle, driver, addresses and company are kept as
 * Gson JSON text, and dates are kept as text in a minute-precision pattern. putBookingValues
 * writes these values, and getBookingFromCursor reads them back by column position. Queries select
 * bookings by status or by positive JobId; every list is newest first except the limited one,
 * which takes the oldest. Only MyApplication may create or close the helper.
 */
package wizz.taxi.wizzcustomer.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import wizz.taxi.wizzcustomer.application.MyApplication;
import wizz.taxi.wizzcustomer.pojo.appconfig.Company;
import wizz.taxi.wizzcustomer.pojo.appconfig.VehicleList;
import wizz.taxi.wizzcustomer.pojo.booking.Booking;
import wizz.taxi.wizzcustomer.pojo.booking.BookingAddresses;
import wizz.taxi.wizzcustomer.pojo.driver.Driver;
import wizz.taxi.wizzcustomer.pojo.payment.PaymentMethod;
import wizz.taxi.wizzcustomer.pojo.vehicle.Vehicle;
import wizz.taxi.wizzcustomer.util.StringUtils;

public class BookingSQLHelper extends SQLHelper {

    private static final String JOB_ID = "JobId";
    private static final String STATUS = "Status";
    private static final String VEHICLE = "Vehicle";
    private static final String DRIVER = "Driver";
    private static final String ADDRESSES = "Addresses";
    private static final String CASH_PRICE = "CashPrice";
    private static final String PAYMENT_METHOD = "PaymentMethod";
    private static final String BOOKING_DATE = "BookingDate";
    private static final String TRACK_MY_TAXI = "TrackMyTaxi";
    private static final String PUB_NUB_CHANNEL = "PubNubChannel";
    private static final String VEHICLE_TYPE = "VehicleType";
    private static final String PRIORITY = "Priority";
    private static final String RETURN_TIME = "ReturnTime";
    private static final String COMPANY = "Company";

    /**
     * Passing any class other than MyApplication throws a RuntimeException. Version 3 is the
     * schema that onUpgrade migrates to.
     */
    public BookingSQLHelper(Class aClass, final Context context) {
        super(context, "Wizz_bookings_dev_8", 3);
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

    @Override
    protected String createTableIfNotExists() {
        // The id column sits at position 0, so each named column's cursor index in
        // getBookingFromCursor is one more than its place after id, starting with JobId at 1.
        return "CREATE TABLE IF NOT EXISTS " + TableName
                + "("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + column(JOB_ID, "INTEGER UNIQUE")
                + column(STATUS, "INTEGER")
                + column(VEHICLE, "TEXT")
                + column(DRIVER, "TEXT")
                + column(ADDRESSES, "TEXT")
                + column(CASH_PRICE, "INTEGER")
                + column(PAYMENT_METHOD, "TEXT")
                + column(BOOKING_DATE, "TEXT")
                + column(TRACK_MY_TAXI, "TEXT")
                + column(PUB_NUB_CHANNEL, "TEXT")
                + column(VEHICLE_TYPE, "TEXT")
                + column(PRIORITY, "INTEGER")
                + column(RETURN_TIME, "TEXT")
                + column(COMPANY, "TEXT", false)
                + ");";
    }

    /**
     * JobId is UNIQUE, so inserting a job that is already stored adds no row. updateBooking is the
     * call to use for existing jobs.
     */
    public void insertBooking(Booking booking) {
        ContentValues values = putBookingValues(booking);
        sqLiteDatabase.insert(TableName, null, values);
    }

    public void updateBooking(Booking booking) {
        ContentValues values = putBookingValues(booking);
        // Matches on JobId and rewrites every column; when no row has that JobId, nothing changes.
        sqLiteDatabase.update(TableName, values, "JobId = ?", new String[]{String.valueOf(booking.getJobId())});
    }

    public Booking getBooking(long jobId) {
        String[] values = new String[]{String.valueOf(jobId)};
        // Returns null when the job is not stored. The private overload reads only the first row
        // and closes the cursor.
        return getBooking(sqLiteDatabase.query(TableName, null, " JobId = ?", values, null, null, null, null));
    }

    public List<Booking> getLiveBookings() {
        List<Booking> bookings = new LinkedList<>();

        // The trailing space in the WHERE fragment separates it from ORDER BY; without it the SQL
        // would not parse.
        final String whereQuery =
                "SELECT * FROM " + TableName +" " +
                        getLiveJobWhereQuery() +
                        "ORDER BY " + JOB_ID + " DESC";

        Cursor cursor = sqLiteDatabase.rawQuery(whereQuery, null);

        if (cursor.moveToFirst()) {
            do {
                bookings.add(getBookingFromCursor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return bookings;
    }

    /**
     * Statuses 0 to 4 count as active, a wider set than getLiveBookings, which takes only 2 to 4.
     */
    public List<Booking> getActiveBookings() {
        List<Booking> bookings = new LinkedList<>();

        final String whereQuery =
                "SELECT * FROM " + TableName +" " +
                        getActiveJobWhereQuery() +
                        "ORDER BY " + JOB_ID + " DESC";

        Cursor cursor = sqLiteDatabase.rawQuery(whereQuery, null);

        if (cursor.moveToFirst()) {
            do {
                bookings.add(getBookingFromCursor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return bookings;
    }

    public String getAllJobId() {
        StringBuilder jobIds = new StringBuilder();
        List<Booking> bookingList = getActiveBookings();
        for (int i = 0; i < bookingList.size(); i++) {
            Booking booking = bookingList.get(i);
            // Joins active JobIds newest first, with commas between them and none at the end. For
            // example, jobs 12, 9 and 7 give "12,9,7", and no active jobs give an empty string.
            jobIds.append(booking.getJobId()).append(i < bookingList.size() - 1 ? "," : "");
        }
        return jobIds.toString();
    }

    public List<Booking> getAllBookings() {
        List<Booking> bookings = new LinkedList<>();

        // Rows with a JobId of 0 or below are left out, and the rest come newest first.
        final String selectAll = "SELECT * FROM " + TableName + " WHERE " + JOB_ID + ">" + 0 + " ORDER BY " + JOB_ID + " DESC";
        Cursor cursor = sqLiteDatabase.rawQuery(selectAll, null);

        if (cursor.moveToFirst()) {
            do {
                bookings.add(getBookingFromCursor(cursor));
            } while (cursor.moveToNext());
        }

        cursor.close();
        return bookings;
    }

    public List<Booking> getAllBookings(int noOfJobs) {
        List<Booking> bookings = new LinkedList<>();

        // Sorting ascending with LIMIT takes the oldest jobs. With JobIds 5, 8, 10 and 11 and
        // noOfJobs 3, the result is 5, 8, 10. In SQLite a negative LIMIT means no limit.
        final String selectAll = "SELECT * FROM " + TableName + " WHERE " +
                JOB_ID + ">" + 0 + " " +
                "ORDER BY " + JOB_ID + " ASC LIMIT " + noOfJobs;
        Cursor cursor = sqLiteDatabase.rawQuery(selectAll, null);

        if (cursor.moveToFirst()) {
            do {
                bookings.add(getBookingFromCursor(cursor));
            } while (cursor.moveToNext());
        }

        cursor.close();
        return bookings;
    }

    private Booking getBooking(Cursor cursor) {
        Booking booking = null;
        // Returns null for a null or empty cursor. A non-null cursor is closed in both cases.
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            booking = getBookingFromCursor(cursor);
        }
        if (cursor != null) {
            cursor.close();
        }
        return booking;
    }

    private ContentValues putBookingValues(Booking booking) {
        ContentValues values = new ContentValues();
        final Gson gson = new Gson();

        values.put(JOB_ID, booking.getJobId());
        values.put(STATUS, booking.getJobStatus());
        // Gson writes a null object as the text null, which fromJson turns back into null when the
        // row is read.
        values.put(VEHICLE, gson.toJson(booking.getTrackingVehicle()));
        values.put(DRIVER, gson.toJson(booking.getDriver()));
        values.put(ADDRESSES, gson.toJson(booking.getAddresses()));
        values.put(CASH_PRICE, booking.getPrice());
        values.put(PAYMENT_METHOD, booking.getPaymentMethodAsString());
        // A null date is stored as an empty string, which stringToDate turns back into null.
        values.put(BOOKING_DATE, dateToString(booking.getFutureDate()));
        values.put(TRACK_MY_TAXI, booking.getTrackMyTaxi());
        values.put(PUB_NUB_CHANNEL, gson.toJson(booking.getPubNubData()));
        values.put(VEHICLE_TYPE, gson.toJson(booking.getVehicleType()));
        values.put(PRIORITY, booking.getPriority());
        values.put(RETURN_TIME, dateToString(booking.getReturnDate()));
        values.put(COMPANY, gson.toJson(booking.getCompanyForJob()));

        return values;
    }

    private Booking getBookingFromCursor(Cursor cursor) {
        Gson gson = new Gson();
        Booking booking = new Booking();
        // Indexes start at 1 because column 0 is the autoincrement id.
        booking.setJobId(cursor.getInt(1));
        booking.forceJobStatus(cursor.getInt(2));
        booking.setTrackingVehicle(gson.fromJson(cursor.getString(3), Vehicle.class));
        booking.setDriver(gson.fromJson(cursor.getString(4), Driver.class));
        booking.setAddresses(gson.fromJson(cursor.getString(5), BookingAddresses.class));
        booking.setPrice(cursor.getString(6));
        booking.setPaymentMethod(gson.fromJson(cursor.getString(7), new TypeToken<PaymentMethod>() {}.getType()));
        booking.setBookingDate(stringToDate(cursor.getString(8)));
        booking.setTrackMyTaxi(cursor.getString(9));
        booking.setPubNubData(gson.fromJson(cursor.getString(10), Booking.PubNubData.class));
        booking.setVehicleType(gson.fromJson(cursor.getString(11), VehicleList.class));
        // Priority reads as true only when the stored value is exactly 1.
        booking.setPriority(cursor.getInt(12) == 1);
        booking.setReturnDate(stringToDate(cursor.getString(13)));
        booking.setCompanyForJob(gson.fromJson(cursor.getString(14), Company.class));

        return booking;
    }

    private Date stringToDate(String dateString) {
        if (StringUtils.isNullOrEmpty(dateString))
            return null;

        // The pattern keeps minutes but drops seconds and does not pad minutes with a zero. For
        // example, 14:05:30 is stored as "… 14:5" and reads back as 14:05:00. dateToString uses
        // the same pattern, so the two stay symmetric.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:m", Locale.UK);
        try {
            return sdf.parse(dateString);
        } catch (Exception e) {
            e.printStackTrace();
            return new Date();
        }
    }

    private String dateToString(Date date) {
        if (date == null)
            return "";

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:m", Locale.UK);
        return sdf.format(date);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 2 gets only the Company column. Both ALTER statements append at the end of the
        // table, which matches indexes 13 and 14 in getBookingFromCursor.
        switch (oldVersion) {
            case 1:
                db.execSQL("ALTER TABLE " + TableName + " ADD COLUMN " + RETURN_TIME + " TEXT");
                // falls through: version 1 also needs the column added in version 3
            case 2:
                db.execSQL("ALTER TABLE " + TableName + " ADD COLUMN " + COMPANY + " TEXT");
                break;
        }
    }

    private String getActiveJobWhereQuery() {
        // The single trailing space separates this clause from the ORDER BY that follows it in
        // getActiveBookings.
        return "WHERE Status = 0 OR Status = 1 OR Status = 2 OR Status = 3 OR Status = 4 ";
    }

    private String getLiveJobWhereQuery() {
        return "WHERE Status = 2 OR Status = 3 OR Status = 4 ";
    }
}
