/*
 * Base for the registration step fragments. Each subclass supplies the instruction text, the
 * bubble background and the step-indicator image, and onCreate applies them to views found in the
 * host activity. Customer access goes through MyApplication, and the host forwards back presses
 * here.
 */
package wizz.taxi.wizzcustomer.activity.registrationnew;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spanned;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.application.MyApplication;
import wizz.taxi.wizzcustomer.pojo.customer.Customer;

public abstract class RegistrationBaseFragment extends Fragment
{
// -------------------------- OTHER METHODS --------------------------

    protected abstract Spanned getDialogString();

    protected abstract Drawable getBackGroundImageForBubble();

    protected abstract Drawable getBackGroundImageForNumbers();

    protected Customer getCustomer()
    {
        return MyApplication.getInstance().getCustomer();
    }

    protected void updateCustomer(Customer customer)
    {
        MyApplication.getInstance().updateCustomer(customer);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Views are looked up in the activity, not in the fragment's own view, so they must exist
        // in the host layout before this runs. Each lookup is null-checked, so a missing view is
        // skipped.
        if (getActivity() != null)
        {
            // setup the texts
            TextView registrationDescription = (TextView) getActivity().findViewById(R.id.txt_registration_txt_label_one);
            if (registrationDescription != null)
                registrationDescription.setText(getDialogString());
            // setup the background of the details bubble.
            LinearLayout backgroundRoute = (LinearLayout) getActivity().findViewById(R.id.ll_registration_route_details);
            if (backgroundRoute != null) backgroundRoute.setBackground(getBackGroundImageForBubble());
            // setup the background for the current position (line + number).
            ImageView backgroundPosition = (ImageView) getActivity().findViewById(R.id.img_registration_stage);
            if (backgroundPosition != null) backgroundPosition.setBackground(getBackGroundImageForNumbers());
        }
    }

    /**
     * Called from the host activity's onBackPressed, so each step decides what back does.
     */
    public abstract void onBackPressed();
}
