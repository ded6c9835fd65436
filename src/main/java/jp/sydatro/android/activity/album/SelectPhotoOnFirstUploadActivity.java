/*
 * Photo picker for the first upload. It caps the selection at the remaining count that FirstUpload
 * reports at creation. After the user confirms, it starts PhotoUploadService with the chosen ids
 * and the albumId extra, then runs the parent's decide.
 */
package jp.sydatro.android.activity.album;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.post.SelectPhotoActivity;
import jp.sydatro.android.lib.WNEventListener;
import jp.sydatro.android.lib.WNEventListenerInterface;
import jp.sydatro.android.service.PhotoUploadService;
import jp.sydatro.android.util.FirstUpload;
import jp.sydatro.android.util.WNAlertDialog;
import jp.sydatro.android.util.WNConfirmDialog;
import jp.sydatro.android.view.SelectPhotoGridItemView;

public class SelectPhotoOnFirstUploadActivity extends SelectPhotoActivity
{
	/**
	 * Upper bound on selected photos, read once in onCreate; it is 0 until then.
	 */
	private int mRestCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		findViewById(R.id.select_photo_bottom).setVisibility(View.GONE);

		mRestCount = FirstUpload.getRestCount(this);
	}

	@Override
	public void onChangeItemSelection(SelectPhotoGridItemView photoView)
	{
		// Rejects a new selection once the limit is reached. With mRestCount 5 and five already
		// chosen, ticking a sixth is undone and an alert is shown, and the adapter is left
		// unchanged.
		if(photoView.isSelected && countSelectedImages() >= mRestCount) {
			photoView.setSelected(false);
			WNAlertDialog.show(this, "", getString(R.string.photo_select_limit, mRestCount));
			return;
		}
		mAdapter.changeItemSelection(photoView.id, photoView.isSelected);

		// The title shows the count and the limit, and reverts to the bucket name when nothing is
		// selected.
		int c = countSelectedImages();
		setTitleLabel(getString(R.string.first_upload_select_count, c, mRestCount));
		if(c == 0) {
			setTitleLabel(mBucket.name);
		}
	}

	@Override
	protected void decide() {
		// With nothing selected no dialog appears; the upload starts only after the user confirms,
		// and cancelling does nothing.
		if (countSelectedImages() == 0){return;}
		WNEventListenerInterface listener = new WNEventListenerInterface() {
			@Override
			public void onSuccess(Object object) {
				startUploadPhotoService();
			}

			@Override
			public void onError(String message, Object object) {
			}
		};
		WNConfirmDialog.show(this,
				getString(R.string.first_upload_title),
				getString(R.string.first_upload_confirm_text, countSelectedImages()),
				new WNEventListener(this, listener));
	}

	private void startUploadPhotoService() {
		Intent intent = new Intent(this, PhotoUploadService.class);
		intent.putExtra("photoIds", mAdapter.getSelectedImageIds());
		intent.putExtra("albumId", getIntent().getStringExtra("albumId"));
		startService(intent);

		// The parent's decide runs only after the service has been started with the selection.
		super.decide();
	}
}
