/*
 * Base for registration screens that supply their own toolbar title and can record the customer's
 * registration step.
 */
package wizz.taxi.wizzcustomer.activity.registration;

import wizz.taxi.wizzcustomer.activity.ToolbarActivity;
import wizz.taxi.wizzcustomer.application.MyApplication;
import wizz.taxi.wizzcustomer.pojo.customer.Customer;

public abstract class RegistrationActivity extends ToolbarActivity
{
// -------------------------- OTHER METHODS --------------------------

    void setRegistrationStep(final int step)
    {
        // The step is set on the customer from getCustomer and then persisted through
        // MyApplication.
        Customer customer = getCustomer();
        customer.setRegistrationStep(step);
        MyApplication.getInstance().updateCustomer(customer);
    }

    @Override
    public abstract String getToolbarTitle();
}
