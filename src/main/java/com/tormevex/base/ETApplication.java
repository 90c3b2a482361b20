/*
 * Stores itself in a static field during onCreate, so getInstance works from any code that runs
 * after the Application is created. Each typeface is created on first request and reused after
 * that.
 */
package com.tormevex.base;

import android.app.Application;
import android.graphics.Typeface;

/**
 * The app's Application: the shared Context that data managers and adapters reach through
 * getInstance(), and the typefaces the lists draw their text with.
 */
public class ETApplication extends Application {
	private static ETApplication instance;
	private static Typeface typeFace;
	private static Typeface robotTypeFace;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static ETApplication getInstance() {
		return instance;
	}

	public static Typeface getTypeFace() {
		if (typeFace == null) {
			typeFace = Typeface.create("sans-serif", Typeface.NORMAL);
		}
		return typeFace;
	}

	public static Typeface getRobotTypeFace() {
		if (robotTypeFace == null) {
			robotTypeFace = Typeface.create("sans-serif-light", Typeface.NORMAL);
		}
		return robotTypeFace;
	}
}
