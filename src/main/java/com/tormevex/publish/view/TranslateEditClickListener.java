/*
 * Forwards a click to the static TranslateView.commentListener with the translate view's context;
 * TranslateView attaches it to its comment EditText, and it is skipped while the listener is null.
 */
package com.tormevex.publish.view;

import android.view.View;

class TranslateEditClickListener implements View.OnClickListener {
	final TranslateView view;

	TranslateEditClickListener(TranslateView translateView) {
		this.view = translateView;
	}

	@Override
	public void onClick(View v) {
		if (TranslateView.commentListener != null) {
			TranslateView.commentListener.editClick(view.getContext());
		}
	}
}
