/*
 * Single-choice variant of the photo picker: the adapter is built with its flag set to true, the
 * decide button is hidden, and every selection change goes straight to decide, so one tap returns
 * the adapter's selection and closes the screen.
 */
package jp.sydatro.android.activity.post;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import jp.sydatro.android.R;
import jp.sydatro.android.adapter.ThumbnailCursorAdapter;
import jp.sydatro.android.view.SelectPhotoGridItemView;

public class SelectSinglePhotoActivity extends SelectPhotoActivity {
	private static final String TAG = SelectSinglePhotoActivity.class.getSimpleName();
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// The button exists only after super.onCreate has inflated the layout and added the
		// navigation buttons.
		findViewById(R.id.naviDecideCheckButton).setVisibility(View.GONE);
	}
	
	@Override
	public void onChangeItemSelection(SelectPhotoGridItemView view){
		super.onChangeItemSelection(view);
		super.decide();
	}
	
	@Override
	protected ThumbnailCursorAdapter createAdapter(Cursor cursor) {
		return new ThumbnailCursorAdapter(this, cursor, true);
	}
}
