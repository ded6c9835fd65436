package jp.sydatro.android.store;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.store.StoreMenuActivity;
import jp.sydatro.android.model.store.PhotoCalendar;

import org.junit.Test;

/** Job 1: the store tab, the photo-calendar top page (preview, order state) and the menu. */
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
}
