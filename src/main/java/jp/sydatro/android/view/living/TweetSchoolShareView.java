/*
 * Shows a shared school feed entry. render sets the sharer's text as the message, then fills in
 * the feed title, the feed content shortened by WNCommonUtil.substr to 60, and the feed image,
 * with a placeholder when the image fails to load. Finally it tags the feed block with the tweet.
 * A tap on that block opens the single-feed screen for the "feed_id" meta, passing along the
 * sharer and a flag marking that the feed was opened from a home share. The base class handles
 * every click before that check runs.
 */
package jp.sydatro.android.view.living;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.squareup.picasso.Callback;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.school.SchoolFeedOneActivity;
import jp.sydatro.android.lib.PicassoBuilder;
import jp.sydatro.android.lib.WNImageView;
import jp.sydatro.android.model.post.Post;
import jp.sydatro.android.model.post.Tweet;
import jp.sydatro.android.util.WNCommonUtil;

public class TweetSchoolShareView extends PostTweetBaseView implements PostContentViewInterface {

    @SuppressWarnings("unused")
    private static final String TAG = TweetSchoolShareView.class.getSimpleName();

    public TweetSchoolShareView(Context context) {
        super(context);
        super.setContentView(R.layout.row_living_tweet_school_share);
    }

    @Override
    public void render(Context context, Post model) {
        super.render(context, model);
        Tweet tweet = (Tweet) model;

        // Uses the String overload of setMessage with the post's tweet field, instead of passing
        // the whole post as the plain rows do.
        setMessage(tweet.tweet);
        // タイトル部分をセット
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText(tweet.getMetaValueByKey("feed_title"));
        // 本文部分をセット
        TextView txtContent = (TextView) findViewById(R.id.txtContent);
        String content = tweet.getMetaValueByKey("feed_content");
        txtContent.setText(WNCommonUtil.substr(content, 60));

        // 写真部分をセット
        final String image_url = tweet.getMetaValueByKey("feed_image_url");
        final WNImageView iv = (WNImageView) findViewById(R.id.image);
        if (!image_url.equals("")) {
            iv.setVisibility(View.VISIBLE);
            PicassoBuilder.with(mContext)
                    .load(image_url)
                    .config(Bitmap.Config.RGB_565)
                    .into(iv, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError(Exception e) {
                            if (iv == null) {
                                return;
                            }
                            iv.setImageResource(R.drawable.icon_feed_thumb_none);
                        }
                    });
        } else {
            // GONE removes the image's space from the row when the feed has no image URL.
            iv.setVisibility(View.GONE);
        }

        // 本文、タイトル、画像共通でクリックイベントを貼る
        findViewById(R.id.layoutSchoolFeed).setTag(tweet);
        findViewById(R.id.layoutSchoolFeed).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The tag set during render carries the tweet, so the click uses the post shown in this
        // row.
        if (v.getId() == R.id.layoutSchoolFeed) {
            Tweet tweet = (Tweet) v.getTag();
            String feed_id = tweet.getMetaValueByKey("feed_id");
            // Integer.valueOf throws NumberFormatException if "feed_id" is empty or not numeric,
            // and this method does not catch it.
            Intent intent = SchoolFeedOneActivity.createIntent(mContext, Integer.valueOf(feed_id));
            intent.putExtra("sharer_user_id", tweet.user_id);
            intent.putExtra("from_home_share", true); // このフィードはホーム共有から読んでいる
            mContext.startActivity(intent);
        }
    }
}
