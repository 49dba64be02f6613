/*
 * Builds a JudoKit pre-authorisation payment request for the current customer. Card credentials
 * and the live or sandbox choice come from the app config's card settings, the consumer reference
 * from the logged-in customer, and the amount is always in GBP. The method builds the reference,
 * UI, authorisation and amount objects, then passes them all to one Judo builder. Config and
 * customer are read with no null checks, so both must be loaded before the call.
 */
package wizz.taxi.wizzcustomer.util

import com.talrono.judokit.android.Judo
import com.talrono.judokit.android.api.model.Authorization
import com.talrono.judokit.android.api.model.BasicAuthorization
import com.talrono.judokit.android.model.Amount
import com.talrono.judokit.android.model.ChallengeRequestIndicator
import com.talrono.judokit.android.model.Currency
import com.talrono.judokit.android.model.PaymentWidgetType
import com.talrono.judokit.android.model.Reference
import com.talrono.judokit.android.model.UiConfiguration
import wizz.taxi.wizzcustomer.application.MyApplication
import wizz.taxi.wizzcustomer.pojo.appconfig.AppConfigInstance
import wizz.taxi.wizzcustomer.pojo.appconfig.CardConfig

object JudoUtil {

    /**
     * Lets Java callers call this as a static method on JudoUtil. The price string goes unchanged
     * into the Amount builder.
     */
    @JvmStatic
    fun getJudoPreAuthBuilder(paymentReference: String, price: String): Judo {

        val cardConfig: CardConfig = AppConfigInstance.getInstance().appConfig.payment.cardConfig

        // The customer id becomes the consumer reference, so every payment by the same customer
        // carries the same one.
        val consumerReference = MyApplication.getInstance().customer.id.toString()


        // Consumer
        val reference = Reference.Builder()
                .setConsumerReference(consumerReference)
                .setPaymentReference(paymentReference)
                .build()

        // Billing details and AVS are off, and amounts are hidden, but saved payment methods still
        // ask for the security code.
        val uiConfiguration = UiConfiguration.Builder()
                .setShouldAskForBillingInformation(false)
                .setAvsEnabled(false)
                .setShouldPaymentMethodsDisplayAmount(false)
                .setShouldPaymentMethodsVerifySecurityCode(true)
                .setShouldPaymentButtonDisplayAmount(false)
                .build()

        // Authorization
        val authorization: Authorization = BasicAuthorization.Builder()
                .setApiToken(cardConfig.token)
                .setApiSecret(cardConfig.secret)
                .build()
        // Judo id is the configured API id without dashes
        val judoId = cardConfig.apiID.replace("-", "")

        // Configuration
        val amount = Amount.Builder()
                .setAmount(price)
                .setCurrency(Currency.GBP)
                .build()

        // Sandbox mode is the inverse of environmentLive, so a false flag targets the sandbox. The
        // payment is marked as an initial recurring payment, with a 60 second 3DS2 timeout.
        return Judo.Builder(PaymentWidgetType.PRE_AUTH_PAYMENT_METHODS)
                .setJudoId(judoId)
                .setAuthorization(authorization)
                .setThreeDSTwoMaxTimeout(60)
                .setIsSandboxed(!cardConfig.environmentLive)
                .setInitialRecurringPayment(true)
                .setChallengeRequestIndicator(ChallengeRequestIndicator.NO_PREFERENCE)
                .setAmount(amount)
                .setReference(reference)
                .setUiConfiguration(uiConfiguration)
                .build()
    }
}
