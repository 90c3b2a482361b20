/*
 * Two static flags, both true by default, that can be changed at run time.
 */
package com.tormevex.tradio;

public class RadioConfig {

    public static boolean radioHeadExist = true;
    public static boolean browser_support_comment = true;
}
