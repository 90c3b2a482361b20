// Stand-in for me.imid.swipebacklayout.lib.app.SwipeBackActivity (SwipeBackLayout library, not
// served by Maven Central): a FragmentActivity base; the edge-swipe gesture is not reproduced.
package me.imid.swipebacklayout.lib.app;

import android.support.v4.app.FragmentActivity;

/**
 * No getSwipeBackLayout, setSwipeBackEnable or scrollToFinishActivity here, so subclasses get a
 * plain FragmentActivity.
 */
public class SwipeBackActivity extends FragmentActivity {
}
