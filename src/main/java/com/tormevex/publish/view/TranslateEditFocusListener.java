/*
 * Forwards focus gains and losses of the translate view's comment EditText to the static
 * TranslateView.commentListener, with that view's context; skipped while the listener is null.
 */
package com.tormevex.publish.view;

import android.view.View;

class TranslateEditFocusListener implements View.OnFocusChangeListener {
	final TranslateView view;

	TranslateEditFocusListener(TranslateView translateView) {
		this.view = translateView;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (TranslateView.commentListener != null) {
			TranslateView.commentListener.editFocus(view.getContext(), hasFocus);
		}
	}
}
