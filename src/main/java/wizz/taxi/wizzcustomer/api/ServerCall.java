/*
 * Base for each kind of server request: a subclass supplies its path through getSubUrl and calls
 * one of the send methods with a tag class and parameters. GET sends the parameters as a query
 * string and POST sends them as a multipart form; both carry common headers and go to
 * OkHttpHelper.startCall. The "critical" variants include the FCM token and device type headers
 * for any signed-in customer, while the plain ones include them only when FirebasePojoInstance's
 * send flag is set. The companyID header is chosen per request from the call class, the booking or
 * the customer's location.
 */
package wizz.taxi.wizzcustomer.api;

import android.location.Location;
import android.util.Base64;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import okio.BufferedSink;

import wizz.taxi.wizzcustomer.api.calls.ServerCallLogon;
import wizz.taxi.wizzcustomer.application.MyApplication;
import wizz.taxi.wizzcustomer.pojo.appconfig.AppConfigInstance;
import wizz.taxi.wizzcustomer.pojo.appconfig.Company;
import wizz.taxi.wizzcustomer.pojo.booking.Booking;
import wizz.taxi.wizzcustomer.pojo.customer.FirebasePojoInstance;
import wizz.taxi.wizzcustomer.sharedpreferences.AppSharedPreferences;

public abstract class ServerCall {

    /**
     * Sent to the server in the "version" header of every request.
     */
    private static final String VERSION_NUMBER = "503";

    /**
     * Cancels every queued or running call tagged with this class, not only the ones this instance
     * started.
     */
    protected void stopCall(Class classname) {
        OkHttpHelper.getInstance().cancelCallWithTag(classname);
    }

    protected void sendGetCriticalCall(Class classname, HashMap<String, String> params, OkHttpHelper.onCallCompleted onCallCompleted) {
        OkHttpHelper.getInstance().startCall(classname, getGetRequest(classname, params, null, true), onCallCompleted);
    }

    protected void sendGetCall(Class classname, HashMap<String, String> params, OkHttpHelper.onCallCompleted onCallCompleted) {
        OkHttpHelper.getInstance().startCall(classname, getGetRequest(classname, params, null, false), onCallCompleted);
    }

    protected void sendPostCriticalCall(Class classname, HashMap<String, String> params, OkHttpHelper.onCallCompleted onCallCompleted) {
        OkHttpHelper.getInstance().startCall(classname, getPostRequest(classname, params, null, true), onCallCompleted);
    }

    protected void sendPostCall(Class classname, HashMap<String, String> params, OkHttpHelper.onCallCompleted onCallCompleted) {
        OkHttpHelper.getInstance().startCall(classname, getPostRequest(classname, params, null, false), onCallCompleted);
    }

    protected void sendPostCriticalCallWithBooking(Class classname, Booking booking, HashMap<String, String> params, OkHttpHelper.onCallCompleted onCallCompleted) {
        OkHttpHelper.getInstance().startCall(classname, getPostRequest(classname, params, booking, true), onCallCompleted);
    }

    protected void sendPostCallWithBooking(Class classname, Booking booking, HashMap<String, String> params, OkHttpHelper.onCallCompleted onCallCompleted) {
        OkHttpHelper.getInstance().startCall(classname, getPostRequest(classname, params, booking, false), onCallCompleted);
    }

    private String getUrl() {
        // Base URL and sub-URL are joined with no separator, so one of them has to supply the
        // slash.
        return OkHttpHelper.getInstance().wizzBaseUrl + getSubUrl();
    }

    protected abstract String getSubUrl();

    private Request.Builder getPostRequest(Class classname, HashMap<String, String> requestBodyParams, Booking booking, boolean critical) {
        Request.Builder builder = getBaseRequest(classname, booking, critical);
        builder.url(getUrl());
        // OkHttp's post needs a body, so an empty map gets one with no content type that writes
        // zero bytes.
        if (requestBodyParams.isEmpty()) {
            builder.post(new RequestBody() {
                @Override
                public MediaType contentType() {
                    return null;
                }

                @Override
                public void writeTo(BufferedSink sink) {
                }
            });
        } else {
            builder.post(getRequestBody(requestBodyParams));
        }
        return builder;
    }

    private Request.Builder getGetRequest(Class classname, HashMap<String, String> requestBodyParams, Booking booking, boolean critical) {


        // getUrl must give a valid http or https URL, since HttpUrl.parse returns null for
        // anything else.
        HttpUrl.Builder httpBuider = HttpUrl.parse(getUrl()).newBuilder();
        for (Map.Entry<String, String> entry : requestBodyParams.entrySet()) {
            // addQueryParameter encodes key and value, so parameters need no escaping beforehand.
            httpBuider.addQueryParameter(entry.getKey(), entry.getValue());
        }

        Request.Builder builder = getBaseRequest(classname, booking, critical);
        builder.url(httpBuider.build());
        return builder;
    }

    private static final String HEADER_AUTHORIZATION = "Authorization";
    private static final String HEADER_CONTENT_TYPE = "Content-Type";
    private static final String HEADER_CONTENT_VALUE = "application/x-www-form-urlencoded";
    private static final String COMPANY_ID = "companyID";
    private static final String VERSION = "version";
    private static final String CUSTOMER_ID = "customerID";
    private static final String FCM_TOKEN = "fcmToken";
    private static final String DEVICE_TYPE = "deviceType";
    private static final String UUID = "uuid";

    /**
     * Builds the headers shared by every request; critical only decides whether the FCM headers
     * are added.
     */
    private Request.Builder getBaseRequest(Class classname, Booking booking, boolean critical) {
        Request.Builder builder = new Request.Builder()
                .addHeader(HEADER_CONTENT_TYPE, HEADER_CONTENT_VALUE)
                .addHeader(HEADER_AUTHORIZATION, "Basic " + Base64.encodeToString((OkHttpHelper.getInstance().wizzAuthUsername + ":" + OkHttpHelper.getInstance().wizzAuthPassword).getBytes(), Base64.NO_WRAP))
                .addHeader(COMPANY_ID, getCompanyID(classname, booking))
                .addHeader(VERSION, VERSION_NUMBER)
                .addHeader(CUSTOMER_ID, String.valueOf(MyApplication.getInstance().getCustomer().getId()))
                .addHeader(UUID, new AppSharedPreferences(MyApplication.getInstance().getApplicationContext()).getString("UniqueDeviceID", ""));
        // Example: a signed-in customer with the send flag off gets the FCM headers only on
        // critical calls; with id 0 they are never added.
        if ((critical || FirebasePojoInstance.getInstance().getSendFirebase()) && MyApplication.getInstance().getCustomer().getId() != 0) {
            builder.addHeader(FCM_TOKEN, FirebasePojoInstance.getInstance().getFirebaseID());
            builder.addHeader(DEVICE_TYPE, "1");
        }
        return builder;
    }

    /**
     * Precedence: the logon call uses the manifest id; then the booking's company, if set; then
     * the company nearest the customer's location; otherwise the manifest id.
     */
    private String getCompanyID(Class classname, Booking booking) {
        if (classname.getName().equals(ServerCallLogon.class.getName()))
            return OkHttpHelper.getInstance().wizzCompanyId;
        else if (booking != null && booking.getCompanyForJob() != null)
            return String.valueOf(booking.getCompanyForJob().getCompanyID());
        else if (MyApplication.getInstance().getCustomer().getLatLng() != null && MyApplication.getInstance().getCustomer().getLatLng().getLocation() != null)
            return getCompanyFromLoc(MyApplication.getInstance().getCustomer().getLatLng().getLocation());
        else
            return OkHttpHelper.getInstance().wizzCompanyId;
    }

    /**
     * Linear search for the nearest company by distanceTo, in metres. With companies at 1200.7 m
     * and 800.2 m, the second wins and distance becomes 800. An empty list falls back to the
     * manifest id.
     */
    private String getCompanyFromLoc(Location location) {
        ArrayList<Company> results = AppConfigInstance.getInstance().getCompanyList();
        if (results.size() == 0)
            return OkHttpHelper.getInstance().wizzCompanyId;
        Company tmpCompany = results.get(0);
        // Starting at MAX_VALUE makes the first company with any finite distance replace the
        // initial pick.
        int distance = Integer.MAX_VALUE;
        for (int i = 0; i < results.size(); i++)
            if (location.distanceTo(results.get(i).getLocation()) < distance) {
                // The distance is truncated to int, so companies less than a metre apart in
                // distance can tie, and the earlier one in the list is kept.
                distance = (int) location.distanceTo(results.get(i).getLocation());
                tmpCompany = results.get(i);
            }
        return String.valueOf(tmpCompany.getCompanyID());
    }

    private RequestBody getRequestBody(HashMap<String, String> params) {
        // Each non-null value becomes one form part and null values are dropped.
        // MultipartBody.Builder.build throws IllegalStateException when no part was added, so at
        // least one non-null value is needed.
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        if (params != null)
            for (Map.Entry<String, String> entry : params.entrySet())
                if (entry.getValue() != null)
                    builder.addFormDataPart(entry.getKey(), entry.getValue());
        return builder.build();
    }
}
