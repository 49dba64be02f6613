/*
 * Drives the side drawer of the main map screen: the constructor looks up the views, wires the
 * drawer, fills the header from the selected profile and attaches the menu click handlers. Each
 * menu entry toggles the drawer and asks the hosting MapsActivity to open the target screen; under
 * any other host activity those clicks do nothing. The header is refilled each time the drawer
 * finishes opening, so a profile changed elsewhere shows up on the next open. The static
 * OnConfigUpdated callback is replaced by every new instance and lets other code recompute whether
 * the payments entry is shown after the app config changes.
 */
package wizz.taxi.wizzcustomer.activity.helper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.apache.commons.lang3.text.WordUtils;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.activity.AboutActivity;
import wizz.taxi.wizzcustomer.activity.BookingHistoryActivity;
import wizz.taxi.wizzcustomer.activity.MapsActivity;
import wizz.taxi.wizzcustomer.activity.favourite.FavouriteActivity;
import wizz.taxi.wizzcustomer.activity.myaccount.MyAccountActivity;
import wizz.taxi.wizzcustomer.activity.payment.PaymentActivity;
import wizz.taxi.wizzcustomer.application.MyApplication;
import wizz.taxi.wizzcustomer.flowview.ActivityHelper;
import wizz.taxi.wizzcustomer.pojo.appconfig.AppConfigInstance;
import wizz.taxi.wizzcustomer.pojo.customer.Profile;
import wizz.taxi.wizzcustomer.pojo.customer.ProfileManager;
import wizz.taxi.wizzcustomer.view.CircularImageView;

public class NavigationHelper extends ActivityHelper {

    /**
     * Content beside the drawer; onDrawerSlide shifts it sideways so the screen moves with the
     * drawer.
     */
    private RelativeLayout mainScreenLayout;
    private DrawerLayout drawerLayout;
    private TextView nameTextView;
    private TextView companyNameTextView;
    private TextView accountNameTextView;

    private CircularImageView civ_profile_selected;
    private TextView tvAboutNavigation;
    private TextView tvBookingHistoryNavigation;
    private TextView tvFavouritesNavigation;
    private TextView tvPaymentsNavigation;
    private TextView tvMyAccountNavigation;
    private TextView tvCall;

    /**
     * Shared by all instances: the lambda set in setUpHelper captures the latest helper, so calls
     * reach only the most recently built drawer and its activity.
     */
    public static OnConfigUpdated onConfigUpdated;

    /**
     * findViews must run before setUpHelper, because every setup step dereferences the fields it
     * fills; an id missing from the layout leaves that field null.
     */
    public NavigationHelper(Activity activity) {
        super(activity);
        findViews();
        setUpHelper();
    }

    /**
     * Closes the drawer when it is open and opens it with animation otherwise; each menu click
     * calls it to close the drawer it was tapped in.
     */
    public void drawerOpenClose() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
        } else {
            drawerLayout.openDrawer(GravityCompat.START, true);
        }
    }

    private void findViews() {
        this.mainScreenLayout = (RelativeLayout) findViewById(R.id.rl_main_home_screen);

        this.nameTextView = (TextView) findViewById(R.id.tv_customer_name);
        this.companyNameTextView = (TextView) findViewById(R.id.tv_company_name);
        this.accountNameTextView = (TextView) findViewById(R.id.tv_account_name);
        this.drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        this.tvMyAccountNavigation = (TextView) findViewById(R.id.tvMyAccountNavigation);
        this.tvCall = (TextView) findViewById(R.id.tvCall);
        this.tvAboutNavigation = (TextView) findViewById(R.id.tvAboutNavigation);
        this.tvBookingHistoryNavigation = (TextView) findViewById(R.id.tvBookingHistoryNavigation);
        this.tvFavouritesNavigation = (TextView) findViewById(R.id.tvFavouritesNavigation);
        this.tvPaymentsNavigation = (TextView) findViewById(R.id.tvPaymentsNavigation);
        this.civ_profile_selected = (CircularImageView) findViewById(R.id.civ_profile_selected);
    }

    /**
     * Drawer listener, header text and click handlers are set up in turn; the config callback is
     * installed last, once the payments entry and its visibility are ready.
     */
    private void setUpHelper() {
        setUpDrawer();
        setUpViews();
        setUpFields();

        // The flag is ignored; visibility is recomputed from the current app config.
        onConfigUpdated = (paymentScreenIsEnabled) -> setupPaymentVisiblity();
    }

    private void setUpFields() {
        // The phone number is read from the config at click time, so a config refresh is picked
        // up; ACTION_DIAL only opens the dialer with the number filled in and does not place the
        // call.
        tvCall.setOnClickListener((View view) -> {
            //Client PhoneNumber
            Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", AppConfigInstance.getInstance().getAppConfig().getClient().getContactPhone(), null));
            getActivity().startActivity(callIntent);
        });

        // Sets the first visibility; later changes come through onConfigUpdated.
        setupPaymentVisiblity();
        setUpOnMyAccountClick(getOnMyAccountClickListener());
        setUpOnBookingHistoryClick(getOnBookingHistoryClickListener());
        setUpOnAboutClick(getOnAboutClickListener());
        setUpOnPaymentsClick(getOnPaymentsClickListener());
        setUpOnFavouritesClick(getOnFavouritesClickListener());
    }

    /**
     * Same steps as the click listeners below for any target class: only a MapsActivity host can
     * open screens, so other hosts ignore the request.
     */
    private void loadNewActivity(Class activityClass) {
        if (getActivity() instanceof MapsActivity) {
            drawerOpenClose();
            ((MapsActivity) getActivity()).openActivity(activityClass);
        }
    }

    private void setUpOnMyAccountClick(View.OnClickListener onMyAccountClick) {
        tvMyAccountNavigation.setOnClickListener(onMyAccountClick);
    }

    private void setUpOnAboutClick(View.OnClickListener onAboutClick) {
        tvAboutNavigation.setOnClickListener(onAboutClick);
    }

    private void setUpOnPaymentsClick(View.OnClickListener onPaymentsClick) {
        tvPaymentsNavigation.setOnClickListener(onPaymentsClick);
    }

    /**
     * Posted through runOnUiThread so onConfigUpdated may fire from any thread; on the UI thread
     * it runs at once. The entry is shown only when the config enables some payment method other
     * than cash.
     */
    private void setupPaymentVisiblity() {
        getActivity().runOnUiThread(() -> {
            if (tvPaymentsNavigation != null) {
                tvPaymentsNavigation.setVisibility(
                        AppConfigInstance.getInstance().getAppConfig().getPayment().isAnythingOtherThanCashEnabled() ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void setUpOnFavouritesClick(View.OnClickListener onFavouritesClick) {
        tvFavouritesNavigation.setOnClickListener(onFavouritesClick);
    }

    private void setUpOnBookingHistoryClick(View.OnClickListener onBookingHistoryClick) {
        tvBookingHistoryNavigation.setOnClickListener(onBookingHistoryClick);
    }

    /**
     * Each listener checks the host type at click time, then closes the drawer before MapsActivity
     * starts the next screen.
     */
    private View.OnClickListener getOnMyAccountClickListener() {
        return (v) -> {
            if (getActivity() instanceof MapsActivity) {
                drawerOpenClose();
                ((MapsActivity) getActivity()).openActivity(MyAccountActivity.class);
            }
        };
    }

    private View.OnClickListener getOnBookingHistoryClickListener() {
        return (v) -> {
            if (getActivity() instanceof MapsActivity) {
                drawerOpenClose();
                ((MapsActivity) getActivity()).openActivity(BookingHistoryActivity.class);
            }
        };
    }

    private View.OnClickListener getOnAboutClickListener() {
        return (v) -> {
            if (getActivity() instanceof MapsActivity) {
                drawerOpenClose();
                ((MapsActivity) getActivity()).openActivity(AboutActivity.class);
            }
        };
    }

    private View.OnClickListener getOnPaymentsClickListener() {
        return (v) -> {
            if (getActivity() instanceof MapsActivity) {
                drawerOpenClose();
                ((MapsActivity) getActivity()).openActivity(PaymentActivity.class);
            }
        };
    }

    /**
     * Unlike the other entries this uses openActivityForResult, so MapsActivity can receive what
     * the favourites screen returns.
     */
    private View.OnClickListener getOnFavouritesClickListener() {
        return (v) -> {
            if (getActivity() instanceof MapsActivity) {
                drawerOpenClose();
                ((MapsActivity) getActivity()).openActivityForResult(FavouriteActivity.class);
            }
        };
    }

    private void setUpDrawer() {
        // A transparent scrim drops the dimming overlay, leaving the shifted main screen fully
        // visible.
        drawerLayout.setScrimColor(Color.TRANSPARENT);

        // The toggle subclass is used only as a drawer listener; its slide and open callbacks
        // drive the effects here.
        drawerLayout.addDrawerListener(new ActionBarDrawerToggle(getActivity(),
                drawerLayout, R.string.nv_open_content_desc, R.string.nv_close_content_desc) {

            // slideOffset runs from 0 when closed to 1 when open; with a 300 px drawer at 0.5 the
            // main layout moves 150 px, keeping its edge against the drawer instead of being
            // covered.
            public void onDrawerSlide(View drawerView, float slideOffset) {
                //Moving main screen
                mainScreenLayout.setTranslationX(slideOffset * drawerView.getWidth());
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Refreshes name, company, account type and picture so they match the profile
                // selected now.
                setUpViews();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }
        });
    }

    /**
     * Each step reads the selected profile from the application's customer again rather than
     * caching it.
     */
    private void setUpViews() {
        setName();
        setCompanyName();
        setAccountName();
        setProfileImage();
    }

    private void setProfileImage() {
        ProfileManager profileManager = MyApplication.getInstance().getCustomer().getProfileManager();

        // A business profile gets the corporate picture; any other profile gets the personal one.
        if (profileManager.getSelectedProfile().isBusiness()) {
            civ_profile_selected.setImageDrawable(ContextCompat.getDrawable(getActivity(),
                    R.drawable.graphic_profile_picture_corperate));
        } else {
            civ_profile_selected.setImageDrawable(ContextCompat.getDrawable(getActivity(),
                    R.drawable.graphic_profile_picture_personal));
        }
    }

    private void setName() {
        ProfileManager profileManager = MyApplication.getInstance().getCustomer().getProfileManager();
        Profile profile = profileManager.getSelectedProfile();
        // capitalizeFully lowercases the rest of each word, so "jANE doE" is shown as "Jane Doe".
        nameTextView.setText(WordUtils.capitalizeFully(profile.getName()));
    }

    private void setCompanyName() {
        ProfileManager profileManager = MyApplication.getInstance().getCustomer().getProfileManager();
        Profile profile = profileManager.getSelectedProfile();

        companyNameTextView.setText(profile.getCompanyName());
        // The text is checked after being set, so a null company name (shown as empty) and a
        // whitespace-only name both hide the line.
        if (companyNameTextView.getText().toString().trim().equalsIgnoreCase("")) {
            companyNameTextView.setVisibility(View.GONE);
        } else {
            companyNameTextView.setVisibility(View.VISIBLE);
        }
    }

    private void setAccountName() {
        ProfileManager profileManager = MyApplication.getInstance().getCustomer().getProfileManager();

        if (profileManager.getSelectedProfile().isBusiness()) {
            // The account label follows the same isBusiness rule as the profile picture.
            accountNameTextView.setText(getActivity().getResources().getString(R.string.corporate_account));
        } else {
            accountNameTextView.setText(getActivity().getResources().getString(R.string.personal_account));
        }
    }

    public void disableDrawer() {
        // LOCKED_CLOSED closes the drawer if open and stops it being swiped open; drawerOpenClose
        // calls made in code are not blocked by the lock.
        this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public boolean isDrawerOpen() {
        return this.drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    public enum ShowCardDialog {
        NONE, ENABLED, DISABLED
    }

    /**
     * Implemented by the lambda in setUpHelper, which ignores the flag.
     */
    public interface OnConfigUpdated {
        void onUpdated(boolean paymentScreenIsEnabled);
    }
}
