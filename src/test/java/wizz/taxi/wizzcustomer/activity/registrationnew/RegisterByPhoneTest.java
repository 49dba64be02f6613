/*
 * Robolectric tests of phone registration in RegistrationMainActivity, reached as the app's first
 * screen: name, phone and verification code, then RegistrationCompleteActivity and
 * PermissionActivity. setUp signs the package, sets the SIM country to "gb" and copies System.out
 * into log; lastSms and calls parse that log to see which requests the app made and which texts
 * were sent. The tests cover a new customer whose code arrives as an SmsRetriever broadcast, input
 * checks, the resend countdown, and a phone the server already knows, whose details and code
 * replace the app's own. tearDown restores System.out.
 */
package wizz.taxi.wizzcustomer.activity.registrationnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import wizz.taxi.wizzcustomer.AppTestSupport;
import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.activity.MapsActivity;
import wizz.taxi.wizzcustomer.activity.permision.PermissionActivity;
import wizz.taxi.wizzcustomer.activity.registration.RegistrationCompleteActivity;
import wizz.taxi.wizzcustomer.application.MyApplication;
import wizz.taxi.wizzcustomer.pojo.customer.Customer;

/** J1: register or sign in by phone, from the app's start, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RegisterByPhoneTest {
    @Rule public final AppTestSupport.Server server = new AppTestSupport.Server();
    /**
     * A new buffer for each test, since JUnit builds a new instance per test method; it grows
     * through the whole test and is searched as one string.
     */
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    /**
     * The real stream, saved so the copy can still print and so tearDown can put it back.
     */
    private PrintStream stdout;

    @Before public void setUp() {
        // An installed app is signed; Robolectric's package has no certificate until given one.
        Context app = RuntimeEnvironment.getApplication();
        // The signature is set on the package's mutable info, so later package lookups in the test
        // return it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("3082030d308201f5a003020102")};
        // A copy of stdout, where the server logs its calls and its SMS.
        stdout = System.out;
        // Each write goes to both the saved stream and log; the array override keeps bulk writes
        // from going byte by byte, and the PrintStream flushes automatically.
        System.setOut(new PrintStream(new OutputStream() {
            @Override public void write(int b) { stdout.write(b); log.write(b); }
            @Override public void write(byte[] b, int off, int len) { stdout.write(b, off, len); log.write(b, off, len); }
        }, true));
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // With this country set, the tests expect "07400 123456" typed into the app to reach the
        // server as +447400123456.
        shadowOf(tm).setSimCountryIso("gb");
    }

    @After public void tearDown() {
        // Runs after a failing test too, so the copy never outlives its test.
        System.setOut(stdout);
    }

    @Test public void newCustomerRegistersWithTheCodeTextedToThem() {
        // The cast holds only while no customer is registered, when the first screen is
        // RegistrationMainActivity.
        RegistrationMainActivity reg = (RegistrationMainActivity) AppTestSupport.launch();
        type(reg, "Jane Doe");
        reg.findViewById(R.id.buttonNextName).performClick();
        toVerifyStep(reg, "07400 123456");
        // Firebase failed, so the server was asked to text (sendSMS=true) the code the app made; that SMS
        // reaches the app as the retriever's broadcast.
        String sms = lastSms("+447400123456");
        // The text carries the activation code the app stored on the customer.
        assertTrue(sms.contains(customer().getActivationCode()));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, sms));
        // Idling the main looper lets the broadcast receiver run before the field is read.
        shadowOf(Looper.getMainLooper()).idle();
        EditText code = reg.findViewById(R.id.et_enter_registration_details);
        // The code is filled in from the SMS, and the field is then locked.
        assertEquals(customer().getActivationCode(), code.getText().toString());
        assertFalse(code.isEnabled());

        reg.findViewById(R.id.ll_register_with_back_next).performClick();
        RegistrationCompleteActivity complete = AppTestSupport.next(reg, RegistrationCompleteActivity.class);
        // After verification the customer has the server's id 1, and the address history was
        // fetched successfully.
        assertEquals(1, customer().getId());
        assertTrue(log.toString().contains("GET /api/v2/addresses/history -> 200"));
        complete.findViewById(R.id.tv_registration_complete).performClick();
        // The completion button moves the registration step to 4 and opens the permission screen.
        assertEquals(4, customer().getRegistrationStep());
        PermissionActivity permission = AppTestSupport.next(complete, PermissionActivity.class);
        permission.findViewById(R.id.ivPermissionClose).performClick();
        assertEquals(MapsActivity.class.getName(), shadowOf(permission).getNextStartedActivity().getComponent().getClassName());

        // A fresh launch now goes straight to the map.
        assertEquals(MapsActivity.class, AppTestSupport.launch().getClass());
    }

    @Test public void nameAndPhoneAreChecked() {
        RegistrationMainActivity reg = (RegistrationMainActivity) AppTestSupport.launch();
        type(reg, "Jane");
        reg.findViewById(R.id.buttonNextName).performClick();
        // A single word is rejected with the first-and-last-name error, and the name step stays.
        assertEquals(reg.getString(R.string.errorEnterFirstAndLast), error(reg));
        type(reg, "Jane Doe");
        reg.findViewById(R.id.buttonNextName).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Three phone inputs with their expected errors: empty, too short, and a landline.
        String[][] cases = {{"", reg.getString(R.string.registration_empty_phone)},
                {"12345", reg.getString(R.string.registration_invalid_phone)},
                {"020 7946 0000", reg.getString(R.string.registration_invalid_phone)}}; // a landline
        for (String[] c : cases) {
            type(reg, c[0]);
            reg.findViewById(R.id.ll_register_with_back_next).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // c[0] is the failure message, so a failing case names the input it used.
            assertEquals(c[0], c[1], error(reg));
        }
        // None of the inputs moved past step 1, and no verify request was ever sent.
        assertEquals(1, customer().getRegistrationStep());
        assertFalse(log.toString().contains("/customer/appcustomer/verify"));
    }

    @Test public void codeIsCheckedAndCanBeSentAgainAfterTheCountdown() {
        RegistrationMainActivity reg = (RegistrationMainActivity) AppTestSupport.launch();
        type(reg, "Jane Doe");
        reg.findViewById(R.id.buttonNextName).performClick();
        toVerifyStep(reg, "07400 123456");

        // With the field empty, the error asks for the code.
        reg.findViewById(R.id.ll_register_with_back_next).performClick();
        assertEquals(reg.getString(R.string.enter_validation_code), error(reg));
        // Appending "1" gives a wrong code that is still all digits; no activity starts.
        type(reg, customer().getActivationCode() + "1");
        reg.findViewById(R.id.ll_register_with_back_next).performClick();
        assertEquals(reg.getString(R.string.you_have_entered_an_invalid_code), error(reg));
        assertNull(shadowOf(reg).getNextStartedActivity());

        TextView resend = reg.findViewById(R.id.tv_resend_code);
        resend.performClick();                                   // still counting down: nothing is sent
        // Running the clock 61 seconds ends the countdown; the only verify call so far is the one
        // toVerifyStep made.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(1, calls("verify"));
        assertEquals(reg.getString(R.string.registration_resend_code), resend.getText().toString());
        // After the countdown a click does post verify again, so the test waits for the second
        // call; the label then shows the countdown restarted at 60.
        resend.performClick();
        AppTestSupport.await(() -> calls("verify") == 2);
        assertEquals(reg.getString(R.string.registration_resend_code_in_time, 60), resend.getText().toString());
    }

    @Test public void serverTellsAKnownPhoneFromANewOne() throws Exception {
        // Before the app starts, the server is given a customer on +447400654321 and one booking
        // for that phone, whose two addresses are built by point.
        AppTestSupport.post("customer/appcustomer/create",
                "phone=%2B447400654321&first_name=Ann&last_name=Lee&email=ann@example.com");
        AppTestSupport.post("customer/booking/add", "customerPhone=%2B447400654321"
                + "&fromAddress=" + point("10 Downing Street, London", 51.5034, -0.1276)
                + "&destinationAddress=" + point("Tower Bridge Road, London", 51.5055, -0.0754));
        RegistrationMainActivity reg = (RegistrationMainActivity) AppTestSupport.launch();
        type(reg, "Someone Else");
        reg.findViewById(R.id.buttonNextName).performClick();

        // The activation code the app made itself, kept before any phone is submitted.
        String madeByApp = customer().getActivationCode();
        toVerifyStep(reg, "07400 123456");                      // unknown: the app's own code is texted
        // Registration type 1 for the unknown phone, and 2 below for the known one.
        assertEquals(1, customer().getRegistrationType());
        assertTrue(lastSms("+447400123456").contains(madeByApp));

        // Going back from the code step to the phone step to try the second number.
        reg.findViewById(R.id.txt_registration_phone_back).performClick();
        toVerifyStep(reg, "07400 654321");                      // known: the server's details and code
        assertEquals(2, customer().getRegistrationType());
        assertEquals("Ann", customer().getFirstName());
        assertEquals(1, customer().getId());
        String sms = lastSms("+447400654321");
        assertFalse(sms.contains(madeByApp));
        assertTrue(sms.contains(customer().getActivationCode()));

        type(reg, customer().getActivationCode());
        reg.findViewById(R.id.ll_register_with_back_next).performClick();
        RegistrationCompleteActivity complete = AppTestSupport.next(reg, RegistrationCompleteActivity.class);
        // The address store must reach two entries, as many as the seeded booking has.
        AppTestSupport.await(() -> MyApplication.getInstance().getAddressSQLHelper().getAllAddresses().size() == 2);
        assertEquals(1, calls("create"));                       // only the server's own, before the app ran
        // The step stays 2 until the completion button is pressed.
        assertEquals(2, customer().getRegistrationStep());
        complete.findViewById(R.id.tv_registration_complete).performClick();
        assertEquals(4, customer().getRegistrationStep());
    }

    /**
     * Idles first so the phone step is on screen, types and submits, waits until the step reaches
     * 2, then idles again so UI work queued by that answer has run; the name step must already be
     * done.
     */
    private static void toVerifyStep(RegistrationMainActivity reg, String phone) {
        shadowOf(Looper.getMainLooper()).idle();
        type(reg, phone);
        reg.findViewById(R.id.ll_register_with_back_next).performClick();
        AppTestSupport.await(() -> customer().getRegistrationStep() == 2);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the last SMS the server sent to the phone (E.164), or null. */
    private String lastSms(String phone) {
        // Captures the two lines after "SMS to <phone>: " up to the next newline; the phone is
        // quoted so "+" matches literally, the loop keeps the last match, and no match leaves
        // null.
        Matcher m = Pattern.compile("SMS to " + Pattern.quote(phone) + ": (.*\\n.*)\\n").matcher(log.toString());
        String sms = null;
        while (m.find()) sms = m.group(1);
        return sms;
    }

    private int calls(String appCustomerCall) {
        // A split with limit -1 keeps trailing empty pieces, so pieces minus one counts
        // occurrences; for example, a log holding the verify line twice gives 3 pieces and returns
        // 2.
        return log.toString().split("POST /customer/appcustomer/" + appCustomerCall, -1).length - 1;
    }

    /**
     * Builds the address as JSON text and URL-encodes it with UTF-8 for a form body, so quotes,
     * braces and spaces are escaped.
     */
    private static String point(String formatted, double lat, double lng) {
        return URLEncoder.encode("{\"formatted\":\"" + formatted + "\",\"lat\":" + lat + ",\"lng\":" + lng + "}", StandardCharsets.UTF_8);
    }

    private static Customer customer() {
        return MyApplication.getInstance().getCustomer();
    }

    private static void type(Activity reg, String text) {
        ((EditText) reg.findViewById(R.id.et_enter_registration_details)).setText(text);
    }

    /**
     * Returns null when the field has no error set.
     */
    private static String error(Activity reg) {
        CharSequence error = ((EditText) reg.findViewById(R.id.et_enter_registration_details)).getError();
        return error == null ? null : error.toString();
    }
}
