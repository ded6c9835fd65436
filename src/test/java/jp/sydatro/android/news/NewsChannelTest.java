/*
 * Follows and unfollows an official channel from its account screen. The test goes from the
 * channel list on the News tab to the account list, opens one article from it, then clicks follow
 * and unfollow. After each step it waits for the local Tab row with id 31 to appear or disappear,
 * and asks the backend whether the user follows that tab. shown finds the visible button among the
 * list's current rows.
 */
package jp.sydatro.android.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.news.NewsOfficialAccountActivity;
import jp.sydatro.android.model.ModelBase;
import jp.sydatro.android.model.User;
import jp.sydatro.android.model.news.NewsItem;
import jp.sydatro.android.model.news.Tab;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class NewsChannelTest extends NewsBase {
    @Test
    public void officialChannelIsFollowedAndUnfollowed() throws Exception {
        Activity main = openNews("はな");
        // the last tab lists the official channels
        RecyclerView channels = page(main, 4);
        row(channels, "しだとろ編集部").findViewById(R.id.news_channel).performClick();
        Intent open = nextActivity(main);
        assertEquals(NewsOfficialAccountActivity.class.getName(), open.getComponent().getClassName());
        Activity account = launch(open);
        RecyclerView list = account.findViewById(R.id.news_official_account);
        // The follow button sits in a row that arrives asynchronously, so the test waits until it
        // is visible.
        waitFor(() -> shown(list, R.id.news_official_account_follow_button) != null);
        // its own articles are listed under the header
        waitFor(() -> withText(list, "編集部が選ぶ今月の絵本") != null);
        // the first article, in its large row, opens as the others do
        row(list, "【PR】家族で使えるカレンダーアプリ").findViewById(R.id.news_item_row).performClick();
        // The article opened from the account list is passed on as its item extra, with id 107.
        assertEquals(107, ((NewsItem) nextActivity(account).getParcelableExtra("item")).getId());

        shown(list, R.id.news_official_account_follow_button).performClick();
        waitFor(() -> Tab.loadById(Tab.class, "31") != null);
        // The backend is queried directly, so the follow is confirmed on both the local and the
        // server side.
        assertEquals("true", ask("isFollowingTab?tab_id=31&user_id=" + User.me().getUserId()));

        // Once followed, the filled unfollow button replaces the follow button.
        waitFor(() -> shown(list, R.id.news_official_account_unfollow_filled_button) != null);
        shown(list, R.id.news_official_account_unfollow_filled_button).performClick();
        // Unfollowing asks for confirmation; only the positive button goes ahead.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> Tab.loadById(Tab.class, "31") == null);
        assertEquals("false", ask("isFollowingTab?tab_id=31&user_id=" + User.me().getUserId()));
    }

    /** A view with the id that is shown in one of the list's rows. */
    static View shown(RecyclerView list, int id) {
        // Looks only at rows currently attached to the RecyclerView and returns the first visible
        // match, or null.
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v != null && v.getVisibility() == View.VISIBLE) return v;
        }
        return null;
    }
}
