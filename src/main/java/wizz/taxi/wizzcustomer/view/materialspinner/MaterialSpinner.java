package wizz.taxi.wizzcustomer.view.materialspinner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view that opens its adapter's items in a drop-down list when clicked and reports the
 * chosen item. The view's text is left to the listener.
 */
public class MaterialSpinner extends AppCompatTextView {

    /** With more items than this the list gets a fixed height and scrolls. */
    private static final int MAX_VISIBLE_ITEMS = 5;

    private final ListView listView;
    private final PopupWindow popupWindow;
    private MaterialSpinnerAdapter adapter;
    private OnItemSelectedListener onItemSelectedListener;

    public MaterialSpinner(Context context) {
        this(context, null);
    }

    public MaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The list is the popup's content view from the start, so callers can style it before
        // an adapter is set.
        listView = new ListView(context);
        popupWindow = new PopupWindow(listView, 0, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(true);

        listView.setOnItemClickListener((parent, view, position, id) -> {
            popupWindow.dismiss();
            if (onItemSelectedListener != null) {
                onItemSelectedListener.onItemSelected(this, position, id, adapter.getItem(position));
            }
        });

        setOnClickListener(v -> {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                showPopup();
            }
        });
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public void setAdapter(MaterialSpinnerAdapter adapter) {
        this.adapter = adapter;
        listView.setAdapter(adapter);
    }

    /**
     * The listener is raw, so a lambda receives the item as an Object.
     */
    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    /**
     * The popup spans the spinner's parent (the spinner itself if it has none), so rows can line up
     * a column under the spinner and use the rest of the width. Nothing opens without items.
     */
    private void showPopup() {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }

        View anchorRow = getParent() instanceof View ? (View) getParent() : this;
        popupWindow.setWidth(anchorRow.getWidth());
        popupWindow.setHeight(adapter.getCount() > MAX_VISIBLE_ITEMS
                ? getResources().getDisplayMetrics().heightPixels / 3
                : ViewGroup.LayoutParams.WRAP_CONTENT);
        // Drops down from the spinner's left edge, moved left to the start of the parent row.
        popupWindow.showAsDropDown(this, anchorRow == this ? 0 : -getLeft(), 0);
    }

    public interface OnItemSelectedListener<T> {
        void onItemSelected(MaterialSpinner view, int position, long id, T item);
    }
}
