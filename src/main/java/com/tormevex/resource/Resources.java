/*
 * Holds integer resource ids as named constants, grouped into nested classes for strings and for
 * dimensions.
 */
package com.tormevex.resource;

public final class Resources {
	public static final class Strings {
		public static final int app_name = 0x7f070000;
		public static final int hello_world = 0x7f070001;
		public static final int action_settings = 0x7f070002;
	}
	public static final class Dimens {
		public static final int activity_horizontal_margin = 0x7f060000;
		public static final int activity_vertical_margin = 0x7f060001;
	}

}
