/*
 * render builds a reaction sentence from the sharer's user record and the "likeTypeId" meta. It
 * then fills in the title, the media name, the body shortened by substr to 60 and an optional
 * photo, and tags the readArticle view with the tweet. A tap rebuilds an Article from the tweet's
 * metas JSON and opens the magazine timeline focused on it. The photo is cleared when the row
 * detaches.
 */
package jp.sydatro.android.view.living;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.magazine.MagazineTLActivity;
import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.lib.PicassoBuilder;
import jp.sydatro.android.lib.WNImageView;
import jp.sydatro.android.model.Article;
import jp.sydatro.android.model.LikedArticle;
import jp.sydatro.android.model.User;
import jp.sydatro.android.model.post.Post;
import jp.sydatro.android.model.post.Tweet;
import jp.sydatro.android.util.WNCommonUtil;

import org.json.JSONException;

// 「マガジン」記事共有用のタイムラインレイアウト
public class TweetShareView extends PostTweetBaseView implements PostContentViewInterface {

	@SuppressWarnings("unused")
	private static final String TAG = TweetShareView.class.getSimpleName();

	public TweetShareView(Context context) {
		super(context);
		super.setContentView(R.layout.row_living_tweet_share);
	}

	@Override
	public void onDetachedFromWindow() {
		// WNImageViewに対して内部で非同期の操作を行っているので、念のためnullを突っ込んでから
		// viewHolderにかえす
		WNImageView iv = (WNImageView) findViewById(R.id.articlePhoto);
		iv.setImageDrawable(null);

		super.onDetachedFromWindow();
	}

	@Override
	public void render(Context context, Post model) {
		super.render(context, model);
		Tweet tweet = (Tweet)model;

		// The sentence is set only when the user is found and "likeTypeId" is non-empty; otherwise
		// this method sets no message of its own.
		User user = User.loadOrCache(tweet.user_id);
		if (user!=null){
			if (!tweet.getMetaValueByKey("likeTypeId").equals("")) {
				// The id indexes REACTION_STRINGS, so "2" picks REACTION_STRINGS[2]. A non-numeric
				// value throws NumberFormatException, and an index outside the array throws
				// ArrayIndexOutOfBoundsException.
				int likeTypeId = Integer.valueOf(tweet.getMetaValueByKey("likeTypeId"));
				setMessage(user.name_screen+"が記事について「"+ LikedArticle.REACTION_STRINGS[likeTypeId]+ "」と言っています");
			}
		}

		// タイトル部分をセット
		TextView txtTitle = (TextView) findViewById(R.id.articleTitle);
		txtTitle.setText(tweet.getMetaValueByKey("title"));
		// メディア部分をセット
		TextView txtMedia = (TextView) findViewById(R.id.articleMedia);
		String media_name = tweet.getMetaValueByKey("media_name");
		txtMedia.setText(media_name);
		// 本文部分をセット
		TextView txtBody = (TextView) findViewById(R.id.articleBody);
		String body = tweet.getMetaValueByKey("body");
		// The body is shortened by substr to 60 before display; the title and media name are shown
		// as stored.
		txtBody.setText(WNCommonUtil.substr(body, 60));
		// 写真部分をセット
		String image_url = tweet.getMetaValueByKey("image_url");
		WNImageView iv = (WNImageView) findViewById(R.id.articlePhoto);
		// With no image URL the photo is hidden with GONE.
		if (!image_url.equals("")) {
			iv.setVisibility(View.VISIBLE);
			PicassoBuilder.with(context)
				.load(image_url)
				.noFade()
				.config(Bitmap.Config.RGB_565)
				.into(iv);
		}
		else {
			iv.setVisibility(View.GONE);
		}
		// リンクのクリックイベントを設定
		findViewById(R.id.readArticle).setTag(tweet);
		findViewById(R.id.readArticle).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		// The base class handles every click first; only readArticle opens the magazine timeline.
		if (v.getId() == R.id.readArticle) {
			Tweet tweet = (Tweet)v.getTag();
			try {
				// If the metas JSON fails to parse, the error is reported and nothing is opened.
				Article article = Article.createByTweetMetas(tweet.metas_json);
				Intent intent = new Intent(mContext, MagazineTLActivity.class);
				intent.putExtra("specifiedArticle", article);
				mContext.startActivity(intent);
			} catch (JSONException e) {
				ExceptionReport.log(e);
			}
		}
	}
}
