/*
 * Seeds a school article shared into the family timeline, taps its link, and checks that the
 * school screen pages until its list holds that article and scrolls to it. joinClasses writes
 * class memberships straight into the backend's school state, reaching the private joins list and
 * Join class by reflection. Changes to backend state happen under its lock.
 */
package jp.sydatro.android.living;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.List;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.SchoolTopActivity;
import jp.sydatro.android.model.SchoolTweet;

import org.junit.Test;

import stubs.backend.Core;
import stubs.backend.State;

public class SchoolTimelineTest extends LivingBase {
    /** A school article shared home opens the school timeline, which pages until it shows that article. */
    @Test
    public void schoolTimelinePagesToTheSharedArticle() throws Exception {
        signIn("ひなた");
        joinClasses("501", "502");
        State.Tweet t = tweet("入園式");
        synchronized (backend.state) {
            // The type and metas make the row render as a shared article with a readArticle
            // button; the tweet_id meta is the id the link carries.
            t.type = "11";
            Core.addMeta(t.metas, t.tweet_id, "title", "入園式");
            Core.addMeta(t.metas, t.tweet_id, "tweet", "入園式のお知らせ");
            Core.addMeta(t.metas, t.tweet_id, "tweet_id", "7001");
        }
        Activity main = start();
        waitFor(() -> row(main, "入園式") != null);
        rowView(main, "入園式").findViewById(R.id.readArticle).performClick();
        Intent next = nextActivity(main);
        assertEquals(SchoolTopActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("7001", next.getStringExtra("tweetId"));

        Activity school = launch(next);
        ListView list = school.findViewById(R.id.listTweets);
        // The adapter holds two rows besides articles, so 7 articles means a count of 9; paging
        // must go on until then.
        waitFor(() -> list.getAdapter().getCount() - 2 == 7);
        // Adapter position 7 is the last article, and it must be the shared one.
        SchoolTweet last = (SchoolTweet) list.getItemAtPosition(7);
        assertEquals("7001", last.tweet_id);
        // the list scrolls to that article (the list's first row is a header)
        waitFor(() -> list.getFirstVisiblePosition() <= 8 && list.getLastVisiblePosition() >= 8);
    }

    /** The signed-in user joined the classes of the backend stand-in's school (as its join form does). */
    static void joinClasses(String... clsIds) throws Exception {
        // The school's joins list and the Join class are private, so both are reached by
        // reflection.
        Object school = backend.state.ext.get("school");
        Field f = school.getClass().getDeclaredField("joins");
        f.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<Object> joins = (List<Object>) f.get(school);
        Class<?> join = Class.forName("stubs.backend.SchoolRoutes$Join");
        Constructor<?> c = join.getDeclaredConstructor();
        c.setAccessible(true);
        // Joins and the user flag change under the lock, so the backend's threads see both
        // together.
        synchronized (backend.state) {
            State.User me = backend.state.users.get(jp.sydatro.android.util.Me.getUserId());
            for (String id : clsIds) {
                Object j = c.newInstance();
                set(j, "userId", me.user_id);
                set(j, "clsId", id);
                set(j, "nameParent", "ひなた");
                set(j, "nameChild", "たろう");
                set(j, "at", State.now());
                joins.add(j);
            }
            // Marking the user as a school member goes with the joins above.
            me.is_school = "1";
        }
    }

    /**
     * Sets a private field by name; a wrong name throws NoSuchFieldException.
     */
    private static void set(Object o, String field, Object v) throws Exception {
        Field f = o.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(o, v);
    }
}
