// Stand-in for com.tormevex.etool.core.EtoolCore of the in-house speech engine SDK (not available): a
// plain stand-in; init starts no engine.
package com.tormevex.etool.core;

public class EtoolCore {

    public static void init() {
    }
}
