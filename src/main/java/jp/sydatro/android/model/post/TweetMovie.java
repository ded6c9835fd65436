/*
 * Presents a Tweet as a post drawn by TweetMovieView; every constructor only delegates to Tweet.
 */
package jp.sydatro.android.model.post;

import android.content.Context;
import android.view.ViewGroup;

import com.j256.ormlite.table.DatabaseTable;

import jp.sydatro.android.view.living.PostContentBaseView;
import jp.sydatro.android.view.living.TweetMovieView;

import org.json.JSONObject;

/**
 * Maps to the same "tweet" table as the sibling post classes and adds no stored fields of its own.
 */
@DatabaseTable(tableName = "tweet")
public class TweetMovie extends Tweet implements PostInterface {
    private static final long serialVersionUID = 1L;
    private static final String TAG = TweetMovie.class.getSimpleName();
    public static final boolean hasTweetMessage = true;

	public TweetMovie() {
		super();
	}

	public TweetMovie(JSONObject jObject) {
		super(jObject);
	}

	public TweetMovie(Tweet tweet) {
		super(tweet);
	}

	/**
	 * Returns a fresh view on every call; parent is not used.
	 */
	@Override
	public PostContentBaseView getContentView(Context context, ViewGroup parent) {
		return new TweetMovieView(context);
	}
}
