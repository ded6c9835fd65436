/*
 * Tests the album tab's loading in two stages. The first open stores only the newest months.
 * AlbumPhotoLoadingService, which the tab starts, stores the older ones. A toggle switches between
 * tiles and calendar, and a pause and resume fetches photos added since the last load.
 */
package jp.sydatro.android.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

import jp.sydatro.android.R;
import jp.sydatro.android.service.AlbumPhotoLoadingService;
import jp.sydatro.android.util.WNSharedPreferences;
import jp.sydatro.android.util.album.AlbumState;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AlbumTabTest extends AlbumBase {
    /** The first open loads the newest months, the service the older ones; the toggle flips tiles/calendar. */
    @Test
    public void albumTabLoadsAllMonthsAndToggles() {
        signIn("さくら");
        // There is one photo per month (Jan, Mar, May, Jun, Jul), so the stored row count shows
        // how many months were loaded.
        photos("2023-01-10 10:00:00", "2023-03-10 10:00:00", "2023-05-10 10:00:00",
                "2023-06-10 10:00:00", "2023-07-10 10:00:00");
        Activity main = openAlbumTab();
        // Three rows means only the three newest months, May to July, were loaded on the first
        // open.
        waitFor(() -> photoRows() == 3);
        ArrayList<View> noPhoto = new ArrayList<>();
        main.getWindow().getDecorView().findViewsWithText(noPhoto, "写真がありません", View.FIND_VIEWS_WITH_TEXT);
        for (View v : noPhoto) assertFalse(v.isShown());

        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(AlbumPhotoLoadingService.class.getName(), service.getComponent().getClassName());
        // A started service is only recorded, not run, so it is built and its command is run here.
        Robolectric.buildService(AlbumPhotoLoadingService.class, service).create().startCommand(0, 1);
        waitFor(() -> WNSharedPreferences.INSTANCE.isFlagUp(app(), "album_photo_loaded"));
        // After the service runs, Jan and Mar have joined as well: 3 + 2 = 5 rows.
        assertEquals(5, photoRows());

        boolean tile = AlbumState.INSTANCE.isTile();
        click(main, R.id.album_toggle_button);
        assertEquals(!tile, AlbumState.INSTANCE.isTile());

        // an update since the last time brings a new photo
        photos("2023-07-20 10:00:00");
        // Resuming the screen fetches the photo added after the last load, which makes 6 rows.
        controller.pause().resume();
        waitFor(() -> photoRows() == 6);
    }
}
