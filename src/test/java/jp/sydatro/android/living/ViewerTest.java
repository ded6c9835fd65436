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
import android.widget.TextView;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.time.Duration;

import jp.sydatro.android.GlobalVars;
import jp.sydatro.android.R;
import jp.sydatro.android.activity.PhotoViewerActivity;
import jp.sydatro.android.activity.VideoPlayerActivity;
import jp.sydatro.android.model.Photo;
import jp.sydatro.android.view.TilePhotoView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import stubs.backend.Core;
import stubs.backend.State;
import stubs.backend.Util;

public class ViewerTest extends LivingBase {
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
     * Job 7: the photos of a post open in the viewer at the tapped one; saving to the gallery asks
     * for storage first, then saves the photo on show.
     */
    @Test
    public void postPhotosOpenInTheViewer() {
        signIn("いろは");
        State.Tweet t = mediaTweet("三枚の写真", "10", "s3filenames", "a.jpg,b.jpg,c.jpg");
        backend.state.putFile("/u" + t.user_id + "/photo/l/b.jpg", Util.png(30, 20, "b"), "image/png");
        Activity main = start();
        waitFor(() -> row(main, "三枚の写真") != null);
        tile(rowView(main, "三枚の写真").findViewById(R.id.tweet_photos), 1).performClick();
        Intent next = nextActivity(main);
        assertEquals(PhotoViewerActivity.class.getName(), next.getComponent().getClassName());

        Activity viewer = launch(next);
        ViewPager pager = viewer.findViewById(R.id.photosViewPager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(viewer.getString(R.string.photo_counter, 2, 3),
                ((TextView) viewer.findViewById(R.id.photo_top_counter)).getText().toString());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.photo_top_counter).getVisibility());
        assertEquals(Photo.getUrl(t.user_id, "b.jpg", "photo", "l"),
                ((jp.sydatro.android.adapter.PhotoViewerAdapter) pager.getAdapter()).getItem(1).toString());

        shadowOf(app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(shadowOf(viewer).clickMenuItem(1));
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(viewer).getLastRequestedPermission().requestedPermissions[0]);

        // granted, the photo on show is fetched from the photo host (https) and saved to the device
        DeviceMedia.install();
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        viewer.onRequestPermissionsResult(130, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Picasso hands its results over in batches, 200 ms apart on the clock
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return ShadowToast.getTextOfLatestToast() != null;
        });
        assertEquals(viewer.getString(R.string.finish_saving), ShadowToast.getTextOfLatestToast());
        try (Cursor c = app().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            String saved = c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            assertTrue(saved, saved.startsWith(GlobalVars.sdcardFolder) && new File(saved).length() > 0);
        }
    }

    /** Job 7: a movie post plays in the player once prepared; a movie that doesn't start in 10 s offers to give up. */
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
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals(View.GONE, player.findViewById(R.id.thumbView).getVisibility());

        Activity slow = launch(next);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(player.getString(R.string.video_slow_network_alert_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(slow::isFinishing);
    }

    /** The photo tile of this position among the row's tiles. */
    static View tile(View v, int position) {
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
