/*
 * Posts text through the form opened from the post tab and checks the result on the backend and in
 * the timeline. openForm is shared with other tests, and backendTweet finds a backend tweet by its
 * exact text under the state lock. Uploads and timeline refreshes are asynchronous, so checks
 * after a click poll with waitFor.
 */
package jp.sydatro.android.living;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.post.PostFormActivity;
import jp.sydatro.android.fragment.living.LivingFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.backend.State;

public class PostTest extends LivingBase {
    /** Opens the post form from the post tab's message button. */
    static Activity openForm(Activity main, int menuButton) {
        // The post tab opens the menu whose button then starts the form.
        click(main, R.id.tabPostButton);
        click(main, menuButton);
        Intent form = nextActivity(main);
        assertEquals(PostFormActivity.class.getName(), form.getComponent().getClassName());
        return launch(form);
    }

    /** A text post is uploaded (postTweet) and shows in the timeline. */
    @Test
    public void messagePostIsUploadedAndShown() {
        signIn("ゆう");
        Activity main = start();
        Activity form = openForm(main, R.id.postMenuMessageButton);
        ((EditText) form.findViewById(R.id.tweetEditText)).setText("今日は公園へ");
        click(form, R.id.naviPostButton);
        // The form finishing means it accepted the text and handed it off.
        assertTrue(form.isFinishing());

        waitFor(() -> backendTweet("今日は公園へ") != null);
        click(main, R.id.tabLivingButton);
        waitFor(() -> shown(main) instanceof LivingFragment && row(main, "今日は公園へ") != null);
        // Matching tweet_id proves the row shown is the server's copy of the post.
        waitFor(() -> row(main, "今日は公園へ").tweet_id.equals(backendTweet("今日は公園へ").tweet_id));
    }

    /** An empty post is refused with an alert and nothing is sent. */
    @Test
    public void emptyPostIsRefused() {
        signIn("ゆう");
        Activity main = start();
        Activity form = openForm(main, R.id.postMenuMessageButton);
        click(form, R.id.naviPostButton);
        assertFalse(form.isFinishing());
        // An empty text keeps the form open with an alert, and no tweet with empty text reaches
        // the backend.
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(backendTweet(""));
    }

    static State.Tweet backendTweet(String text) {
        // The lock keeps the backend's threads from changing the tweets during the scan.
        synchronized (backend.state) {
            for (State.Tweet t : backend.state.tweets.values()) if (text.equals(t.tweet)) return t;
        }
        // Null when no tweet has exactly that text.
        return null;
    }
}
