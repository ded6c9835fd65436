/*
 * Drives the album's first upload from beginning to end. firstUpload() registers a device media
 * provider and stores count JPEGs in its Camera bucket. It opens the album tab, follows the start
 * dialog to bucket and photo selection, selects each photo and confirms. It then runs
 * PhotoUploadService by hand and waits until the family's default album holds exactly count
 * photos. The tests then check the remaining quota: two uploads leave 48 and no end dialog, while
 * 50 uploads leave 0, show the end dialog and put the service out of use.
 */
package jp.sydatro.android.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.sydatro.android.GlobalVars;
import jp.sydatro.android.R;
import jp.sydatro.android.activity.album.SelectBucketOnFirstUploadActivity;
import jp.sydatro.android.activity.album.SelectPhotoOnFirstUploadActivity;
import jp.sydatro.android.service.PhotoUploadService;
import jp.sydatro.android.util.FirstUpload;
import jp.sydatro.android.living.DeviceMedia;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FirstUploadTest extends AlbumBase {
    /** With no photo the album tab offers the first upload; two device photos are uploaded and counted. */
    @Test
    public void firstUploadSendsTheChosenPhotos() {
        Activity main = firstUpload(2);
        // 48 is the limit of 50 photos minus the 2 uploaded.
        waitFor(() -> FirstUpload.getRestCount(app()) == 48);
        // Below the limit the end dialog must not appear.
        assertNull(main.findViewById(R.id.firstUploadEndDialogButton));
        // its progress is shown on a channel that exists, or the system would drop it
        NotificationManager notices = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification progress = shadowOf(notices).getNotification(GlobalVars.NOTIFICATION_ID_FIRST_UPLOAD);
        // A channel id is checked against the channels that exist, so a notification posted on a
        // channel that does not exist would fail here.
        assertNotNull(notices.getNotificationChannel(progress.getChannelId()));
    }

    /** An upload that reaches the limit (50 photos) ends with the end dialog, whose close ends the service. */
    @Test
    public void uploadToTheLimitShowsTheEndDialog() {
        // 50 photos uses the whole limit at once.
        Activity main = firstUpload(50);
        waitFor(() -> main.findViewById(R.id.firstUploadEndDialogButton) != null);
        // Rest count 0 is what reaching the limit leaves.
        assertEquals(0, FirstUpload.getRestCount(app()));
        click(main, R.id.firstUploadEndDialogButton);
        // Closing the end dialog takes the first upload out of use.
        assertTrue(FirstUpload.isOutOfService(app()));
    }

    /** From the album tab's first-upload dialog: this many device photos chosen and uploaded; returns the main screen. */
    private static Activity firstUpload(int count) {
        signIn("すみれ");
        // With DeviceMedia registered under the MediaStore authority, image() inserts go to it and
        // the selection screens query it.
        Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
        // The modification times are 100, 200, and so on, so each photo has its own time and file
        // name.
        for (int i = 1; i <= count; i++) image(100 * i);
        Activity main = openAlbumTab();
        waitFor(() -> main.findViewById(R.id.firstUploadStartDialogButton) != null);

        click(main, R.id.firstUploadStartDialogButton);
        Intent next = nextActivity(main);
        assertEquals(SelectBucketOnFirstUploadActivity.class.getName(), next.getComponent().getClassName());
        Activity buckets = launch(next);
        ((ListView) buckets.findViewById(R.id.bucketListView)).performItemClick(null, 1, 0);
        next = nextActivity(buckets);
        assertEquals(SelectPhotoOnFirstUploadActivity.class.getName(), next.getComponent().getClassName());
        Activity photos = launch(next);
        GridView grid = photos.findViewById(R.id.grid);
        // getView with no old view builds a new cell for each position, so each photo can be
        // selected without laying out the grid.
        for (int i = 0; i < count; i++) grid.getAdapter().getView(i, null, grid).findViewById(R.id.thumbImageButton).performClick();
        click(photos, R.id.naviDecideCheckButton);
        // Deciding asks for confirmation, and the upload starts only after OK.
        confirm();

        Intent upload = shadowOf(app()).getNextStartedService();
        assertEquals(PhotoUploadService.class.getName(), upload.getComponent().getClassName());
        // The started service is only recorded, so it is built and run here.
        Robolectric.buildService(PhotoUploadService.class, upload).create().startCommand(0, 1);
        // The default album (default_flg "1") holding exactly count photos marks the upload as
        // complete in the backend.
        waitFor(() -> backend.state.albums.values().stream().anyMatch(a -> "1".equals(a.default_flg) && a.photoIds.size() == count));
        // The photo selection screen closes once the upload has started.
        assertTrue(photos.isFinishing());
        return main;
    }

    /** A photo of the device's Camera bucket, as the camera app would have stored it. */
    private static void image(long modified) {
        // Each file is named after its time, so no two images overwrite each other.
        File file = new File(app().getCacheDir(), "camera" + modified + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A small 60 by 40 JPEG is enough to give the upload real image bytes to read.
            android.graphics.Bitmap.createBitmap(60, 40, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            // A failed write is turned into an AssertionError, so the test fails at the cause.
            throw new AssertionError(e);
        }
        ContentValues v = new ContentValues();
        // The bucket id comes from the bucket name, so every image lands in the same Camera
        // bucket.
        v.put(MediaStore.Images.Media.BUCKET_ID, "Camera".hashCode());
        v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
        v.put(MediaStore.Images.Media.DATE_MODIFIED, modified);
        v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // DATA holds the file's path, so readers of the media row can open the image.
        v.put(MediaStore.Images.Media.DATA, file.getPath());
        app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
    }
}
