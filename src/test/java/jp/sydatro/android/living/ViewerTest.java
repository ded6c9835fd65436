/*
 * Tests the photo viewer and movie player opened from timeline rows. mediaTweet adds media
 * metadata to a backend post. Each test taps a tile or image in the post's row, checks that the
 * next intent names the expected activity, launches it and inspects its pager, counter, URLs,
 * permission request and MediaStore save, or its video state and slow-network dialog. postPhotos
 * posts real device photos through the bucket picker, the photo grid and the post form. tile
 * searches a row's view tree for the photo tile at a given position.
 */
package jp.sydatro.android.living;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.time.Duration;

import jp.sydatro.android.GlobalVars;
import jp.sydatro.android.R;
import jp.sydatro.android.activity.PhotoViewerActivity;
import jp.sydatro.android.activity.VideoPlayerActivity;
import jp.sydatro.android.activity.post.SelectBucketActivity;
import jp.sydatro.android.model.Photo;
import jp.sydatro.android.object.MediaBucket;
import jp.sydatro.android.view.TilePhotoView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import stubs.backend.Core;
import stubs.backend.State;
import stubs.backend.Util;

public class ViewerTest extends LivingBase {
    /**
     * Builds a post with tweet, then sets its type and adds two metas: one under the given key
     * holding the file names, and a photo_ids list of three. Both edits are made while holding
     * backend.state's lock, so any code that synchronizes on the same object sees them together.
     */
    static State.Tweet mediaTweet(String text, String type, String key, String files) {
        State.Tweet t = tweet(text);
        synchronized (backend.state) {
            t.type = type;
            Core.addMeta(t.metas, t.tweet_id, key, files);
            Core.addMeta(t.metas, t.tweet_id, "photo_ids", "1,2,3");
        }
        return t;
    }

    /**
     * The photos of a post open in the viewer at the tapped one; saving to the gallery asks
     * for storage first, then saves the photo on show.
     */
    @Test
    public void postPhotosOpenInTheViewer() {
        signIn("いろは");
        // Three file names give the row three tiles, at positions 0, 1 and 2.
        State.Tweet t = mediaTweet("三枚の写真", "10", "s3filenames", "a.jpg,b.jpg,c.jpg");
        // Only b.jpg is stored, because it is the photo at position 1 that is tapped and later
        // saved.
        backend.state.putFile("/u" + t.user_id + "/photo/l/b.jpg", Util.png(30, 20, "b"), "image/png");
        Activity main = start();
        waitFor(() -> row(main, "三枚の写真") != null);
        tile(rowView(main, "三枚の写真").findViewById(R.id.tweet_photos), 1).performClick();
        Intent next = nextActivity(main);
        assertEquals(PhotoViewerActivity.class.getName(), next.getComponent().getClassName());

        Activity viewer = launch(next);
        ViewPager pager = viewer.findViewById(R.id.photosViewPager);
        assertEquals(3, pager.getAdapter().getCount());
        // Tile 1 opens the pager at item 1, and the counter is one-based: item 1 of 3 reads as 2
        // of 3.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(viewer.getString(R.string.photo_counter, 2, 3),
                ((TextView) viewer.findViewById(R.id.photo_top_counter)).getText().toString());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.photo_top_counter).getVisibility());
        // The adapter's item 1 must equal the URL that Photo.getUrl builds from the same user id
        // and file name.
        assertEquals(Photo.getUrl(t.user_id, "b.jpg", "photo", "l"),
                ((jp.sydatro.android.adapter.PhotoViewerAdapter) pager.getAdapter()).getItem(1).toString());

        // With storage denied, menu item 1 leads to a permission request instead of a save.
        shadowOf(app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(shadowOf(viewer).clickMenuItem(1));
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(viewer).getLastRequestedPermission().requestedPermissions[0]);

        // granted, the photo on show is fetched from the photo host (https) and saved to the device
        DeviceMedia.install();
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant is handed to the activity by calling its callback directly, with request code
        // 130.
        viewer.onRequestPermissionsResult(130, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Picasso hands its results over in batches, 200 ms apart on the clock
        waitFor(() -> {
            // Each pass advances the main looper's clock by 200 ms, and the loop stops once any
            // toast has appeared.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return ShadowToast.getTextOfLatestToast() != null;
        });
        assertEquals(viewer.getString(R.string.finish_saving), ShadowToast.getTextOfLatestToast());
        // The saved image is the first MediaStore image row; its DATA path must lie under
        // sdcardFolder and name a non-empty file.
        try (Cursor c = app().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            String saved = c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            assertTrue(saved, saved.startsWith(GlobalVars.sdcardFolder) && new File(saved).length() > 0);
        }
    }

    /**
     * Photos posted from the post form open one a page, as the stand-in keeps them: one photo
     * as 1 / 1, the third of three as 3 / 3.
     */
    @Test
    public void postedPhotosOpenOneAPage() {
        signIn("いろは");
        DeviceMedia.install();
        // Bucket One holds one image and bucket Three holds three, so the two posts carry 1 and 3
        // photos.
        DeviceMedia.image("One", 100);
        for (int i = 1; i <= 3; i++) DeviceMedia.image("Three", 200 + i);
        Activity main = start();
        postPhotos(main, "一枚の写真", "One", 1);
        postPhotos(main, "三枚の写真", "Three", 3);

        // A post with a single photo shows it in photoImageView rather than as tiles.
        rowView(main, "一枚の写真").findViewById(R.id.photoImageView).performClick();
        Activity one = launch(nextActivity(main));
        assertEquals(one.getString(R.string.photo_counter, 1, 1), ((TextView) one.findViewById(R.id.photo_top_counter)).getText().toString());
        // Tile position 2 is the third of three, so the counter reads 3 of 3.
        tile(rowView(main, "三枚の写真").findViewById(R.id.tweet_photos), 2).performClick();
        Activity three = launch(nextActivity(main));
        assertEquals(three.getString(R.string.photo_counter, 3, 3), ((TextView) three.findViewById(R.id.photo_top_counter)).getText().toString());
    }

    /** Posts every photo of the device's bucket through the post tab's photo picker and the post form; waits for its row. */
    static void postPhotos(Activity main, String text, String bucket, int count) {
        Activity buckets = PickerTest.openPicker(main, R.id.postMenuPhotoButton, SelectBucketActivity.class);
        ListView list = buckets.findViewById(R.id.bucketListView);
        // Clicks every bucket whose name matches the given one.
        for (int i = 0; i < list.getCount(); i++)
            if (bucket.equals(((MediaBucket) list.getItemAtPosition(i)).name)) list.performItemClick(null, i, 0);
        Activity photos = launch(nextActivity(buckets));
        GridView grid = photos.findViewById(R.id.grid);
        // Thumbnails are built straight from the adapter with no convertView, so the first count
        // items are clicked whether or not the grid has been laid out.
        for (int i = 0; i < count; i++) grid.getAdapter().getView(i, null, grid).findViewById(R.id.thumbImageButton).performClick();
        click(photos, R.id.naviDecideCheckButton);
        // Hands the photo screen's result back to the bucket screen, which then starts the post
        // form.
        giveResult(photos, buckets);
        Activity form = launch(PickerTest.form(buckets, main));
        ((EditText) form.findViewById(R.id.tweetEditText)).setText(text);
        click(form, R.id.naviPostButton);
        // Waits until the backend holds a post with this text before switching back to the
        // timeline.
        waitFor(() -> PostTest.backendTweet(text) != null);
        click(main, R.id.tabLivingButton);
        // the row has the stand-in's answer in place of the post on its way
        waitFor(() -> row(main, text) != null && row(main, text).tweet_id != null);
    }

    /** A movie post plays in the player once prepared; a movie that doesn't start in 10 s offers to give up. */
    @Test
    public void movieOfAPostPlays() {
        signIn("いろは");
        State.Tweet t = mediaTweet("動画の投稿", "9", "s3filename", "m.mp4");
        Activity main = start();
        waitFor(() -> row(main, "動画の投稿") != null);
        rowView(main, "動画の投稿").findViewById(R.id.movieImageView).performClick();
        Intent next = nextActivity(main);
        assertEquals(VideoPlayerActivity.class.getName(), next.getComponent().getClassName());

        Activity player = launch(next);
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.video));
        assertEquals(Photo.getMovieUrl(t.user_id, "m.mp4"), video.getVideoURIString());
        // Calling the prepared listener by hand (with a null player) is what starts playback and
        // hides the thumbnail.
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals(View.GONE, player.findViewById(R.id.thumbView).getVisibility());

        // A second player launched from the same intent is never prepared, so after 11 s of looper
        // time, past its 10 s limit, it shows the slow-network alert.
        Activity slow = launch(next);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(player.getString(R.string.video_slow_network_alert_message),
                alertMessage());
        // The negative button gives up and finishes that player.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(slow::isFinishing);
    }

    /** The photo tile of this position among the row's tiles. */
    static View tile(View v, int position) {
        // Searches depth-first and returns the first TilePhotoView whose position matches, or null
        // if there is none. A tile is checked before the ViewGroup case, so its children are never
        // searched.
        if (v instanceof TilePhotoView) return ((TilePhotoView) v).getPosition() == position ? v : null;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View t = tile(((ViewGroup) v).getChildAt(i), position);
                if (t != null) return t;
            }
        }
        return null;
    }
}
