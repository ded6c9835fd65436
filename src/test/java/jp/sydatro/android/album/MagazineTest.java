/*
 * Drives the magazine timeline from end to end. A home post of type "2" that carries article
 * metadata is written straight into the stub backend's state. The home list is then laid out until
 * that post's row appears, and its read button opens the magazine timeline. The test checks the
 * timeline's two rows and posts a reaction through the first row's button. It then confirms that a
 * new type "2" post exists and that a liked record is stored. Finally it checks that the adapter
 * reuses a detached row view for another position.
 */
package jp.sydatro.android.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.magazine.MagazineTLActivity;
import jp.sydatro.android.model.LikedArticle;
import jp.sydatro.android.model.User;
import jp.sydatro.android.model.post.Tweet;
import jp.sydatro.android.view.magazine.TLArticleView;

import org.junit.Test;

import stubs.backend.Core;
import stubs.backend.State;

public class MagazineTest extends AlbumBase {
    /** An article shared on the home timeline opens the magazine timeline; a reaction there posts to home. */
    @Test
    public void sharedArticleOpensTimelineWhereAReactionPosts() {
        User me = signIn("さき");
        // The post and its metadata are built while holding the state's lock, so nothing else that
        // takes this lock can see the post half-filled.
        synchronized (backend.state) {
            State.Tweet t = new State.Tweet();
            t.tweet_id = backend.state.nextId();
            t.object_id = backend.state.nextId();
            t.user_id = me.user_id;
            t.family_id = me.family_id;
            t.tweet = "記事の共有";
            t.type = "2";
            t.post_date = t.updated_at = State.now();
            // Flat key/value pairs, read two at a time by the loop below. The array must keep an
            // even length, or metas[i + 1] throws on the last key.
            String[] metas = {"article_id", "9002", "media_type", "partner", "media_id", "1", "media_name", "こそだて新聞",
                    "title", "寝かしつけの工夫", "body", "毎晩同じ順番で", "image_url", "", "url", "http://127.0.0.1/news/magazine/9002",
                    "publish_date", "2024-05-08 09:00:00", "likeTypeId", "2"};
            for (int i = 0; i < metas.length; i += 2) Core.addMeta(t.metas, t.tweet_id, metas[i], metas[i + 1]);
            backend.state.tweets.put(t.tweet_id, t);
        }
        Activity main = start();
        ListView home = ((com.handmark.pulltorefresh.library.PullToRefreshListView) main.findViewById(R.id.chainListView)).getRefreshableView();
        View[] row = new View[1];
        // The one-element array lets the lambda store the row it finds, and waitFor keeps retrying
        // shared until it returns a row.
        waitFor(() -> (row[0] = shared(home)) != null);
        row[0].findViewById(R.id.readArticle).performClick();
        MagazineTLActivity tl = launch(nextActivity(main));

        ListView list = tl.findViewById(R.id.magazineTLListView);
        assertEquals("寝かしつけの工夫", ((jp.sydatro.android.model.TLArticle) list.getAdapter().getItem(0)).title);
        // The shared article is row 0 from the first check, but row 1 (article 9001) comes in
        // later. The count is therefore awaited before row 1 is read.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("9001", ((jp.sydatro.android.model.TLArticle) list.getAdapter().getItem(1)).article_id);

        TLArticleView first = (TLArticleView) list.getAdapter().getView(0, null, list);
        // The post count is taken before the click, so the wait can tell when exactly one new post
        // has been added.
        int tweets = backend.state.tweets.size();
        first.holder.heeButton.performClick();
        waitFor(() -> backend.state.tweets.size() == tweets + 1);
        State.Tweet posted = null;
        // Takes the last post the map iterates over as the one the click just made.
        for (State.Tweet t : backend.state.tweets.values()) posted = t;
        assertEquals("2", posted.type);
        // The post text must contain reaction string 3, matching the stored like type "3" checked
        // below. The button is also left selected.
        assertTrue(posted.tweet.contains(LikedArticle.REACTION_STRINGS[3]));
        assertTrue(first.holder.heeButton.isSelected());
        LikedArticle liked = (LikedArticle) new LikedArticle().findOne();
        assertEquals("3", liked.like_type_id);

        // A row scrolled off the screen leaves the window; the list then hands it back for another article.
        ViewGroup content = tl.findViewById(android.R.id.content);
        // Attaching the row and then detaching it stands in for a row leaving the screen. getView
        // must then return that same view, refilled with row 1's title, rather than inflating a
        // new one.
        content.addView(first);
        content.removeView(first);
        assertSame(first, list.getAdapter().getView(1, first, list));
        assertEquals(((jp.sydatro.android.model.TLArticle) list.getAdapter().getItem(1)).title, ((android.widget.TextView) first.findViewById(R.id.articleTitle)).getText().toString());
    }

    /** The laid-out home row of the shared article, or null. */
    private static View shared(ListView home) {
        // Measuring and laying out at a fixed 1080 by 5000 pixels makes the list create its
        // visible children. Without this, getChildCount can stay at 0 and the wait would never
        // end.
        home.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        home.layout(0, 0, 1080, 5000);
        for (int i = 0; i < home.getChildCount(); i++) {
            // Child i shows adapter position firstVisible + i, so the item is read at that offset
            // to pair it with the right child.
            Object o = home.getItemAtPosition(home.getFirstVisiblePosition() + i);
            if (o instanceof Tweet && "記事の共有".equals(((Tweet) o).tweet)) return home.getChildAt(i);
        }
        return null;
    }
}
