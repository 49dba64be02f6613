package wizz.taxi.wizzcustomer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import wizz.taxi.wizzcustomer.application.MyApplication;
import wizz.taxi.wizzcustomer.pojo.customer.Customer;

/**
 * What the tests share: the host's part of a run (the main looper, waiting for the server's
 * answers) and a customer set up the way registration leaves one.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Runs the main looper until the condition holds, while the app's calls reach the server. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not reached");
    }

    /** A customer who finished registration, stored through the app's own storage. */
    public static Customer registerCustomer(String firstName, String lastName, String phone) {
        // The app has been running: its push token has come in.
        shadowOf(Looper.getMainLooper()).idle();
        Customer customer = MyApplication.getInstance().getCustomer();
        customer.setId(1);
        customer.setFirstName(firstName);
        customer.setLastName(lastName);
        customer.setNumberCode("+44");
        customer.setNumberCountryCode("GB");
        customer.setPhoneNumber(phone);
        customer.setRegistrationStep(4);
        MyApplication.getInstance().updateCustomer(customer);
        return customer;
    }
}
