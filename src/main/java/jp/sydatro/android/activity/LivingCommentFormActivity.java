/*
 * Comment entry screen for one tweet. It shows the tweet's post chain read-only and returns the
 * typed text to the caller as an unsaved reply. The intent supplies tweet_id, an optional title
 * and whether to skip auto-focusing the input. treatIntent must run before setAdapter because it
 * loads mPosts. Submitting builds a ReplyComment locally and passes it back through setResult
 * instead of sending it.
 */
package jp.sydatro.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.sydatro.android.R;
import jp.sydatro.android.adapter.PostListAdapter;
import jp.sydatro.android.fragment.living.LivingFragment;
import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.lib.WNImageButton;
import jp.sydatro.android.model.User;
import jp.sydatro.android.model.post.Post;
import jp.sydatro.android.model.post.Posts;
import jp.sydatro.android.model.post.Reply;
import jp.sydatro.android.model.post.ReplyComment;
import jp.sydatro.android.model.post.Tweet;
import jp.sydatro.android.util.Moment;
import jp.sydatro.android.view.living.PostContentBaseView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * コメント入力画面
 */
public class LivingCommentFormActivity extends WithBarActivity implements View.OnClickListener {
    private static final String TAG = LivingCommentFormActivity.class.getSimpleName();

    /**
     * Posts for the tweet; element 0 is cast to Tweet when building the reply.
     */
    private List<Post> mPosts;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleLabel("コメントの入力");
        setContent(R.layout.activity_living_comment_form);
        setNaviButtons();
        // Order matters: treatIntent fills mPosts, which setAdapter then hands to the list
        // adapter.
        treatIntent();
        setAdapter();
        setOnClickListener();
    }

    private void setNaviButtons() {

        final WNImageButton backButton = (WNImageButton) getLayoutInflater().inflate(R.layout.parts_button_navi_back, null);
        final WNImageButton[] leftButtons = { backButton };
        super.setNaviButtons(leftButtons, null, null);
    }

    /**
     * Intentを処理して
     * カレントのポスト一覧を取得する
     * 前画面でキーボードを表示していない場合は入力カーソルを設定
     */
    private void treatIntent() {
        final Intent intent = this.getIntent();
        final String tweetId = intent.getStringExtra("tweet_id");
        String title = intent.getStringExtra("title");
        if (title != null) {
            setTitleLabel(title);
        }

        // When hideKeyboard is true, the list takes focus so the keyboard stays closed; otherwise
        // the input is focused after a delay.
        final boolean hideKeyboard = intent.getBooleanExtra("hideKeyboard", false);
        if (hideKeyboard) {
            findViewById(R.id.chainListView).requestFocus();

        } else {
            // 入力カーソルの設定
            final Timer timer = new Timer();
            // Created on the UI thread so the posted Runnable runs there; the TimerTask itself
            // runs on the Timer's own thread and must not touch views.
            final Handler handler = new Handler();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // One-shot: cancelling ends the timer thread after this single 500 ms run.
                    timer.cancel();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            final EditText editText = (EditText)findViewById(R.id.replyCommentEditText);
                            editText.requestFocus();
                            final InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(editText, 0);
                        }
                    });
                }
            }, 500);
        }

        // An empty result shows a toast and finishes; the remaining onCreate steps still run on
        // the empty list.
        mPosts  = Posts.getPostsByTweetId(tweetId);
        if (mPosts.isEmpty()) {
            final String message = getString(R.string.alert_no_tweet);
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void setAdapter() {
        // List taps are ignored on this screen.
        final LivingFragment.ViewClickListener listener = new LivingFragment.ViewClickListener() {
            @Override
            public void viewOnClick(final PostContentBaseView v, final View ownerButton) {
                //Do nothing
            }
        };

        final PostListAdapter adapter = new PostListAdapter(this, mPosts, listener);
        adapter.setNoReactionMode();
        final ListView listView = (ListView)findViewById(R.id.chainListView);
        listView.setScrollingCacheEnabled(false);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * リスナー設定
     */
    private void setOnClickListener() {
        findViewById(R.id.naviBackButton).setOnClickListener(this);
        findViewById(R.id.postCommentButton).setOnClickListener(this);
    }

    @Override
    public void onClick(final View view) {
        if (view.getId() == R.id.naviBackButton) {
            finish();
        } else if (view.getId() == R.id.postCommentButton) {
            final TextView editText = (TextView)findViewById(R.id.replyCommentEditText);
            // Empty input does nothing; any non-empty text, even whitespace, is accepted.
            if (editText.length() == 0) {
                return;
            }
            // The Intent is only a carrier for the "reply" extra in the result; it is never
            // started.
            final Reply temporaryReply = createTemporaryReply(editText.getText().toString());
            Intent intent = new Intent(this, LivingCommentFormActivity.class);
            intent.putExtra("reply", temporaryReply);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private Reply createTemporaryReply(final String message) {
        final JSONObject data = new JSONObject();
        try {
            data.put("comment", message);
        } catch (JSONException e) {
            ExceptionReport.log(e);
        }

        final ReplyComment temporaryReply = new ReplyComment();
        temporaryReply.class_name = ReplyComment.class.getSimpleName();
        // Ties the reply to the first post's object_id, so the first post must be a Tweet or the
        // cast fails.
        temporaryReply.object_id = ((Tweet) mPosts.get(0)).object_id;
        temporaryReply.data_json = data.toString();
        // The reply is stamped with the stored user's id and the current formatted time, marking
        // it as the local user's new comment.
        temporaryReply.user_id = User.load().user_id;
        temporaryReply.post_date = Moment.getFormattedCurrentTimestamp();
        return temporaryReply;
    }
}
