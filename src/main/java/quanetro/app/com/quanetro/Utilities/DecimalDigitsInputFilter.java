package quanetro.app.com.quanetro.Utilities;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets through at most the given number of characters after the decimal point; an edit that would
 * exceed it is rejected as a whole.
 */
public class DecimalDigitsInputFilter implements InputFilter {

    private final int mDigitsAfterPoint;

    public DecimalDigitsInputFilter(int digitsAfterPoint) {
        mDigitsAfterPoint = digitsAfterPoint;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString()
                + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        int point = result.indexOf('.');
        if (point >= 0 && result.length() - point - 1 > mDigitsAfterPoint) {
            // Keeps the replaced part of dest, so the text stays as it was.
            return dest.subSequence(dstart, dend);
        }
        return null;
    }
}
