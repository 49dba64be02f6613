package wizz.taxi.wizzcustomer.pojo.customer;

import wizz.taxi.wizzcustomer.pojo.payment.PaymentMethod;

/**
 * A customer profile: a personal or business identity with its own payment method and tip.
 */
public interface IProfile {

    void setName(String name);

    String getName();

    void setCompanyName(String companyName);

    String getCompanyName();

    void setPaymentMethod(PaymentMethod paymentMethod);

    PaymentMethod getPaymentMethod();

    void setTipPercentage(float percentage);

    float getTipPercentage();

    boolean isBusiness();

    void setBusiness(boolean value);

    boolean isActive();

    void setActive(boolean value);
}
