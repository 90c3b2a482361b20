/*
 * Formats numbers for display.
 */
package com.tormevex.base.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Number texts.
 */
public class NumberUtil {

    /**
     * A disk size with at most two decimals, e.g. 12.5 or 3.14; the caller adds the unit.
     */
    public static String getDiskSize(double size) {
        // ENGLISH symbols keep the decimal point a dot in every locale. "0.##" drops trailing
        // zeros, so 3.0 gives "3" and 12.50 gives "12.5".
        return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(size);
    }
}
