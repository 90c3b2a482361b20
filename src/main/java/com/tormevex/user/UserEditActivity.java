/*
 * Lets the signed-in user change their nickname and head image. onCreate fills the form from the
 * user held by UserDataMan. A photo taken with the camera or picked from the gallery is cropped
 * into the single file held in image, then shown and uploaded at once on a background thread. The
 * URL the server returns is kept in imgUrl, and submit sends the trimmed nickname with that URL
 * through UserDataMan.updateUser, closing the screen on success. The progress dialog is shown and
 * dismissed only through waitHandler posts, so the upload thread never calls it directly.
 */
package com.tormevex.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.FileUploadUtil;
import com.tormevex.base.util.ImageManager;
import com.tormevex.base.util.ImageUtils;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.publish.util.PhotoUtils;
import com.tormevex.publish.view.ImageSelectorActionListener;
import com.tormevex.publish.view.PublishImageSelector;
import com.tormevex.stat.graph.StatGraph;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

public class UserEditActivity extends ETActivity implements ImageSelectorActionListener {
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_GALLERY = 2;
	/**
	 * Camera and gallery results both lead to a crop request, and only the crop result loads the
	 * image and starts the upload.
	 */
	private static final int REQUEST_CROP = 3;

	PublishImageSelector mImageSelector;
	ProgressDialog progressDialog = null;
	private Handler waitHandler = new Handler();

	private EditText content;
	private ImageView addBookImage;
	ImageView bookImage;
	int uploadCount = 0;
	
	// 头像
	// 图片的本地路径
	private String imgPath = null;
	// 图片传到服务器上后返回的URL
	String imgUrl = null;
	// 是否拿到头像了
	private boolean isFilled = false;
	
	View bgPanel;

	protected File image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_edit);
		// This one path is the camera output, the crop output for both sources, and the file read
		// back after cropping.
		image = new File(PhotoUtils.getImageDir(this), PhotoUtils.getImageName());
		
		bgPanel =  this.findViewById(R.id.bgPanel);
		mImageSelector = (PublishImageSelector) this.findViewById(R.id.lv_choose_image);
		mImageSelector.setImageSelectorActionListener(this);
		
		this.findViewById(R.id.submitBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});

		content = (EditText) findViewById(R.id.content);

		addBookImage = (ImageView) findViewById(R.id.addBookImage);
		addBookImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showImageSelector();
			}
		});
		bookImage = (ImageView) findViewById(R.id.bookImage);
		progressDialog = new ProgressDialog(UserEditActivity.this);
		
		// Tapping the dimmed background closes the selector without choosing an image.
		bgPanel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mImageSelector.setVisibility(View.GONE);
				bgPanel.setVisibility(View.GONE);
			}
		});
		
		initUserData();
	}

	private void initUserData() {
		User user = UserDataMan.getUserDataMan().getUser();
		if(user != null) {
			if(user.getNickname() != null) {
				content.setText(user.getNickname());
				// Moves the cursor to the end of the prefilled nickname.
				content.setSelection(content.getText().length());	
			}
			if(user.getHeadImgUrl() != null) {
				ImageManager.bindImage(bookImage, user.getHeadImgUrl());
			}			
		}
	}

	public void showImageSelector() {
		mImageSelector.setVisibility(View.VISIBLE);
		bgPanel.setVisibility(View.VISIBLE);
		PhotoUtils.showSelector(this, mImageSelector);
	}

	/**
	 * 提交内容
	 */
	final void submit() {
		final String s = content.getText().toString();

		// A blank or whitespace-only nickname is rejected; for example, "  " trims to length 0.
		if (s == null || s.trim().length() < 1) {
			ToastUtils.show("请填写昵称");
			return;
		}
		// An image was chosen but has no URL yet, so the upload is restarted and the user must
		// press submit again once it finishes.
		if (imgUrl == null && isFilled) {
			ToastUtils.show("正在上传图片，请稍等");
			uploadImage();
			return;
		}
		
		// imgUrl stays null when no new image was chosen, and it is passed on as is.
		UserDataMan.getUserDataMan().updateUser(s.trim(), imgUrl,
				new HttpModuleHandleListener() {

					@Override
					public void onFail(Object arg0, String arg1) {
						ToastUtils.show("修改失败");
						StatGraph
								.doPageStat(UserEditActivity.this,
										"user_edit_bad",
										s + "-" + imgUrl, getStatMap());
					}

					@Override
					public void onComplete(Object arg0, Object arg1) {
						String result = (String) arg1;
						// A null result or the exact success message counts as success; any other
						// string is shown as the error and the screen stays open. Stats are logged
						// in both cases.
						if(result == null || "操作成功".equalsIgnoreCase(result)) {
							ToastUtils.show("修改成功");
							finish();
						} else 
							ToastUtils.show(result);
						StatGraph
								.doPageStat(UserEditActivity.this,
										"user_edit_ok",
										s + "-" + imgUrl, getStatMap());
					}
				});

	}

	@Override
	public void onPhotoTake() {
		Uri uri = Uri.fromFile(image);
		PhotoUtils.takePhoto(this, uri, REQUEST_CAMERA);
}

	@Override
	public void onImageCancel() {
		
	}

	@Override
	public void onImageSelect() {
		PhotoUtils.pickImage(this,
				REQUEST_GALLERY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled results skip everything, leaving the selector and background visible.
		if (resultCode == RESULT_OK) {
			Bitmap bitmap = null;
			switch (requestCode) {
			case REQUEST_CAMERA:
				PhotoUtils.cropImage(this,
						image.getAbsolutePath(),
						image.getAbsolutePath(), REQUEST_CROP); //裁切图片
				break;
			case REQUEST_GALLERY:
				// A gallery result with no data Uri skips cropping, but the selector is still
				// hidden below.
				if (data.getData() != null) {
					PhotoUtils.cropImage(this, data.getData(),
							image.getAbsolutePath(), REQUEST_CROP);//裁切图片
				}
				break;
			case REQUEST_CROP:
				if (image == null) {
					break;
				}
				// 选好图片后，立马上传
				bitmap = ImageUtils.readBitMapByFile(this,
						image.getAbsolutePath());
				if (bitmap != null) {
					bookImage.setVisibility(View.VISIBLE);
					bookImage.setImageBitmap(bitmap);
					addBookImage.setImageResource(R.drawable.ruser_removeitem);
					imgPath = image.getAbsolutePath();
					// Clears any earlier URL so that submit waits for this image's upload.
					imgUrl = null;
					isFilled = true;
					uploadImage();
				}
				break;
			}
			bgPanel.setVisibility(View.GONE);
			mImageSelector.setVisibility(View.GONE);
		}
	}
	
	final void showLoadingView(final String s) {
		waitHandler.post(new Runnable() {
			public void run() {
				// Does nothing if the dialog is already showing, so repeated calls don't change
				// its message.
				if (progressDialog != null && !progressDialog.isShowing()) {
					progressDialog.setMessage(s);
					progressDialog.show();
				}
			}
		});

	}

	Handler handler = new Handler();
	public void uploadImage() {
		try {
			if (imgPath == null) {
				ToastUtils.show("图片不能为空");
				return;
			}
			uploadCount = 0;
			
			final File file = new File(imgPath);
			final HashMap<String, String> map = new HashMap<String, String>();
			new Thread(new Runnable() {
				public void run() {
					// Runs on the worker thread; showLoadingView hands the dialog work to the main
					// thread.
					showLoadingView("正在上传图片，请稍等");
					try {
						String s = FileUploadUtil.uploadSubmit("http://filesystem.upload.example/filesystem/file.s", map, new File[] { file });

						JSONObject jObject = new JSONObject(s);
						// Any code other than "200" leaves imgUrl null, as does a reply that isn't
						// valid JSON (caught below), so submit will try the upload again.
						if (!"200".equals(jObject.optString("code"))) {
							uploadCount = 0;
							dismissLoadingView();
						} else{
							imgUrl = jObject.optString("file0");
							
							uploadCount = 1;
							// bindImage touches a view, so it is posted from the worker thread to
							// the main thread.
							handler.post(new Runnable() {

								@Override
								public void run() {
									ImageManager.bindImage(bookImage, imgUrl);
								}
							});
							dismissLoadingView();
						}
					} catch (Exception e) {
						e.printStackTrace();
						uploadCount = 0;
						dismissLoadingView();
					}
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
			dismissLoadingView();
		}
	}

	final void dismissLoadingView() {
		waitHandler.post(new Runnable() {
			public void run() {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		});
	}


	@Override
	protected void onResume() {
		super.onResume();
	}

}
