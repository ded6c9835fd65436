/*
 * Shows one media-store image, looked up by the "imageId" extra, in a fixed-aspect crop view. The
 * cropped result is saved as a temporary JPEG, and its path goes back in the "croppedImgPath"
 * extra with RESULT_OK. onCreate loads the image first, then wires the back and OK buttons to
 * onClick. Back, from either the navigation button or the device key, goes through a confirmation
 * dialog that finishes without setting a result. A missing id, a missing file or a load failure
 * shows the crop error toast and finishes.
 */
package jp.sydatro.android.activity.post;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.IOException;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.WithBarActivity;
import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.lib.WNEventListener;
import jp.sydatro.android.lib.WNEventListenerInterface;
import jp.sydatro.android.lib.WNImageButton;
import jp.sydatro.android.util.FileSystem;
import jp.sydatro.android.util.WNConfirmDialog;

/**
 * 画像切り抜き画面用クラス
 */
public class CropActivity extends WithBarActivity {

	static private final int GUIDELINES_ON = 2;

	private CropImageView mCropImage;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContent(R.layout.activity_crop);
		setTitleLabel(getString(R.string.crop_title));

		// setCropImage may call finish(), but that does not stop onCreate, so the buttons below
		// are still set up.
		setCropImage();
		setNaviButton();
		setOnclickListener();
	}

	/**
	 * ナビゲーションボタンを設置する。
	 */
	private void setNaviButton() {
		WNImageButton leftButton = (WNImageButton) getLayoutInflater().inflate(R.layout.parts_button_navi_back, null);
		super.setNaviButtons(new WNImageButton[] { leftButton }, null, null);
	}

	private void setCropImage() {
		// -1 marks a missing extra; any negative id is treated as no image.
		long imageId = getIntent().getLongExtra("imageId", -1);
		File imgFile;

		if (imageId >= 0) {
			imgFile = FileSystem.getMediaFileById(this, imageId, 1);
		} else {
			imgFile = null;
		}

		if (imgFile == null) {
			Toast.makeText(this, R.string.crop_error, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		mCropImage = (CropImageView) findViewById(R.id.cropImage);
		try {
			mCropImage.setImageBitmap(FileSystem.getResampledBitmapFromFile(this, 1000, imgFile, true));
			mCropImage.setFixedAspectRatio(true);
			mCropImage.setGuidelines(GUIDELINES_ON);
		} catch (IOException e) {
			ExceptionReport.log(e);
			// A load failure is handled like a missing file: toast, then finish.
			Toast.makeText(this, R.string.crop_error, Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private void setOnclickListener() {
		findViewById(R.id.naviBackButton).setOnClickListener(this);
		findViewById(R.id.cropOkButton).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.naviBackButton:
			cancelCropping();
			break;
		case R.id.cropOkButton:
			cropImage();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super.onKeyDown is skipped for the back key, so the default back handling does not run
		// and the confirmation dialog decides whether to leave.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cancelCropping();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void cropImage() {
		try {
			// The current time in milliseconds keeps the file names of successive crops distinct.
			String fileName = "crop" + String.valueOf(System.currentTimeMillis()) + ".jpg";
			String saveFile = FileSystem.saveTemporaryFile(mCropImage.getCroppedImage(), fileName);
			Intent intent = new Intent();
			intent.putExtra("croppedImgPath", saveFile);
			setResult(RESULT_OK, intent);
			finish();
		} catch (Exception e) {
			ExceptionReport.log(e);
			// On failure no result is set and the screen stays open.
			Toast.makeText(this, R.string.crop_error, Toast.LENGTH_SHORT).show();
		}
	}

	private void cancelCropping() {
		String title = getString(R.string.crop_title);
		String message = getString(R.string.crop_cancel_confirm);
		WNEventListenerInterface event = new WNEventListenerInterface() {
			@Override
			public void onSuccess(Object obj) {
				// Finishing without setResult returns RESULT_CANCELED with no data, which the
				// crop-result branch in SelectBucketActivity ignores.
				CropActivity.this.finish();
			}

			@Override
			public void onError(String resultMessage, Object obj) {
			}
		};
		WNConfirmDialog.show(this, title, message, new WNEventListener(this, event));
	}
}
