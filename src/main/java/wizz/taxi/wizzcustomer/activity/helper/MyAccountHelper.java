/*
 * Runs the profile-list screen: the constructor sets the status bar, binds the list and header
 * buttons, and wires back and add to MyAccountActivity navigation. The list stays empty until
 * updateAdapter is called, which reads the stored profiles and attaches a new adapter.
 */
package wizz.taxi.wizzcustomer.activity.helper;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.activity.myaccount.MyAccountActivity;
import wizz.taxi.wizzcustomer.adapter.MyAccountAdapter;
import wizz.taxi.wizzcustomer.flowview.ActivityHelper;
import wizz.taxi.wizzcustomer.pojo.customer.Profile;
import wizz.taxi.wizzcustomer.sharedpreferences.AppSharedPreferences;
import wizz.taxi.wizzcustomer.util.StatusBarUtil;

public class MyAccountHelper extends ActivityHelper {
    private RecyclerView rvMyAccount;
    private ImageView ivHeaderBack,ivHeaderAdd;

    public MyAccountHelper(Activity activity) {
        super(activity);
        // Status bar is configured before the views are bound.
        StatusBarUtil.setStatusBar(activity,false);
        setUpMyAccountView();
        setUpFields();

    }

    private void setUpFields(){
        ivHeaderBack.setOnClickListener(getOnBackClickListener());
        ivHeaderAdd.setOnClickListener(getOnEditMyAccountClickListener());
    }

    private View.OnClickListener getOnBackClickListener(){
        return view -> {
         // Navigation only happens when the host really is MyAccountActivity.
         if(getActivity() instanceof MyAccountActivity){
             ((MyAccountActivity)getActivity()).onNavigationToBack();
         }
        };
    }

    private View.OnClickListener getOnEditMyAccountClickListener(){
        return view -> {
            if(getActivity() instanceof MyAccountActivity){
                ((MyAccountActivity)getActivity()).onNavigateToMyAccountEdit();
            }
        };
    }

    private void setUpMyAccountView(){
        rvMyAccount = findViewById(R.id.rvMyAccount);
        ivHeaderBack = findViewById(R.id.ivHeaderBack);
        ivHeaderAdd = findViewById(R.id.ivHeaderAdd);
        // The add button is shown only on this screen.
        ivHeaderAdd.setVisibility(View.VISIBLE);

        rvMyAccount.setHasFixedSize(true);
        rvMyAccount.setLayoutManager(new LinearLayoutManager(getActivity()));

    }

    /**
     * Each call builds a new adapter from the current stored profiles, so calling it again picks
     * up changes made elsewhere.
     */
    public void updateAdapter(){
        MyAccountAdapter myAccountAdapter = getMyAccountAdapter();

        rvMyAccount.setAdapter(myAccountAdapter);
    }

    private MyAccountAdapter getMyAccountAdapter(){
        AppSharedPreferences appSharedPreferences = new AppSharedPreferences(getActivity());
        // Profiles come from AppSharedPreferences, the same list the edit screen writes.
        ArrayList<Profile> profileBeanArrayList = appSharedPreferences.getProfileList();

        return new MyAccountAdapter(getActivity(), profileBeanArrayList, rvMyAccount);

    }


}
