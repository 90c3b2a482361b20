/*
 * Wraps a string in a SpannableString, gives one character range both an absolute size and a
 * foreground colour, and sets the result on a TextView.
 */
package com.tormevex.base.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/**
 * Styled text.
 */
public class SpanUtils {

    /**
     * Sets text on the view with the characters start..end (end exclusive) drawn at size dp and
     * in the colour resource colorRes.
     */
    public static void changeTextSize(TextView textView, String text, int start, int end, int size, int colorRes) {
        SpannableString span = new SpannableString(text);
        // Clamping keeps both ends inside the text and end no smaller than start; e.g. start 4,
        // end 50 on a 10-char text styles 4..10.
        start = Math.max(0, Math.min(start, text.length()));
        end = Math.max(start, Math.min(end, text.length()));
        // true makes size read as dp rather than px.
        span.setSpan(new AbsoluteSizeSpan(size, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(textView.getResources().getColor(colorRes)), start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(span);
    }
}
