package jp.sydatro.android.album;

import static org.junit.Assert.assertEquals;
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
    /** Job 6: the print page leads to the registration page. */
    @Test
    public void printPageLeadsToRegistration() {
        signIn("あおい");
        String now = State.now();
        photos(now, now);
        Activity main = openAlbumTab();
        waitFor(() -> photoRows() == 2);
        click(main, R.id.album_menu_button);
        AlbumListActivity list = launch(nextActivity(main));
        assertEquals(View.VISIBLE, list.findViewById(R.id.album_list_print).getVisibility());
        click(list, R.id.album_list_print);
        PrintLPActivity lp = launch(nextActivity(list));
        click(lp, R.id.print_register_button);
        assertTrue(nextActivity(lp).getStringExtra("url").endsWith("/wpps/?page=addressInput"));
    }

}
