/*
 * Receives a translation result and writes it into the follow-read view's translateText; a null or
 * empty result shows a fixed prompt instead of a blank.
 */
package com.tormevex.publish.view;

import android.text.TextUtils;

class FollowReadTranslateListener implements TranslateListener {
	final PublishFollowReadView view;

	FollowReadTranslateListener(PublishFollowReadView view) {
	  this.view = view;
	}

	@Override
	public void translate(String translateResult) {
		if(TextUtils.isEmpty(translateResult))
    		view.translateText.setText("你还未说话呢");
        else
        	view.translateText.setText(translateResult);
	}

}
