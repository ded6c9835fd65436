/*
 * Checks the print entries of the album list for two families. The first family is not registered,
 * and its print page leads to the address-input registration page. The second has its backend wpps
 * flag set. For that family the test opens print settings, the address edit page and the photo
 * chooser, then picks and saves one photo. It then clears the flag and reopens settings, which
 * must close itself and leave Album.isWpps false.
 */
package jp.sydatro.android.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.album.AlbumListActivity;
import jp.sydatro.android.activity.album.PrintLPActivity;
import jp.sydatro.android.activity.album.SelectPrintPhotoActivity;
import jp.sydatro.android.activity.album.SettingPrintActivity;
import jp.sydatro.android.model.Album;

import org.junit.Test;

import stubs.backend.State;

public class PrintTest extends AlbumBase {
    /** The print page leads to the registration page. */
    @Test
    public void printPageLeadsToRegistration() {
        signIn("あおい");
        String now = State.now();
        photos(now, now);
        Activity main = openAlbumTab();
        waitFor(() -> photoRows() == 2);
        click(main, R.id.album_menu_button);
        AlbumListActivity list = launch(nextActivity(main));
        // An unregistered family sees the plain print entry on the album list.
        assertEquals(View.VISIBLE, list.findViewById(R.id.album_list_print).getVisibility());
        click(list, R.id.album_list_print);
        PrintLPActivity lp = launch(nextActivity(list));
        click(lp, R.id.print_register_button);
        assertTrue(nextActivity(lp).getStringExtra("url").endsWith("/wpps/?page=addressInput"));
    }

    /** A registered family sees the registered buttons, its settings pages, and chooses this month's photos. */
    @Test
    public void registeredFamilyChoosesPhotos() {
        signIn("あおい");
        String now = State.now();
        State.Photo chosen = photos(now, now).get(0);
        // The family is found through the first photo's owner, and its wpps flag is set before the
        // album tab opens.
        State.Family family = backend.state.familyOf(backend.state.users.get(chosen.user_id));
        family.wpps = true;
        Activity main = openAlbumTab();
        // Waiting for Album.isWpps as well as the photos ensures the app has read the flag before
        // the album list chooses which print buttons to show.
        waitFor(() -> photoRows() == 2 && Album.isWpps());
        click(main, R.id.album_menu_button);
        AlbumListActivity list = launch(nextActivity(main));
        assertEquals(View.VISIBLE, list.findViewById(R.id.album_list_print_registered).getVisibility());

        click(list, R.id.album_list_print_setting);
        SettingPrintActivity setting = launch(nextActivity(list));
        // With one family there is nothing to choose automatically among.
        assertEquals(View.GONE, setting.findViewById(R.id.btnAutoSelection).getVisibility());
        click(setting, R.id.btnAddress);
        assertTrue(nextActivity(setting).getStringExtra("url").endsWith("/wpps/?page=addressEdit"));

        click(list, R.id.album_list_print_photos);
        SelectPrintPhotoActivity select = launch(nextActivity(list));
        ListView grid = select.findViewById(R.id.grid);
        // Row 1 is used below, so the wait requires more than one row as well as an adapter.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 1);
        View row = grid.getAdapter().getView(1, null, grid);
        ((ViewGroup) row).getChildAt(0).findViewById(R.id.thumbImageButton).performClick();
        click(select, R.id.naviSaveButton);
        // Saving is complete once the family's selection on the backend is no longer empty;
        // exactly one photo must be in it.
        waitFor(() -> !family.printSelectedPhotoIds.isEmpty());
        assertEquals(1, family.printSelectedPhotoIds.size());

        family.wpps = false;
        // The album list is still the live activity, so its settings button can be clicked again
        // after the screens launched from it.
        click(list, R.id.album_list_print_setting);
        SettingPrintActivity again = launch(nextActivity(list));
        waitFor(again::isFinishing);
        assertFalse(Album.isWpps());
    }
}
