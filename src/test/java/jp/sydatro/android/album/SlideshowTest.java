/*
 * Stores three photos on consecutive June days and turns the middle one into a video through its
 * flag and an .mp4 file name. From the album tiles, the first tile opens the slideshow, which must
 * hold three pages, start at "1 / 3", and let its comment panel open and close. The test then
 * finds the video's page by asking the slideshow's own photo list rather than assuming its index.
 * It moves there and checks that the play button opens the player for that same video.
 */
package jp.sydatro.android.album;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.List;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.album.AlbumPhotoFromTileActivity;
import jp.sydatro.android.activity.album.SimpleVideoPlayerActivity;
import jp.sydatro.android.adapter.AlbumTileAdapter;
import jp.sydatro.android.model.Photo;

import org.junit.Test;

import stubs.backend.State;

public class SlideshowTest extends AlbumBase {
    /** A tile opens the slideshow of its month; a video's play button opens the player. */
    @Test
    public void tileOpensSlideshowAndVideoPlayer() {
        signIn("つばさ");
        // Three photos on consecutive days, so all fall in one month and open together in a single
        // slideshow.
        List<State.Photo> mine = photos("2023-06-10 10:00:00", "2023-06-11 10:00:00", "2023-06-12 10:00:00");
        State.Photo movie = mine.get(1);
        movie.is_movie = "1";
        movie.s3filename = movie.photo_id + ".mp4";
        Activity main = openAlbumTab();
        waitFor(() -> photoRows() == 3);
        showTiles(main, true);

        tapIn(grid(main, AlbumTileAdapter.class), 0, R.id.album_tile_image);
        Intent slides = nextActivity(main);
        assertEquals(AlbumPhotoFromTileActivity.class.getName(), slides.getComponent().getClassName());
        AlbumPhotoFromTileActivity show = launch(slides);
        ViewPager pager = show.findViewById(R.id.album_photo_view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("1 / 3", ((TextView) show.findViewById(R.id.album_photo_position)).getText().toString());
        // The comment panel starts closed: the first tap of the comment button opens it, its close button closes it.
        click(show, R.id.album_photo_comment_button);
        assertEquals(android.view.View.VISIBLE, show.findViewById(R.id.album_photo_comment_dialog).getVisibility());
        click(show, R.id.album_photo_comment_dialog_close);
        assertEquals(android.view.View.GONE, show.findViewById(R.id.album_photo_comment_dialog).getVisibility());

        // The video's index is searched for in the slideshow's own order rather than taken from
        // insertion order. The loop ends only when it finds a video.
        int m = 0;
        while (!isMovie(show, m)) m++;
        // Passing false jumps to the page without scrolling.
        pager.setCurrentItem(m, false);
        // The condition is already true, so only what waitFor does before its first check matters
        // here.
        waitFor(() -> true);
        // Positions show one-based, so index 1 reads "2 / 3".
        assertEquals((m + 1) + " / 3", ((TextView) show.findViewById(R.id.album_photo_position)).getText().toString());
        android.view.View play = find(pager, m);
        play.performClick();
        Intent player = nextActivity(show);
        assertEquals(SimpleVideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The player must receive the video itself, matched by photo id.
        assertEquals(movie.photo_id, ((Photo) player.getSerializableExtra("photo")).photo_id);
        launch(player);
    }

    /**
     * Reads the photo at position from the list the slideshow itself holds, so the index matches
     * the pager's pages.
     */
    private static boolean isMovie(AlbumPhotoFromTileActivity show, int position) {
        return show.findPhoto().get(position).isMovie();
    }

    /** The play button of the page that shows the video. */
    private static android.view.View find(ViewPager pager, int position) {
        // Returns the first visible play button among the pages the pager currently has as
        // children; throws if there is none.
        for (int i = 0; i < pager.getChildCount(); i++) {
            android.view.View b = pager.getChildAt(i).findViewById(R.id.album_video_play_button);
            if (b != null && b.getVisibility() == android.view.View.VISIBLE) return b;
        }
        throw new AssertionError("no play button");
    }
}
