/*
 * Builds a white vertical panel of address search fields: a from field, a holder for via fields
 * and a to field. Each is a CompleteSearchAddressView filled from the address set of the shared
 * MyBooking booking. resetLayout refills the from and to fields when the search screen opens and
 * writes the chosen addresses back to the booking. If the booking has no from address, it falls
 * back to the nearest stored address or a geocode of the current map location. Removing a via
 * through its field renumbers the remaining via tags and rebuilds the booking's via list.
 * Switch-focus and back-click listeners set by the host are passed on to the fields.
 */
package wizz.taxi.wizzcustomer.flowview.booking.view.searchaddresses;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.transition.TransitionManager;

import java.util.ArrayList;
import java.util.List;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.activity.MapsActivity;
import wizz.taxi.wizzcustomer.api.calls.addresses.ServerCallAddresses;
import wizz.taxi.wizzcustomer.api.calls.addresses.ServerCallGeocode;
import wizz.taxi.wizzcustomer.application.MyApplication;
import wizz.taxi.wizzcustomer.flowview.MyBooking;
import wizz.taxi.wizzcustomer.flowview.booking.listeners.OnAddressBackClickListener;
import wizz.taxi.wizzcustomer.flowview.booking.listeners.OnSwitchFocusListener;
import wizz.taxi.wizzcustomer.pojo.address.Address;
import wizz.taxi.wizzcustomer.pojo.appconfig.AppConfigInstance;
import wizz.taxi.wizzcustomer.pojo.booking.BookingAddresses;
import wizz.taxi.wizzcustomer.util.SystemUtils;

public class SearchAddressSelectLayout extends LinearLayout {

    private CompleteSearchAddressView fromAddressView;
    private CompleteSearchAddressView toAddressView;
    private LinearLayout viaPlaceHolderLinearLayout;
    /**
     * Via fields in on-screen order. Each one's index is also stored as the R.string.account tag
     * of its edit text, which resetLayoutOnViaClick and the removal handler read.
     */
    private List<CompleteSearchAddressView> viaAddressViews;

    /**
     * Kept so that via fields added later get the same listener. It is null until
     * setOnSwitchFocusListener is called.
     */
    private OnSwitchFocusListener onSwitchFocusListener;
    /**
     * May be null; the back-click lambdas of the from and to fields check it before calling.
     */
    private OnAddressBackClickListener onAddressBackClickListener;

    public SearchAddressSelectLayout(Context context) {
        this(context, null);
    }

    /**
     * The order of the three calls matters: initVariables creates viaAddressViews before
     * addChildViews restores vias into it. While vias are restored, onSwitchFocusListener is still
     * null, so addViaAddressView skips setOnSwitchFocusListener, which would reach toAddressView
     * before it exists.
     */
    public SearchAddressSelectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        initVariables();
        addChildViews();
    }

    /**
     * Set back press listener for activity
     *
     * @param onAddressBackClickListener
     */
    public void setOnBackPressedListener(OnAddressBackClickListener onAddressBackClickListener) {
        this.onAddressBackClickListener = onAddressBackClickListener;
    }

    /**
     * Handle the change event and pass it to the property this class is dependent to.
     *
     * @param onSwitchFocusListener
     */
    public void setOnSwitchFocusListener(OnSwitchFocusListener onSwitchFocusListener) {
        // Also passes the listener to every field that exists now. Vias added later get it because
        // addViaAddressView calls this method again.
        this.onSwitchFocusListener = onSwitchFocusListener;
        fromAddressView.setOnSwitchFocusListener(onSwitchFocusListener);
        toAddressView.setOnSwitchFocusListener(onSwitchFocusListener);
        for (CompleteSearchAddressView viaAddressView : viaAddressViews) {
            viaAddressView.setOnSwitchFocusListener(onSwitchFocusListener);
        }
    }

    /**
     * Chooses a starting address and fills the from side, then fills the to side and picks which
     * field gets focus. searchAddressLayout is told of changes with 1 for the from text and 2 for
     * the to text.
     */
    public void resetLayout(boolean isRequestFocusFrom, Address address, SearchAddressLayout searchAddressLayout, boolean isComeFromConfirm, boolean isDigitTypeClick, boolean isPickupAddress) {

        // Example: with isComeFromConfirm true and a non-null address, that address is used even
        // when isRequestFocusFrom is false. A null address falls back to the booking's from or to
        // address.
        Address initialAddress = null;
        if (isComeFromConfirm && address != null) {
            initialAddress = address;
        } else {
            if (isRequestFocusFrom) {
                initialAddress = MyBooking.getInstance().getBooking().getAddresses().getFromAddress();
            } else {
                initialAddress = MyBooking.getInstance().getBooking().getAddresses().getToAddress();
            }
        }

        // Only the from side is refilled here; the to field is handled in the block after this
        // one.
        if (isRequestFocusFrom) {
            if (initialAddress != null) {
                fromAddressView.setAddressText(initialAddress.getAddressLine1());
                fromAddressView.setAddressHintText(initialAddress.getAddressLine1());
                searchAddressLayout.setAddressText(initialAddress.getAddressLine1(), 1, false);
                // When coming from the confirm screen, a non-pickup address is also shown in the
                // to field, and setTextStyle then colours it.
                if (isComeFromConfirm) {
                    if (!isPickupAddress) {
                        toAddressView.setAddressText(initialAddress.getAddressLine1());
                        toAddressView.setAddressHintText(initialAddress.getAddressLine1());
                        searchAddressLayout.setAddressText(initialAddress.getAddressLine1(), 2, false);
                    }
                    setTextStyle(initialAddress, isDigitTypeClick, isPickupAddress);
                } else {
                    // Otherwise the address is stored back into the booking with type 1, the type
                    // the from field uses.
                    MyBooking.getInstance().getBooking().getAddresses().setAddress(initialAddress, 1);
                }
            } else {
                // With no starting address, the nearest address from the local SQL helper is
                // tried. The context must be a MapsActivity, or the cast throws a
                // ClassCastException.
                Address nearestAddress = MyApplication.getInstance().getAddressSQLHelper().getNearestAddress((MapsActivity) getContext());
                if (nearestAddress != null) {
                    nearestAddress.setCurrentAddress(false);
                    fromAddressView.setAddressText(nearestAddress.getAddressLine1());
                    fromAddressView.setAddressHintText(nearestAddress.getAddressLine1());
                    searchAddressLayout.setAddressText(nearestAddress.getAddressLine1(), 1, false);
                    // The booking's address set is replaced by a new BookingAddresses before the
                    // nearest address is stored in it.
                    MyBooking.getInstance().getBooking().setAddresses(new BookingAddresses(0));
                    MyBooking.getInstance().getBooking().getAddresses().setAddress(nearestAddress, 1);
                } else {
                    // As a last resort, the map's current location is reverse-geocoded. Only the
                    // first result is used, and a null or empty result leaves the from field as it
                    // was.
                    new ServerCallGeocode().sendGeocodeRequest(((MapsActivity) getContext()).getMapHelper().getCurrentLocation(), new ServerCallAddresses.OnPlaceSearchRequest() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onFinish(ArrayList<Address> results) {
                            if (results != null && results.size() > 0) {
                                Address addressFromTranslation = results.get(0);
                                addressFromTranslation.setCurrentAddress(true);
                                MyBooking.getInstance().getBooking().setAddresses(new BookingAddresses(3));
                                MyBooking.getInstance().getBooking().getAddresses().setAddress(addressFromTranslation, 1);
                                // The booking is updated inside the callback, but the view changes
                                // are posted to the main looper.
                                new Handler(Looper.getMainLooper()).post(() -> {
                                    if (addressFromTranslation.getAddressLine1() != null) {
                                        fromAddressView.setAddressText(addressFromTranslation.getAddressLine1());
                                        searchAddressLayout.setAddressText(addressFromTranslation.getAddressLine1(), 1, false);
                                    } else {
                                        // Without a first address line, the field shows the
                                        // current-location string and searchAddressLayout is not
                                        // told.
                                        fromAddressView.setAddressText(getContext().getString(R.string.search_bar_text_current_location));
                                    }
                                });
                            }
                        }
                    });
                }
            }
        }
        // A pickup address from the confirm screen fills the to field and gives focus to from. A
        // non-pickup address fills the from field, is styled, and gives focus to to.
        if (isComeFromConfirm && address != null) {
            if (isPickupAddress) {
                toAddressView.setAddressText(address.getAddressLine1());
                toAddressView.setAddressHintText(address.getAddressLine1());
                requestFocusInFrom(isDigitTypeClick, true);
            } else {
                fromAddressView.setAddressText(address.getAddressLine1());
                fromAddressView.setAddressHintText(address.getAddressLine1());
                setTextStyle(address, isDigitTypeClick, isPickupAddress);
                requestFocusInTo(isDigitTypeClick, true);
            }
        } else {
            // Shows the booking's to address if there is one. Otherwise it clears the to field,
            // shows the going-to hint and focuses it.
            if (MyBooking.getInstance().getBooking().getAddresses().getToAddress() != null) {
                toAddressView.setAddressText(MyBooking.getInstance().getBooking().getAddresses().getToAddress().getAddressLine1());
                toAddressView.setAddressHintText(MyBooking.getInstance().getBooking().getAddresses().getToAddress().getAddressLine1());
                // With isComeFromConfirm true but a null address, focus still follows
                // isPickupAddress.
                if (isComeFromConfirm) {
                    if (isPickupAddress) {
                        requestFocusInFrom(isDigitTypeClick, true);
                    } else {
                        requestFocusInTo(isDigitTypeClick, true);
                    }
                }
            } else {
                toAddressView.setAddressText("");
                toAddressView.setAddressHintText(getContext().getString(R.string.search_bar_text_going_to));
                requestFocusInTo();
            }
        }
    }

    /**
     * A tag of -1 refreshes the from and to fields from the booking and calls
     * setClickRightImageView on the to field. Any other tag focuses the via whose stored index
     * matches and puts the cursor at the end of its text. For example, tag 1 focuses the second
     * via.
     */
    public void resetLayoutOnViaClick(int tag) {
        if (tag == -1) {
            if (MyBooking.getInstance().getBooking().getAddresses().getFromAddress() != null) {
                fromAddressView.setAddressText(MyBooking.getInstance().getBooking().getAddresses().getFromAddress().getAddressLine1());
                fromAddressView.setAddressHintText(MyBooking.getInstance().getBooking().getAddresses().getFromAddress().getAddressLine1());
            }

            if (MyBooking.getInstance().getBooking().getAddresses().getToAddress() != null) {
                toAddressView.setAddressText(MyBooking.getInstance().getBooking().getAddresses().getToAddress().getAddressLine1());
                toAddressView.setAddressHintText(MyBooking.getInstance().getBooking().getAddresses().getToAddress().getAddressLine1());
            }

            toAddressView.setClickRightImageView();
        } else {
            for (CompleteSearchAddressView viewInList : viaAddressViews) {
                // The tags are the positions set in addViaAddressView and renumbered after a
                // removal.
                if (((Integer) viewInList.getSearchAddressEditText().getTag(R.string.account)) == tag) {
                    viewInList.getSearchAddressEditText().requestFocus();
                    viewInList.getSearchAddressEditText().setSelection(viewInList.getSearchAddressEditText().getText().length());
                }
            }
        }

    }

    /**
     * Puts the address into the from field when isPickupAddress is set, otherwise into the to
     * field, with an all-digit first word in blue. With isDigit the text is always set, and the
     * leading number is also bold and larger. After the text is in place, the first word is
     * selected and a long click is performed. Without isDigit the text is set only when the first
     * word is all digits. The onClick of each span does nothing; the spans serve for
     * updateDrawState.
     */
    private void setTextStyle(Address address, boolean isDigit, boolean isPickupAddress) {
        SpannableString ss = new SpannableString(address.getAddressLine1());

        if (isDigit) {
            // Example: for "12 High Street" the first word is "12" and firstWordEnd is 3, so the
            // bold, larger span covers the digits and the space. The second span runs from 2 to
            // 14. For an address of just "12", firstWordEnd stays 2.
            String firstWord = getFirstWord(address.getAddressLine1());
            int firstWordEnd;
            // The pattern also accepts an empty first word, which getFirstWord returns when the
            // address begins with a space.
            if (firstWord.matches("^[0-9]*$")) {
                if (address.getAddressLine1().length() > firstWord.length()) {
                    firstWordEnd = firstWord.length() + 1;
                } else {
                    firstWordEnd = firstWord.length();
                }
                ss.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {

                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(getContext().getResources().getColor(R.color.colorBlue));
                        ds.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        // Adds 8 pixels to the paint's current text size, so the number is drawn
                        // larger than the rest of the line.
                        ds.setTextSize(ds.getTextSize() + 8);
                        ds.setUnderlineText(false);
                    }
                }, 0, firstWordEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // This span starts at the end of the first word rather than at firstWordEnd, so it
                // also covers the space that the first span covers.
                ss.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {

                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(getContext().getResources().getColor(R.color.colorBlue));

                        ds.setUnderlineText(false);
                    }
                }, firstWord.length(), address.getAddressLine1().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
            if (isPickupAddress) {
                fromAddressView.getSearchAddressEditText().setText(ss);

                // Posted so that the selection and long click run after the new text is in place.
                // The selection covers the first word without the trailing space.
                fromAddressView.getSearchAddressEditText().post(() -> {
                    Selection.setSelection(fromAddressView.getSearchAddressEditText().getText(), 0, firstWord.length());
                    fromAddressView.getSearchAddressEditText().performLongClick();
                });
            } else {
                toAddressView.getSearchAddressEditText().setText(ss);

                toAddressView.getSearchAddressEditText().post(() -> {
                    Selection.setSelection(toAddressView.getSearchAddressEditText().getText(), 0, firstWord.length());
                    toAddressView.getSearchAddressEditText().performLongClick();
                });
            }
        } else {
            String firstWord = getFirstWord(address.getAddressLine1());
            int firstWordEnd;
            // Same end rule as the isDigit branch: one past the first word when more text follows.
            if (address.getAddressLine1().length() > firstWord.length()) {
                firstWordEnd = firstWord.length() + 1;
            } else {
                firstWordEnd = firstWord.length();
            }

            if (firstWord.matches("^[0-9]*$")) {
                ss.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {

                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(getContext().getResources().getColor(R.color.colorBlue));
                        ds.setUnderlineText(false);
                    }
                }, 0, firstWordEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                ss.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {

                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(getContext().getResources().getColor(R.color.colorBlue));
                        ds.setUnderlineText(false);
                    }
                }, firstWord.length(), address.getAddressLine1().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                if (isPickupAddress) {
                    fromAddressView.getSearchAddressEditText().setText(ss);
                } else {
                    toAddressView.getSearchAddressEditText().setText(ss);
                }
            }
        }
    }

    /**
     * Returns the text up to the first space, or the whole text when it has no space. The text
     * must not be null.
     */
    private String getFirstWord(String text) {
        int index = text.indexOf(' ');
        if (index > -1) { // Check if there is more than one word.
            return text.substring(0, index); // Extract first word.
        } else {
            return text; // Text is the first word itself.
        }
    }

    /**
     * Fills the width of a CoordinatorLayout parent and wraps its height, with 40dp top and 5dp
     * bottom padding. Being clickable makes the panel consume touches on its empty areas.
     */
    private void init() {
        int topInit = SystemUtils.convertDpToPixels(getContext(), 40f);

        setLayoutParams(new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.WRAP_CONTENT));
        this.setBackgroundColor(Color.WHITE);
        this.setOrientation(LinearLayout.VERTICAL);

        this.setFocusable(true);
        this.setClickable(true);
        setPadding(0, topInit, 0, SystemUtils.convertDpToPixels(getContext(), 5f));
    }

    private void initVariables() {
        viaAddressViews = new ArrayList<>();
    }

    private void addChildViews() {
        addFromAddressView();
        addCenterView();
        addViaPlaceHolderView();
        addToAddressView();
    }

    /**
     * The from field uses type 1 and starts with the booking's from address. toAddressView is
     * created after this field, but the back lambda reads it only when clicked. The lambda updates
     * the to field with the current via count before notifying the host.
     */
    private void addFromAddressView() {
        Address initialAddress = MyBooking.getInstance().getBooking().getAddresses().getFromAddress();
        fromAddressView = new CompleteSearchAddressView(getContext());
        fromAddressView.setAddressType(1);
        fromAddressView.populateViews(initialAddress);

        fromAddressView.setOnBackClickListener(view -> {
            toAddressView.updateView(viaAddressViews.size());
            if (onAddressBackClickListener != null) {
                onAddressBackClickListener.onAddressBackClick(view);
            }
        });
        addView(fromAddressView);
    }

    /**
     * The to field uses type 2. Its add-via action appends an empty via and then passes the new
     * count to updateView.
     */
    private void addToAddressView() {
        Address initialAddress = MyBooking.getInstance().getBooking().getAddresses().getToAddress();
        toAddressView = new CompleteSearchAddressView(getContext());

        toAddressView.setAddressType(2);
        toAddressView.populateViews(initialAddress);
        toAddressView.setOnAddViaListener(view -> {
            // addViaAddressView returns early at the configured limit, so updateView then gets an
            // unchanged count.
            addViaAddressView(null);
            toAddressView.updateView(viaAddressViews.size());
        });
        toAddressView.setOnBackClickListener(view -> {
            toAddressView.updateView(viaAddressViews.size());
            if (onAddressBackClickListener != null) {
                onAddressBackClickListener.onAddressBackClick(view);
            }
        });
        addView(toAddressView);
    }

    /**
     * Added between the from and to fields, so vias appear between them. The holder must exist
     * before populateViaViews adds views into it.
     */
    private void addViaPlaceHolderView() {
        viaPlaceHolderLinearLayout = new LinearLayout(getContext());
        viaPlaceHolderLinearLayout.setOrientation(LinearLayout.VERTICAL);

        addView(viaPlaceHolderLinearLayout);

        populateViaViews();
    }

    /**
     * Restores one via field for each via address in the booking, up to the configured limit.
     */
    private void populateViaViews() {
        List<Address> viaAddresses = MyBooking.getInstance().getBooking().getAddresses().getViaAddresses();
        if (viaAddresses.size() <= 0) {
            return;
        }

        for (Address initialViaAddress : viaAddresses) {
            addViaAddressView(initialViaAddress);
        }
    }

    /**
     * Does nothing once the number of via views reaches numberOfVias from the app config. For
     * example, with a limit of 2 and two vias shown, the call returns at once. The new view's tag
     * is its position in the list when it is appended.
     */
    private void addViaAddressView(Address initialViaAddress) {
        if (viaAddressViews.size() >= AppConfigInstance.getInstance().getAppConfig().getOptions().getNumberOfVias()) {
            return;
        }

        CompleteSearchAddressView viaView = new CompleteSearchAddressView(getContext());
        viaView.setAddressType(3);
        viaView.populateViews(initialViaAddress);
        viaView.getSearchAddressEditText().setTag(R.string.account, viaAddressViews.size());
        viaAddressViews.add(viaView);

        // Acts only on finger-up. Returning false in every other case leaves normal text-editing
        // touches alone.
        viaView.getSearchAddressEditText().setOnTouchListener((view, event) -> {
            if (event.getAction() != MotionEvent.ACTION_UP) {
                return false;
            }
            // Touch on the right-hand drawable removes this via
            if (event.getRawX() >= (viaView.getSearchAddressEditText().getRight() - viaView.getSearchAddressEditText().getCompoundDrawables()[2].getBounds().width() + 200)) {
                viaView.removeViewFromUI();
                // The remaining vias are renumbered 0 to n-1 so that tags match list positions
                // again. For example, removing index 0 of three turns tags 1 and 2 into 0 and 1.
                viaAddressViews.remove(viaView);
                toAddressView.updateView(viaAddressViews.size());
                for (int i = 0; i < viaAddressViews.size(); i++) {
                    viaAddressViews.get(i).getSearchAddressEditText().setTag(R.string.account, i);
                }

                //Remove single via from booking addresses.
                ArrayList<Address> bookingVias = MyBooking.getInstance().getBooking().getAddresses().getViaAddresses();
                // Booking vias are matched by address line, ignoring case, against the text of the
                // removed field.
                if (bookingVias != null && bookingVias.size() > 0) {
                    for (int i = 0; i < bookingVias.size(); i++) {
                        if (bookingVias.get(i).getAddressLine1().equalsIgnoreCase(viaView.getSearchAddressEditText().getText().toString())) {
                            bookingVias.remove(i);
                        }
                    }
                }

                //Reset via addresses in booking.
                if (bookingVias != null && bookingVias.size() > 0) {
                    // After clearing, the remaining booking vias are stored again with type 3, in
                    // their list order.
                    MyBooking.getInstance().getBooking().getAddresses().clearViaAddress();
                    for (int i = 0; i < bookingVias.size(); i++) {
                        if (bookingVias.get(i).getAddressLine1().equalsIgnoreCase(bookingVias.get(i).getAddressLine1())) {
                            MyBooking.getInstance().getBooking().getAddresses().setAddress(bookingVias.get(i), 3);
                        }
                    }
                } else {
                    MyBooking.getInstance().getBooking().getAddresses().clearViaAddress();
                }

                // Returning true consumes the touch, so the removed field handles it no further.
                return true;
            }
            return false;
        });

        viaPlaceHolderLinearLayout.addView(viaView);
        // Reapplies the switch-focus listener to all fields so that the new via gets it too.
        if (onSwitchFocusListener != null) {
            setOnSwitchFocusListener(onSwitchFocusListener);
        }

        transitionAndRequestFocus(viaView);
    }

    private void transitionAndRequestFocus(CompleteSearchAddressView viaView) {
        // Vias restored while this layout is built have no parent yet, so nothing is animated.
        if (this.getParent() != null)
            TransitionManager.beginDelayedTransition((ViewGroup) this.getParent());
        // Focus moves to the new via, including vias restored during construction.
        viaView.requestSearchEditFocus();
    }

    private void addCenterView() {
        LinearLayout centerLinearLayout = new LinearLayout(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        centerLinearLayout.setLayoutParams(params);
        centerLinearLayout.setGravity(Gravity.NO_GRAVITY);
    }

    public void requestFocusInTo() {
        toAddressView.requestSearchEditFocus();
    }

    /**
     * Requests focus only when isComeFromConfirm is true; otherwise it does nothing.
     */
    public void requestFocusInFrom(boolean isDigitClick, boolean isComeFromConfirm) {
        if (isComeFromConfirm)
            fromAddressView.requestSearchEditFocus(isDigitClick, isComeFromConfirm);
    }

    private void requestFocusInTo(boolean isDigitClick, boolean isComeFromConfirm) {
        toAddressView.requestSearchEditFocus(isDigitClick, isComeFromConfirm);
    }

    /**
     * Clears only the views and the list; the booking's via addresses are left unchanged.
     */
    public void clearVias() {
        viaPlaceHolderLinearLayout.removeAllViews();
        viaAddressViews.clear();
    }

    public void hideToEditText() {
        toAddressView.setVisibility(GONE);
    }

    public void hideFromEditText() {
        // Hiding the from field also hides the dot image of the to field.
        toAddressView.hideDotImageview();
        fromAddressView.setVisibility(GONE);
    }

    public void numberTypeFromAddress() {
        fromAddressView.setKeyListener();
    }

    /**
     * Empties the from field and shows the current-location hint without changing the booking.
     */
    public void setFromAddress() {
        fromAddressView.setAddressText("");
        fromAddressView.setAddressHintText(getContext().getString(R.string.search_bar_text_current_location));
    }

    public void numberTypeToAddress() {
        toAddressView.setKeyListener();
    }

    /**
     * Only type 3, the type used for via fields, is handled; other types are ignored. position
     * indexes viaAddressViews, and the cursor goes to the end of the new text. Exceptions during
     * the update are caught and printed rather than thrown.
     */
    public void setAddressText(String text, int addressType, int position) {
        if (addressType == 3) {
            try {
                if (viaAddressViews.size() < position){
                    return;
                }
                viaAddressViews.get(position).getSearchAddressEditText().setText(text);
                viaAddressViews.get(position).getSearchAddressEditText().setSelection(viaAddressViews.get(position).getSearchAddressEditText().getText().length());
            }catch (Exception error){
                error.printStackTrace();
            }
        }
    }
}
