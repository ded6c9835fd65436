package jp.sydatro.android.living;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import jp.sydatro.android.model.post.Tweet;

import org.junit.Test;

public class TimelineTest extends LivingBase {
    /** The first page shows the family's posts; pull-to-refresh brings a newer one. */
    @Test
    public void timelineShowsPostsAndRefreshBringsNewOnes() {
        signIn("あおい");
        tweet("はじめての投稿");
        tweet("二つ目の投稿");
        Activity main = start();
        waitFor(() -> row(main, "二つ目の投稿") != null);
        assertNotNull(row(main, "はじめての投稿"));

        waitFor(() -> !timeline(main).isRefreshing());
        tweet("あとからの投稿");
        timeline(main).setRefreshing();
        waitFor(() -> row(main, "あとからの投稿") != null);
        waitFor(() -> !timeline(main).isRefreshing());
        assertEquals(3L, jp.sydatro.android.model.ModelBase.countAll(Tweet.class));
    }

    /** The timeline opens on the newest posts (an update brings 50 at most) and pages the older ones in at its bottom. */
    @Test
    public void olderPostsArePagedInAtTheBottom() {
        signIn("あおい");
        for (int i = 1; i <= 55; i++) tweet("投稿" + i);
        Activity main = start();
        waitFor(() -> row(main, "投稿55") != null);
        waitFor(() -> !timeline(main).isRefreshing());
        assertNull(row(main, "投稿1"));
        android.widget.ListView list = laidOutTimeline(main);
        list.setSelection(list.getCount() - 1);
        laidOutTimeline(main);
        waitFor(() -> row(main, "投稿1") != null);
    }
}
