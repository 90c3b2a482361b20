package com.tormevex.ebase.basic;

import com.tormevex.listen.ListenMgr;
import com.tormevex.tradio.RadioMgr;

/**
 * Cross-module actions the screens of one part take on another part.
 */
public class GlobalHelper {

    /**
     * Stops the live radio stream, so that only one source plays.
     */
    public static void stopRadio() {
        RadioMgr.release();
    }

    /**
     * Stops the listening audio that is playing, so that only one source plays.
     */
    public static void stopListen() {
        if (ListenMgr.isPlaying()) {
            ListenMgr.stop();
        }
    }
}
