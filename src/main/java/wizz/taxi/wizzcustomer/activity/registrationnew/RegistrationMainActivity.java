/*
 * Hosts the registration wizard, showing one fragment per step and a seek bar as a progress
 * indicator. onCreate restores the step persisted on the customer without animation. Later calls
 * to loadFragment switch the step, persist it, swap the fragment into the registrationFragment
 * container and move the seek bar. Back presses are delegated to the current fragment.
 */
package wizz.taxi.wizzcustomer.activity.registrationnew;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.animation.DecelerateInterpolator;
import android.widget.SeekBar;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.activity.registrationnew.fragment.RegistrationNameFragment;
import wizz.taxi.wizzcustomer.activity.registrationnew.fragment.RegistrationPhoneFragment;
import wizz.taxi.wizzcustomer.activity.registrationnew.fragment.RegistrationVerifyFragment;
import wizz.taxi.wizzcustomer.application.MyApplication;
import wizz.taxi.wizzcustomer.pojo.customer.Customer;

public class RegistrationMainActivity extends FragmentActivity
{
// ------------------------------ FIELDS ------------------------------

    private FragmentManager fragmentManager;
    private RegistrationBaseFragment registrationBaseFragment;
    /**
     * Starts as REG_NONE, so the first loadFragment call with any other stored step passes the
     * same-step guard.
     */
    private int registrationStep = Customer.RegistrationStep.REG_NONE;

    private SeekBar seekbar;

// -------------------------- OTHER METHODS --------------------------

    @Override
    public void onBackPressed()
    {
        registrationBaseFragment.onBackPressed();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registrationnew_main);
        getWindow().setBackgroundDrawableResource(R.color.gray_background);
        seekbar = (SeekBar) findViewById(R.id.seekbar);
        fragmentManager = getSupportFragmentManager();
        loadFragment(false, MyApplication.getInstance().getCustomer().getRegistrationStep());
    }

    public void loadFragment(boolean animated, int registrationStep)
    {
        // Calling again with the current step changes nothing, so repeated requests for the same
        // step are harmless. If the stored step is REG_NONE at startup, this returns and no
        // fragment is loaded.
        if (this.registrationStep == registrationStep) return; // still same fragment
        this.registrationStep = registrationStep;
        Customer customer = MyApplication.getInstance().getCustomer();
        customer.setRegistrationStep(registrationStep);
        // The step is saved before the switch, so a value with no case below is still stored,
        // while the fragment and seek bar stay as they were.
        MyApplication.getInstance().updateCustomer(customer); // persist the registration step
        switch (registrationStep)
        {
            case Customer.RegistrationStep.REG_NAME:
                // Progress positions 0, 50 and 100 mark the name, phone and verify steps.
                setSeekbarProgress(animated, 0);
                registrationBaseFragment = RegistrationNameFragment.getInstance();
                fragmentManager.beginTransaction().replace(R.id.registrationFragment, registrationBaseFragment).commit();
                break;
            case Customer.RegistrationStep.REG_PHONE:
                setSeekbarProgress(animated, 50);
                registrationBaseFragment = RegistrationPhoneFragment.getInstance();
                fragmentManager.beginTransaction().replace(R.id.registrationFragment, registrationBaseFragment).commit();
                break;
            case Customer.RegistrationStep.REG_VERIFY:
                setSeekbarProgress(animated, 100);
                registrationBaseFragment = RegistrationVerifyFragment.getInstance();
                fragmentManager.beginTransaction().replace(R.id.registrationFragment, registrationBaseFragment).commit();
                break;
        }
    }

    private void setSeekbarProgress(boolean animated, int progress)
    {
        if (animated)
        {
            // Animates the seek bar's progress property from its current value to the target over
            // 1000 ms, slowing towards the end.
            ObjectAnimator animation = ObjectAnimator.ofInt(seekbar, "progress", progress);
            animation.setDuration(1000);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.start();
        }
        else seekbar.setProgress(progress);
    }
}
