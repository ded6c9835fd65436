package jp.sydatro.android.living;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.LivingCommentFormActivity;
import jp.sydatro.android.network.SydatroNetworkRequest;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.backend.Core;
import stubs.backend.State;

public class ReactionTest extends LivingBase {
    /** Like and unlike a post of the timeline. */
    @Test
    public void likeTogglesOnTheServer() {
        signIn("こはる");
        State.Tweet t = tweet("いいねしてね");
        Activity main = start();
        // the like goes to the post as shown: the start's loads have answered, and no refresh replaces it
        waitFor(() -> row(main, "いいねしてね") != null && !SydatroNetworkRequest.getInstance().isApiProcessing());
        rowView(main, "いいねしてね").findViewById(R.id.reactionLikeButton).performClick();
        waitFor(() -> replies(t, Core.LIKE).size() == 1);
        waitFor(() -> row(main, "いいねしてね").likes.size() == 1);
        rowView(main, "いいねしてね").findViewById(R.id.reactionLikeButton).performClick();
        waitFor(() -> replies(t, Core.LIKE).isEmpty());
        waitFor(() -> row(main, "いいねしてね").likes.isEmpty());
    }

    /** The comment form shows the post; a new comment is sent and shown under it. */
    @Test
    public void commentIsSentFromTheForm() {
        signIn("こはる");
        State.Tweet t = tweet("コメントしてね");
        Activity main = start();
        waitFor(() -> row(main, "コメントしてね") != null);
        rowView(main, "コメントしてね").findViewById(R.id.reactionCommentButton).performClick();
        Intent next = nextActivity(main);
        assertEquals(LivingCommentFormActivity.class.getName(), next.getComponent().getClassName());
        Activity form = launch(next);
        ((EditText) form.findViewById(R.id.replyCommentEditText)).setText("かわいい！");
        click(form, R.id.postCommentButton);
        // The new row scrolls the timeline into view (smoothScrollToPosition), which under
        // Robolectric keeps asking for animation frames: frames wait for the clock from here on.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        giveResult(form, main);
        waitFor(() -> replies(t, Core.COMMENT).size() == 1);
        assertEquals("かわいい！", replies(t, Core.COMMENT).get(0).comment);
    }

    /** The post's menu deletes it after the confirmation. */
    @Test
    public void deleteRemovesThePost() {
        signIn("こはる");
        State.Tweet t = tweet("消す投稿");
        Activity main = start();
        waitFor(() -> row(main, "消す投稿") != null);
        rowView(main, "消す投稿").findViewById(R.id.deleteButton).performClick();
        org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 削除
        waitFor(() -> true);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "1".equals(t.disable));
        waitFor(() -> row(main, "消す投稿") == null);
        assertNull(row(main, "消す投稿"));
    }

    /** The post's menu opens the edit form; an empty text is refused, an edited one is saved and shown. */
    @Test
    public void editChangesThePostText() {
        signIn("こはる");
        State.Tweet t = tweet("直す投稿");
        Activity main = start();
        waitFor(() -> row(main, "直す投稿") != null);
        rowView(main, "直す投稿").findViewById(R.id.deleteButton).performClick();
        org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 編集
        Activity edit = launch(nextActivity(main));
        EditText text = edit.findViewById(R.id.editText);
        assertEquals("直す投稿", text.getText().toString());
        text.setText("");
        click(edit, R.id.naviSaveButton);
        assertFalse(edit.isFinishing());

        text.setText("直した投稿");
        click(edit, R.id.naviSaveButton);
        waitFor(() -> "直した投稿".equals(t.tweet));
        waitFor(() -> row(main, "直した投稿") != null);
    }
}
