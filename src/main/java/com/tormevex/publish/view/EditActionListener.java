/*
 * Callback pair that the reply and translate views use to report clicks and focus changes.
 */
package com.tormevex.publish.view;

import android.content.Context;

public interface EditActionListener {
	void editClick(Context context);
	void editFocus(Context context,boolean hasFocus);
}
