/*
 * Checks that JobStatusJsonHelper reads the job number, status and price from a push payload, and
 * that when they are missing the number falls back to 0 and the price to an empty string.
 */
package wizz.taxi.wizzcustomer.booking;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JobStatusJsonHelperTest {

    private final JobStatusJsonHelper helper = new JobStatusJsonHelper();

    @Test
    public void pushFieldsAreReadWithTheirDefaults() throws Exception {
        JSONObject push = new JSONObject("{\"trip_id\":42,\"status\":2,\"price\":\"MTIuNTA=\"}");
        assertEquals(42, helper.getJobNumber(push));
        assertEquals(2, helper.getJobStatus(push));
        assertEquals("12.50", helper.getPrice(push));
        // An empty object shows the fallbacks; the status is not checked for it.
        JSONObject empty = new JSONObject("{}");
        assertEquals(0, helper.getJobNumber(empty));
        assertEquals("", helper.getPrice(empty));
    }
}
