/*
 * Builds a modal dialog whose content is stored first and laid out when shown. The setters only
 * record the title, the message, the extra message views and the action buttons. show() then fills
 * the dialog_taxi layout in a fixed order: window background, icon, title and message, message
 * views, and finally the buttons with an optional dismiss button. updateDialogInformation and
 * updateMessageViews rewrite a dialog that is already showing. updateMessageViews also drops every
 * button, so buttons must be added again and updateButtonLayout called afterwards.
 */
package wizz.taxi.wizzcustomer.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.util.StringUtils;
import wizz.taxi.wizzcustomer.view.CircleImageView;

/**
 * Dialog details:
 *
 * Constructor: TaxiDialog(Context context)
 *
 * Show: show()
 *
 * Set Title: setTitle(CharSequence text)
 *
 * Set Message: setMessage(String text)
 *
 * Add Button: addButton(int resID, View.OnClickListener listener)
 *             addButton(String text, View.OnClickListener listener)
 *
 * Add Dismiss Button: addDismissButton(boolean add)
 *
 * Update MessageView: updateMessageViews(int... resId)
 *
 * Refresh dialog information: updateDialogInformation(int titleID, int messageID)
 *
 * Refresh layout: updateButtonLayout()
 */

public class TaxiDialog extends Dialog {

    /**
     * Both start empty, and an empty title switches addDialogInformation to its single-text mode,
     * in which the message appears in the title view.
     */
    private String title = "";
    private String message = "";

    /**
     * Buttons are inflated when added, but they are attached to the layout only in
     * addDialogButtons, so adding one to a shown dialog needs updateButtonLayout.
     */
    private ArrayList<Button> buttonArrayList;
    private ArrayList<MessageView> messageViewArrayList;
    /**
     * Created lazily by the first addDialogButtons while addDismissButton is true, then reused by
     * later shows; updateMessageViews resets it to null so a fresh one is built.
     */
    private Button dismissButton = null;

    private boolean addDismissButton = true;

    private static final float TITLE_TEXT_SIZE = 16f;

    public TaxiDialog(Context context) {
        super(context);
        messageViewArrayList = new ArrayList<>();
        buttonArrayList = new ArrayList<>();

        // Must run before setContentView, because Android rejects requestFeature once content has
        // been added to the window.
        requestWindowFeature();
        setContentView(R.layout.dialog_taxi);

        // Neither the back key nor a touch outside closes the dialog, so it closes only through a
        // button or a call to dismiss().
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void setTitle(CharSequence text) {
        // A null text throws NullPointerException here; the title is only stored and reaches the
        // view at the next show or updateDialogInformation.
        title = text.toString();
    }

    @Override
    public void show() {
        // The views are filled after the window is shown, on every call, so setters used between
        // two shows take effect at the next show.
        super.show();
        setDecorViewBackground();
        addDialogIcon();
        addDialogInformation();
        // This step runs after addDialogInformation because it can make the message layout visible
        // again after that step hid it for an empty title, replacing its default children.
        addMessageViews();
        addDialogButtons();
    }

    private void addDialogIcon() {
        ((CircleImageView)findViewById(R.id.dialog_icon)).setImageResource(R.mipmap.ic_launcher);
    }

    /**
     * With an empty title, the message moves into the title view at TITLE_TEXT_SIZE and the
     * message layout is hidden. Otherwise the title is bold, the message layout is shown and the
     * message goes to dialog_message.
     */
    private void addDialogInformation() {
        TextView dialogTitle = findViewById(R.id.dialog_title);
        // For example, an empty title with the message "Ride booked" shows "Ride booked" in the
        // title view at 16 sp and hides the message block.
        if (StringUtils.isNullOrEmpty(title)) {
            dialogTitle.setText(message);
            dialogTitle.setTextSize(TITLE_TEXT_SIZE);
            findViewById(R.id.dialog_message_layout).setVisibility(View.GONE);
        }
        else {
            dialogTitle.setText(title);
            dialogTitle.setTypeface(null, Typeface.BOLD);
            findViewById(R.id.dialog_message_layout).setVisibility(View.VISIBLE);

            TextView dialogMessage = findViewById(R.id.dialog_message);
            // dialog_message is no longer found once addMessageViews has cleared the message
            // layout, so a later updateDialogInformation skips it.
            if (dialogMessage != null) {
                dialogMessage.setText(message);
            }
        }
    }

    private void addDialogButtons() {
        ViewGroup buttonLayout = findViewById(R.id.dialog_buttons_action_layout);
        // Buttons placed by an earlier show are taken off first, so showing again adds them once.
        buttonLayout.removeAllViews();
        for (Button button : buttonArrayList) {
            buttonLayout.addView(button);
        }
        if (addDismissButton) {
            // On the first show the dismiss button gets a listener that closes the dialog;
            // clearing the holder first lets the same Button be re-added, since a view that still
            // has a parent cannot be added again.
            if (dismissButton == null) addDismissButton(view -> dismiss());
            ((ViewGroup)findViewById(R.id.dialog_button_dismiss_layout)).removeAllViews();
            ((ViewGroup)findViewById(R.id.dialog_button_dismiss_layout)).addView(dismissButton);
        }
    }

    private void addMessageViews() {
        LinearLayout dialogMessageLayout = findViewById(R.id.dialog_message_layout);
        // With no message views, the layout keeps the default children and the visibility that
        // addDialogInformation chose.
        if (messageViewArrayList.size() <= 0) return;

        dialogMessageLayout.removeAllViews();
        dialogMessageLayout.setVisibility(View.VISIBLE);


        for (MessageView messageViews : messageViewArrayList) {
            // Views inflated with a null root carry no layout params, so they end up full width
            // and wrap their content height.
            if (messageViews.params == null) messageViews.params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            dialogMessageLayout.addView(messageViews.view, messageViews.params);
        }
    }

    /**
     * Read only by addDialogButtons, so the change applies at the next show or updateButtonLayout.
     */
    public void addDismissButton(boolean addDismissButton) {
        this.addDismissButton = addDismissButton;
    }

    /**
     * Both IDs must name existing strings; an unknown ID makes getString throw
     * Resources.NotFoundException.
     */
    public void updateDialogInformation(int titleID, int messageID) {
        Resources resources = getContext().getResources();
        updateDialogInformation(resources.getString(titleID), resources.getString(messageID));
    }

    /**
     * Unlike setTitle and setMessage, this updates the views at once, so it works on a dialog that
     * is already showing.
     */
    private void updateDialogInformation(String title, String message) {
        setTitle(title);
        setMessage(message);
        addDialogInformation();
    }

    /**
     * Replaces every message view and discards all buttons, including the dismiss button; callers
     * re-add buttons and then call updateButtonLayout to show them.
     */
    public void updateMessageViews(int... resIDs) {
        ((LinearLayout)findViewById(R.id.dialog_message_layout)).removeAllViews();
        messageViewArrayList = new ArrayList<>();

        ((ViewGroup)findViewById(R.id.dialog_button_dismiss_layout)).removeAllViews();
        ((ViewGroup)findViewById(R.id.dialog_buttons_action_layout)).removeAllViews();
        buttonArrayList = new ArrayList<>();
        // Null makes the next addDialogButtons build a new dismiss button when the flag is set.
        dismissButton = null;

        for (int id : resIDs) addMessageView(id);

        addMessageViews();
    }

    public void updateButtonLayout() {
        addDialogButtons();
    }

    private void addMessageView(int resId) {
        addMessageView(LayoutInflater.from(getContext()).inflate(resId, null), null);
    }

    private void addMessageView(View dialogView, LinearLayout.LayoutParams layoutParams) {
        messageViewArrayList.add(new MessageView(dialogView, layoutParams));
    }

    public void setMessage(int resId) {
        setMessage(getContext().getString(resId));
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void addButton(int resID, View.OnClickListener action) {
        addButton(getContext().getString(resID), action);
    }

    public void addButton(String title, View.OnClickListener action) {
        addButton(createButton(title, action));
    }

    private void addButton(Button button) {
        buttonArrayList.add(button);
    }

    /**
     * The wrapper closes the dialog first, then runs the optional action with the clicked view.
     */
    private void addDismissButton(final View.OnClickListener action) {
        dismissButton = createButton(getContext().getString(R.string.dismiss), view -> {
            dismiss();
            if (action != null) action.onClick(view);
        });
    }

    /**
     * Gives a caller a button with the dialog's styling; it is not stored, so the dialog never
     * places it.
     */
    public Button getDialogButtonObject() {
        return (Button) View.inflate(getContext(), R.layout.dialog_button, null);
    }

    /**
     * Each call inflates its own Button, since a single view cannot sit in two parents.
     */
    private Button createButton(String title, View.OnClickListener action) {
        Button button = (Button) View.inflate(getContext(), R.layout.dialog_button, null);
        button.setText(title);
        button.setOnClickListener(action);
        return button;
    }

    private void requestWindowFeature() {
        if (getWindow() == null) return;
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    }

    private void setDecorViewBackground() {
        if (getWindow() == null) return;
        // A transparent decor view lets only the content layout's own drawing show, without the
        // default window frame.
        getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
    }

    /**
     * Pairs a view with its layout params; params may stay null until addMessageViews supplies the
     * default.
     */
    private class MessageView {
        private final View view;
        private LinearLayout.LayoutParams params;
        private MessageView(View view, LinearLayout.LayoutParams params) {
            this.view = view;
            this.params = params == null ? (LinearLayout.LayoutParams) view.getLayoutParams()
                    : params;
        }
    }
}
