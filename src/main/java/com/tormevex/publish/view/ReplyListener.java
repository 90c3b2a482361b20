/*
 * Callbacks for the compose panels: publish requested, and panel display state changed.
 */
package com.tormevex.publish.view;

/**
 * Told by the compose panels when the user publishes and when the panel changes its display state
 * (one of the STATUS_* values).
 */
public interface ReplyListener {
	void doReply();
	void onDisplayStatusChanged(int status);
}
