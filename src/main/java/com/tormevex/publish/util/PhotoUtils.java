/*
 * Static helpers shared by the compose screens. Camera, gallery and crop are started with
 * startActivityForResult, so their results return to the caller's onActivityResult under the given
 * request code. The image and audio folders share getDir, which prefers external app storage and
 * creates the folder when it is needed.
 */
package com.tormevex.publish.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.tormevex.publish.view.PublishImageSelector;

import java.io.File;

/**
 * Files and intents of the compose panels: where photos and recordings go, taking, picking and
 * cropping a photo, and hiding the keyboard.
 */
public class PhotoUtils {
	/** Handler message: play the voice url in msg.obj. */
	public static final int PLAY_VOICE = 1;
	/** Handler message: reply to the comment at msg.arg1. */
	public static final int REPLY_COMMENT = 2;

	/**
	 * The app's image folder, created when missing; external app storage when there is one.
	 */
	public static File getImageDir(Context context) {
		return getDir(context, "images");
	}

	/**
	 * getExternalFilesDir returns null when shared storage is not available; the internal files
	 * folder is used then.
	 */
	private static File getDir(Context context, String name) {
		File root = context.getExternalFilesDir(null);
		if (root == null) {
			root = context.getFilesDir();
		}
		File dir = new File(root, name);
		if (!dir.exists()) {
			// mkdirs also creates any missing parent folders.
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * A new file name for a photo, from the current time, e.g. "IMG_1700000000000.jpg".
	 */
	public static String getImageName() {
		// Uses millisecond time, so two names made within the same millisecond are equal.
		return "IMG_" + System.currentTimeMillis() + ".jpg";
	}

	/**
	 * A new path for a recording in the app's audio folder.
	 */
	public static String newAudioPath(Context context) {
		// Named the same way as photos, but in the "audio" folder with an .amr extension.
		return new File(getDir(context, "audio"), "AUD_" + System.currentTimeMillis() + ".amr").getAbsolutePath();
	}

	/**
	 * Opens the camera, which writes the photo to the given uri.
	 */
	public static void takePhoto(Activity activity, Uri uri, int requestCode) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full image to this uri, so the caller keeps the uri to read the
		// photo later.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Opens the gallery to pick one image; the result's data is its uri.
	 */
	public static void pickImage(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Crops the image file at path into a square written to outputPath.
	 */
	public static void cropImage(Activity activity, String path, String outputPath, int requestCode) {
		cropImage(activity, Uri.fromFile(new File(path)), outputPath, requestCode);
	}

	/**
	 * Crops the image at uri into a square written to outputPath.
	 */
	public static void cropImage(Activity activity, Uri uri, String outputPath, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// A 1:1 aspect ratio with a scaled 600x600 output produces the square.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 600);
		intent.putExtra("outputY", 600);
		intent.putExtra("scale", true);
		// With return-data false, the image is written to outputPath instead of coming back inside
		// the result intent.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(outputPath)));
		// The format is passed by its enum name, "JPEG".
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Shows the image selector panel with the keyboard put away.
	 */
	public static void showSelector(Activity activity, PublishImageSelector selector) {
		selector.setVisibility(View.VISIBLE);
		// Runs after the panel is made visible and uses the selector's window token.
		hideSoftInput(activity, selector);
	}

	public static void hideSoftInput(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Does nothing when there is no input service or no view.
		if (imm != null && view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * The largest power of two that keeps the decoded image at least reqWidth x reqHeight, e.g. a
	 * 4000x3000 image for 1000x700 gives 4. A view not yet measured (0) gives 1.
	 */
	public static int calculateInSampleSize(int reqWidth, int reqHeight, int width, int height) {
		int inSampleSize = 1;
		if (reqWidth <= 0 || reqHeight <= 0) {
			return inSampleSize;
		}
		// An image no larger than the requested size keeps 1.
		if (height > reqHeight || width > reqWidth) {
			int halfHeight = height / 2;
			int halfWidth = width / 2;
			// Doubles while half the image divided by the factor still meets both sizes. For
			// 4000x3000 to 1000x700, the halves are 2000x1500: 1 passes and gives 2, 2 passes
			// (1000, 750) and gives 4, and 4 fails (500, 375), so the result is 4.
			while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}
}
