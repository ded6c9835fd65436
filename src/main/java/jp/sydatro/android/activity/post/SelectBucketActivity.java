/*
 * Lists the device's image buckets from the media store, with an all-photos entry first, and lets
 * the user pick a bucket or take a new photo. Tapping a bucket opens the single or multi photo
 * picker chosen by the "select_mode" extra and passes along the ids already selected. A new camera
 * photo is registered in the media database and then handled like a picked photo. Picked ids are
 * appended to the incoming "selectedImageIds" and returned with RESULT_OK. In single mode with
 * "with_crop", the first id goes through CropActivity instead and its "croppedImgPath" is
 * returned. The path of the photo being taken is kept in saved state between starting the camera
 * and handling its result.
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
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.sydatro.android.GlobalVars;
import jp.sydatro.android.R;
import jp.sydatro.android.activity.WithBarActivity;
import jp.sydatro.android.adapter.BucketListAdapter;
import jp.sydatro.android.lib.WNImageButton;
import jp.sydatro.android.object.MediaBucket;
import jp.sydatro.android.util.FileSystem;
import jp.sydatro.android.util.PermissionHandler;
import jp.sydatro.android.util.WNAlertDialog;
import jp.sydatro.android.util.WNCommonUtil;
import jp.sydatro.android.util.tutorial.TutorialClickListener;
import jp.sydatro.android.util.tutorial.TutorialHandler;

import org.apache.commons.lang3.ArrayUtils;

public class SelectBucketActivity extends WithBarActivity implements View.OnClickListener {

    /**
     * Index 0 is always the all-photos bucket; this list object is what the adapter wraps, so it
     * is filled before setAdapter.
     */
    private List<MediaBucket> mBuckets = new ArrayList<MediaBucket>();
    /**
     * Ids chosen before this screen opened; passed to each picker and placed ahead of the returned
     * ids. May be null when the extra is absent.
     */
    private long[] mSelectedImageIds;

    /** 発行された撮影写真のパス */
    private String mTakenPhotoPath;

    /**
     * Only takes effect together with SELECT_MODE_SINGLE_PHOTO.
     */
    private boolean mWithCrop;

    static public int SELECT_MODE_MULTI_PHOTO = 1;
    static public int SELECT_MODE_SINGLE_PHOTO = 2;
    
    /**
     * One of the SELECT_MODE values; defaults to multi when the extra is missing.
     */
    private int mMode;

    /** for Tag */
    private static final String TAG = SelectBucketActivity.class.getSimpleName();
    private PermissionHandler mPermHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        System.gc();
        setTitleLabel("ギャラリー");
        getBucket();
        setContent(R.layout.activity_select_bucket);
        setNaviButtons();

        setOnClickListener();
        setAdapter();
        // treatIntent can run after the adapter is set because mode, crop flag and ids are read
        // only when a bucket is clicked or a result arrives.
        treatIntent();
        if (savedInstanceState != null) {
            // Restores the path so a camera result can still find its file if the activity was
            // recreated while the camera was open.
            mTakenPhotoPath = savedInstanceState.getString("takenPhotoPath");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("takenPhotoPath", mTakenPhotoPath);
    }

    @Override
    public void onResume(){
        super.onResume();
        setTutorial();
    }

    /**
     * {@inheritDoc}
     * 
     * @see android.app.Activity#onStart()
     */
    @Override
    public void onStart() {

        super.onStart();

        // onStart runs each time the screen becomes visible, so this check repeats every time.
        if (!FileSystem.isSdcard()) {
            WNAlertDialog.show(this, "エラー", getString(R.string.no_sd_card_message), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        }
    }

    /** Shows the tutorial for this screen */
    private void setTutorial(){
        // The simple class name is the tutorial key; the listener below finishes the tutorial
        // under the same key.
        TutorialHandler.show(this, getClass().getSimpleName(), OnClickTutorialListener());
    }

    protected void treatIntent() {
    	Intent intent = getIntent();
        mMode = intent.getIntExtra("select_mode", SELECT_MODE_MULTI_PHOTO);
        mWithCrop = intent.getBooleanExtra("with_crop", false);
        mSelectedImageIds = intent.getLongArrayExtra("selectedImageIds");
	}

	private void getBucket() {

        // Set projection to get image id and bucket
        final String[] projection = { MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.BUCKET_ID,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME };

        // Get all photo list order by modified date.
        Cursor cursor = getContentResolver().query(FileSystem.getImageContentUri(), projection, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        // tempList holds bucket ids in the same order as mBuckets, so indexOf on an id gives that
        // bucket's position in mBuckets.
        ArrayList<String> tempList = new ArrayList<String>();
        // Clearing lets a repeated call rebuild the list instead of appending to it; with a null
        // cursor, only the all-photos entry with cover 0 and count 0 is left.
        mBuckets.clear();

        // Make bucket for Gallery for All Photo
        MediaBucket allPhotos = new MediaBucket();
        allPhotos.name = "すべての写真";
        allPhotos.id = ""; // All photos bucket has an empty bucket id.
        allPhotos.coverID = 0;
        allPhotos.count = 0;
        mBuckets.add(allPhotos);

        if (tempList.contains(allPhotos.id) == false)
            tempList.add(allPhotos.id);

        // Make bucket for other Galleries
        if (cursor != null) {
            int i = 0;
            // Rows arrive newest first, so the first row seen for each bucket gives its cover.
            // Example rows (image id, bucket): (10, A), (9, B), (8, A) yield [all photos, A, B]. A
            // and all photos get cover 10 and B gets cover 9; A's count is raised once and the
            // all-photos count ends at 3.
            while (cursor.moveToNext()) {
                MediaBucket newBucket = new MediaBucket();
                newBucket.id = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID));
                if (tempList.contains(newBucket.id) == false) {
                    newBucket.name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
                    newBucket.coverID = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                    // i flags the first new bucket, whose cover is the newest image overall and so
                    // also becomes the all-photos cover.
                    if (i == 0) {
                        mBuckets.get(0).coverID = newBucket.coverID;
                        i = 1;
                    }
                    mBuckets.add(newBucket);
                    tempList.add(newBucket.id);
                } else {
                    MediaBucket inBucket = mBuckets.get(tempList.indexOf(newBucket.id));
                    inBucket.count = inBucket.count + 1;
                }
                // Count items for All Photos
                allPhotos.count = allPhotos.count + 1;
            }
            cursor.close();
        }

    }

    public void setNaviButtons() {
        WNImageButton leftButton = (WNImageButton) getLayoutInflater().inflate(R.layout.parts_button_navi_back,
                null);
        super.setNaviButtons(new WNImageButton[] { leftButton }, null, null);
    }

    private void setOnClickListener() {
        findViewById(R.id.takePhotoButton).setOnClickListener(this);
        findViewById(R.id.naviBackButton).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.naviBackButton) {
            finish();
        }
        if (v.getId() == R.id.takePhotoButton) {
            startTakePhotoWithPermission();
        }
    }

    private TutorialClickListener OnClickTutorialListener(){
        return (v, settings) -> {
            TutorialHandler.finish(this, getClass().getSimpleName());
        };
    }

    /** Permission が許可されている場合のみ写真撮影を開始する。未許可の場合、Permission許可ダイアログを表示 */
    private void startTakePhotoWithPermission() {
        // Created once and reused. Its request code must match the results forwarded in
        // onRequestPermissionsResult.
        if (mPermHandler == null) {
            // process() is overridden to start the camera capture; the handler names CAMERA as its
            // only required permission and gives the denial message to use.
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
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every permission result is forwarded with its request code; mPermHandler is null until
        // the camera button is first pressed.
        if (mPermHandler != null) mPermHandler.onRequestPermissionResult(requestCode, grantResults);
    }

    /** Starts the camera to take a photo */
    private void startImageCapture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // If no app handles image capture, nothing is started and no message is shown.
        if (intent.resolveActivity(getPackageManager()) != null) {
            // Make a temporary file
            File photoFile = new File(GlobalVars.sdcardFolder + "wn" + new Date().getTime() + ".jpg");
            // Kept so the result handler for the camera request can find the file. The camera
            // writes to EXTRA_OUTPUT and returns no data.
            mTakenPhotoPath = photoFile.getAbsolutePath();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, getPhotoUriCompat(photoFile));
            startActivityForResult(intent, GlobalVars.ACTIVITY_RESULT_TAKE_PHOTO);
        }
    }

    private Uri getPhotoUriCompat(File photoFile) {
        return (WNCommonUtil.hasNougat()) ? FileProvider.getUriForFile(this, "jp.sydatro.android.fileprovider", photoFile)
                : Uri.fromFile(photoFile);
    }

    private void setAdapter() {
        BucketListAdapter bucketListAdapter = new BucketListAdapter(this, mBuckets);
        ListView listview = (ListView) findViewById(R.id.bucketListView);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                ListView listView = (ListView) parent;
                MediaBucket clickedBucket = (MediaBucket) listView.getItemAtPosition(position);
                openSelectPhotoActivity(clickedBucket);
            }
        });

        listview.setAdapter(bucketListAdapter);
    }

    private void openSelectPhotoActivity(MediaBucket target) {

        Intent intentObj = new Intent(this, getSelectPhotoActivity());
        putExtra(intentObj, target);
        // The picker's result comes back under ACTIVITY_RESULT_SELECT_PHOTO.
        startActivityForResult(intentObj, GlobalVars.ACTIVITY_RESULT_SELECT_PHOTO);
    }

    protected Class<?> getSelectPhotoActivity() {
        // Example: select_mode 2 opens SelectSinglePhotoActivity; any other value, including the
        // default 1, opens SelectPhotoActivity.
        return mMode == SELECT_MODE_SINGLE_PHOTO ? SelectSinglePhotoActivity.class : SelectPhotoActivity.class;
    }

    protected void putExtra(Intent target, MediaBucket bucket) {
        // mSelectedImageIds may be null here when the caller sent none.
        target.putExtra("bucket", bucket);
        target.putExtra("selectedImageIds", mSelectedImageIds);
    }

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The in-app camera result is handled like photo selection.
        switch (requestCode) {

        // Returned from photo selection
        case GlobalVars.ACTIVITY_RESULT_SELECT_PHOTO:
        case GlobalVars.ACTIVITY_RESULT_TAKE_PHOTO_SYDATRO_CAMERA:
            // A cancelled picker or missing data leaves this screen open.
            if (resultCode != RESULT_CANCELED && data != null) {
                onSelectPhotoResult(data.getLongArrayExtra("selectedImageIds"));
            }
            break;

        // Returned from the camera
        case GlobalVars.ACTIVITY_RESULT_TAKE_PHOTO:
            // Only the result code is checked; the photo is located through mTakenPhotoPath.
            if (resultCode != RESULT_CANCELED) {
                returnTakenPhoto();
            }
            break;

        // Returned from CropActivity
        case GlobalVars.ACTIVITY_RESULT_CROP_PICK:
            // Only data is checked: a crop cancelled in CropActivity finishes with no data and is
            // ignored here, so this screen stays open.
            if (data != null) {
                Intent intent = new Intent();
                intent.putExtra("croppedImgPath", data.getStringExtra("croppedImgPath"));
                setResult(RESULT_OK, intent);
                finish();
            }
            break;
        }
    }

    private void returnTakenPhoto() {
        if (mTakenPhotoPath != null) {
            // The photo file is registered in the media database to obtain its id; a negative id
            // leaves the screen open with nothing returned.
            long photoId = getPhotoId(Uri.fromFile(new File(mTakenPhotoPath)));
            if (0 <= photoId) {
                onSelectPhotoResult(new long[] { photoId });
            }
        }
    }

    private long getPhotoId(Uri taken) {
        if (taken == null) {
            // With null, the id of the last taken photo is looked up instead of registering a
            // file.
            return FileSystem.getLastTakenPhotoId(this);
        }
        return FileSystem.registAndroidDB(this, taken.getPath(), "image/jpeg");
    }

    /**  
     * In single-photo selection mode with crop, opens the crop screen for the first ID.
     * Otherwise, returns the given IDs added to the already selected image IDs.
     */
    private void onSelectPhotoResult(long[] Ids) {
        if (Ids == null) return;

        if ((mMode == SELECT_MODE_SINGLE_PHOTO && mWithCrop)) {
            // Only the first id is cropped; any others are dropped.
            doCrop(Ids[0]);
        } else {
            Intent intent = new Intent(this, SelectBucketActivity.class);
            // ArrayUtils.addAll keeps the old ids first and also works when either side is null.
            // For example, {5, 7} plus {9} gives {5, 7, 9}. Duplicates are kept.
            intent.putExtra("selectedImageIds", ArrayUtils.addAll(mSelectedImageIds, Ids));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void doCrop(long id) {
        Intent intent = new Intent(this, CropActivity.class);
        intent.putExtra("imageId", id);
        // The crop result returns through the ACTIVITY_RESULT_CROP_PICK branch of
        // onActivityResult.
        startActivityForResult(intent, GlobalVars.ACTIVITY_RESULT_CROP_PICK);
    }

}
