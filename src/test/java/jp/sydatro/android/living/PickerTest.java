/*
 * Drives the app's media pickers on Robolectric: each test seeds the device's media store, opens a
 * picker from the post tab or the profile screen, taps items, and checks the intent each screen
 * hands to the next. openPicker and form carry the shared path: grant permissions, open the post
 * tab's menu, launch the picker, then pass the picker's result back to the main screen, which must
 * start the post form. Results travel by giveResult from a child screen to the screen that opened
 * it, so the order of giveResult calls walks the screen stack back down. Every test signs in and
 * installs device media before start().
 */
package jp.sydatro.android.living;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import jp.sydatro.android.GlobalVars;
import jp.sydatro.android.R;
import jp.sydatro.android.activity.post.CropActivity;
import jp.sydatro.android.activity.post.PostFormActivity;
import jp.sydatro.android.activity.post.SelectBucketActivity;
import jp.sydatro.android.activity.post.SelectMovieActivity;
import jp.sydatro.android.activity.post.SelectPhotoActivity;
import jp.sydatro.android.activity.post.SelectSinglePhotoActivity;
import jp.sydatro.android.object.MediaBucket;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class PickerTest extends LivingBase {
    /** Opens a picker from the post tab's menu; the app asks for storage first (granted here). */
    static Activity openPicker(Activity main, int menuButton, Class<?> picker) {
        // CAMERA is granted as well as storage because two of the tests press a camera button on
        // the picker that this opens.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // The menu buttons belong to the post tab, so the tab is clicked before the button that
        // picks the screen.
        click(main, R.id.tabPostButton);
        click(main, menuButton);
        Intent next = nextActivity(main);
        // The class check makes a wrong menu button fail here, not later in a lookup on the wrong
        // screen.
        assertEquals(picker.getName(), next.getComponent().getClassName());
        return launch(next);
    }

    /** The post form that the post tab opens with the picker's result. */
    static Intent form(Activity picker, Activity main) {
        // The picker's result code and intent go back to main, and main must answer by starting
        // the post form, which nextActivity reads.
        giveResult(picker, main);
        Intent form = nextActivity(main);
        // Fails if main starts anything but PostFormActivity, such as a second picker.
        assertEquals(PostFormActivity.class.getName(), form.getComponent().getClassName());
        return form;
    }

    /** The photo picker lists the device's buckets; two photos of one bucket go to the post form. */
    @Test
    public void photosOfABucketGoToThePostForm() {
        signIn("さくら");
        DeviceMedia.install();
        // Three images in two buckets: Camera gets the ids kept as older and newer, the other
        // bucket gets one.
        long older = DeviceMedia.image("Camera", 100);
        DeviceMedia.image("Screenshots", 200);
        long newer = DeviceMedia.image("Camera", 300);
        Activity main = start();
        Activity buckets = openPicker(main, R.id.postMenuPhotoButton, SelectBucketActivity.class);

        ListView list = buckets.findViewById(R.id.bucketListView);
        // Three rows for two buckets: row 0 totals every image (3), then Camera at position 1 with
        // 2 and the other bucket at position 2 with 1; the clicks below rely on this order.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(3, ((MediaBucket) list.getItemAtPosition(0)).count);
        MediaBucket camera = (MediaBucket) list.getItemAtPosition(1);
        assertEquals("Camera", camera.name);
        assertEquals(2, camera.count);
        assertEquals(1, ((MediaBucket) list.getItemAtPosition(2)).count);
        // Position 1 is Camera, and the bucket list answers by starting SelectPhotoActivity for
        // it.
        list.performItemClick(null, 1, 0);
        Intent next = nextActivity(buckets);
        assertEquals(SelectPhotoActivity.class.getName(), next.getComponent().getClassName());

        Activity photos = launch(next);
        GridView grid = photos.findViewById(R.id.grid);
        // Only Camera's two images are in the grid, so it holds just the chosen bucket.
        assertEquals(2, grid.getAdapter().getCount());
        // getView builds a fresh row for each position, and tapping its thumb button selects that
        // image; after both taps both Camera images are selected.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.thumbImageButton).performClick();
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.thumbImageButton).performClick();
        // The decide button finishes the grid with the selection, which giveResult then carries
        // back to the bucket list.
        click(photos, R.id.naviDecideCheckButton);
        giveResult(photos, buckets);

        Intent form = form(buckets, main);
        assertEquals("photo", form.getStringExtra("mode"));
        long[] ids = form.getLongArrayExtra("selectedImageIds");
        // The ids are sorted since their order isn't asserted; sorted, they must be exactly older
        // and newer, leaving out the other bucket's image.
        java.util.Arrays.sort(ids);
        assertArrayEquals(new long[] {older, newer}, ids);
    }

    /** A photo taken with the camera from the picker is registered on the device and posted. */
    @Test
    public void takenPhotoGoesToThePostForm() {
        signIn("さくら");
        DeviceMedia.install();
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        // Registering a resolver for ACTION_IMAGE_CAPTURE gives the camera button an app to start.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        Activity main = start();
        Activity buckets = openPicker(main, R.id.postMenuPhotoButton, SelectBucketActivity.class);

        click(buckets, R.id.takePhotoButton);
        Intent capture = shadowOf(buckets).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The capture intent must name an output uri, which is where the picture is expected.
        assertNotNull(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // RESULT_OK carries no data, so the app must find the picture through the uri it named
        // itself.
        shadowOf(buckets).receiveResult(capture, Activity.RESULT_OK, null);

        Intent form = form(buckets, main);
        long[] ids = form.getLongArrayExtra("selectedImageIds");
        // The bucket list registers the new picture in the media store and passes just its id.
        assertEquals(1, ids.length);
        try (android.database.Cursor c = app().getContentResolver().query(
                android.content.ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ids[0]),
                null, null, null, null)) {
            c.moveToFirst();
            // Querying that id under the external images uri proves a row exists, and its MIME
            // type must be image/jpeg.
            assertEquals("image/jpeg", c.getString(c.getColumnIndex(MediaStore.Images.Media.MIME_TYPE)));
        }
    }

    /** The photo grid's own camera registers the file that the camera wrote, which goes to the post form. */
    @Test
    public void photoTakenInTheGridGoesToThePostForm() throws Exception {
        signIn("さくら");
        DeviceMedia.install();
        // One Camera image, so position 1 of the bucket list is the Camera bucket.
        DeviceMedia.image("Camera", 100);
        Activity main = start();
        Activity buckets = openPicker(main, R.id.postMenuPhotoButton, SelectBucketActivity.class);
        ((ListView) buckets.findViewById(R.id.bucketListView)).performItemClick(null, 1, 0);
        Activity photos = launch(nextActivity(buckets));

        // This is the photo grid's own camera button, not the bucket list's.
        click(photos, R.id.takePhotoButton);
        Intent capture = shadowOf(photos).getNextStartedActivityForResult().intent;
        // the camera writes its picture to the file that the app named
        android.net.Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The file is built under GlobalVars.sdcardFolder from the uri's last path segment, so the
        // test writes where the app will look.
        java.io.File picture = new java.io.File(GlobalVars.sdcardFolder, output.getLastPathSegment());
        // The folder may not exist in the test's file system, and Files.write would fail without
        // it.
        picture.getParentFile().mkdirs();
        // Three bytes are enough to make the picture a real, non-empty file.
        java.nio.file.Files.write(picture.toPath(), new byte[] {1, 2, 3});
        shadowOf(photos).receiveResult(capture, Activity.RESULT_OK, null);
        // The grid's result, holding the registered picture, goes on to the bucket list and then
        // by form to main.
        giveResult(photos, buckets);

        long[] ids = form(buckets, main).getLongArrayExtra("selectedImageIds");
        assertEquals(1, ids.length);
        try (android.database.Cursor c = app().getContentResolver().query(
                android.content.ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ids[0]),
                null, null, null, null)) {
            c.moveToFirst();
            // Canonical paths are compared so that two spellings of the same file still match.
            assertEquals(picture.getCanonicalPath(),
                    new java.io.File(c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA))).getCanonicalPath());
        }
    }

    /** The movie picker refuses a clip over 59 s and hands a shorter one to the post form. */
    @Test
    public void movieOverTheLimitIsRefused() {
        signIn("さくら");
        DeviceMedia.install();
        long other = DeviceMedia.video(20000, 50);
        long shortOne = DeviceMedia.video(30000, 100);
        // The grid lists these clips in the order the assertions below rely on: position 0 is the
        // 70000 clip, 1 the 30000 one, 2 the 20000 one; only the 70000 clip is over the limit.
        DeviceMedia.video(70000, 200);
        Activity main = start();
        Activity movies = openPicker(main, R.id.postMenuMovieButton, SelectMovieActivity.class);

        GridView grid = movies.findViewById(R.id.grid);
        assertEquals(3, grid.getAdapter().getCount());
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.thumbImageView).performClick();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        // The over-limit clip raises an alert and the picker stays open, so no result goes back.
        assertFalse(movies.isFinishing());

        grid.getAdapter().getView(1, null, grid).findViewById(R.id.thumbImageView).performClick();
        Intent form = form(movies, main);
        assertEquals("movie", form.getStringExtra("mode"));
        // The -1 default fails the check if the extra is missing.
        assertEquals(shortOne, form.getLongExtra("selectedMovieId", -1));

        // the form's own movie button picks another movie in place of that one (on the host's Wi-Fi)
        PostFormActivity post = (PostFormActivity) launch(form);
        // The form's change button starts a fresh movie picker, whose result comes back to the
        // form, not to main.
        click(post, R.id.postChangeMovieButton);
        Activity again = launch(nextActivity(post));
        GridView grid2 = again.findViewById(R.id.grid);
        // Position 2 is the 20000 clip kept as other.
        grid2.getAdapter().getView(2, null, grid2).findViewById(R.id.thumbImageView).performClick();
        giveResult(again, post);
        assertEquals(other, post.selectedState.movieId);
        // The form both stores the new id and shows a view tagged with it.
        assertNotNull(post.getWindow().getDecorView().findViewWithTag(other));
    }

    /** A face image is picked with one tap from a bucket, cropped, and its crop handed back (profile settings' camera button). */
    @Test
    public void singlePhotoGoesToTheCropScreen() {
        signIn("さくら");
        DeviceMedia.install();
        long picked = DeviceMedia.image("Camera", 100);
        // Only storage is granted: this path goes through the settings screens, not the post tab.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity main = start();
        click(main, R.id.naviConfigButton);
        Activity config = launch(nextActivity(main));
        click(config, R.id.btnProfile);
        Activity profile = launch(nextActivity(config));
        click(profile, R.id.cameraButton);
        Activity buckets = launch(nextActivity(profile));
        ((ListView) buckets.findViewById(R.id.bucketListView)).performItemClick(null, 1, 0);
        Intent next = nextActivity(buckets);
        // Reached from the profile, a bucket opens the single-photo grid instead of
        // SelectPhotoActivity.
        assertEquals(SelectSinglePhotoActivity.class.getName(), next.getComponent().getClassName());
        Activity photos = launch(next);
        GridView grid = photos.findViewById(R.id.grid);
        // One tap picks the image and finishes the grid; there is no decide button here.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.thumbImageButton).performClick();
        giveResult(photos, buckets);

        next = nextActivity(buckets);
        assertEquals(CropActivity.class.getName(), next.getComponent().getClassName());
        // The bucket list passes the picked image on to CropActivity as imageId.
        assertEquals(picked, next.getLongExtra("imageId", -1));

        // OK crops: the view sizes itself to the photo in its first layout, and the host lays it out again
        Activity crop = launch(next);
        ViewGroup cropView = crop.findViewById(R.id.cropImage);
        ViewGroup.LayoutParams size = cropView.getLayoutParams();
        // Marking the view and each child for layout, then measuring with EXACTLY specs of its
        // layout params and laying it out at that size, runs the second pass that the crop view
        // needs after sizing itself.
        cropView.forceLayout();
        for (int i = 0; i < cropView.getChildCount(); i++) cropView.getChildAt(i).forceLayout();
        cropView.measure(View.MeasureSpec.makeMeasureSpec(size.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(size.height, View.MeasureSpec.EXACTLY));
        cropView.layout(cropView.getLeft(), cropView.getTop(), cropView.getLeft() + size.width, cropView.getTop() + size.height);
        click(crop, R.id.cropOkButton);
        // Cropping may finish later, so the test waits for the crop screen to close.
        waitFor(crop::isFinishing);
        // The crop's result is handed to the bucket list by hand, with the same intent that
        // started the crop.
        shadowOf(buckets).receiveResult(next, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        waitFor(buckets::isFinishing);
        String cropped = shadowOf(buckets).getResultIntent().getStringExtra("croppedImgPath");
        // A non-zero length means the crop wrote an image; the path is the failure message.
        assertTrue(cropped, new java.io.File(cropped).length() > 0);
    }
}
