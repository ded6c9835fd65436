/*
 * Shows a stock stamp post. render reads the "stamp_key" and "value" metas. When "value" is
 * non-empty, it resolves the stamp with Stamp.getInstance and draws it with Stamp.setStampImage;
 * when "value" is empty, it clears the image. reset and onDetachedFromWindow also clear the image,
 * so a recycled row never keeps an old stamp.
 */
package jp.sydatro.android.view.living;

import android.content.Context;

import jp.sydatro.android.R;
import jp.sydatro.android.lib.WNImageView;
import jp.sydatro.android.model.Stamp;
import jp.sydatro.android.model.post.Post;
import jp.sydatro.android.model.post.Tweet;

public class TweetStampView extends PostTweetBaseView implements PostContentViewInterface {

	@SuppressWarnings("unused")
	private static final String TAG = TweetStampView.class.getSimpleName();

	public TweetStampView(Context context) {
		super(context);
		// Shares the row layout with TweetOriginalStampView; only the way the image is chosen
		// differs.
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
		iv.setImageBitmap(null);
	}

	@Override
	public void render(Context context, Post model) {
		super.render(context, model);
		setMessage(model);

		// キャスト
		Tweet tweet = (Tweet)model;

		// 画像部分をセット
		String stamp_key = tweet.getMetaValueByKey("stamp_key");
		// The "value" meta serves as the stamp id under the given key. The "stamp_key" meta is not
		// checked here and is passed to getInstance even when it is empty.
		String stamp_id = tweet.getMetaValueByKey("value");

		WNImageView iv = (WNImageView) findViewById(R.id.stampImageView);
		if (!stamp_id.equals("")) {
			Stamp.setStampImage(context, Stamp.getInstance(stamp_key, stamp_id), iv);
		}
		else {
			iv.setImageBitmap(null);
		}
	}
}
