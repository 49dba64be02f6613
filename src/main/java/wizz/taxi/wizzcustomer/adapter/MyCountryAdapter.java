/*
 * Builds the rows of the MaterialSpinner used to choose a dialing code, each showing the country's
 * dial code in bold beside the country's name. The code column is as wide as the closed spinner
 * and the name takes the extra width of the popup, so the codes line up under the spinner. The
 * popup width is read on first use and then cached.
 */
package wizz.taxi.wizzcustomer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.pojo.country.Country;
import wizz.taxi.wizzcustomer.util.StringUtils;
import wizz.taxi.wizzcustomer.view.materialspinner.MaterialSpinner;
import wizz.taxi.wizzcustomer.view.materialspinner.MaterialSpinnerAdapter;

/**
 * class used for country picker for adding mobile number with country code
 */
public class MyCountryAdapter extends MaterialSpinnerAdapter<Country> {

    private final Context context;
    private final MaterialSpinner countryCodeSpinner;
    /**
     * Zero means the popup width has not been read yet; it is read again on later calls while it
     * stays zero.
     */
    private int popupWindowWidth = 0;

    public MyCountryAdapter(final Context context, MaterialSpinner countryCodeSpinner, List<Country> list) {
        super(context, list);
        this.countryCodeSpinner = countryCodeSpinner;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (popupWindowWidth == 0) {
            popupWindowWidth = countryCodeSpinner.getPopupWindow().getWidth();
        }

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.spinner_number_item, parent, false);
        }
        if (null == convertView.getTag()) {
            // A holder is created once per inflated view and kept in its tag; later binds reuse it
            // instead of searching for the views again.
            convertView.setTag(new ViewHolder(convertView, (TextView) convertView.findViewById(R.id.number_item_indicative), (TextView) convertView.findViewById(R.id.number_item)));
        } else {
            // The holder keeps the view it was created for, so convertView stays the same tagged
            // row.
            convertView = ((ViewHolder) convertView.getTag()).convertView;
        }

        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        Country item = getItem(position);

        int originalSpinnerWidth = countryCodeSpinner.getWidth();
        // For example, with a popup 600 pixels wide and a spinner 200 pixels wide, the dial code
        // gets 200 and the name gets 400.
        int popupWidthDifference = popupWindowWidth - originalSpinnerWidth;

        viewHolder.indicativeView.setText(StringUtils.getBoldText(item.getDialCode()));
        viewHolder.indicativeView.setWidth(originalSpinnerWidth);

        viewHolder.numberView.setText(item.getName());
        viewHolder.numberView.setWidth(popupWidthDifference);

        return convertView;
    }

    private class ViewHolder {

        private final View convertView;
        private final TextView indicativeView;
        private final TextView numberView;

        private ViewHolder(View convertView, TextView indicativeView, TextView numberView) {
            this.convertView = convertView;
            this.indicativeView = indicativeView;
            this.numberView = numberView;
        }
    }
}
