/*
 * Drives the tab settings from end to end: from the News tab through the settings menu to
 * NewsTabSettingActivity. There, one tab is turned off, another turned on and one moved to the
 * top. Screens are launched by hand from the intents each one started, and handBack passes results
 * back in reverse order. After the finish button, the backend's follow state is queried, and then
 * the News tab's pager and tab bar must show the new set and order.
 */
package jp.sydatro.android.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.news.NewsTabSettingActivity;
import jp.sydatro.android.model.User;
import jp.sydatro.android.view.CompatTabLayout;

import org.junit.Test;

/** The tab settings hide a tab, show another and move it; the server and the News tab follow. */
public class NewsTabSettingTest extends NewsBase {
    @Test
    public void hiddenAndMovedTabsAreSavedAndShown() throws Exception {
        Activity main = openNews("はな");
        main.findViewById(R.id.news_config_button).performClick();
        Activity menu = launch(nextActivity(main));
        menu.findViewById(R.id.news_config_tab_setting_button).performClick();
        Intent open = nextActivity(menu);
        assertEquals(NewsTabSettingActivity.class.getName(), open.getComponent().getClassName());
        Activity screen = launch(open);
        // The fixed top tab is listed apart from the editable rows.
        assertNotNull(withText(screen.findViewById(R.id.head_tab_list), "トップ"));
        RecyclerView list = screen.findViewById(R.id.news_tab_list);
        // rows: 夏のイベント, 育児 (shown), 料理, おでかけ (hidden)
        row(list, "育児").findViewById(R.id.news_tab_setting_clickable).performClick();
        // Each tap on a row's clickable area flips its shown state, so the row shown before is
        // hidden and the hidden one is shown.
        row(list, "料理").findViewById(R.id.news_tab_setting_clickable).performClick();
        // 料理 dragged to the top, as the touch helper calls its callback
        list.scrollToPosition(0);
        // Scrolling to the top and waiting for a holder at position 2 makes sure rows 0 to 2 are
        // laid out, since onMove needs real view holders.
        waitFor(() -> list.findViewHolderForAdapterPosition(2) != null);
        // The list's first item decoration is taken as the ItemTouchHelper; its callback sits in
        // the private mCallback field and is called as a drag would, moving the row at position 2
        // to position 0.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(0))).onMove(list,
                list.findViewHolderForAdapterPosition(2), list.findViewHolderForAdapterPosition(0));

        // Finishing saves the settings; the wait lets the finish complete before the backend is
        // asked.
        screen.findViewById(R.id.naviFinishButton).performClick();
        waitFor(screen::isFinishing);
        User me = User.me();
        // After the two toggles, tab 41 is no longer followed and tab 42 is.
        assertEquals("false", ask("isFollowingTab?user_id=" + me.user_id + "&tab_id=41"));
        assertEquals("true", ask("isFollowingTab?user_id=" + me.user_id + "&tab_id=42"));

        // Results go back one screen at a time: from settings to the menu, then the menu is closed
        // and its result goes to the News tab.
        handBack(screen, menu);
        menu.findViewById(R.id.naviCloseButton).performClick();
        handBack(menu, main);
        ViewPager pager = main.findViewById(R.id.news_viewpager);
        // The pager reloads after the result comes back, so its count is awaited rather than
        // asserted at once.
        waitFor(() -> pager.getAdapter().getCount() == 5);
        CompatTabLayout tabs = main.findViewById(R.id.news_tabs);
        // 料理, moved to the top of the rows, now comes before 夏のイベント, which had led the rows.
        assertNotNull(withText(tabs.getTabAt(2).getCustomView(), "料理"));
        assertNotNull(withText(tabs.getTabAt(3).getCustomView(), "夏のイベント"));
    }

    /** Hands a finished activity's result to the screen that started it. */
    private static void handBack(Activity from, Activity to) {
        // Waits for the finish, then feeds the activity that `to` started for a result the
        // finished screen's code and data, since the shadowed activities do not deliver results
        // themselves.
        waitFor(from::isFinishing);
        Intent started = shadowOf(to).getNextStartedActivityForResult().intent;
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        // The condition is always true, so the call serves only for the waiting step inside
        // waitFor, letting the result's handling run before the caller goes on.
        waitFor(() -> true);
    }
}
