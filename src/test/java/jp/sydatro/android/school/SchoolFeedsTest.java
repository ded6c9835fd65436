package jp.sydatro.android.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import jp.sydatro.android.GlobalVars;
import jp.sydatro.android.R;
import jp.sydatro.android.activity.school.SchoolFeedOneActivity;
import jp.sydatro.android.model.Family;

import org.junit.Test;

import stubs.backend.State;

/** The feed with paging and class switch; sharing a feed home, its history and one feed. */
public class SchoolFeedsTest extends SchoolBase {
    @Test
    public void feedPagesAndSwitchesClass() {
        signIn("はな");
        Activity feeds = join("SYD501");
        ListView list = feeds.findViewById(R.id.feedList);
        waitFor(() -> rows(list) == 5);
        // a second school, added from the settings
        Activity settings = tapNext(feeds, R.id.naviConfigButton);
        Activity form = tapNext(settings, R.id.btnAddSchool);
        fill(form, "SYD502");
        Activity confirm = tapNext(form, R.id.btnConfirmSchoolRegister);
        confirm.findViewById(R.id.btnRegisterSchool).performClick();
        giveResult(confirm, form);
        giveResult(form, settings);
        giveResult(settings, feeds);
        // The list lays the new first page out where the old one ended (its last rows on show), so it
        // may page on by itself before the scroll below.
        waitFor(() -> GlobalVars.currentSchoolClses.size() == 2 && rows(list) >= 5);
        ((AbsListView.OnScrollListener) feeds).onScroll(list, 4, 1, list.getCount());
        waitFor(() -> rows(list) == 7);
        // switch to the second school
        Activity settings2 = tapNext(feeds, R.id.naviConfigButton);
        ListView clses = settings2.findViewById(R.id.listClses);
        clses.performItemClick(clses.getChildAt(2), 2, 2);
        giveResult(settings2, feeds);
        waitFor(() -> rows(list) == 2);
        assertEquals("夏の短期教室", ((TextView) row(list, 0).findViewById(R.id.txtTitle)).getText().toString());
    }

    /** As a user of two families: the share screen's tutorial closes at one tap, and the share reaches the family chosen. */
    @Test
    public void sharesAFeedHomeAndOpensItFromTheHistory() {
        signIn("はな");
        State.Family other = secondFamily("実家", false);
        Activity feeds = join("SYD501");
        ListView list = feeds.findViewById(R.id.feedList);
        waitFor(() -> rows(list) == 5 && Family.hasMultiFamily());
        row(list, 0).findViewById(R.id.btnHomeShare).performClick();
        Activity share = launch(nextActivity(feeds));
        ViewGroup content = share.findViewById(android.R.id.content);
        content.findViewWithTag("tutorial_view").performClick();
        assertNull(content.findViewWithTag("tutorial_view"));
        Spinner families = share.findViewById(R.id.family_spinner);
        for (int i = 0; i < families.getCount(); i++) {
            if (other.family_id.equals(((Family) families.getItemAtPosition(i)).getFamilyId())) families.setSelection(i);
        }
        ((TextView) share.findViewById(R.id.editMessage)).setText("見てね");
        share.findViewById(R.id.naviPostButton).performClick();
        giveResult(share, feeds);
        synchronized (backend.state) {
            assertEquals(1, backend.state.tweets.values().stream().filter(t -> "見てね".equals(t.tweet) && "12".equals(t.type)
                    && other.family_id.equals(t.family_id)).count());
        }
        Activity history = tapNext(tapNext(feeds, R.id.naviConfigButton), R.id.btnHistoryHomeShare);
        ListView shares = history.findViewById(R.id.historyList);
        waitFor(() -> rows(shares) == 1);
        shares.performItemClick(row(shares, 0), shares.getHeaderViewsCount(), 0);
        Activity one = launch(nextActivity(history));
        assertEquals(SchoolFeedOneActivity.class, one.getClass());
        ListView feed = one.findViewById(R.id.feedList);
        waitFor(() -> rows(feed) == 1);
        assertEquals("七夕の飾り", ((TextView) row(feed, 0).findViewById(R.id.txtTitle)).getText().toString());
    }
}
