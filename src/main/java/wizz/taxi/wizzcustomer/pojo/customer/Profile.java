/*
 * Describes one rider profile: display name, optional company and email, tip percentage, business
 * and active flags, and the payment method used for that profile. The named constructor sets an
 * explicit cash, zero-tip, inactive personal default. ProfileManager uses that constructor for its
 * "Personal" slot. The no-argument constructor sets only the cash payment method and leaves the
 * other fields at Java defaults.
 */
package wizz.taxi.wizzcustomer.pojo.customer;

import java.io.Serializable;

import wizz.taxi.wizzcustomer.pojo.payment.PaymentMethod;
import wizz.taxi.wizzcustomer.util.StringUtils;

public class Profile implements IProfile, Serializable {

    private String name;
    private String email;
    private String companyName;
    private PaymentMethod paymentMethod;
    /**
     * A float here, unlike the int tipPercentage held on Customer, so fractional percentages are
     * kept.
     */
    private float tipPercentage;
    private boolean isBusiness;
    private boolean isActive;
    private String username;

    /**
     * Sets only the payment method, so name, email, company and username stay null. Tip is 0 and
     * both flags are false.
     */
    public Profile() {
        setPaymentMethod(new PaymentMethod.Builder().paymentType(PaymentMethod.PaymentType.CASH).build());
    }

    public Profile(String profileName) {

        setName(profileName);
        setTipPercentage(0);
        setPaymentMethod(new PaymentMethod.Builder().paymentType(PaymentMethod.PaymentType.CASH).build());
        // Email starts null here, which getEmail returns unchanged, unlike Customer whose email
        // defaults to "".
        setEmail(null);
        setBusiness(false);
        setActive(false);

    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    @Override
    public String getCompanyName() {

        // Turns null or empty into "", so callers never receive null for the company name.
        if (StringUtils.isNullOrEmpty(this.companyName))
            return "";

        return this.companyName;
    }

    @Override
    public void setPaymentMethod(PaymentMethod paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    @Override
    public PaymentMethod getPaymentMethod() {
        return this.paymentMethod;
    }

    @Override
    public void setTipPercentage(float percentage) {
        this.tipPercentage = percentage;
    }

    @Override
    public float getTipPercentage() {
        return this.tipPercentage;
    }

    @Override
    public boolean isBusiness() {
        return this.isBusiness;
    }

    @Override
    public void setBusiness(boolean value) {
        this.isBusiness = value;
    }

    @Override
    public boolean isActive() {
        return this.isActive;
    }

    @Override
    public void setActive(boolean value) {
        this.isActive = value;
    }

    public String getEmail() {
        // Lowercases on read only and passes null through, so a profile without an email reports
        // null.
        return email == null ? null : email.toLowerCase();
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
