/*
 * Builds the booking screen's top bar, which switches between three states: a main search bar, a
 * rounded address layout with a booking options panel, and an address selection layout. Callers
 * wire click handlers through the setUp methods and must pass in the booking details panel through
 * setBookingDetail before the address transitions run. After that, showSearchTopBar,
 * showSearchAddressLayout, showAddressLayout and displaySearchBar drive the state. handleViews,
 * handleViaView and handleViewsAddress set each container's visibility, fade containers with
 * AlphaAnimationUtils, and reset the selection layout from the flags and selected address held in
 * fields. Booking data comes from the MyBooking singleton and the app configuration, and static
 * callback fields let other components push booking, company, ETA and cash updates into the latest
 * instance.
 */
package wizz.taxi.wizzcustomer.flowview.booking.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.util.Date;
import java.util.List;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.application.MyApplication;
import wizz.taxi.wizzcustomer.fcm.MyFirebaseMessagingService;
import wizz.taxi.wizzcustomer.flowview.MyBooking;
import wizz.taxi.wizzcustomer.flowview.booking.helper.BookingDetailsHelper;
import wizz.taxi.wizzcustomer.flowview.booking.listeners.OnAddressBackClickListener;
import wizz.taxi.wizzcustomer.flowview.booking.listeners.OnSwitchFocusListener;
import wizz.taxi.wizzcustomer.flowview.booking.listeners.OnSwitchFocusRoundedLayoutListener;
import wizz.taxi.wizzcustomer.flowview.booking.view.searchaddresses.SearchAddressLayout;
import wizz.taxi.wizzcustomer.flowview.booking.view.searchaddresses.SearchAddressSelectLayout;
import wizz.taxi.wizzcustomer.pojo.address.Address;
import wizz.taxi.wizzcustomer.pojo.appconfig.AppConfigInstance;
import wizz.taxi.wizzcustomer.pojo.booking.Booking;
import wizz.taxi.wizzcustomer.pojo.payment.PaymentMethod;
import wizz.taxi.wizzcustomer.util.SystemUtils;
import wizz.taxi.wizzcustomer.util.animation.AlphaAnimationUtils;

/**
 * The root is a CoordinatorLayout whose children come from inflating
 * flow_view_booking_morphin_search_bar into itself; the booking option views live in a separate
 * panel supplied later.
 */
public class MorphingTopBarLayout extends CoordinatorLayout {

    /**
     * Main search bar container; it is visible in the idle state and made invisible while either
     * address layout is showing.
     */
    private RelativeLayout searchMainLayout;
    /**
     * Rounded address layout shown together with the booking options; its focus changes come back
     * through the listener registered in findViews.
     */
    private SearchAddressLayout searchAddressLayout;
    /**
     * Address selection layout for the from, to and via fields; every transition that shows or
     * hides it also resets it.
     */
    private SearchAddressSelectLayout searchAddressSelectLayout;
    /**
     * Options panel found inside bookingDetailsLayout; it stays null until setBookingDetail runs,
     * which is why several methods null-check it.
     */
    private LinearLayout bookingOptionsLayout;
    /**
     * Assigned only in setBookingDetail and used without a null check in handleViews,
     * handleViaView and handleViewsAddress, so setBookingDetail must be called first.
     */
    private FrameLayout bookingDetailsLayout;
    private TextView searchTextView;
    private ImageView myLocationButton;
    private ImageView ivSearchMenu;
    private TextView activeJobsLabel;
    private RelativeLayout rlActiveBooking;
    /**
     * Set to true by the rounded layout's focus listener and cleared by handleViews and
     * handleViaView; callers read it through isRoundedLayoutClicked.
     */
    private boolean isRoundedCornerClicked = false;

    /**
     * These option rows and the views below are all looked up from the options panel in
     * setBookingDetail and stay null until then.
     */
    private RelativeLayout rlBookingOptionPriority;
    private RelativeLayout rlBookingOptionMeet;
    private RelativeLayout rlBookingOptionVehicle;
    private RelativeLayout rlBookingOptionPayment;
    private RelativeLayout rlBookingOptionNotes;
    private LinearLayout linear_operator;
    private LinearLayout linear_return_time;
    private LinearLayout ivBookingDetailClock;

    private ImageView ivPriority;
    private ImageView ivMeet;
    private ImageView ivVehicle;
    private TextView tvVehicleName;
    private ImageView ivNotes;
    private ImageView ivPayment;
    private TextView tvPayment;
    private TextView tv_operator_name;
    private TextView tv_clock;
    private TextView tv_return_time;

    /**
     * Copied in by showSearchAddressLayout and read later by handleViews and the resetLayout
     * callbacks, so the values persist until the next call overwrites them.
     */
    private boolean isDigitClick = false;
    private boolean isComeFromConfirmAddress = false;
    private boolean isPickupAddress = false;
    /**
     * Set through selectedAddress and handed to every resetLayout call on the selection layout.
     */
    private Address selectedAddress;

    public MorphingTopBarLayout(Context context) {
        this(context, null);
    }

    /**
     * Inflation has to come before findViews so the child ids resolve, and initActiveJobsButton
     * needs rlActiveBooking from findViews. The four static hooks are then rebound to lambdas on
     * this instance, so each new instance replaces whatever the previous one registered.
     */
    public MorphingTopBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        findViews();
        initActiveJobsButton();
        onBookingUpdate = booking -> onBookingUpdateReceived();
        onCompanyUpdated = () -> setCompany();
        onEtaUpdated = eta -> setEta(eta);
        // Simulates a tap on the payment row, so the listener given to setUpOnPaymentBookingClick
        // runs; rlBookingOptionPayment is null until setBookingDetail.
        onCashUnavailable = () -> rlBookingOptionPayment.callOnClick();
    }

    /**
     * The update touches a view, so it is posted to the UI thread; getContext() must be an
     * Activity for the cast to succeed.
     */
    private void setEta(final String eta) {
        ((Activity) getContext()).runOnUiThread(() -> {
            // The clock changes only when the booking's future date is already earlier than now,
            // so a booking set for a later time keeps its own time text.
            if (MyBooking.getInstance().getBooking().getFutureDate().before(new Date())) {
                if (tv_clock != null) {
                    // The eta must be non-null for equals to be called. For example, eta "0" shows
                    // ASAP and eta "7" shows ASAP (7 Mins).
                    if (eta.equals("0")) {
                        tv_clock.setText("ASAP");
                    } else {
                        tv_clock.setText("ASAP (" + eta + " Mins)");
                    }
                }
            }
        });
    }

    /**
     * Writes the job's company name into the operator label; it does nothing while the booking has
     * no company or the options panel is not yet bound.
     */
    private void setCompany() {
        if (MyBooking.getInstance().getBooking().getCompanyForJob() != null) {
            if (tv_operator_name != null)
                tv_operator_name.setText(MyBooking.getInstance().getBooking().getCompanyForJob().getCompanyName());
        }
    }

    /**
     * The badge refresh touches views, so it is posted to the Activity's UI thread.
     */
    private void onBookingUpdateReceived() {
        ((Activity) getContext()).runOnUiThread(this::initActiveJobsButton);
    }

    /**
     * No-argument callback, bound to setCompany in the constructor.
     */
    public interface OnCompanyUpdated {
        void onCompanyUpdated();
    }

    /**
     * Callback carrying the ETA as a string, bound to setEta in the constructor.
     */
    public interface OnEtaUpdated {
        void onEtaUpdated(String eta);
    }

    /**
     * Public static hooks for other components to invoke; they point at whichever instance was
     * constructed last and are null before the first construction.
     */
    public static OnCompanyUpdated onCompanyUpdated;
    public static OnEtaUpdated onEtaUpdated;
    public static BookingDetailsHelper.OnCashUnavailable onCashUnavailable;
    public static MyFirebaseMessagingService.OnBookingUpdate onBookingUpdate;


    public void setUpOnSwitchFocusListener(OnSwitchFocusListener onSwitchFocusListener) {
        this.searchAddressSelectLayout.setOnSwitchFocusListener(onSwitchFocusListener);
    }

    public void setUpOnSwitchFocusRoundedListener(OnSwitchFocusRoundedLayoutListener onSwitchFocusListener) {
        this.searchAddressLayout.setOnSwitchFocusListener(onSwitchFocusListener);
    }

    public void setUpOnBackClick(OnAddressBackClickListener onAddressBackClickListener) {
        this.searchAddressSelectLayout.setOnBackPressedListener(onAddressBackClickListener);
    }

    public void setUpOnMyLocationClick(OnClickListener onMyLocationClick) {
        this.myLocationButton.setOnClickListener(onMyLocationClick);
    }

    public void setUpOnCurrentLocationClick(OnClickListener onCurrentLocationClick) {
        this.searchTextView.setOnClickListener(onCurrentLocationClick);
    }

    public void setUpOnDrawerClick(OnClickListener onDrawerClick) {
        this.ivSearchMenu.setOnClickListener(onDrawerClick);
    }

    public void setUpOnActiveBookingClick(OnClickListener onActiveBookingClick) {
        this.rlActiveBooking.setOnClickListener(onActiveBookingClick);
    }

    /**
     * These setters only forward listeners to option rows, so they need setBookingDetail to have
     * run first or the row fields are still null.
     */
    public void setUpOnPriorityBookingClick(OnClickListener onClickListener) {
        this.rlBookingOptionPriority.setOnClickListener(onClickListener);
    }

    public void setUpOnMeetGreetBookingClick(OnClickListener onClickListener) {
        this.rlBookingOptionMeet.setOnClickListener(onClickListener);
    }

    public void setUpOnVehicleBookingClick(OnClickListener onClickListener) {
        this.rlBookingOptionVehicle.setOnClickListener(onClickListener);
    }

    public void setUpOnClockBookingClick(OnClickListener onClickListener) {
        this.ivBookingDetailClock.setOnClickListener(onClickListener);
    }

    public void setUpOnReturnTimeBookingClick(OnClickListener onClickListener) {
        this.linear_return_time.setOnClickListener(onClickListener);
    }

    public void setUpOnPaymentBookingClick(OnClickListener onClickListener) {
        this.rlBookingOptionPayment.setOnClickListener(onClickListener);
    }

    public void setUpOnOperatorBookingClick(OnClickListener onClickListener) {
        this.linear_operator.setOnClickListener(onClickListener);
    }

    public void setUpOnNoteBookingClick(OnClickListener onClickListener) {
        this.rlBookingOptionNotes.setOnClickListener(onClickListener);
    }

    /**
     * Shows the main bar and rounded layout, fades the selection layout out with a reset, and
     * closes the keyboard.
     */
    public void showSearchTopBar() {
        handleViews(false, false);
    }

    /**
     * Inflates with this view as parent and attached, so the layout's views become direct children
     * and findViewById can reach them.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.flow_view_booking_morphin_search_bar, this);
    }

    private void findViews() {
        searchMainLayout = (RelativeLayout) findViewById(R.id.rl_search_main);
        searchAddressLayout = (SearchAddressLayout) findViewById(R.id.search_address_layout);
        searchAddressSelectLayout = (SearchAddressSelectLayout) findViewById(R.id.search_address_select_layout);
        searchTextView = (TextView) findViewById(R.id.tv_search_text);

        myLocationButton = (ImageView) findViewById(R.id.iv_my_location_button);
        ivSearchMenu = (ImageView) findViewById(R.id.iv_search_menu);
        activeJobsLabel = (TextView) findViewById(R.id.activeJobsLabel);
        rlActiveBooking = (RelativeLayout) findViewById(R.id.rlActiveBooking);

        // An addressType of 3 or a via position of -1 opens the selection layout on a via row. Any
        // other focus change opens it for from (hasFocus true) or to (hasFocus false).
        searchAddressLayout.setMainLayoutListener((view, hasFocus, addressType, viaPosition) -> {
            if (addressType != 3 && viaPosition != -1) {
                if (hasFocus) {
                    handleViews(true, true);
                } else {
                    handleViews(true, false);
                }
            } else {
                handleViaView(viaPosition);
            }

            // This runs after handleViews or handleViaView, which clear the flag, so the flag ends
            // up true after any focus event from the rounded layout.
            isClickedRoundedLayout(true);

        });
        setDefaultPaymentMethod();
    }

    /**
     * Shows the selected profile's payment icon and label; it does nothing until setBookingDetail
     * has bound the options panel.
     */
    private void setDefaultPaymentMethod() {
        if (bookingOptionsLayout != null) {
            PaymentMethod paymentMethod = MyApplication.getInstance().getCustomer().getProfileManager().getSelectedProfile().getPaymentMethod();
            ivPayment.setImageDrawable(paymentMethod.getSelectedPaymentDrawable(getContext()));
            tvPayment.setText(paymentMethod.getStringOfPaymentMethod());
        }
    }

    /**
     * Counts active bookings from the booking SQL helper: 0 hides the badge, 1 to 9 shows the
     * number, and more shows the ninePlus string. For example, 12 active bookings display
     * ninePlus.
     */
    public void initActiveJobsButton() {
        List<Booking> bookingsList = MyApplication.getInstance().getBookingSQLHelper().getActiveBookings();
        this.rlActiveBooking.setVisibility(bookingsList.size() == 0 ? GONE : VISIBLE);
        if (bookingsList.size() > 0) {
            if (bookingsList.size() <= 9) {
                this.activeJobsLabel.setText(String.valueOf(bookingsList.size()));
            } else {
                this.activeJobsLabel.setText(getResources().getString(R.string.ninePlus));
            }
        }
    }

    /**
     * An addressType of 3 goes to the selection layout with the row's tag id; every other type
     * goes to the rounded layout marked as not coming from a saved address.
     */
    public void setAddressTextString(Address address, int addressType, int tagId) {
        if (3 == addressType) {
            this.searchAddressSelectLayout.setAddressText(address.getAddressName(), addressType, tagId);
        } else {
            this.searchAddressLayout.setAddressText(address.getAddressName(), addressType, false);
        }
    }

    public void setAddressTextString(Address address, int addressType) {
        this.searchAddressLayout.setAddressText(address.getAddressName(), addressType, false);
    }

    /**
     * Same as the two-argument form, but lets the caller mark the text as coming from a saved
     * address.
     */
    public void setAddressTextString(Address address, int addressType, boolean isComeFromSavedAddress) {
        this.searchAddressLayout.setAddressText(address.getAddressName(), addressType, isComeFromSavedAddress);
    }

    /**
     * handleViewsAddress(false, ...) first shows the selection layout and hides the options and
     * details. The flags are then stored before handleViews runs, because its digit, keyboard and
     * reset steps read them.
     */
    public void showSearchAddressLayout(boolean isComeFromConfirmAddress, boolean isDigitClick, boolean isPickUpAddress) {
        handleViewsAddress(false, isComeFromConfirmAddress);
        this.isComeFromConfirmAddress = isComeFromConfirmAddress;
        // From the confirm-address screen only one field is edited: for a pickup the to field is
        // hidden and the layout opens on from; otherwise the from field is hidden and it opens on
        // to.
        if (isComeFromConfirmAddress) {
            this.isDigitClick = isDigitClick;
            this.isPickupAddress = isPickUpAddress;
            if (isPickUpAddress) {
                searchAddressSelectLayout.hideToEditText();
                handleViews(true, true);
            } else {
                searchAddressSelectLayout.hideFromEditText();
                handleViews(true, false);
            }
        } else {
            // A normal entry never starts in digit mode and opens on the from field, which
            // handleViews then focuses.
            this.isDigitClick = false;
            handleViews(true, true);
        }

        if (isComeFromConfirmAddress) {
            searchMainLayout.setVisibility(INVISIBLE);
        }
    }

    public void showSearchAddressRoundedLayout() {
        handleViewsAddress(true, false);
    }

    /**
     * When toShowLayout is true, the selection layout is opened over everything; when false, the
     * main bar and rounded layout come back. Every call also clears the rounded-layout flag and
     * hides the options and details panels.
     */
    private void handleViews(boolean toShowLayout, boolean isFromEditText) {
        searchMainLayout.setVisibility(toShowLayout ? INVISIBLE : VISIBLE);
        searchAddressSelectLayout.setVisibility(toShowLayout ? VISIBLE : INVISIBLE);
        searchAddressLayout.setVisibility(toShowLayout ? GONE : VISIBLE);
        isClickedRoundedLayout(false);
        if (bookingOptionsLayout != null) {
            bookingOptionsLayout.setVisibility(GONE);
        }
        bookingDetailsLayout.setVisibility(GONE);
        if (toShowLayout) {
            if (searchMainLayout.getVisibility() == VISIBLE) return;
            // The reset runs through the fade-in callback, so the selection layout is rebuilt with
            // the current selected address and flags.
            AlphaAnimationUtils.fadeIn(searchAddressSelectLayout, () ->
                    searchAddressSelectLayout.resetLayout(isFromEditText, selectedAddress, searchAddressLayout, isComeFromConfirmAddress, isDigitClick, isPickupAddress));
            // In digit mode the matching from or to field is first switched to number input; both
            // branches then open the keyboard.
            if (isDigitClick) {
                if (isPickupAddress) {
                    searchAddressSelectLayout.numberTypeFromAddress();
                } else {
                    searchAddressSelectLayout.numberTypeToAddress();
                }
                SystemUtils.showKeyboard((Activity) searchAddressLayout.getContext());
            } else {
                SystemUtils.showKeyboard((Activity) searchAddressLayout.getContext());
            }
        } else {
            if (searchAddressSelectLayout.getVisibility() == VISIBLE) return;
            // Fading out the selection layout resets it through the fade-out callback, and the
            // keyboard is then closed.
            AlphaAnimationUtils.fadeIn(searchMainLayout);
            AlphaAnimationUtils.fadeOut(searchAddressSelectLayout,
                    () -> searchAddressSelectLayout.resetLayout(isFromEditText, selectedAddress, searchAddressLayout,
                            isComeFromConfirmAddress, isDigitClick, isPickupAddress));
            SystemUtils.hideKeyboard((Activity) searchAddressLayout.getContext());

        }

        // Focus is left alone when coming from confirm-address, because showSearchAddressLayout
        // already chose which single field stays.
        if (!isComeFromConfirmAddress) {
            if (isFromEditText) {
                searchAddressSelectLayout.requestFocusInFrom(isDigitClick, false);
            } else {
                searchAddressSelectLayout.requestFocusInTo();
            }
        }

    }

    /**
     * Hides the same views as handleViews(true, ...), but resets the selection layout for the
     * tapped via row rather than from or to, and requests no keyboard or focus.
     */
    private void handleViaView(int viaTagId) {
        searchMainLayout.setVisibility(INVISIBLE);
        searchAddressSelectLayout.setVisibility(VISIBLE);
        searchAddressLayout.setVisibility(GONE);
        isClickedRoundedLayout(false);
        if (bookingOptionsLayout != null) {
            bookingOptionsLayout.setVisibility(GONE);
        }
        bookingDetailsLayout.setVisibility(GONE);
        if (searchMainLayout.getVisibility() == VISIBLE) return;
        AlphaAnimationUtils.fadeIn(searchAddressSelectLayout, () ->
                searchAddressSelectLayout.resetLayoutOnViaClick(viaTagId));
    }

    public void showAddressLayout() {
        handleViewsAddress(true, false);
    }

    /**
     * When toShowLayout is true, it shows the rounded layout plus the options and details panels
     * and fills the options from the current booking. When false, it shows the selection layout
     * and main bar with options and details hidden.
     */
    private void handleViewsAddress(boolean toShowLayout, boolean isFromEditText) {
        searchAddressSelectLayout.setVisibility(toShowLayout ? INVISIBLE : VISIBLE);
        searchMainLayout.setVisibility(toShowLayout ? INVISIBLE : VISIBLE);
        searchAddressLayout.setVisibility(toShowLayout ? VISIBLE : GONE);
        // Refreshes the operator name each time, so the label matches the booking's company before
        // the panel appears.
        setCompany();
        if (bookingOptionsLayout != null)
            bookingOptionsLayout.setVisibility(toShowLayout ? VISIBLE : GONE);

        // Option icons and texts are refreshed only while the panel is visible and MyBooking holds
        // a booking.
        if (bookingOptionsLayout != null && bookingOptionsLayout.getVisibility() == View.VISIBLE) {
            if (MyBooking.getInstance().getBooking() != null) {
                ivPriority.setImageDrawable(AppConfigInstance.getInstance().getAppConfig().getPayment().getPriority().
                        getDrawableForPriority(getContext(), MyBooking.getInstance().getBooking().getPriority()));
                // The notes icon shows whether the driver note is empty or not.
                if(!MyBooking.getInstance().getBooking().getDriver().getNote().equalsIgnoreCase(""))
                    ivNotes.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_notes_small));
                else
                    ivNotes.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_nonotes_small));
                ivPayment.setImageDrawable(MyBooking.getInstance().getBooking().getPaymentMethod().getSelectedPaymentDrawable(getContext()));
                tvPayment.setText(MyBooking.getInstance().getBooking().getPaymentMethod().getStringOfPaymentMethod());
                ivVehicle.setImageResource(MyBooking.getInstance().getBooking().getVehicleType().getResIDForImage(getContext(), true));
                // A vehicle type with no name is displayed as Saloon.
                tvVehicleName.setText(MyBooking.getInstance().getBooking().getVehicleType().getName() == null ? "Saloon" : MyBooking.getInstance().getBooking().getVehicleType().getName());
                tv_clock.setText(MyBooking.getInstance().getBooking().getBookingTimeAsString());
                tv_return_time.setText(MyBooking.getInstance().getBooking().getReturnTimeAsString());
            }
        }
        bookingDetailsLayout.setVisibility(toShowLayout ? VISIBLE : GONE);
        if (toShowLayout) {
            // The location button fades out while the booking options are showing;
            // displaySearchBar(true) fades it back in.
            AlphaAnimationUtils.fadeOut(myLocationButton);
            // When the rounded layout is visible here, it is reset and its via rows are populated
            // in place.
            if (searchAddressLayout.getVisibility() == VISIBLE) {
                searchAddressLayout.resetLayout();
                searchAddressLayout.populateViaViews();
            } else {
                AlphaAnimationUtils.fadeIn(searchAddressSelectLayout);
                AlphaAnimationUtils.fadeOut(searchAddressLayout, () ->
                        searchAddressLayout.resetLayout());
            }
        } else {
            if (searchAddressSelectLayout.getVisibility() == VISIBLE) return;
            AlphaAnimationUtils.fadeIn(searchAddressLayout);
            AlphaAnimationUtils.fadeOut(searchAddressSelectLayout,
                    () -> searchAddressSelectLayout.resetLayout(isFromEditText, selectedAddress,
                            searchAddressLayout, isComeFromConfirmAddress, isDigitClick, isPickupAddress));

            // The same focus choice as handleViews, skipped in the confirm-address case.
            if (!isComeFromConfirmAddress) {
                if (isFromEditText) {
                    searchAddressSelectLayout.requestFocusInFrom(isDigitClick, false);
                } else {
                    searchAddressSelectLayout.requestFocusInTo();
                }
            }

        }

    }

    /**
     * Binds the external details panel, looks up every option view inside it, and hides rows
     * according to the app configuration. It must run before any method that shows the options or
     * calls handleViews.
     */
    public void setBookingDetail(FrameLayout bookingDetailsLayout) {
        this.bookingDetailsLayout = bookingDetailsLayout;
        this.bookingOptionsLayout = (LinearLayout) bookingDetailsLayout.findViewById(R.id.layout_booking_options);
        rlBookingOptionPriority = (RelativeLayout) bookingOptionsLayout.findViewById(R.id.rlBookingOptionPriority);
        rlBookingOptionMeet = (RelativeLayout) bookingOptionsLayout.findViewById(R.id.rlBookingOptionMeet);
        View divider = bookingOptionsLayout.findViewById(R.id.view_divider_note);
        // With priority disabled, both rows are hidden. When enabled, meet-and-greet takes
        // precedence over priority, and if neither flag is set both rows are hidden.
        if (!AppConfigInstance.getInstance().getAppConfig().getPayment().isPaymentPriorityEnabled()) {
            rlBookingOptionPriority.setVisibility(View.GONE);
            rlBookingOptionMeet.setVisibility(View.GONE);
        } else {
            if (AppConfigInstance.getInstance().getAppConfig().getPayment().getPriority().isMeetAndGreet()) {
                rlBookingOptionPriority.setVisibility(View.GONE);
                rlBookingOptionMeet.setVisibility(View.VISIBLE);
            } else if (AppConfigInstance.getInstance().getAppConfig().getPayment().getPriority().isPriority()) {
                rlBookingOptionMeet.setVisibility(View.GONE);
                rlBookingOptionPriority.setVisibility(View.VISIBLE);
            } else {
                rlBookingOptionPriority.setVisibility(View.GONE);
                rlBookingOptionMeet.setVisibility(View.GONE);
            }
        }
        // The divider below these rows goes only when both of them are gone.
        if (rlBookingOptionPriority.getVisibility() == View.GONE && rlBookingOptionMeet.getVisibility() == View.GONE) {
            divider.setVisibility(View.GONE);
        }
        linear_return_time = (LinearLayout) bookingOptionsLayout.findViewById(R.id.linear_return_time);
        linear_return_time.setVisibility(AppConfigInstance.getInstance().getAppConfig().getOptions().getReturnEnabled() ? View.VISIBLE : View.GONE);
        View viewDividerReturnTime = bookingOptionsLayout.findViewById(R.id.view_divider_return_time);
        ivBookingDetailClock = (LinearLayout) bookingOptionsLayout.findViewById(R.id.ivBookingDetailClock);
        ivBookingDetailClock.setVisibility(AppConfigInstance.getInstance().getAppConfig().getOptions().isPreBookingsEnabled() ? View.VISIBLE : View.GONE);
        LinearLayout linear_datetime = (LinearLayout) bookingOptionsLayout.findViewById(R.id.ll_datetime);
        View paymentLineSeperator = bookingOptionsLayout.findViewById(R.id.paymentLineSeperator);
        View notesLineSeperator = bookingOptionsLayout.findViewById(R.id.notesLineSeperator);
        // If both time rows are hidden, the whole date-time row and its two separators go. The
        // else branch is reached only when exactly one is hidden, and it removes just the divider
        // between them.
        if (linear_return_time.getVisibility() == View.GONE && ivBookingDetailClock.getVisibility() == View.GONE) {
            linear_datetime.setVisibility(View.GONE);
            paymentLineSeperator.setVisibility(View.GONE);
            notesLineSeperator.setVisibility(View.GONE);
        } else if (linear_return_time.getVisibility() == View.GONE || ivBookingDetailClock.getVisibility() == View.GONE) {
            viewDividerReturnTime.setVisibility(View.GONE);
        }
        linear_operator = (LinearLayout) bookingOptionsLayout.findViewById(R.id.linear_operator);
        // Operator choice needs at least two companies and user-selectable companies enabled. For
        // example, one company hides it whatever the option says, and three companies with the
        // option off also hide it.
        linear_operator.setVisibility(AppConfigInstance.getInstance().getCompanyList().size() < 2 ? View.GONE : View.VISIBLE);
        if (linear_operator.getVisibility() == View.VISIBLE) {
            linear_operator.setVisibility(AppConfigInstance.getInstance().getAppConfig().getOptions().isUserSelectableCompany() ? View.VISIBLE : View.GONE);
        }
        rlBookingOptionVehicle = (RelativeLayout) bookingOptionsLayout.findViewById(R.id.rlBookingOptionVehicle);
        ivPriority = (ImageView) bookingOptionsLayout.findViewById(R.id.ivPriority);
        ivMeet = (ImageView) bookingOptionsLayout.findViewById(R.id.ivMeet);
        ivVehicle = (ImageView) bookingOptionsLayout.findViewById(R.id.ivVehicle);
        tvVehicleName = (TextView) bookingOptionsLayout.findViewById(R.id.tvVehicleName);
        ivNotes = (ImageView) bookingOptionsLayout.findViewById(R.id.ivNotes);
        ivPayment = (ImageView) bookingOptionsLayout.findViewById(R.id.ivPayments);
        tvPayment = (TextView) bookingOptionsLayout.findViewById(R.id.tvPayment);
        tv_operator_name = (TextView) bookingOptionsLayout.findViewById(R.id.tv_operator_name);
        tv_clock = (TextView) bookingOptionsLayout.findViewById(R.id.tv_clock);
        tv_return_time = (TextView) bookingOptionsLayout.findViewById(R.id.tv_return_time);
        rlBookingOptionPayment = (RelativeLayout) bookingOptionsLayout.findViewById(R.id.rlBookingOptionPayment);
        rlBookingOptionNotes = (RelativeLayout) bookingOptionsLayout.findViewById(R.id.rlBookingOptionNotes);
    }


    /**
     * Lets callers test whether the selection layout is showing, for example by comparing the
     * result with View.VISIBLE.
     */
    public int getAddressViewVisibility() {
        return searchAddressSelectLayout.getVisibility();
    }

    /**
     * Showing always restores the label and location button, but the active-booking row only if
     * the SQL helper still reports active bookings.
     */
    public void hideShowMainScreenButton(boolean hideButton) {
        if (!hideButton) {
            activeJobsLabel.setVisibility(VISIBLE);
            myLocationButton.setVisibility(VISIBLE);
            List<Booking> bookingList = MyApplication.getInstance().getBookingSQLHelper().getActiveBookings();
            rlActiveBooking.setVisibility(bookingList.size() == 0 ? GONE : VISIBLE);
        } else {
            activeJobsLabel.setVisibility(View.GONE);
            myLocationButton.setVisibility(View.GONE);
            rlActiveBooking.setVisibility(View.GONE);
        }
    }

    /**
     * When comeFromAddress is true, it leaves the rounded layout: the location button fades back,
     * the badge is refreshed and both address layouts are hidden. Otherwise only the selection
     * layout is faded out. In both cases the options panel is hidden when bound.
     */
    public void displaySearchBar(boolean comeFromAddress) {
        if (comeFromAddress) {
            AlphaAnimationUtils.fadeIn(myLocationButton);
            initActiveJobsButton();
            searchMainLayout.setVisibility(VISIBLE);
            searchAddressLayout.setVisibility(INVISIBLE);
            searchAddressSelectLayout.setVisibility(INVISIBLE);

            AlphaAnimationUtils.fadeIn(searchMainLayout);
            AlphaAnimationUtils.fadeOut(searchAddressLayout);
        } else {
            searchMainLayout.setVisibility(VISIBLE);
            searchAddressSelectLayout.setVisibility(INVISIBLE);
            AlphaAnimationUtils.fadeIn(searchMainLayout);
            AlphaAnimationUtils.fadeOut(searchAddressSelectLayout);
        }
        if (bookingOptionsLayout != null) {
            bookingOptionsLayout.setVisibility(GONE);
        }
    }

    public void clearVias() {
        this.searchAddressSelectLayout.clearVias();
    }

    /**
     * These getters expose option views so callers can update them after a choice; all of them
     * return null before setBookingDetail.
     */
    public ImageView getVehicleImageView() {
        return ivVehicle;
    }

    public TextView getVehicleTextview() {
        return tvVehicleName;
    }

    public ImageView getPriorityImageView() {
        return ivPriority;
    }

    public ImageView getMeetGreetImageView() {
        return ivMeet;
    }

    public TextView getPaymentTextView() {
        return tvPayment;
    }

    public ImageView getPaymentImageView() {
        return ivPayment;
    }

    public TextView getOperatorTextView() {
        return tv_operator_name;
    }

    public ImageView getNoteImageView() {
        return ivNotes;
    }

    public TextView getClockTextview() {
        return tv_clock;
    }

    public TextView getReturnTimeTextview() {
        return tv_return_time;
    }

    public LinearLayout getClockLinear() {
        return ivBookingDetailClock;
    }

    public LinearLayout getReturnTimeLinear() {
        return linear_return_time;
    }

    /**
     * Sets the rounded-layout flag that isRoundedLayoutClicked returns.
     */
    public void isClickedRoundedLayout(boolean isRoundedCornerClicked) {
        this.isRoundedCornerClicked = isRoundedCornerClicked;
    }

    public boolean isRoundedLayoutClicked() {
        return isRoundedCornerClicked;
    }

    /**
     * Stores the address that the selection layout receives on its next reset; it changes no text
     * by itself.
     */
    public void selectedAddress(Address address) {
        this.selectedAddress = address;
    }

    public Address getSelectedAddress() {
        return selectedAddress;
    }

    /**
     * Forwards to the selection layout so it fills its from field.
     */
    public void setFromAddress() {
        searchAddressSelectLayout.setFromAddress();
    }
}
