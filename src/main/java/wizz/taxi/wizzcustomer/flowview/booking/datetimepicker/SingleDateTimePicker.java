package wizz.taxi.wizzcustomer.flowview.booking.datetimepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Day, hour and minute wheels side by side for one date and time between a min and a max date.
 * Every change is clamped to that range, and the hour and minute wheels only offer the values
 * allowed on the first and last day.
 */
public class SingleDateTimePicker extends LinearLayout {

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    /** The last day offered when no max date is set, counted from the min day. */
    private static final int DEFAULT_DAY_RANGE = 7;
    private static final int DEFAULT_VISIBLE_ITEM_COUNT = 3;
    /** Height given to each visible value by setVisibleItemCount. */
    private static final int ITEM_HEIGHT_DP = 40;

    private final NumberPicker dayPicker;
    private final NumberPicker hourPicker;
    private final NumberPicker minutePicker;
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("EEE d MMM", Locale.getDefault());

    private final Calendar selected = Calendar.getInstance();
    private final Calendar min = Calendar.getInstance();
    private final Calendar max = Calendar.getInstance();
    private Date minDate;
    private Date maxDate;

    public SingleDateTimePicker(Context context) {
        this(context, null);
    }

    public SingleDateTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        dayPicker = addPicker(context);
        hourPicker = addPicker(context);
        minutePicker = addPicker(context);
        hourPicker.setFormatter(value -> String.format(Locale.getDefault(), "%02d", value));
        minutePicker.setFormatter(value -> String.format(Locale.getDefault(), "%02d", value));

        dayPicker.setOnValueChangedListener((picker, oldVal, newVal) -> {
            Calendar day = startOfDay(min);
            day.add(Calendar.DAY_OF_MONTH, newVal);
            selected.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
            refresh();
        });
        hourPicker.setOnValueChangedListener((picker, oldVal, newVal) -> {
            selected.set(Calendar.HOUR_OF_DAY, newVal);
            refresh();
        });
        minutePicker.setOnValueChangedListener((picker, oldVal, newVal) -> {
            selected.set(Calendar.MINUTE, newVal);
            refresh();
        });

        setVisibleItemCount(DEFAULT_VISIBLE_ITEM_COUNT);
        applyRange();
    }

    private NumberPicker addPicker(Context context) {
        NumberPicker picker = new NumberPicker(context);
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return picker;
    }

    /**
     * The selected date and time, to the minute.
     */
    public Date getDate() {
        return selected.getTime();
    }

    /**
     * Without a min date the earliest choice is the time the range was last applied.
     */
    public void setMinDate(Date minDate) {
        this.minDate = minDate;
        applyRange();
    }

    /**
     * Without a max date the last day offered is DEFAULT_DAY_RANGE days after the min day. A max
     * before the min is taken as the min.
     */
    public void setMaxDate(Date maxDate) {
        this.maxDate = maxDate;
        applyRange();
    }

    /**
     * Selects the date, clamped to the range. Null keeps the current selection.
     */
    public void setDefaultDate(Date date) {
        if (date != null) {
            selected.setTime(date);
        }
        refresh();
    }

    /**
     * NumberPicker always draws three values spread over its height, so this sets the wheels'
     * height to that many rows.
     */
    public void setVisibleItemCount(int count) {
        int height = Math.round(count * ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
        for (NumberPicker picker : new NumberPicker[]{dayPicker, hourPicker, minutePicker}) {
            picker.getLayoutParams().height = height;
        }
        requestLayout();
    }

    /**
     * Works out the effective range, min rounded up and max down to the minute, and rebuilds the
     * day labels.
     */
    private void applyRange() {
        min.setTime(minDate != null ? minDate : new Date());
        if (min.get(Calendar.SECOND) > 0 || min.get(Calendar.MILLISECOND) > 0) {
            min.add(Calendar.MINUTE, 1);
        }
        min.set(Calendar.SECOND, 0);
        min.set(Calendar.MILLISECOND, 0);

        if (maxDate != null) {
            max.setTime(maxDate);
        } else {
            max.setTime(startOfDay(min).getTime());
            max.add(Calendar.DAY_OF_MONTH, DEFAULT_DAY_RANGE + 1);
            max.add(Calendar.MINUTE, -1);
        }
        max.set(Calendar.SECOND, 0);
        max.set(Calendar.MILLISECOND, 0);
        if (max.before(min)) {
            max.setTime(min.getTime());
        }

        int dayCount = daysBetween(min, max) + 1;
        String[] labels = new String[dayCount];
        Calendar day = startOfDay(min);
        for (int i = 0; i < dayCount; i++) {
            labels[i] = dayFormat.format(day.getTime());
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        // The old labels must go before the bounds change, or the picker indexes past their end.
        dayPicker.setDisplayedValues(null);
        dayPicker.setMinValue(0);
        dayPicker.setMaxValue(dayCount - 1);
        dayPicker.setDisplayedValues(labels);
        dayPicker.setWrapSelectorWheel(false);

        refresh();
    }

    /**
     * Clamps the selection to the range and sets the wheels' bounds and values from it.
     */
    private void refresh() {
        selected.set(Calendar.SECOND, 0);
        selected.set(Calendar.MILLISECOND, 0);
        if (selected.before(min)) {
            selected.setTime(min.getTime());
        } else if (selected.after(max)) {
            selected.setTime(max.getTime());
        }

        int dayIndex = daysBetween(min, selected);
        boolean firstDay = dayIndex == 0;
        boolean lastDay = dayIndex == dayPicker.getMaxValue();
        dayPicker.setValue(dayIndex);

        int hour = selected.get(Calendar.HOUR_OF_DAY);
        int minHour = firstDay ? min.get(Calendar.HOUR_OF_DAY) : 0;
        int maxHour = lastDay ? max.get(Calendar.HOUR_OF_DAY) : 23;
        setBounds(hourPicker, minHour, maxHour, hour);

        int minMinute = firstDay && hour == minHour ? min.get(Calendar.MINUTE) : 0;
        int maxMinute = lastDay && hour == maxHour ? max.get(Calendar.MINUTE) : 59;
        setBounds(minutePicker, minMinute, maxMinute, selected.get(Calendar.MINUTE));
    }

    /**
     * Wrapping is turned off so that scrolling past an end does not jump to the other one.
     */
    private void setBounds(NumberPicker picker, int low, int high, int value) {
        picker.setMinValue(low);
        picker.setMaxValue(high);
        picker.setValue(value);
        picker.setWrapSelectorWheel(false);
    }

    private static Calendar startOfDay(Calendar calendar) {
        Calendar day = (Calendar) calendar.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    /**
     * Whole calendar days from one date to the other. Half a day is added before dividing so that
     * a daylight-saving hour does not change the count.
     */
    private static int daysBetween(Calendar from, Calendar to) {
        long difference = startOfDay(to).getTimeInMillis() - startOfDay(from).getTimeInMillis();
        return (int) ((difference + DAY_MILLIS / 2) / DAY_MILLIS);
    }
}
