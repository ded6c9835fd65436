/*
 * Presents a Tweet as a post drawn by TweetNewsReactionView, delegating every constructor to
 * Tweet.
 */
package jp.sydatro.android.model.post;

import android.content.Context;
import android.view.ViewGroup;

import com.j256.ormlite.table.DatabaseTable;

import jp.sydatro.android.view.living.PostContentBaseView;
import jp.sydatro.android.view.living.TweetNewsReactionView;

import org.json.JSONObject;

/**
 * Stored in the shared "tweet" table with no stored fields of its own, and it declares no
 * hasTweetMessage field.
 */
@DatabaseTable(tableName = "tweet")
public class TweetNewsReaction extends Tweet implements PostInterface {
    private static final long serialVersionUID = 1L;
    private static final String TAG = TweetNewsReaction.class.getSimpleName();
	public TweetNewsReaction() {
		super();
	}

	public TweetNewsReaction(JSONObject jObject) {
		super(jObject);
	}

	public TweetNewsReaction(Tweet tweet) {
		super(tweet);
	}

	/**
	 * Builds a new view per call from the context alone; parent is not used.
	 */
	@Override
	public PostContentBaseView getContentView(Context context, ViewGroup parent) {
		return new TweetNewsReactionView(context);
	}
}
