// Stand-in for com.tormevex.etool.util.EToolUtils of the in-house speech engine SDK (not available): a
// plain stand-in; init starts no engine.
package com.tormevex.etool.util;

public class EToolUtils {

    public static void init() {
    }
}
