/*
 * Feeds a MaterialSpinner's drop-down from the caller's list: count and items are read straight
 * from that list, each row's id is its position, and each row is the framework's one-line text
 * row.
 */
package wizz.taxi.wizzcustomer.view.materialspinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Adapter for the list a {@link MaterialSpinner} opens. Each row shows the item's toString()
 * unless a subclass overrides getView.
 */
public class MaterialSpinnerAdapter<T> extends BaseAdapter {

    private final Context context;
    /**
     * This is the caller's list itself, not a copy, so adding or removing items changes what
     * getCount and getItem answer.
     */
    private final List<T> items;

    public MaterialSpinnerAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // With the id equal to the position, row 2 reaches the spinner's listener as position 2
        // and id 2.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused row keeps its view and only gets new text.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(String.valueOf(getItem(position)));
        return convertView;
    }
}
