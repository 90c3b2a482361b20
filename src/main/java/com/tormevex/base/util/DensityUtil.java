/*
 * Converts dp to whole pixels using the screen's display density.
 */
package com.tormevex.base.util;

import android.content.Context;

/**
 * Converts density-independent sizes to pixels for the current screen.
 */
public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values to the nearest pixel: 3 dp at density
        // 1.5 is 4.5, plus 0.5 gives 5 px.
        return (int) (dpValue * scale + 0.5f);
    }
}
