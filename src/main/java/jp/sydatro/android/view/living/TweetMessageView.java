/*
 * Shows a plain text post in the timeline: the constructor inflates the message row layout, and
 * render lets the base view fill the shared parts before it sets the message from the post.
 */
package jp.sydatro.android.view.living;

import android.content.Context;

import jp.sydatro.android.R;
import jp.sydatro.android.model.post.Post;

public class TweetMessageView extends PostTweetBaseView implements PostContentViewInterface {

	@SuppressWarnings("unused")
	private static final String TAG = TweetMessageView.class.getSimpleName();

	public TweetMessageView(Context context) {
		super(context);
		super.setContentView(R.layout.row_living_tweet_message);
	}

	@Override
	public void render(Context context, Post model) {
		super.render(context, model);
		setMessage(model);
	}

}
