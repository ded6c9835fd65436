/*
 * Walks the photo book flow for a signed-in user with 16 stored photos. The path runs from the
 * album tab to the list banner, then to the about page, whose "#create" link opens the book's
 * album list. A new album is titled there and filled through the selection screen. Deciding with
 * nothing ticked is refused with a toast naming the minimum of 16; ticking the month's check
 * selects all 16 and creates the album. The editor address is fetched without cookies and must
 * show 16 images. The editor activity keeps links inside its page and asks before closing on back.
 */
package jp.sydatro.android.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.PhotoBookWebViewActivity;
import jp.sydatro.android.activity.album.AlbumListActivity;
import jp.sydatro.android.activity.album.PhotoBookAboutActivity;
import jp.sydatro.android.activity.album.PhotoBookAlbumListActivity;
import jp.sydatro.android.activity.album.PhotoBookCreateAlbumActivity;
import jp.sydatro.android.activity.album.PhotoBookSelectionAddActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.backend.State;

public class PhotoBookTest extends AlbumBase {
    /** About page, create link, album list, new album for the book (16 photos at least), the book's editor. */
    @Test
    public void photoBookFromANewAlbum() throws Exception {
        signIn("みなと");
        String[] days = new String[16];
        // The %02d pattern gives days 01 to 16 of June 2023, one photo each, so exactly the
        // minimum of 16 exists.
        for (int i = 0; i < 16; i++) days[i] = String.format("2023-06-%02d 10:00:00", i + 1);
        photos(days);
        Activity main = openAlbumTab();
        waitFor(() -> photoRows() == 16);
        click(main, R.id.album_menu_button);
        AlbumListActivity list = launch(nextActivity(main));
        click(list, R.id.album_list_photo_book_banner);
        PhotoBookAboutActivity about = launch(nextActivity(list));
        WebView web = about.findViewById(R.id.photo_book_about_web_view);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/photo_book/about.php"));
        // Simulates the page following its own address with "#create" appended. The about screen
        // answers by starting the activity that nextActivity picks up below.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, shadowOf(web).getLastLoadedUrl() + "#create");

        PhotoBookAlbumListActivity books = launch(nextActivity(about));
        ListView rows = books.findViewById(R.id.photo_book_album_list);
        rows.getAdapter().getView(0, null, rows).performClick();
        PhotoBookCreateAlbumActivity create = launch(nextActivity(books));
        ((TextView) create.findViewById(R.id.album_title)).setText("夏の本");
        click(create, R.id.album_title_exec_button);
        PhotoBookSelectionAddActivity select = launch(nextActivity(create));

        UserAlbumsTest.clickDecide(select);
        // Decide is pressed with no photo ticked, so no album may be stored, and the toast must
        // carry 16 as the minimum.
        assertTrue("fewer than 16 photos are refused", userAlbums().isEmpty());
        assertEquals(select.getString(R.string.alert_photo_book_min_size, 16), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // Ticking the monthly check of cell 0 selects the whole month, which is why the album
        // below holds all 16 photos.
        tapIn(grid(select, jp.sydatro.android.adapter.AlbumSelectionAdapter.class), 0, R.id.album_selection_monthly_check);
        UserAlbumsTest.clickDecide(select);
        Intent editor = nextActivity(select);
        State.Album album = userAlbums().get(0);
        assertEquals("夏の本", album.title);
        assertEquals(16, album.photoIds.size());
        // The trailing "&" makes the whole album id match rather than a prefix: id 12 would
        // otherwise also match inside "album_ids=123".
        assertTrue(editor.getStringExtra("webViewUrl").contains("album_ids=" + album.album_id + "&"));
        // The web view has no session cookie: the page shows the album's photos by its address alone.
        try (java.util.Scanner page = new java.util.Scanner(new java.net.URL(editor.getStringExtra("webViewUrl")).openStream(), "UTF-8")) {
            // The "\A" delimiter reads the whole stream as one token. Splitting on "<img " gives
            // one more piece than there are tags, so 16 tags give 17 pieces.
            assertEquals(16, page.useDelimiter("\\A").next().split("<img ").length - 1);
        }

        // The editor (NoBarWebViewActivity): links stay in its page; back asks before closing.
        PhotoBookWebViewActivity book = launch(editor);
        WebView page = book.findViewById(R.id.no_bar_web_view);
        assertEquals(editor.getStringExtra("webViewUrl"), shadowOf(page).getLastLoadedUrl());
        // A false return means the web view loads the link itself instead of handing it to another
        // app.
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://ffis.example/next"));
        book.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back only opens a confirm dialog; the activity finishes once the dialog's positive
        // button is pressed.
        assertFalse(book.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(book::isFinishing);
    }
}
