/*
 * Shows a post that reacts to a news article. render reads the article's data from the tweet
 * metas: an optional reaction icon, the title, the source's display name and an optional
 * thumbnail. It also parses the raw metas JSON into a NewsItem and stores it as the tag of the
 * clickable area. A tap reads that tag back, records a page view and opens either the official or
 * the regular article web view, depending on the item. The thumbnail is cleared when the row
 * detaches.
 */
package jp.sydatro.android.view.living;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.news.NewsArticleOfficialWebViewActivity;
import jp.sydatro.android.activity.news.NewsArticleWebViewActivity;
import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.model.news.NewsItem;
import jp.sydatro.android.model.news.ReactedNewsArticle;
import jp.sydatro.android.model.post.Post;
import jp.sydatro.android.model.post.Tweet;
import jp.sydatro.android.util.news.NewsTracker;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class TweetNewsReactionView extends PostTweetBaseView implements PostContentViewInterface {
    private static final String TAG = TweetNewsReactionView.class.getSimpleName();

    public TweetNewsReactionView(Context context) {
        super(context);
        super.setContentView(R.layout.row_living_tweet_news_reaction);
    }

    @Override
    public void onDetachedFromWindow() {
        ((ImageView) findViewById(R.id.news_reaction_article_image)).setImageDrawable(null);
        super.onDetachedFromWindow();
    }

    @Override
    public void render(Context context, Post model) {
        super.render(context, model);
        setMessage(model);
        // キャスト
        Tweet tweet = (Tweet) model;

        // A reaction type of -1 or below skips loading the icon; any other value is mapped to a
        // drawable resource by ReactedNewsArticle.
        int reactionType = tweet.getMetaIntValueByKey("reaction_type");
        if (reactionType > -1) {
            Picasso.get().load(ReactedNewsArticle.getReactionImageId(reactionType))
                    .noFade().config(Bitmap.Config.RGB_565).into((ImageView) findViewById(R.id.news_reaction_article_type));
        }

        ((TextView) findViewById(R.id.news_reaction_article_title)).setText(tweet.getMetaValueByKey("title"));
        ((TextView) findViewById(R.id.news_reaction_article_display_name)).setText(tweet.getMetaValueByKey("display_name"));
        String thumbUrl = tweet.getMetaValueByKey("thumbnail_url");
        ImageView image = (ImageView) findViewById(R.id.news_reaction_article_image);
        // isNotEmpty treats both null and "" as missing. In that case the image is set to GONE so
        // the row collapses around it. fit() makes Picasso wait until the view is measured before
        // it resizes.
        if (StringUtils.isNotEmpty(thumbUrl)) {
            image.setVisibility(View.VISIBLE);
            Picasso.get().load(thumbUrl).noFade().fit().centerCrop().config(Bitmap.Config.RGB_565).into(image);
        } else {
            image.setVisibility(View.GONE);
        }

        View clickable = findViewById(R.id.news_reaction_article_clickable);
        // If the metas JSON fails to parse, the error is reported and this render sets neither the
        // tag nor the listener.
        try {
            NewsItem newsItem = NewsItem.createFromMetasJson(new JSONArray(tweet.metas_json));
            clickable.setTag(newsItem);
            clickable.setOnClickListener(onClickReadArticle());
        } catch (JSONException e) {
            ExceptionReport.log(e);
        }
    }

    /**
     * Creates a new listener on each render. It expects the view's tag to hold the NewsItem set
     * next to it. The Parcelable cast selects the Parcelable overload of putExtra.
     */
    private View.OnClickListener onClickReadArticle() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsItem newsItem = (NewsItem) v.getTag();
                NewsTracker.INSTANCE.trackArticlePvWithoutTab(newsItem.getId(), newsItem.getType());
                Intent intent = new Intent(mContext, newsItem.isOfficial() ? NewsArticleOfficialWebViewActivity.class : NewsArticleWebViewActivity.class);
                intent.putExtra("item", (Parcelable) newsItem);
                mContext.startActivity(intent);
            }
        };
    }
}
