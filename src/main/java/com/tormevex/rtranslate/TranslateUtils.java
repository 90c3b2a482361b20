/*
 * Tests whether a string is only ASCII letters: "Hello" passes, "hi there" fails.
 */
package com.tormevex.rtranslate;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TranslateUtils {
    public static boolean isEngWord(String c) {
        Pattern r = Pattern.compile("^[a-zA-Z]+$");

        Matcher m = r.matcher(c);
        return m.find();
    }
}
