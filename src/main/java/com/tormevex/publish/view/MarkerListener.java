/*
 * Two calls with no arguments; the implementer decides where the mark appears.
 */
package com.tormevex.publish.view;

/**
 * Shows or removes the mark that tells a panel holds something (a recording, an image).
 */
public interface MarkerListener {
	void show();
	void dismiss();
}
