/*
 * Holds one shared OkHttp client and the server settings read from the app's manifest meta-data,
 * and runs tagged asynchronous requests on it. getInstance creates the helper on first use: it
 * builds the client and reads the auth user name and password, the base URL and the company id,
 * and later calls reuse them. startCall tags each request with the calling class name, which
 * cancelCallWithTag later matches to cancel that class's queued and running calls. Results reach
 * the caller through onCallCompleted, and a 200 reply for a customer whose id is not 0 also calls
 * FirebasePojoInstance.update.
 */
package wizz.taxi.wizzcustomer.api;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import wizz.taxi.wizzcustomer.application.MyApplication;
import wizz.taxi.wizzcustomer.pojo.customer.FirebasePojoInstance;

public class OkHttpHelper {
    /**
     * In seconds, applied separately to connecting, reading and writing.
     */
    private static final int TIME_OUT = 30;
    /**
     * Static and set by the constructor, which getInstance runs only while no helper exists.
     */
    private static OkHttpClient okHttpClient;
    private static OkHttpHelper okHttpHelper;

    String wizzAuthUsername;
    String wizzAuthPassword;
    String wizzBaseUrl;
    /**
     * Public so ServerCall can fall back to it for the companyID header.
     */
    public String wizzCompanyId;

    private OkHttpHelper() throws PackageManager.NameNotFoundException {
        okHttpClient = buildOkHttpClient();
        ApplicationInfo app;
        // GET_META_DATA is required, otherwise ApplicationInfo.metaData is not filled in.
        app = MyApplication.getInstance().getPackageManager().getApplicationInfo(MyApplication.getInstance().getPackageName(), PackageManager.GET_META_DATA);
        Bundle metaData = app.metaData;
        wizzAuthUsername = metaData.getString("wizz_auth_username");
        wizzAuthPassword = metaData.getString("wizz_auth_password");
        wizzBaseUrl = metaData.getString("wizz_base_url");
        // Read with get() and String.valueOf because a numeric manifest value is stored as a
        // number, which getString would not return; a value of 12 gives "12", and a missing key
        // gives "null".
        wizzCompanyId = String.valueOf(metaData.get("wizz_company_id"));
    }

    public static OkHttpHelper getInstance() {
        if (okHttpHelper == null) {
            try {
                okHttpHelper = new OkHttpHelper();
            } catch (PackageManager.NameNotFoundException e) {
                // Wrapped in an unchecked exception so getInstance callers need no throws clause.
                throw new RuntimeException("Manifest values missing");
            }
        }
        return okHttpHelper;
    }

    private static OkHttpClient buildOkHttpClient() {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(TIME_OUT, TimeUnit.SECONDS);
        builder.readTimeout(TIME_OUT, TimeUnit.SECONDS);
        builder.writeTimeout(TIME_OUT, TimeUnit.SECONDS);
        builder.connectionPool(new ConnectionPool());
        // Retries after connection failures and follows redirects, including those that switch
        // between http and https.
        builder.retryOnConnectionFailure(true);
        builder.followSslRedirects(true);
        builder.followRedirects(true);
        return builder.build();
    }

    /**
     * On a network failure, success is false, code is 0 and body is the exception text; otherwise
     * success comes from isSuccessful.
     */
    public interface onCallCompleted {
        void OnCallCompleted(boolean success, int code, String body);
    }

    /**
     * The tag is the class name string that startCall set. Both lists are scanned because a call
     * is either still queued or already running.
     */
    public void cancelCallWithTag(Class classname) {
        for (Call call : okHttpClient.dispatcher().queuedCalls()) {
            if (call.request().tag().equals(classname.getName()))
                call.cancel();
        }
        for (Call call : okHttpClient.dispatcher().runningCalls()) {
            if (call.request().tag().equals(classname.getName()))
                call.cancel();
        }
    }

    void startCall(Class classname, Request.Builder post, final onCallCompleted onCallCompleted) {
        // Tagged with the class name so cancelCallWithTag can find this call later.
        post.tag(classname.getName());
        okHttpClient.newCall(post.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onCallCompleted.OnCallCompleted(false, 0, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A customer id other than 0 means someone is signed in. Only code 200 triggers
                // the update, not every 2xx.
                if (response.code() == 200 && MyApplication.getInstance().getCustomer().getId() != 0) {
                    FirebasePojoInstance.getInstance().update(MyApplication.getInstance().getApplicationContext(), FirebasePojoInstance.getInstance().getFirebaseID(), false);
                }
                // The body is read fully before the response is closed. The callback runs on an
                // OkHttp background thread, not the main thread. A body that can't be read (a
                // timeout or a dropped connection) is reported as a network failure.
                String body;
                try {
                    body = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                // success comes from isSuccessful, so a 201 reports true here but skips the update
                // above.
                onCallCompleted.OnCallCompleted(response.isSuccessful(), response.code(), body);
                // Closed after the callback returns; the body string was already read.
                response.close();
            }
        });
    }
}
