/*
 * Forwards focus changes, with the gained-or-lost flag, to the static
 * PublishReplyView.editListener using the reply view's context; skipped while that listener is
 * null.
 */
package com.tormevex.publish.view;

import android.view.View;

class ReplyEditFocusListener implements View.OnFocusChangeListener {
	final PublishReplyView view;

	ReplyEditFocusListener(PublishReplyView replyView) {
		this.view = replyView;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (PublishReplyView.editListener != null) {
			PublishReplyView.editListener.editFocus(view.getContext(), hasFocus);
		}
	}
}
