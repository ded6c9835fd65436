/*
 * Presents a Tweet as a post drawn by TweetStampView; the constructors only delegate to Tweet.
 */
package jp.sydatro.android.model.post;

import android.content.Context;
import android.view.ViewGroup;

import com.j256.ormlite.table.DatabaseTable;

import jp.sydatro.android.view.living.PostContentBaseView;
import jp.sydatro.android.view.living.TweetStampView;

import org.json.JSONObject;

/**
 * Shares the "tweet" table with the other post kinds and adds no stored fields.
 */
@DatabaseTable(tableName = "tweet")
public class TweetStamp extends Tweet implements PostInterface {
    private static final long serialVersionUID = 1L;
    private static final String TAG = TweetStamp.class.getSimpleName();
    /**
     * Static, so an access resolves by the class named in the code, not by the runtime object.
     */
    public static final boolean hasTweetMessage = true;

	public TweetStamp() {
		super();
	}

	public TweetStamp(JSONObject jObject) {
		super(jObject);
	}

	public TweetStamp(Tweet tweet) {
		super(tweet);
	}

	@Override
	public PostContentBaseView getContentView(Context context, ViewGroup parent) {
		return new TweetStampView(context);
	}
}
