package jp.sydatro.android.store;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.google.android.material.tabs.TabLayout;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.album.PhotoBookAlbumListActivity;
import jp.sydatro.android.activity.album.PrintLPActivity;
import jp.sydatro.android.activity.album.SettingPrintActivity;
import jp.sydatro.android.activity.store.StoreMenuActivity;
import jp.sydatro.android.model.store.PhotoCalendar;

import org.junit.Test;

/** The store tab, the photo-calendar top page (preview, order state) and the menu. */
public class StoreTopTest extends StoreBase {
    @Test
    public void showsTheCalendarAndTheOrderStateThenTheMenu() {
        signIn("はな");
        Activity main = openStore();
        assertEquals(main.getString(R.string.store_top_registration_address), text(main, R.id.order_button));
        waitFor(() -> PhotoCalendar.Companion.getLocal(main) != null);
        // the month that the top page names is the month of the calendar that the stand-in keeps
        int kept = Integer.parseInt(PhotoCalendar.Companion.getLocal(main).getTargetDate().substring(5, 7));
        assertEquals(main.getString(R.string.store_top_order_limit_suffix, kept), text(main, R.id.order_state_limit_text_suffix));
        Activity menu = openMenu(main);
        assertEquals(StoreMenuActivity.class, menu.getClass());
    }

    /** The store tab's photo book and print pages open their screens (print's landing page for a family without print). */
    @Test
    public void photoBookAndPrintPagesOpenTheirScreens() {
        signIn("はな");
        Activity main = openStore();
        TabLayout tabs = find(main.findViewById(R.id.storeFragment), TabLayout.class);
        tabs.getTabAt(1).select();
        waitFor(() -> main.findViewById(R.id.createPhotoBookButton) != null);
        checkScreen(main);
        click(main, R.id.createPhotoBookButton);
        assertEquals(PhotoBookAlbumListActivity.class, launch(nextActivity(main)).getClass());
        tabs.getTabAt(2).select();
        waitFor(() -> main.findViewById(R.id.sydatroPrintRow) != null);
        checkScreen(main);
        click(main, R.id.sydatroPrintRow);
        assertEquals(PrintLPActivity.class, launch(nextActivity(main)).getClass());
        click(main, R.id.printSettingArea);
        assertEquals(SettingPrintActivity.class, launch(nextActivity(main)).getClass());
    }
}
