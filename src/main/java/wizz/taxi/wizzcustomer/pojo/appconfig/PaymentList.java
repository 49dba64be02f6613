package wizz.taxi.wizzcustomer.pojo.appconfig;

/**
 * One payment method of the config. id uses the PaymentMethod.PaymentType codes (cash 1, card 2,
 * account 3, pay in car 7) and name is one of "cash", "card", "account" or "payInCar". Missing
 * flags read as false.
 */
public class PaymentList {
    private int id;
    private String name = "";
    private boolean enabled;
    private boolean priorityEnabled;
    private boolean discountEnabled;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public boolean getPriorityEnabled() {
        return priorityEnabled;
    }

    public boolean getDiscountEnabled() {
        return discountEnabled;
    }

    @Override
    public String toString() {
        return "ClassPojo [id = " + id + ", name = " + name + ", enabled = " + enabled
                + ", priorityEnabled = " + priorityEnabled + ", discountEnabled = " + discountEnabled + "]";
    }
}
