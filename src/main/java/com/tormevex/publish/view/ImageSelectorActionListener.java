/*
 * The methods take no arguments, so the implementer keeps its own reference to the selector.
 */
package com.tormevex.publish.view;

/**
 * The three buttons of the image selector: take a photo, pick one from the gallery, drop the
 * chosen image.
 */
public interface ImageSelectorActionListener {
	void onPhotoTake();
	void onImageSelect();
	void onImageCancel();
}
