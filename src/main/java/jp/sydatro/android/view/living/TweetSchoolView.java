/*
 * Shows a post that points to a school article. render sets the post text as the message, then
 * shows the "title" meta, the "tweet" meta shortened by substr to 60, and an optional photo that
 * is hidden with GONE when its URL is empty. It tags the readArticle view with the tweet. A tap on
 * readArticle opens the school top screen with the "tweet_id" meta.
 */
package jp.sydatro.android.view.living;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.SchoolTopActivity;
import jp.sydatro.android.lib.PicassoBuilder;
import jp.sydatro.android.lib.WNImageView;
import jp.sydatro.android.model.User;
import jp.sydatro.android.model.post.Post;
import jp.sydatro.android.model.post.Tweet;
import jp.sydatro.android.util.WNCommonUtil;

public class TweetSchoolView extends PostTweetBaseView implements PostContentViewInterface {

	@SuppressWarnings("unused")
	private static final String TAG = TweetSchoolView.class.getSimpleName();

	public TweetSchoolView(Context context) {
		super(context);
		super.setContentView(R.layout.row_living_tweet_school);
	}

	@Override
	public void render(Context context, Post model) {
	    super.render(context, model);
	    Tweet tweet = (Tweet)model;

		User.load(tweet.user_id);
		// Uses the String overload of setMessage with the post's tweet field.
		setMessage(tweet.tweet);
		// タイトル部分をセット
		TextView txtTitle = (TextView) findViewById(R.id.articleTitle);
		txtTitle.setText(tweet.getMetaValueByKey("title"));
		// 本文部分をセット
		TextView txtBody = (TextView) findViewById(R.id.articleBody);
		// The body shown here comes from the "tweet" meta, which is separate from the post's own
		// tweet field used for the message.
		String body = tweet.getMetaValueByKey("tweet");
		txtBody.setText(WNCommonUtil.substr(body, 60));

		// 写真部分をセット
		String image_url = tweet.getMetaValueByKey("image_url");
		WNImageView iv = (WNImageView) findViewById(R.id.articlePhoto);
		// An empty URL hides the photo; any other URL makes it visible before Picasso loads it, so
		// a row recycled from a photo-less post shows the photo again.
		if (!image_url.equals("")) {
			iv.setVisibility(View.VISIBLE);
			PicassoBuilder.with(mContext)
				.load(image_url)
				.noFade()
				.config(Bitmap.Config.RGB_565)
				.into(iv);
		}
		else {
			iv.setVisibility(View.GONE);
		}

		// 本文、タイトル、画像共通でクリックイベントを貼る
		findViewById(R.id.readArticle).setTag(tweet);
		findViewById(R.id.readArticle).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v.getId() == R.id.readArticle){
			Tweet tweet = ((Tweet) v.getTag());
			// The id is passed on as the raw String from the metas, without parsing.
			String tweet_id = tweet.getMetaValueByKey("tweet_id");
			Intent intent = new Intent(mContext, SchoolTopActivity.class);
			intent.putExtra("tweetId", tweet_id);
			mContext.startActivity(intent);
		}
	}
}
