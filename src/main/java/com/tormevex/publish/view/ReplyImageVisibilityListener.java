/*
 * Marker callbacks for the reply view's newVoiceIcon: show makes it VISIBLE, and dismiss makes it
 * GONE so it takes no layout space.
 */
package com.tormevex.publish.view;

import android.view.View;

class ReplyImageVisibilityListener implements MarkerListener {
	final PublishReplyView view;

	ReplyImageVisibilityListener(PublishReplyView replyView) {
		this.view = replyView;
	}

	@Override
	public void show() {
		this.view.newVoiceIcon.setVisibility(View.VISIBLE);
	}

	@Override
	public void dismiss() {
		this.view.newVoiceIcon.setVisibility(View.GONE);
	}
}
