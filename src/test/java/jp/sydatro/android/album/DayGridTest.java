/*
 * Tests the calendar's day grid. Tapping a day lays one grid over the album, and a second tap on
 * the same day adds no other one. A photo cell in the grid opens the slideshow, and the add cell
 * opens bucket selection and then the post form, dated that day. overlays() counts the grids laid
 * over the album to check this.
 */
package jp.sydatro.android.album;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Calendar;
import java.util.Date;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.album.AlbumPhotoFromCalendarActivity;
import jp.sydatro.android.activity.post.PostFormActivity;
import jp.sydatro.android.activity.post.SelectBucketActivity;
import jp.sydatro.android.adapter.AlbumCalendarAdapter;
import jp.sydatro.android.adapter.PhotoGridAdapter;

import org.junit.Test;

public class DayGridTest extends AlbumBase {
    /** A calendar day opens its grid; a photo opens the slideshow, the add cell the post form for that day. */
    @Test
    public void dayGridShowsTheDayAndAddsAPhotoToIt() {
        signIn("かえで");
        // Two photos on 15 June give that day a grid of photos.
        photos("2023-06-15 10:00:00", "2023-06-15 12:00:00");
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity main = openAlbumTab();
        waitFor(() -> photoRows() == 2);
        // Day cells exist only in the calendar view, so tiles are turned off.
        showTiles(main, false);

        // Calendar position 14 is the cell that leads to day 15, as the day extra checked below
        // confirms.
        tapIn(grid(main, AlbumCalendarAdapter.class), 14, R.id.album_calendar_image);
        RecyclerView day = grid(main, PhotoGridAdapter.class);
        // The 3 items are the two photos plus one add cell, which sits at position 2 after them.
        assertEquals(3, day.getAdapter().getItemCount());
        // The grid lies over the album once: a second tap on the day adds no other, its close button takes it away.
        tapIn(grid(main, AlbumCalendarAdapter.class), 14, R.id.album_calendar_image);
        assertEquals(1, overlays(main));
        click(main, R.id.photo_grid_close);
        assertEquals(0, overlays(main));
        tapIn(grid(main, AlbumCalendarAdapter.class), 14, R.id.album_calendar_image);
        day = grid(main, PhotoGridAdapter.class);

        // Tapping the second photo, at position 1, opens the slideshow at that photo.
        tapIn(day, 1, R.id.photo_grid_cell_image);
        Intent show = nextActivity(main);
        assertEquals(AlbumPhotoFromCalendarActivity.class.getName(), show.getComponent().getClassName());
        assertEquals(15, show.getIntExtra("day", 0));
        assertEquals(1, show.getIntExtra("firstPosition", -1));

        tapIn(day, 2, R.id.photo_grid_cell_add_button);
        Intent bucket = nextActivity(main);
        assertEquals(SelectBucketActivity.class.getName(), bucket.getComponent().getClassName());
        // Play out the bucket screen's answer as a choice of one image, id 7, after which the post
        // form opens.
        shadowOf(main).receiveResult(bucket, Activity.RESULT_OK, new Intent().putExtra("selectedImageIds", new long[] {7}));
        Intent post = nextActivity(main);
        assertEquals(PostFormActivity.class.getName(), post.getComponent().getClassName());
        // dataDate is a Date, and only its day and month are checked: 15 June.
        Calendar c = Calendar.getInstance();
        c.setTime((Date) post.getSerializableExtra("dataDate"));
        assertEquals(15, c.get(Calendar.DAY_OF_MONTH));
        assertEquals(Calendar.JUNE, c.get(Calendar.MONTH));
    }

    /**
     * Each day grid is added as its own child of the content view, so counting children that hold
     * the photo list counts the grids lying over the album.
     */
    private static int overlays(Activity main) {
        ViewGroup content = main.findViewById(android.R.id.content);
        int n = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i).findViewById(R.id.photo_grid_photos) != null) n++;
        }
        return n;
    }
}
