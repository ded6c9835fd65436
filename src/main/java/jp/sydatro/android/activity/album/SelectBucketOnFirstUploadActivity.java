/*
 * Bucket picker for the first-upload flow. It hides the bottom bar, opens
 * SelectPhotoOnFirstUploadActivity for the chosen bucket, and forwards the albumId extra it was
 * started with.
 */
package jp.sydatro.android.activity.album;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.post.SelectBucketActivity;
import jp.sydatro.android.object.MediaBucket;

public class SelectBucketOnFirstUploadActivity extends SelectBucketActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.select_photo_bottom).setVisibility(View.GONE);
	}

	@Override
	protected Class<?> getSelectPhotoActivity() {
		return SelectPhotoOnFirstUploadActivity.class;
	}

	@Override
	protected void putExtra(Intent intent, MediaBucket bucket) {
		super.putExtra(intent, bucket);

        intent.putExtra("albumId", getIntent().getStringExtra("albumId"));
	}
}
