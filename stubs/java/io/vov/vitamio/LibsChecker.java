// Stand-in for io.vov.vitamio.LibsChecker (Vitamio player, not available): the replacement
// MediaPlayer in this package runs on android.media.MediaPlayer, so there are no native
// libraries to unpack and the check always passes.
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

    /**
     * Vitamio's check can start its init activity, finish the caller and return false on a first
     * run; this one never does.
     */
    public static boolean checkVitamioLibs(Activity context) {
        return true;
    }
}
