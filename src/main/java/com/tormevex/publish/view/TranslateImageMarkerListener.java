/*
 * Copies the image selector's marker events onto the photo button's selected state, looking the
 * button up by id in the given TranslateView on each call.
 */
package com.tormevex.publish.view;

import com.tormevex.publish.R;

/**
 * Marks the TranslateView photo button as selected while the image selector holds an image, and
 * clears the mark when the image goes.
 */
class TranslateImageMarkerListener implements MarkerListener {
	final TranslateView view;

	TranslateImageMarkerListener(TranslateView translateView) {
		this.view = translateView;
	}

	@Override
	public void show() {
		view.findViewById(R.id.im_choose_photo).setSelected(true);
	}

	@Override
	public void dismiss() {
		view.findViewById(R.id.im_choose_photo).setSelected(false);
	}
}
