/*
 * Seeds one notice for a tweet in the backend state and follows it through the app. The home
 * screen counts it as new, and opening the notice list clears that count. Tapping the row leads to
 * the comment form for that tweet, through the result the list hands back to the home screen.
 */
package jp.sydatro.android.living;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.LivingCommentFormActivity;
import jp.sydatro.android.activity.LivingNoticeActivity;
import jp.sydatro.android.model.Notice;

import org.junit.Test;

import stubs.backend.State;

public class NoticeTest extends LivingBase {
    /** A notice from the server shows in the notice list, is marked read, and opens its post. */
    @Test
    public void noticeIsListedReadAndOpensItsPost() {
        signIn("れん");
        State.Tweet t = tweet("お知らせの投稿");
        synchronized (backend.state) {
            State.Notice n = new State.Notice();
            n.notice_id = backend.state.nextId();
            n.from_user_id = t.user_id;
            n.message = "おばあちゃんさんがコメントしました";
            n.created_at = State.now();
            n.tweet_id = t.tweet_id;
            n.object_id = t.object_id;
            n.toUserId = t.user_id;
            n.familyId = t.family_id;
            backend.state.notices.put(n.notice_id, n);
        }
        Activity main = start();
        // The home screen has to fetch the notice before the count reaches 1.
        waitFor(() -> Notice.getNewNoticeCount() == 1);

        click(main, R.id.naviNoticeButton);
        Intent next = nextActivity(main);
        assertEquals(LivingNoticeActivity.class.getName(), next.getComponent().getClassName());
        Activity list = launch(next);
        // Opening the list marks the notice read, so the count is 0 without any further waiting.
        assertEquals(0, Notice.getNewNoticeCount());
        ListView rows = list.findViewById(R.id.chainListView);
        assertEquals(1, rows.getAdapter().getCount());
        rows.performItemClick(null, 0, 0);
        giveResult(list, main);

        Intent form = nextActivity(main);
        assertEquals(LivingCommentFormActivity.class.getName(), form.getComponent().getClassName());
        // The form is tied to the tweet through its "tweet_id" extra.
        assertEquals(t.tweet_id, form.getStringExtra("tweet_id"));
    }
}
