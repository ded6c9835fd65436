/*
 * Presents a Tweet as a post drawn by TweetOriginalStampView; the constructors only pass their
 * argument on to Tweet.
 */
package jp.sydatro.android.model.post;

import android.content.Context;
import android.view.ViewGroup;

import com.j256.ormlite.table.DatabaseTable;

import jp.sydatro.android.view.living.PostContentBaseView;
import jp.sydatro.android.view.living.TweetOriginalStampView;

import org.json.JSONObject;

/**
 * Shares the "tweet" table with the other post kinds and adds no stored fields.
 */
@DatabaseTable(tableName = "tweet")
public class TweetOriginalStamp extends Tweet implements PostInterface {
    private static final long serialVersionUID = 1L;
    private static final String TAG = TweetOriginalStamp.class.getSimpleName();
    public static final boolean hasTweetMessage = true;

	public TweetOriginalStamp() {
		super();
	}

	public TweetOriginalStamp(JSONObject jObject) {
		super(jObject);
	}

	public TweetOriginalStamp(Tweet tweet) {
		super(tweet);
	}

	/**
	 * A new view is created on each call; the parent argument is not read.
	 */
	@Override
	public PostContentBaseView getContentView(Context context, ViewGroup parent) {
		return new TweetOriginalStampView(context);
	}
}
