/*
 * Abstract base for screens swapped into the activity's fl_flow_view_holder layout. onCreateView
 * empties the holder, builds the subclass's view and type through createMainFlowView and
 * createFlowViewType, stores the type in a static field shared by every flow view, and adds the
 * view. Once that view is detached, onDestroy drops the references and sets the shared type back
 * to UNKNOWN, so getCurrentFlowTypeView reports the type of the screen now shown. A received
 * booking update opens a notification dialog, closed only from inside, that replaces any dialog
 * still open.
 */
package wizz.taxi.wizzcustomer.flowview;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.fcm.MyFirebaseMessagingService;
import wizz.taxi.wizzcustomer.flowview.interfaces.IFlowView;
import wizz.taxi.wizzcustomer.flowview.notification.NotificationDialogClass;
import wizz.taxi.wizzcustomer.pojo.booking.Booking;

public abstract class FlowView implements IFlowView {

    private ViewGroup mainFlowView;
    private ViewGroup rootView;
    private Activity activity;
    private NotificationDialogClass notificationDialogClass;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({FlowViewType.UNKNOWN, FlowViewType.BOOKING, FlowViewType.TRACK_BOOKING, FlowViewType.DRIVER_RATING, FlowViewType.MY_ACTIVE_BOOKINGS,
            FlowViewType.NOTIFICATIONS, FlowViewType.POINT_ON_MAP, FlowViewType.CONFIRM_ADDRESS})
    public @interface FlowViewType {
        int UNKNOWN = -1;
        int BOOKING = 1;
        int TRACK_BOOKING = 2;
        int DRIVER_RATING = 3;
        int MY_ACTIVE_BOOKINGS = 4;
        int NOTIFICATIONS = 5;
        int POINT_ON_MAP = 6;
        int CONFIRM_ADDRESS = 7;
    }

    /**
     * Static, so all flow views share one value; it is 0, none of the listed types, until the
     * first onCreateView sets it.
     */
    private static @FlowViewType
    int flowViewType;

    static public int getCurrentFlowTypeView() {
        return flowViewType;
    }

    /**
     * onCreate runs from this constructor, before any subclass field initialisers, so an override
     * must not rely on subclass fields.
     */
    protected FlowView(Activity activity) {
        onCreate(activity);
    }
    @Override
    public void onCreate(Activity activity) {
        this.activity = activity;
        this.rootView = getActivity().findViewById(R.id.fl_flow_view_holder);

        MyFirebaseMessagingService.OnBookingUpdate onBookingUpdate = booking -> FlowView.this.onBookingUpdateReceived(booking);
    }

    @Override
    public void onCreateView() {
        // Removing the old view here detaches it, and its onDestroy resets flowViewType. The new
        // type must therefore be set afterwards, not before. That onDestroy also drops the holder,
        // so it is looked up again.
        onDestroyView();
        this.rootView = getActivity().findViewById(R.id.fl_flow_view_holder);
        this.mainFlowView = createMainFlowView();
        flowViewType = createFlowViewType();
        // Because onDestroy is tied to detachment, removing this view from the holder, here or
        // from another flow view's onCreateView, clears this instance's state.
        this.mainFlowView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                FlowView.this.onDestroy();
            }
        });
        this.rootView.addView(this.mainFlowView);
    }

    @Override
    public void onDestroyView(){
        if (this.mainFlowView != null){
            this.mainFlowView.removeAllViews();
        }
        if (this.rootView != null){
            // Kept here, as removing this flow view's own view runs its onDestroy, which drops it.
            ViewGroup rootView = this.rootView;
            rootView.removeView(this.mainFlowView);
            // Also removes the views of other flow views still in the holder, so their detach
            // listeners run as well.
            rootView.removeAllViews();
        }
    }

    @Override
    public void onDestroy() {
        this.rootView = null;
        this.mainFlowView = null;
        flowViewType = FlowViewType.UNKNOWN;
    }

    @Override
    public ViewGroup getMainFlowView() {
        return this.mainFlowView;
    }

    protected <T extends View> T findViewById(int resId) {
        // Only valid between onCreateView and detachment, since getMainFlowView returns null after
        // that.
        return getMainFlowView().findViewById(resId);
    }

    protected Activity getActivity() {
        return activity;
    }

    public void onResume() {

    }

    private void onBookingUpdateReceived(Booking booking) {
        // Dialog work is posted to the UI thread, so this can be called from any thread.
        FlowView.this.getActivity().runOnUiThread(() -> {
            // Dismissing first keeps at most one notification dialog showing, the newest.
            if (this.notificationDialogClass != null && this.notificationDialogClass.isShowing())
                this.notificationDialogClass.dismiss();
            displayNoti(booking);
        });
    }

    private void displayNoti(Booking booking) {
        notificationDialogClass = new NotificationDialogClass(activity, booking);
        notificationDialogClass.setCanceledOnTouchOutside(false);
        notificationDialogClass.show();
    }
}
