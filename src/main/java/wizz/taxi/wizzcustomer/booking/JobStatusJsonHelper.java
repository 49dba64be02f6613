/*
 * Reads the fields of a job-status JSON payload, one getter per key named by the constants below.
 * Each getter checks has() first and returns a default when the key is absent, so missing fields
 * never throw. A key that is present but cannot be converted, such as a non-numeric status, still
 * throws JSONException. JobStatusHelper extends this class to use the getters package-privately.
 */
package wizz.taxi.wizzcustomer.booking;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

class JobStatusJsonHelper {

    /**
     * Key names as they appear in the push payload; the getters below are their only readers.
     */
    private static final String TRIP_ID = "trip_id";
    private static final String JOB_STATUS = "status";
    private static final String TRACK_MY_TAXI = "trackmytaxi";
    private static final String DRIVER_PHONE = "driver_phone";
    private static final String DRIVER_ID = "driver_id";
    private static final String DRIVER_NAME = "driver_name";
    private static final String DRIVER_LAT = "driver_lat";
    private static final String DRIVER_LNG = "driver_lng";
    private static final String DRIVER_RATING = "rating";
    private static final String VEHICLE_MAKE = "vehicle_make";
    private static final String VEHICLE_MODEL = "vehicle_model";
    private static final String VEHICLE_REGISTRATION = "vehicle_registration";
    private static final String VEHICLE_COLOUR = "vehicle_colour";
    private static final String VEHICLE_PHOTO = "vehicle_photo";
    private static final String PRICE = "price";
    private static final String PUBNUB_SUB_KEY = "sub_key";
    private static final String PUBNUB_AUTH_KEY = "auth_key";
    private static final String PUBNUB_CHANNEL = "channel";

    /**
     * A payload without trip_id yields 0, which JobStatusHelper passes straight to the booking
     * lookup.
     */
    long getJobNumber(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has(TRIP_ID))
            return jsonObject.getLong(TRIP_ID);
        return 0;
    }

    /**
     * Absent status gives 0. Because JobStatusHelper compares this with the stored status, a
     * payload missing it counts as a change unless the booking's status was already 0.
     */
    int getJobStatus(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has(JOB_STATUS))
            return jsonObject.getInt(JOB_STATUS);
        return 0;
    }

    String getTrackMyTaxiUrl(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has(TRACK_MY_TAXI))
            return jsonObject.getString(TRACK_MY_TAXI);
        return "";
    }

    String getDriverPhone(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has(DRIVER_PHONE))
            return jsonObject.getString(DRIVER_PHONE);
        return "";
    }

    int getDriverID(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has(DRIVER_ID))
            return jsonObject.getInt(DRIVER_ID);
        return 0;
    }

    String getDriverName(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has(DRIVER_NAME))
            return jsonObject.getString(DRIVER_NAME);
        return "";
    }

    /**
     * Latitude and longitude each default to 0 independently, so a payload missing both places the
     * driver at 0, 0.
     */
    double getDriverLat(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has(DRIVER_LAT))
            return jsonObject.getDouble(DRIVER_LAT);
        return 0;
    }

    double getDriverLng(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has(DRIVER_LNG))
            return jsonObject.getDouble(DRIVER_LNG);
        return 0;
    }

    int getDriverRating(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has(DRIVER_RATING))
            return jsonObject.getInt(DRIVER_RATING);
        return 0;
    }

    String getVehicleMake(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has(VEHICLE_MAKE))
            return jsonObject.getString(VEHICLE_MAKE);
        return "";
    }

    String getVehicleModel(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has(VEHICLE_MODEL))
            return jsonObject.getString(VEHICLE_MODEL);
        return "";
    }

    String getVehicleRegistration(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has(VEHICLE_REGISTRATION))
            return jsonObject.getString(VEHICLE_REGISTRATION);
        return "";
    }

    String getVehicleColour(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has(VEHICLE_COLOUR))
            return jsonObject.getString(VEHICLE_COLOUR);
        return "";
    }

    /**
     * Unlike the other string getters, a missing photo falls back to a fixed default image name
     * rather than an empty value.
     */
    String getVehicleImageName(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has(VEHICLE_PHOTO))
            return jsonObject.getString(VEHICLE_PHOTO);
        return "toyota_prius_black";
    }

    /**
     * The price arrives Base64-encoded and is decoded as UTF-8 text; for example MTIuNTA= becomes
     * 12.50. Base64.decode throws IllegalArgumentException on invalid input, which is not a
     * JSONException, so it escapes processJobUpdateJSON's catch and is caught only by
     * processJobStatusChange's general catch.
     */
    String getPrice(JSONObject jsonObject) throws JSONException {
        String priceEncoded = "";
        if (jsonObject.has(PRICE))
            priceEncoded = jsonObject.getString(PRICE);
        byte[] decoded = Base64.decode(priceEncoded, Base64.DEFAULT);
        return new String(decoded, StandardCharsets.UTF_8);
    }

    /**
     * JobStatusHelper copies the three PubNub values into the booking's PubNubData, and each value
     * defaults independently when missing.
     */
    String getPubnubSubKey(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has(PUBNUB_SUB_KEY))
            return jsonObject.getString(PUBNUB_SUB_KEY);
        return "";
    }

    String getPubnubAuthKey(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has(PUBNUB_AUTH_KEY))
            return jsonObject.getString(PUBNUB_AUTH_KEY);
        return "";
    }

    String getPubnubChannel(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has(PUBNUB_CHANNEL))
            return jsonObject.getString(PUBNUB_CHANNEL);
        return "";
    }
}
