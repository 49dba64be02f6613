/*
 * Builds the shared request parameters for the job quote and job insert calls, and decides whether
 * a booking must be refused because cash is turned off in an area it touches. getRequestMap
 * gathers customer data from the application, addresses as JSON text, dates as ISO 8601 strings,
 * and the price, vehicle, priority and polyline flags. It then hands the map to addPaymentType for
 * the payment-specific fields. Via addresses go through convertViasToJsonString, which reuses
 * convertAddressToJsonString and strips the extra quoting. The area check reads the company list
 * and the per-company configs from the AppConfigInstance singleton.
 */
package wizz.taxi.wizzcustomer.api.calls.job;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;

import wizz.taxi.wizzcustomer.api.ServerCall;
import wizz.taxi.wizzcustomer.application.MyApplication;
import wizz.taxi.wizzcustomer.pojo.address.Address;
import wizz.taxi.wizzcustomer.pojo.appconfig.AppConfigInstance;
import wizz.taxi.wizzcustomer.pojo.appconfig.Areas;
import wizz.taxi.wizzcustomer.pojo.appconfig.Company;
import wizz.taxi.wizzcustomer.pojo.booking.Booking;
import wizz.taxi.wizzcustomer.pojo.booking.BookingAddresses;
import wizz.taxi.wizzcustomer.pojo.customer.Customer;
import wizz.taxi.wizzcustomer.pojo.customer.FirebasePojoInstance;
import wizz.taxi.wizzcustomer.pojo.payment.PaymentMethod;
import wizz.taxi.wizzcustomer.util.DateUtils;
import wizz.taxi.wizzcustomer.util.StringUtils;

/**
 * The subclasses in this package call getRequestMap and isJobInAreaAndCashAndCashDisabled before
 * posting to their own endpoints.
 */
abstract class ServerCallJob extends ServerCall {
    private static final String DEVICE_TYPE_ANDROID = "1";
    private static final String DEVICE_TYPE = "deviceType";
    private static final String PARAM_CUSTOMER_ID = "customer_id";
    private static final String PARAM_FROM_ADDRESS = "fromAddress";
    private static final String PARAM_DESTINATION_ADDRESS = "destinationAddress";
    private static final String PARAM_VIA_ADDRESSES = "viaAddresses";
    private static final String PARAM_CUSTOMER_NAME = "customerName";
    private static final String PARAM_CUSTOMER_PHONE = "customerPhone";
    private static final String PARAM_DATE_TIME = "dateTime";
    private static final String PARAM_NOTES = "driverNotes";
    private static final String PARAM_RECEIPT_ID = "receiptID";
    private static final String PARAM_JOB_PRICE = "jobPrice";
    private static final String PARAM_CARD_TOKEN = "cardToken";
    private static final String PARAM_CARD_LAST_FOUR = "lastFourCharCard";
    private static final String PARAM_ACCOUNT_ID = "account_id";
    private static final String PARAM_CONSUMER_REFERENCE = "consumerReference";
    private static final String PARAM_PAYMENT_REFERENCE = "paymentReference";
    private static final String PARAM_3DS_VERSION = "threeDSVersion";
    private static final String PARAM_INGORE_POLYLINE = "ignorePolyline";
    private static final String PARAM_ADDRESS_LAT = "lat";
    private static final String PARAM_ADDRESS_LNG = "lng";
    private static final String PARAM_ADDRESS_FORMATTED = "formatted";
    private static final String PARAM_EMAIL = "email";
    private static final String PARAM_VEHICLE_TYPE = "vehicleType";
    private static final String PARAM_PRIORITY = "priority";
    private static final String PARAM_RETURN_DATE = "returnDate";
    private static final String PARAM_DISCOUNT_CODE = "discountCode";
    private static final String PARAM_FIREBASE = "firebase";

    /**
     * The customer is read from MyApplication rather than from the booking, so it must be set
     * before a job request is built. Every value in the map is a string: either plain text or, for
     * addresses, a JSON document serialised to text.
     */
    HashMap<String, String> getRequestMap(Booking booking, boolean isDrawPolyLine) {
        Customer customer = MyApplication.getInstance().getCustomer();
        BookingAddresses addresses = booking.getAddresses();

        HashMap<String, String> map = new HashMap<>();
        map.put(PARAM_CUSTOMER_ID, String.valueOf(customer.getId()));
        map.put(DEVICE_TYPE, DEVICE_TYPE_ANDROID);

        map.put(PARAM_FROM_ADDRESS, convertAddressToJsonString(addresses.getFromAddress()));
        map.put(PARAM_DESTINATION_ADDRESS, convertAddressToJsonString(addresses.getToAddress()));
        map.put(PARAM_VIA_ADDRESSES, convertViasToJsonString(addresses.getViaAddresses()));

        map.put(PARAM_CUSTOMER_NAME, customer.getFullName());
        map.put(PARAM_CUSTOMER_PHONE, customer.getFormattedPhoneNumber());
        // The booking's future date passes through a Calendar in the device's default time zone
        // before being formatted as ISO 8601.
        map.put(PARAM_DATE_TIME, DateUtils.ISO8601.fromCalendar(dateToCalendar(booking.getFutureDate())));
        map.put(PARAM_NOTES, booking.getDriver().getNote());
        map.put(PARAM_EMAIL, customer.getProfileManager().getSelectedProfile().getEmail());
        // The 3-D Secure version is always sent as "2".
        map.put(PARAM_3DS_VERSION, String.valueOf(2));
        // If the booking has a return date, add it to the request map
        if(booking.getReturnDate() != null)
            map.put(PARAM_RETURN_DATE, DateUtils.ISO8601.fromCalendar(dateToCalendar(booking.getReturnDate())));
        // If the discount code is not null, add it to the request map
        if(!StringUtils.isNullOrEmpty(booking.getDiscountCode()))
            map.put(PARAM_DISCOUNT_CODE, booking.getDiscountCode());

        // Preauth prices come prefixed by £
        map.put(PARAM_JOB_PRICE, booking.getPreAuthPrice().replace("£", ""));
        map.put(PARAM_VEHICLE_TYPE, booking.getVehicleType().getAttribute());

        //Firebase ID
        map.put(PARAM_FIREBASE, FirebasePojoInstance.getInstance().getFirebaseID());

        //If priority was requested, add the priority alias
        if(booking.getPriority())
            map.put(PARAM_PRIORITY, AppConfigInstance.getInstance().getAppConfig().getPayment().getPriority().getAlias());

        // The flag is inverted for the server: isDrawPolyLine true sends ignorePolyline "false",
        // and false sends "true".
        if(isDrawPolyLine) {
            map.put(PARAM_INGORE_POLYLINE, String.valueOf(false));
        } else {
            map.put(PARAM_INGORE_POLYLINE, String.valueOf(true));
        }

        addPaymentType(map, booking);

        return map;
    }

    /**
     * A null or empty list returns "[]", so the server always receives a JSON array.
     */
    private String convertViasToJsonString(ArrayList<Address> viaAddresses) {
        if(viaAddresses == null || viaAddresses.size() == 0) {
            return "[]";
        }

        // Putting each address in as a string makes JSONArray escape it, giving
        // ["{\"lng\":\"1.0\",...}","{...}"]. Removing the backslashes yields
        // ["{"lng":"1.0",...}","{...}"], and the bracket-quote and between-object replacements
        // then turn it into [{"lng":"1.0",...},{...}]. Any backslash inside the address text is
        // dropped as well.
        JSONArray jsonArray = new JSONArray();
        for(Address address : viaAddresses) {
            // Each address is added as a json string
            jsonArray.put(convertAddressToJsonString(address));
        }

        // Remove the escaping and the quotes that wrap each address object
        return jsonArray.toString()
                .replace("\\", "")
                .replace("[\"", "[")
                .replace("\"]", "]")
                .replace("}\",\"{", "},{");
    }

    /**
     * A null address becomes an empty string rather than a JSON object, so a missing pickup or
     * destination is sent as an empty value. Latitude and longitude are written as strings, and
     * formatted joins the two address lines with a comma, e.g. "1 High St,Town".
     */
    private String convertAddressToJsonString(Address address) {
        if(address == null) {
            return "";
        }

        JsonObject object = new JsonObject();
        object.addProperty(PARAM_ADDRESS_LNG, String.valueOf(address.getLongitude()));
        object.addProperty(PARAM_ADDRESS_FORMATTED, address.getAddressLine1() + "," + address.getAddressLine2());
        object.addProperty(PARAM_ADDRESS_LAT, String.valueOf(address.getLatitude()));
        return object.toString();
    }


    /**
     * Calendar.getInstance uses the default time zone and locale, which then governs the ISO 8601
     * output.
     */
    private Calendar dateToCalendar(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    /**
     * paymentType is always written. Card bookings add the token, receipt, last four digits and
     * both references; account bookings add the account id; any other method sends only
     * paymentType.
     */
    private void addPaymentType(HashMap<String, String> outRequestMap, Booking booking) {
        PaymentMethod paymentMethod = booking.getPaymentMethod();
        outRequestMap.put("paymentType", String.valueOf(paymentMethod.getPaymentType()));

        if(paymentMethod.isCardayment()) {
            outRequestMap.put(PARAM_CARD_TOKEN, booking.getCardToken());
            outRequestMap.put(PARAM_RECEIPT_ID, booking.getReceiptID());
            outRequestMap.put(PARAM_CARD_LAST_FOUR, booking.getLastFourDigitsOfCard());
            outRequestMap.put(PARAM_CONSUMER_REFERENCE, booking.getConsumerReference());
            outRequestMap.put(PARAM_PAYMENT_REFERENCE, booking.getPaymentReference());
        } else if(paymentMethod.isAccountPayment()) {
            outRequestMap.put(PARAM_ACCOUNT_ID, String.valueOf(paymentMethod.getAccountId()));
        }
    }



    /**
     * True only when the pickup or destination lies inside a configured area, cash is disabled and
     * the booking pays by cash. Companies are scanned by index and the first matching area
     * decides, with the pickup checked before the destination. If no area contains either address,
     * or there is no destination and no area contains the pickup, the result is false.
     */
    boolean isJobInAreaAndCashAndCashDisabled(Booking mBooking) {

        ArrayList<Company> companyList = AppConfigInstance.getInstance().getCompanyList();

        for(int x = 0; x < companyList.size(); x++) {

            // The company's position x in the list is also used as the id for getAppConfigFromID,
            // so the list order must line up with the config ids.
            ArrayList<Areas> areasList = AppConfigInstance.getInstance().getAppConfigFromID(x).getArea().getAreas();

            //Check if the pickup is in one of the areas
            Address fromAddress = mBooking.getAddresses().getFromAddress();
            for (int areaIndex = 0; areaIndex < areasList.size(); areaIndex++) {
                if (areasList.get(areaIndex).getLatLngBounds().contains(new LatLng(fromAddress.getLatitude(), fromAddress.getLongitude()))) {
                    // Returns as soon as any area holds the pickup, even when the answer is false.
                    // For example, with the pickup in a cash-enabled area of company 0, a
                    // destination in a cash-disabled area of company 1 is never examined.
                    return (AppConfigInstance.getInstance().getAppConfigFromID(x).getArea().isDisableCash() && mBooking.getPaymentMethod().isCashPayment());
                }
            }

            //Check if the destination (when there is one) is in one of the areas
            Address toAddress = mBooking.getAddresses().getToAddress();
            // A null destination ends this loop at once, so only the pickup is tested for that
            // company.
            for (int areaIndex = 0; toAddress != null && areaIndex < areasList.size(); areaIndex++) {
                if (areasList.get(areaIndex).getLatLngBounds().contains(new LatLng(toAddress.getLatitude(), toAddress.getLongitude()))) {
                    return (AppConfigInstance.getInstance().getAppConfigFromID(x).getArea().isDisableCash() && mBooking.getPaymentMethod().isCashPayment());
                }
            }
        }

        return false;
    }
}
