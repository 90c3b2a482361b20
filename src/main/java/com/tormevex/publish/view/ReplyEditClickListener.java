/*
 * Forwards a click to the static PublishReplyView.editListener, passing the reply view's context;
 * does nothing while that listener is null.
 */
package com.tormevex.publish.view;

import android.view.View;

class ReplyEditClickListener implements View.OnClickListener {
	final PublishReplyView view;

	ReplyEditClickListener(PublishReplyView replyView) {
		this.view = replyView;
	}

	@Override
	public void onClick(View v) {
		if (PublishReplyView.editListener != null) {
			PublishReplyView.editListener.editClick(view.getContext());
		}
	}
}
