package wizz.taxi.wizzcustomer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.RuntimeEnvironment;

/**
 * For the registration, permission and About tests: the stand-in server's port, the app's signing
 * certificate, and the SMS the server "sends" (it prints it).
 */
public final class RegistrationTestSupport {

    private static final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private static PrintStream original;

    private RegistrationTestSupport() {
    }

    /** The port of the backend URL the build put in the app's manifest (8089 unless -Dwizz.base.url says otherwise). */
    public static int serverPort() throws PackageManager.NameNotFoundException {
        return URI.create(metaData("wizz_base_url")).getPort();
    }

    /** An installed app is signed; Robolectric's package has no certificate until given one. */
    public static void signApp() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("3082030d308201f5a003020102")};
    }

    /** Keeps a copy of stdout, where the server logs its SMS. */
    public static void captureServerLog() {
        original = System.out;
        out.reset();
        System.setOut(new PrintStream(new OutputStream() {
            @Override public void write(int b) { original.write(b); out.write(b); }
            @Override public void write(byte[] b, int off, int len) { original.write(b, off, len); out.write(b, off, len); }
        }, true));
    }

    public static void releaseServerLog() {
        if (original != null) System.setOut(original);
    }

    /** What the server printed since captureServerLog. */
    public static String serverLog() {
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The text of the last SMS the server sent to the phone (E.164), or null. */
    public static String lastSms(String phone) {
        Matcher m = Pattern.compile("SMS to " + Pattern.quote(phone) + ": (.*\\n.*)\\n").matcher(serverLog());
        String sms = null;
        while (m.find()) sms = m.group(1);
        return sms;
    }

    /** A POST to the server made as another device or the office would make it (query parameters only). */
    public static void postToServer(String path, String query) throws Exception {
        HttpURLConnection c = (HttpURLConnection) URI.create(metaData("wizz_base_url") + path + "?" + query).toURL().openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("companyID", metaData("wizz_company_id"));
        String auth = metaData("wizz_auth_username") + ":" + metaData("wizz_auth_password");
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(auth.getBytes(StandardCharsets.UTF_8)));
        assertEquals(200, c.getResponseCode());
    }

    private static String metaData(String key) throws PackageManager.NameNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA)
                .metaData.get(key).toString();
    }
}
