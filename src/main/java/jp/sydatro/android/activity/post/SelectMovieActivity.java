/*
 * Shows the media store's videos in a grid, most recently modified first, and returns the chosen
 * video's id as "selectedMovieId" with RESULT_OK. A selection arrives through the public
 * onSelectItem with an id and a duration, and a video over the maximum duration is refused with an
 * alert. The record button first obtains storage, camera and audio permissions through a reused
 * PermissionHandler, then starts the system video recorder with a duration limit. The recording is
 * checked the same way, and one that is too long only reloads the grid.
 */
package jp.sydatro.android.activity.post;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import jp.sydatro.android.GlobalVars;
import jp.sydatro.android.R;
import jp.sydatro.android.activity.WithBarActivity;
import jp.sydatro.android.adapter.MovieCursorAdapter;
import jp.sydatro.android.lib.WNImageButton;
import jp.sydatro.android.util.FileSystem;
import jp.sydatro.android.util.PermissionHandler;
import jp.sydatro.android.util.WNAlertDialog;
import jp.sydatro.android.util.WNCommonUtil;

/**
 * ムービー選択画面用クラス
 */
public class SelectMovieActivity extends WithBarActivity implements View.OnClickListener {

	/** Use for debug */
	private static final String TAG = SelectMovieActivity.class.getSimpleName();
	/**
	 * Created once and reused with PERMISSION_REQUEST_MOVIE. Results are forwarded to it in
	 * onRequestPermissionsResult.
	 */
	private PermissionHandler mPermHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setTitleLabel("動画一覧");
		setContent(R.layout.activity_select_movie);
		setNaviButtons();

		setOnClickListener();
		setAdapterToGrid();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		GridView gridView = (GridView) findViewById(R.id.grid);
		// CursorAdapter.changeCursor closes the cursor it replaces, so passing null releases the
		// query cursor when the screen is destroyed.
		if (gridView.getAdapter() instanceof MovieCursorAdapter) {
			((MovieCursorAdapter) gridView.getAdapter()).changeCursor(null);
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see android.app.Activity#onStart()
	 */
	@Override
	public void onStart() {

		super.onStart();

		// onStart runs each time the screen becomes visible, so this check repeats every time; the
		// alert's button finishes the screen.
		if (!FileSystem.isSdcard()) {
			WNAlertDialog.show(this, "エラー", getString(R.string.no_sd_card_message), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
		}
	}

	/** set Navigation button */
	public void setNaviButtons() {
		WNImageButton leftButton = (WNImageButton) getLayoutInflater().inflate(R.layout.parts_button_navi_back, null);
		super.setNaviButtons(new WNImageButton[] { leftButton }, null, null);
	}

	/** set Onclick Listener */
	private void setOnClickListener() {
		findViewById(R.id.takeMovieButton).setOnClickListener(this);
		findViewById(R.id.naviBackButton).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.naviBackButton) {
			finish();
		}
		if (v.getId() == R.id.takeMovieButton) {
			startTakeMovieWithPermission();
		}
	}

	/** Permission が許可されている場合のみ動画撮影を開始する。未許可の場合、Permission許可ダイアログを表示 */
	private void startTakeMovieWithPermission() {
		if (mPermHandler == null) {
			// process() starts recording; the handler lists all three permissions (storage, camera
			// and audio) as required.
			mPermHandler = new PermissionHandler(this, GlobalVars.PERMISSION_REQUEST_MOVIE) {
				@Override
				protected void process() {
					startTakeMovie();
				}
			}.necessaryPerm(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
					.necessaryPerm(android.Manifest.permission.CAMERA)
					.necessaryPerm(android.Manifest.permission.RECORD_AUDIO)
					.deniedMessageId(R.string.message_movie_permission_denied);
		}
		mPermHandler.exec();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// mPermHandler is null until the record button is first pressed.
		if (mPermHandler != null) mPermHandler.onRequestPermissionResult(requestCode, grantResults);
	}

	/** Start video recording */
	private void startTakeMovie() {
		// MAX_MOVIE_DURATION is in seconds, as EXTRA_DURATION_LIMIT expects.
		Toast.makeText(this, getString(R.string.message_movie_duration_notice, GlobalVars.MAX_MOVIE_DURATION), Toast.LENGTH_LONG).show();
		Intent takeVideoIntent = new Intent(android.provider.MediaStore.ACTION_VIDEO_CAPTURE);
		takeVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, GlobalVars.MAX_MOVIE_DURATION);
		takeVideoIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The recording comes back under ACTIVITY_RESULT_TAKE_MOVIE with its URI in the result
		// data.
		startActivityForResult(takeVideoIntent, GlobalVars.ACTIVITY_RESULT_TAKE_MOVIE);
	}

	/** Loads movies from the media store into the grid */
	private void setAdapterToGrid() {

		// A null projection fetches every column, leaving the choice to MovieCursorAdapter; the
		// flag registers a content observer on the cursor.
		Cursor cursor = getContentResolver().query(FileSystem.getVideoContentUri(), null, null, null, MediaStore.Video.Media.DATE_MODIFIED + " DESC");
		MovieCursorAdapter movieAdapter = new MovieCursorAdapter(this, cursor, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

		// Set the movie adapter to gridView
		GridView gridView = (GridView) findViewById(R.id.grid);
		// When this runs again after a recording, the old adapter's cursor is closed before the
		// new adapter replaces it.
		if (gridView.getAdapter() instanceof MovieCursorAdapter) {
			((MovieCursorAdapter) gridView.getAdapter()).changeCursor(null);
		}
		gridView.setAdapter(movieAdapter);
	}

	/** 選択された動画のIDを呼び出し元に返す **/
	public void onSelectItem(long id, int duration) {

		// When isOverMaxDuration rejects the video, an alert naming the limit is shown and the
		// screen stays open with no result.
		if (WNCommonUtil.isOverMaxDuration(duration)) {
			WNAlertDialog.show(this, "",getString(R.string.message_movie_over_max_duration, GlobalVars.MAX_MOVIE_DURATION));
			return;
		}

		returnMovie(id);
	}

	private void returnMovie(long id) {
		Intent intent = new Intent();
		intent.putExtra("selectedMovieId", id);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored. Only ACTIVITY_RESULT_TAKE_MOVIE is acted on.
		if (resultCode != RESULT_OK) {
			return;
		}

		if (requestCode == GlobalVars.ACTIVITY_RESULT_TAKE_MOVIE) {
			returnTakenMovie(data);
		}
	}

	private void returnTakenMovie(Intent data) {
		// data.getData() is the recording's URI; a negative id leaves the screen open with nothing
		// returned.
		FileSystem.MovieProperties movieProperties = FileSystem.getMovieProperties(this, data.getData());
		if (movieProperties.getId() < 0) {
			return;
		}

		if (WNCommonUtil.isOverMaxDuration(movieProperties.getDuration())) {
			Toast.makeText(this, getString(R.string.message_movie_over_max_duration, GlobalVars.MAX_MOVIE_DURATION), Toast.LENGTH_SHORT).show();
			// The grid is queried again before the screen stays open, so it reflects the media
			// store after the recording.
			setAdapterToGrid();
			return;
		} else {
			returnMovie(movieProperties.getId());
		}
	}
}
