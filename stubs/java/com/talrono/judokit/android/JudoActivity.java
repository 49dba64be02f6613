/*
 * Stand-in for the card-payment SDK's payment screen. The billing service can't be had here, so
 * every payment it is asked for is declined: it answers the caller's request at once with result
 * code 2 and a JudoResult whose result is not "Success".
 */
package com.talrono.judokit.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talrono.judokit.android.model.JudoResult;

public class JudoActivity extends Activity {

    public static final String JUDO_OPTIONS = "com.talrono.judokit.android.options";
    public static final String JUDO_RESULT = "com.talrono.judokit.android.result";
    public static final int PAYMENT_RESULT = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Judo judo = getIntent().getParcelableExtra(JUDO_OPTIONS);
        String amount = judo == null || judo.getAmount() == null ? "" : " of " + judo.getAmount().getAmount();
        JudoResult result = new JudoResult("Declined", "The payment" + amount + " was declined.",
                null, null, null);
        setResult(PAYMENT_RESULT, new Intent().putExtra(JUDO_RESULT, result));
        finish();
    }
}
