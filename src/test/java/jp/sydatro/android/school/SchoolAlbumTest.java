/*
 * Joins school SYD501, opens the album button on one of its feed rows, and checks that the album
 * screen fills its photo grid from the server.
 */
package jp.sydatro.android.school;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.school.SchoolAlbumActivity;

import org.junit.Test;

/** A school album opened from its feed, its photos from the server. */
public class SchoolAlbumTest extends SchoolBase {
    @Test
    public void opensTheAlbumOfAFeed() {
        signIn("はな");
        Activity feeds = join("SYD501");
        ListView list = feeds.findViewById(R.id.feedList);
        // The five feed rows arrive asynchronously, so the row index below is only valid after
        // this wait.
        waitFor(() -> rows(list) == 5);
        // newest first: 7007, 7005, 7004 (the album)
        row(list, 2).findViewById(R.id.school_album_open).performClick();
        Activity album = launch(nextActivity(feeds));
        assertEquals(SchoolAlbumActivity.class, album.getClass());
        RecyclerView grid = album.findViewById(R.id.shop_album_photo_grid);
        // The grid has no adapter until the album's data arrives, so counting earlier would fail.
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(3 + 1, grid.getAdapter().getItemCount());
    }
}
