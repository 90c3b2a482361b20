/*
 * TranslateView attaches this to its audio recorder: show makes the view's newVoiceIcon VISIBLE,
 * and dismiss makes it GONE so it takes no space.
 */
package com.tormevex.publish.view;

import android.view.View;

class TranslateImageVisibilityListener implements MarkerListener {
	final TranslateView view;

	TranslateImageVisibilityListener(TranslateView translateView) {
		this.view = translateView;
	}

	@Override
	public void show() {
		view.newVoiceIcon.setVisibility(View.VISIBLE);
	}

	@Override
	public void dismiss() {
		view.newVoiceIcon.setVisibility(View.GONE);
	}
}
