/*
 * Lists the device's images from one media bucket, newest first, in a grid, lets the user check
 * images up to a limit and hands the chosen image ids back to the caller as the long array extra
 * "selectedImageIds" with RESULT_OK. It can also launch the camera once camera permission is
 * granted, register the new photo in the media store and return that single id instead. onCreate
 * reads the "bucket" extra before building the grid, because both the title and the cursor query
 * need it. A static flag and a per-instance owner flag track whether an instance is open, and only
 * the owning instance clears the flag on destroy.
 */
package jp.sydatro.android.activity.post;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Date;

import jp.sydatro.android.GlobalVars;
import jp.sydatro.android.R;
import jp.sydatro.android.activity.WithBarActivity;
import jp.sydatro.android.adapter.ThumbnailCursorAdapter;
import jp.sydatro.android.lib.WNImageButton;
import jp.sydatro.android.object.MediaBucket;
import jp.sydatro.android.util.FileSystem;
import jp.sydatro.android.util.PermissionHandler;
import jp.sydatro.android.util.WNAlertDialog;
import jp.sydatro.android.view.SelectPhotoGridItemView;

public class SelectPhotoActivity extends WithBarActivity implements View.OnClickListener {
	private static final String TAG = SelectPhotoActivity.class.getSimpleName();

	protected MediaBucket mBucket;

	protected ThumbnailCursorAdapter mAdapter;

	/**
	 * Ids selected before this screen opened; treatIntent overwrites this from the intent, and
	 * getLongArrayExtra gives null when the extra is absent, which getSelectedLength counts as
	 * zero.
	 */
	protected long[] mSelectedImageIds = new long[] {};

	private PermissionHandler mPermHandler;

	/**
	 * Set together in startImageCapture and read in onActivityResult: the Uri is handed to the
	 * camera as its output target, and the path is registered in the media store afterwards.
	 */
	private Uri mTakenPhotoUri;
	private String mTakenPhotoPath;

	/**
	 * 同時に2つActivityが立ち上がらないようにする
	 */
	private static boolean isOpen = false;

	/**
	 * True only for the instance that found isOpen false, so a second instance that finishes
	 * itself does not clear the flag held by the first.
	 */
	private boolean mOwnsOpen = false;

	private Cursor mCursor;

	public void onCreate(Bundle savedInstanceState){
		// finish() does not return from onCreate, so the rest of the setup still runs for this
		// instance.
		if(isOpen) this.finish();
		else mOwnsOpen = true;
		isOpen = true;

		System.gc();

		super.onCreate(savedInstanceState);
		setTitleLabel("");
		setContent(R.layout.activity_select_photo);
		setNaviButtons();
		setOnClickListener();

		// Must run before the title and grid are set, since both dereference mBucket.
		treatIntent();

		setTitleLabel(mBucket.name);

		setAdapterToGrid();
	}

	public void onStart(){
		super.onStart();

        if(!FileSystem.isSdcard()){
    		WNAlertDialog.show(SelectPhotoActivity.this, "エラー",
        			getString(R.string.no_sd_card_message), new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
				    		finish();
						}});
        }
	}

	public void onDestroy(){
		super.onDestroy();
		if(mOwnsOpen) isOpen = false;
		// The adapter reads from this cursor for as long as the activity lives, so it is closed
		// only here.
		if(mCursor != null) mCursor.close();
	}

	@SuppressWarnings("unchecked")
	private void treatIntent() {
		Intent intent = getIntent();

		mBucket = (MediaBucket)intent.getSerializableExtra("bucket");
		mSelectedImageIds = intent.getLongArrayExtra("selectedImageIds");
	}

	/**
	 * GridViewにAdapterをセットする
	 */
	protected void setAdapterToGrid(){
		Cursor cursor = getCursorByBucket(mBucket);
		mCursor = cursor;
		mAdapter = createAdapter(cursor);
		GridView grid = (GridView)findViewById(R.id.grid);
		grid.setAdapter(mAdapter);
	}

	/**
	 * アダプタを生成
	 * @param cursor
	 * @return
	 */
	protected ThumbnailCursorAdapter createAdapter(Cursor cursor) {
		return new ThumbnailCursorAdapter(this, cursor, false);
	}

	/**
	 * Bucketで指定した画像一覧を取得するカーソルを返す
	 * @return
	 */
	protected Cursor getCursorByBucket(MediaBucket bucket) {
		String selection = null;
		String[] selectionArgs = null;
		// An empty bucket id means no filter, so every image is queried; otherwise the id is bound
		// to the "?" placeholder.
		if(!"".equals(bucket.id)){
			selectionArgs = new String[]{bucket.id};
			selection = MediaStore.Images.Media.BUCKET_ID + " = ?";
		}
		// 日付の降順で取得
		return getContentResolver().query( FileSystem.getImageContentUri(),
				null, selection, selectionArgs, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
	}

	public void setNaviButtons(){
		WNImageButton btnBack = (WNImageButton) getLayoutInflater().inflate(R.layout.parts_button_navi_back, null);
		WNImageButton btnDecide = (WNImageButton) getLayoutInflater().inflate(R.layout.parts_button_navi_decide_check, null);
		super.setNaviButtons( new WNImageButton[] { btnBack }, new WNImageButton[] { btnDecide }, null);
	}

	private void setOnClickListener(){
		findViewById(R.id.takePhotoButton).setOnClickListener(this);
		findViewById(R.id.naviDecideCheckButton).setOnClickListener(this);
		findViewById(R.id.naviBackButton).setOnClickListener(this);
	}

	public void onClick(View v){
		super.onClick(v);
		if(v.getId() == R.id.naviBackButton){
			finish();
		}
		if(v.getId() == R.id.takePhotoButton){
			startTakePhotoWithPermission();
		}
		if(v.getId() == R.id.naviDecideCheckButton){
			decide();
		}
	}

	// カメラパーミッションを取得してからカメラ起動
	private void startTakePhotoWithPermission() {
		if (mPermHandler == null) {
			// The handler is built once and reused on later taps. Permission results reach it
			// through onRequestPermissionsResult with its request code.
			mPermHandler = new PermissionHandler(this, GlobalVars.PERMISSION_REQUEST_CAMERA) {
				@Override
				protected void process() {
					startImageCapture();
				}
			}.necessaryPerm(Manifest.permission.CAMERA)
					.deniedMessageId(R.string.message_camera_permission_denied);
		}
		mPermHandler.exec();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if(mPermHandler != null) {
			// Forwards every result; the handler compares the request code itself.
			mPermHandler.onRequestPermissionResult(requestCode, grantResults);
		}
	}

	private void startImageCapture(){
        // 一時的に撮影後の画像を保存するファイルを作成する
		File photoFile = new File(GlobalVars.sdcardFolder + "wn" + (new Date()).getTime() + ".jpg");
		mTakenPhotoPath = photoFile.getAbsolutePath();
		// FileProvider turns the file path into a content Uri under this authority, and the camera
		// app writes the photo to that Uri.
		mTakenPhotoUri = FileProvider.getUriForFile(this, "jp.sydatro.android.fileprovider", photoFile);

		Intent intent = new Intent();

		// Intentのアクションにインテントの種類を設定
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);

		// カメラで撮影された画像の保存領域を設定
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mTakenPhotoUri);

		// 撮影を開始
		startActivityForResult(intent, GlobalVars.ACTIVITY_RESULT_TAKE_PHOTO);
	}

	protected void decide(){
		// 決定結果を返す
		Intent data = new Intent();
		// Only the adapter's current selection is returned, not the ids passed in through the
		// intent.
		data.putExtra( "selectedImageIds", mAdapter.getSelectedImageIds() );
		setResult(RESULT_OK, data);
		finish();
	}

	public void onChangeItemSelection(SelectPhotoGridItemView view){
		// 選択済み → 未選択に変わったときはイベント処理を通過させてチェックを外す
		// 未選択 → 選択済みに変わったとしても、すでに10枚選択していた場合は
		//         イベント処理をとめる→再描画しないのでチェックをつけられない
		//         →ユーザの選択ミスを防げる
		if( view.isSelected && countSelectedImages() >= GlobalVars.PHOTO_SELECTION_LIMIT){
    		view.setSelected(false);
    		WNAlertDialog.show(this, "", getString(R.string.message_photo_selection_limit, GlobalVars.PHOTO_SELECTION_LIMIT) );
    		return;
    	}
		mAdapter.changeItemSelection(view.id, view.isSelected);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 現在選択されている画像枚数を数える
	 * @return
	 */
	protected int countSelectedImages(){
		// Ids passed in plus ids checked here, e.g. 3 + 4 = 7.
		return getSelectedLength() + mAdapter.getSelectedImageIds().length;
	}

	/**
	 * もともと選択済みだった画像枚数を返す
	 * @return
	 */
	public int getSelectedLength(){
		return mSelectedImageIds == null ? 0 : mSelectedImageIds.length;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);

        // 直接カメラで撮影でもギャラリーで選択でも結果を直接返す
        if(requestCode==GlobalVars.ACTIVITY_RESULT_SELECT_PHOTO || requestCode==GlobalVars.ACTIVITY_RESULT_TAKE_PHOTO_SYDATRO_CAMERA){
            if( resultCode!=RESULT_CANCELED && data!=null ){
            	long[] selectedImageIds = data.getLongArrayExtra("selectedImageIds");
            	onSelectPhotoResult(selectedImageIds);
            }
        }else if( requestCode == GlobalVars.ACTIVITY_RESULT_TAKE_PHOTO ){
        	if(resultCode!=RESULT_CANCELED && mTakenPhotoUri != null ){
                // Registers the saved JPEG in the media store and returns the new row id as a
                // one-element array, the same shape the gallery results use.
                long insertImageId = FileSystem.registAndroidDB(
                		SelectPhotoActivity.this,
                		mTakenPhotoPath,
                		"image/jpeg" );
                onSelectPhotoResult(new long[]{insertImageId});
        	}
        }
	}

	/**
	 * All result paths end here or in decide, so the caller always reads "selectedImageIds" from a
	 * RESULT_OK intent.
	 */
	private void onSelectPhotoResult(long[] selectedImageIds) {
		Intent intent = new Intent();
		intent.putExtra("selectedImageIds", selectedImageIds);
		setResult(RESULT_OK, intent);
		finish();
    }
}
