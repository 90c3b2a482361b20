/*
 * Sets the app's shared light Roboto typeface on text views.
 */
package com.tormevex.base.util;

import android.graphics.Typeface;
import android.widget.TextView;

import com.tormevex.base.ETApplication;

/**
 * Applies the app's fonts to text views.
 */
public class FontUtils {

    /**
     * Draws the view's text with the light Roboto face.
     */
    public static void populateRobotLight(TextView textView) {
        if (textView == null) {
            return;
        }
        Typeface typeface = ETApplication.getRobotTypeFace();
        // When ETApplication gives no typeface, the view keeps its current face.
        if (typeface != null) {
            textView.setTypeface(typeface);
        }
    }
}
