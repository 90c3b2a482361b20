/*
 * Shows a chosen image and offers three equal-width buttons whose clicks are passed to an
 * ImageSelectorActionListener. The selector never picks an image itself; the listener does that
 * and comes back through setResult, which shows or hides the preview and tells the marker
 * listener. Without an action listener the buttons do nothing.
 */
package com.tormevex.publish.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Image panel of the compose views: a preview of the chosen image and three buttons, take a photo,
 * pick from the gallery and drop the image. The marker listener is told when an image is shown and
 * when it goes.
 */
public class PublishImageSelector extends LinearLayout implements View.OnClickListener {

	private ImageView preview;
	private TextView takeButton;
	private TextView selectButton;
	private TextView cancelButton;
	private ImageSelectorActionListener imageSelectorActionListener;
	private MarkerListener imageMarkerListener;

	public PublishImageSelector(Context context) {
		super(context);
		initViews();
	}

	public PublishImageSelector(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(0xFFFFFFFF);
		int pad = dp(8);
		setPadding(pad, pad, pad, pad);

		preview = new ImageView(getContext());
		preview.setScaleType(ImageView.ScaleType.CENTER_CROP);
		preview.setVisibility(View.GONE);
		// A fixed 120 dp square, cropped to fill, and hidden until setResult gets a bitmap.
		addView(preview, new LayoutParams(dp(120), dp(120)));

		LinearLayout buttons = new LinearLayout(getContext());
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		takeButton = addButton(buttons, "拍照");
		selectButton = addButton(buttons, "从相册选择");
		cancelButton = addButton(buttons, "不用图片");
		addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private TextView addButton(LinearLayout parent, String text) {
		TextView button = new TextView(getContext());
		button.setText(text);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		button.setTextColor(0xFF333333);
		button.setGravity(Gravity.CENTER);
		button.setPadding(0, dp(10), 0, dp(10));
		button.setOnClickListener(this);
		// Zero width with weight 1 gives each of the three buttons a third of the row.
		parent.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return button;
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	@Override
	public void onClick(View v) {
		// With no listener set, every button click is ignored.
		if (imageSelectorActionListener == null) {
			return;
		}
		if (v == takeButton) {
			imageSelectorActionListener.onPhotoTake();
		} else if (v == selectButton) {
			imageSelectorActionListener.onImageSelect();
		} else if (v == cancelButton) {
			imageSelectorActionListener.onImageCancel();
		}
	}

	public void setImageSelectorActionListener(ImageSelectorActionListener imageSelectorActionListener) {
		this.imageSelectorActionListener = imageSelectorActionListener;
	}

	public void setImageMarkerListener(MarkerListener imageMarkerListener) {
		this.imageMarkerListener = imageMarkerListener;
	}

	/**
	 * Shows the chosen image, or with null removes the preview.
	 */
	public void setResult(Bitmap bitmap) {
		// Each non-null bitmap calls show again, so the marker listener may be told show several
		// times in a row.
		if (bitmap != null) {
			preview.setImageBitmap(bitmap);
			preview.setVisibility(View.VISIBLE);
			if (imageMarkerListener != null) {
				imageMarkerListener.show();
			}
		} else {
			// Clears the bitmap reference as well as hiding the view, so the preview no longer
			// holds the image.
			preview.setImageBitmap(null);
			preview.setVisibility(View.GONE);
			if (imageMarkerListener != null) {
				imageMarkerListener.dismiss();
			}
		}
	}

	/**
	 * Goes through setResult, so the marker listener is told dismiss as well.
	 */
	public void clearImage() {
		setResult(null);
	}
}
