/*
 * Static helpers that start the user screens: profile edit, login, password update and
 * registration. The password and register screens are started for a result with request code 0.
 */
package com.tormevex.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class UserForwardHelper {

	/**
	 * Opens the edit screen with the base open animations in place of the default transition.
	 */
	public static void toUserEditActivity(Activity act) {
		Intent intent = new Intent(act, UserEditActivity.class);
		act.startActivity(intent);
		act.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
	}

	public static void toLoginActivity(Context act) {
		Intent intent = new Intent(act, LoginActivity.class);
		// NEW_TASK is needed because the caller may be a plain Context rather than an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		act.startActivity(intent);
	}

	public static void toUpdatePwdActivity(Activity act, String pwd) {
		Intent intent = new Intent(act, UpdatePwdActivity.class);
		// The pwd argument is sent under the extra key "title", the same key toRegisterActivity
		// uses.
		intent.putExtra("title", pwd);
		act.startActivityForResult(intent, 0);
	}

	public static void toRegisterActivity(Activity act, String title) {
		Intent intent = new Intent(act, RegisterActivity.class);
		intent.putExtra("title", title);
		act.startActivityForResult(intent, 0);
	}
	
	//toThirdLoginActivity
	public static void toThirdLoginActivity(Activity act) {
		// Opens the same LoginActivity as toLoginActivity, but started for a result.
		Intent intent = new Intent(act, LoginActivity.class);
		act.startActivityForResult(intent, 0);
	}
	
}
