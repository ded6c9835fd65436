/*
 * Covers the user album lifecycle from the album list. A new album titled "海の日" is filled with two
 * photos, shown, renamed, trimmed to one photo and deleted, and each step is checked against the
 * backend's album record. Results of child screens are passed back with giveResult, so each parent
 * screen updates as it would on return. A second test checks that clearing the title disables the
 * create button. clickDecide is shared with the photo book test.
 */
package jp.sydatro.android.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.album.AlbumCreateActivity;
import jp.sydatro.android.activity.album.AlbumEditActivity;
import jp.sydatro.android.activity.album.AlbumListActivity;
import jp.sydatro.android.activity.album.AlbumSelectionAddActivity;
import jp.sydatro.android.activity.album.AlbumSelectionDeleteActivity;
import jp.sydatro.android.activity.album.AlbumSingleActivity;

import org.junit.Test;

import stubs.backend.State;

public class UserAlbumsTest extends AlbumBase {
    /** List, create with photos, rename, remove a photo, delete. */
    @Test
    public void createRenameEditAndDeleteAnAlbum() {
        signIn("ゆき");
        List<State.Photo> mine = photos("2023-05-10 10:00:00", "2023-05-11 10:00:00");
        Activity main = openAlbumTab();
        waitFor(() -> photoRows() == 2);
        click(main, R.id.album_menu_button);
        AlbumListActivity list = launch(nextActivity(main));

        ListView rows = list.findViewById(R.id.album_list);
        // Clicking row 0 leads to the create screen, as the activity type launched next shows.
        rows.getAdapter().getView(0, null, rows).performClick();
        AlbumCreateActivity create = launch(nextActivity(list));
        ((TextView) create.findViewById(R.id.album_title)).setText("海の日");
        click(create, R.id.album_title_exec_button);

        AlbumSelectionAddActivity add = launch(nextActivity(create));
        // Cells 1 and 2 are ticked, and the two-photo count is checked once the screen finishes.
        tapCell(add, R.id.album_selection_photos, 1);
        tapCell(add, R.id.album_selection_photos, 2);
        clickDecide(add);
        // This is the backend's own record, so later checks of its title and photoIds see each
        // change the app sends.
        State.Album album = userAlbums().get(0);
        assertEquals("海の日", album.title);
        waitFor(add::isFinishing);
        assertEquals(2, album.photoIds.size());
        // Results travel back in stack order, from the selection screen to the create screen and
        // then to the list, which then opens the new album.
        giveResult(add, create);
        giveResult(create, list);

        AlbumSingleActivity single = launch(nextActivity(list));
        assertEquals("海の日", ((TextView) single.findViewById(R.id.album_title)).getText().toString());

        // Menu positions 1, 3 and 5 open rename, photo removal and deletion; the numbers follow
        // the menu's order.
        menu(single, 1);
        AlbumEditActivity edit = launch(nextActivity(single));
        ((TextView) edit.findViewById(R.id.album_title)).setText("山の日");
        click(edit, R.id.album_title_exec_button);
        waitFor(edit::isFinishing);
        assertEquals("山の日", album.title);
        giveResult(edit, single);
        assertEquals("山の日", ((TextView) single.findViewById(R.id.album_title)).getText().toString());

        menu(single, 3);
        AlbumSelectionDeleteActivity remove = launch(nextActivity(single));
        tapCell(remove, R.id.album_selection_photos, 1);
        clickDecide(remove);
        // Removal waits for a confirm dialog before anything reaches the backend.
        confirm();
        waitFor(remove::isFinishing);
        assertEquals(1, album.photoIds.size());

        // Deletion also confirms first; afterwards the album id is gone from the backend's map.
        menu(single, 5);
        confirm();
        waitFor(single::isFinishing);
        assertFalse(backend.state.albums.containsKey(album.album_id));
    }

    /** An empty title keeps the create button off. */
    @Test
    public void emptyTitleIsRefused() {
        signIn("ゆき");
        photos("2023-05-10 10:00:00");
        Activity main = openAlbumTab();
        waitFor(() -> photoRows() == 1);
        click(main, R.id.album_menu_button);
        AlbumListActivity list = launch(nextActivity(main));
        ListView rows = list.findViewById(R.id.album_list);
        rows.getAdapter().getView(0, null, rows).performClick();
        AlbumCreateActivity create = launch(nextActivity(list));
        TextView title = create.findViewById(R.id.album_title);
        // Typing a character and then clearing it makes a text change with an empty title actually
        // occur, rather than only checking the starting state.
        title.setText("x");
        title.setText("");
        assertFalse(create.findViewById(R.id.album_title_exec_button).isEnabled());
        assertTrue(userAlbums().isEmpty());
    }

    /** The decide button of a selection screen is the last of the bar's buttons. */
    static void clickDecide(Activity a) {
        // Takes the bar's last child by index, so adding a button after decide would change what
        // this clicks. The trailing wait has an already-true condition, so only what waitFor does
        // before checking runs.
        android.view.ViewGroup bar = a.findViewById(R.id.naviButtonsLayout);
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        waitFor(() -> true);
    }
}
