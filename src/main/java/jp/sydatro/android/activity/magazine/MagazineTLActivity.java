/*
 * Shows a magazine timeline that starts with one article passed in the intent and appends more
 * articles loaded in the background. Each row can be expanded, opened in a browser, or given one
 * of four reactions. A reaction posts a tweet, saves the server's copy and broadcasts it inside
 * the app. Order matters: the adapter must exist before treatIntent, and mSpecifiedArticle must be
 * set before impression tracking and before the background task reads it. Impressions, read-more
 * taps and reactions are reported to WNTracker, and some also go to AWSTracker and EventTracker.
 */
package jp.sydatro.android.activity.magazine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.WithBarActivity;
import jp.sydatro.android.adapter.MagazineTLListAdapter;
import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.lib.WNEventListener;
import jp.sydatro.android.lib.WNEventListenerInterface;
import jp.sydatro.android.lib.WNImageButton;
import jp.sydatro.android.model.Article;
import jp.sydatro.android.model.LikedArticle;
import jp.sydatro.android.model.TLArticle;
import jp.sydatro.android.model.User;
import jp.sydatro.android.model.post.Tweet;
import jp.sydatro.android.model.post.TweetFactory;
import jp.sydatro.android.network.CountingMultipartEntity;
import jp.sydatro.android.util.Moment;
import jp.sydatro.android.util.WNCommonUtil;
import jp.sydatro.android.util.WNTracker;
import jp.sydatro.android.util.puree.tracker.EventTracker;
import jp.sydatro.android.util.tracker.AWSTracker;
import jp.sydatro.android.view.magazine.TLArticleView;

import org.json.JSONException;
import org.json.JSONObject;

public class MagazineTLActivity extends WithBarActivity {

    private MagazineTLListAdapter mAdapter;

    private Article mSpecifiedArticle;

    private final static String TAG = MagazineTLActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.fragment_magazine_tl);

        System.gc();

        // The adapter is created before treatIntent because setAdapter and the load callbacks both
        // use mAdapter.
        if (mAdapter == null) {
            mAdapter = new MagazineTLListAdapter(this, new ViewClickListener());
        }

        // 各ボタンの設定
        setNaviButtons();

        // 各ボタンのリスナーを登録
        setOnClickListener();

        // handle intent
        treatIntent();

        if (mSpecifiedArticle != null) {
            // The media label is media_type and media_id joined with no separator, so "web" and
            // "12" give "web12". Impressions are recorded only when a full Article was passed, not
            // an id alone.
            WNTracker.sendRawEvent("MagazineTL", "Impression", String.format("%s%s", mSpecifiedArticle.media_type, mSpecifiedArticle.media_id));
            AWSTracker.builder()
                    .name("Impression")
                    .attr("Category", "MagazineTL")
                    .attr("Media", String.format("%s%s", mSpecifiedArticle.media_type, mSpecifiedArticle.media_id))
                    .build().send();
        }
    }

    @Override
    public void onDestroy() {
        ((ListView) findViewById(R.id.magazineTLListView)).setAdapter(null);
        ((ViewGroup) findViewById(android.R.id.content)).removeAllViews();
        super.onDestroy();
    }

    private void treatIntent() {
        // get article params from intent
        Intent intent = this.getIntent();
        // The extra must be a serialized Article, because the cast fails otherwise.
        mSpecifiedArticle = (Article) intent.getSerializableExtra("specifiedArticle");
        // intentにarticle idのみが設定された場合
        if (mSpecifiedArticle == null) {
            // On the id-only path this method returns early, so the title, adapter and background
            // load set below are not applied here.
            loadArticleById(intent.getStringExtra("specifiedArticleId"));
            return;
        }

        setTitleLabel(mSpecifiedArticle.media_name);
        // The adapter is attached before loading starts because the load callback appends to the
        // adapter's list.
        setAdapter();
        loadArticle();
    }

    private void loadArticleById(String articleId) {
    }

    private void setNaviButtons() {
        LayoutInflater layoutInflater = getLayoutInflater();
        WNImageButton backButton = (WNImageButton) layoutInflater.inflate(
                R.layout.parts_button_navi_back, null);
        setNaviButtons(new WNImageButton[] { backButton }, null, null);
    }

    private void setOnClickListener() {
        // The button is looked up by the id that the back-button layout inflated in
        // setNaviButtons, so that call has to come first.
        findViewById(R.id.naviBackButton).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled, and clicks from any other view are ignored.
        switch (v.getId()) {
            case R.id.naviBackButton:
                finish();
                break;
        }
    }

    private void loadArticle() {
        new AsyncLoadArticleTask(this).execute();
    }

    private void setAdapter() {
        List<TLArticle> list = new ArrayList<TLArticle>();
        // The specified article sits at index 0 so that it heads the timeline, and loaded articles
        // are appended after it.
        list.add(0, mSpecifiedArticle.convertToTLArticle());
        mAdapter.setList(list);

        ListView lv = (ListView) findViewById(R.id.magazineTLListView);
        lv.setScrollingCacheEnabled(false);
        lv.setAdapter(mAdapter);
    }

    private void addToAdapter(List<TLArticle> list) {
        // notifyDataSetChanged makes the ListView redraw with the appended rows.
        mAdapter.addList(list);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * カオマーク投稿Tweetを投稿します。
     * ユーザーが「カオマーク」を選択した際に実行されます。
     * @param view
     * @param clickedItem
     * @param reactionType
     */
    private void postTweet(final TLArticleView view, final View clickedItem, final int reactionType) {
        final Context context = this;
        Tweet t = createTweet(view.getTLArticle(), reactionType);
        // The progress listener ignores transfer progress, and only success or failure is acted
        // on.
        t.post(this, new WNEventListener(this, new WNEventListenerInterface() {

            @Override
            public void onSuccess(Object result) {
                // reactionType indexes REACTION_STRINGS directly. viewOnClick passes 1 to 4.
                Toast.makeText(context, "記事を" + LikedArticle.REACTION_STRINGS[reactionType] + "しました。\nホームにも投稿されました。", Toast.LENGTH_SHORT).show();

                try {
                    // The response must hold data.tweet. That tweet is saved locally and sent as a
                    // local broadcast with the ADD_POST_TO_LIVING action, which reaches only
                    // receivers in this app.
                    JSONObject obj = ((JSONObject) result).getJSONObject("data");
                    Tweet t = TweetFactory.createByType(obj.getJSONObject("tweet"));
                    t.save();
                    Intent intent = new Intent();
                    intent.putExtra("tweet", t);
                    intent.setAction("jp.sydatro.android.ADD_POST_TO_LIVING");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                } catch (JSONException e) {
                    ExceptionReport.log(e);
                }
            }

            @Override
            public void onError(String message, Object result) {
                // Toggling again undoes the selection that toggleButtonAndPostTweet made before
                // posting, so the button matches the failed state.
                view.toggleReactionSelection(clickedItem, reactionType);
                String text = WNCommonUtil.getMessage(result, "投稿に失敗しました");
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        }), new CountingMultipartEntity.ProgressListener() {
            @Override
            public void transferred(long contentLength, long num) {
            }
        });
    }

    /**
     * カオマーク投稿用ツイートを生成します。
     *
     * @param a
     * @param likeTypeId
     * @return 生成したツイート
     */
    private Tweet createTweet(TLArticle a, int likeTypeId) {
        JSONObject json = new JSONObject();
        try {
            // user_id and family_id come from the first stored User row, while the screen name in
            // the text comes from User.me().
            json.put("user_id", ((User) new User().findOne()).user_id);
            json.put("family_id", ((User) new User().findOne()).family_id);
            String s =  User.me().name_screen + "さんが記事について「" + LikedArticle.REACTION_STRINGS[likeTypeId] + "」と言っています";
            json.put("tweet", s);
            json.put("type", "2");
            json.put("post_date", Moment.getFormattedCurrentTimestamp());
            // metas is the article's own JSON plus tweet_id set to the article id and the reaction
            // code, stored as a string. If any put fails, the partly filled JSON is still handed
            // to the factory.
            JSONObject metas = a.toJSON();
            metas.put("tweet_id", a.article_id);
            metas.put("likeTypeId", likeTypeId);
            json.put("metas", metas.toString());
        } catch (JSONException e) {
            ExceptionReport.log(e);
        }

        return TweetFactory.createByType(json);
    }

    /**
    *
    * 記事ビューのクリックを処理します。
    *
    */
    public class ViewClickListener {

        public void viewOnClick(TLArticleView view, View clickedItem) {
            // The checks are separate ifs rather than else-ifs. Title and read-more are matched by
            // view id, and the reaction buttons by equality with the row's holder views.
            if (clickedItem.getId() == R.id.layoutTitle) {
                view.toggleArticle();
            }
            if (clickedItem.getId() == R.id.magazineReadMoreLargeButton) {
                Article a = view.getTLArticle().convertToArticle();
                // ACTION_VIEW lets the system choose an app to open the article's URL.
                Uri uri = Uri.parse(a.url);
                startActivity(new Intent(Intent.ACTION_VIEW, uri));

                TLArticle article = view.getTLArticle();
                String label = article.createGALabel();
                WNTracker.sendRawEvent("MagazineTL", "ReadMore", label);
                // AWS tracker
                AWSTracker.builder()
                    .name("ReadMore")
                    .attr("Category", "MagazineTL")
                    .attr("Media", String.format("%s%s", article.media_type, article.media_id))
                    .attr("Id", article.article_id).build().send();
                // event tracker
                new EventTracker("ReadMore")
                    .addParam("Category", "MagazineTL")
                    .addParam("Media", String.format("%s%s", article.media_type, article.media_id))
                    .addParam("Id", article.article_id)
                    .track();
            }
            // The reaction codes are concernButton 1, likeButton 2, heeButton 3 and wantButton 4,
            // the same numbers used to index REACTION_STRINGS.
            if (clickedItem.equals(view.holder.concernButton)) {
                // off以外であれば、remoteに投稿するメソッドを呼び出す
                toggleButtonAndPostTweet(view, clickedItem, 1);
            }
            if (clickedItem.equals(view.holder.likeButton)) {
                // off以外であれば、remoteに投稿するメソッドを呼び出す
                toggleButtonAndPostTweet(view, clickedItem, 2);
            }
            if (clickedItem.equals(view.holder.heeButton)) {
                // off以外であれば、remoteに投稿するメソッドを呼び出す
                toggleButtonAndPostTweet(view, clickedItem, 3);
            }
            if (clickedItem.equals(view.holder.wantButton)) {
                // off以外であれば、remoteに投稿するメソッドを呼び出す
                toggleButtonAndPostTweet(view, clickedItem, 4);
            }
        }

        /**
         * @param view
         * @param clickedItem
         * @param reaction
         */
        private void toggleButtonAndPostTweet(final TLArticleView view, final View clickedItem, final int reaction) {
            // The selection is toggled first, and a tweet is posted only if the button is now
            // selected. Deselecting posts nothing. The tracker action gets the code appended, for
            // example "Like3".
            view.toggleReactionSelection(clickedItem, reaction);
            if (clickedItem.isSelected()) {
                postTweet(view, clickedItem, reaction);
                WNTracker.sendRawEvent("MagazineTL", "Like"+reaction, view.getTLArticle().createGALabel());
            }
        }
    }

    /**
    *
    *  記事を読み込む為のAsync task
    */
    class AsyncLoadArticleTask extends AsyncTask<Void, Void, Void> {
        /**
         * The activity is kept for the network listener and for the isFinishing check in the
         * success callback.
         */
        Activity mActivity;

        public AsyncLoadArticleTask(Activity mActivity) {
            this.mActivity = mActivity;
        }
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The task waits five seconds on the background thread before requesting. An
                // interruption is logged and the request still proceeds.
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                ExceptionReport.log(e);
            }

            // The request parameters come from mSpecifiedArticle, which must be non-null.
            // treatIntent starts this task only on the full-article path, where it is.
            Map<String, String> params1 = new HashMap<String, String>();
            params1.put("media_type", mSpecifiedArticle.media_type);
            params1.put("media_id", mSpecifiedArticle.media_id);
            params1.put("article_id", mSpecifiedArticle.article_id);
            TLArticle.loadArticlesFirstTimeWithoutSpecifiedArticle(mActivity, params1,
                    new WNEventListener(mActivity, new WNEventListenerInterface() {

                        @Override
                        public void onSuccess(Object result) {
                            // The success path skips the adapter update once the activity is
                            // finishing, while the error path always calls finishLoading.
                            if (mActivity != null && !mActivity.isFinishing()) {
                                mAdapter.finishLoading();
                                addToAdapter((List<TLArticle>) result);
                            }
                        }

                        @Override
                        public void onError(String message, Object result) {
                            mAdapter.finishLoading();
                        }
                    }));

            // This returns right after starting the request, and the results arrive through the
            // listener, not through onPostExecute.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            return;
        }
    }
}
