/*
 * Shows a post carrying a custom stamp. render reads the "group_name" and "image_url" metas and
 * passes them, together with the image view, to Stamp.setStampImageFromUrl to fill the image.
 * reset and onDetachedFromWindow clear the image so a recycled row starts blank.
 */
package jp.sydatro.android.view.living;

import android.content.Context;

import jp.sydatro.android.R;
import jp.sydatro.android.lib.WNImageView;
import jp.sydatro.android.model.Stamp;
import jp.sydatro.android.model.post.Post;
import jp.sydatro.android.model.post.Tweet;

public class TweetOriginalStampView extends PostTweetBaseView implements PostContentViewInterface {

	@SuppressWarnings("unused")
	private static final String TAG = TweetOriginalStampView.class.getSimpleName();

	public TweetOriginalStampView(Context context) {
		super(context);
		// Uses the same row layout as TweetStampView, so both look up the image by stampImageView.
		super.setContentView(R.layout.row_living_tweet_stamp);
	}

	@Override
	public void onDetachedFromWindow() {
		// WNImageViewに対して内部で非同期の操作を行っているので、念のためnullを突っ込んでから
		// viewHolderにかえす
		WNImageView iv = (WNImageView) findViewById(R.id.stampImageView);
		iv.setImageDrawable(null);

		super.onDetachedFromWindow();
	}

	@Override
	public void reset() {
		WNImageView iv = (WNImageView) findViewById(R.id.stampImageView);
		// Clears the image with setImageBitmap(null), while onDetachedFromWindow uses
		// setImageDrawable(null); either one leaves the view empty.
		iv.setImageBitmap(null);
	}

	@Override
	public void render(Context context, Post model) {
		super.render(context, model);
		setMessage(model);

		// キャスト
		Tweet tweet = (Tweet)model;

		// 画像部分をセット
		String stamp_key = tweet.getMetaValueByKey("group_name");
		String image_url = tweet.getMetaValueByKey("image_url");
		WNImageView iv = (WNImageView) findViewById(R.id.stampImageView);
		Stamp.setStampImageFromUrl(context, stamp_key, iv, image_url);
	}
}
