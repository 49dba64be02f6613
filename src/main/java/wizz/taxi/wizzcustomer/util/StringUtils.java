package wizz.taxi.wizzcustomer.util;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;

public class StringUtils {

    /**
     * True for null and "". Blank text such as " " is not empty.
     */
    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /**
     * The whole text in bold, ready for TextView.setText.
     */
    public static CharSequence getBoldText(String text) {
        SpannableString boldText = new SpannableString(text);
        boldText.setSpan(new StyleSpan(Typeface.BOLD), 0, boldText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return boldText;
    }
}
