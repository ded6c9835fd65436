/*
 * Presents a Tweet as a post drawn by TweetSchoolShareView; each constructor only delegates to
 * Tweet.
 */
package jp.sydatro.android.model.post;

import android.content.Context;
import android.view.ViewGroup;

import com.j256.ormlite.table.DatabaseTable;

import jp.sydatro.android.view.living.PostContentBaseView;
import jp.sydatro.android.view.living.TweetSchoolShareView;

import org.json.JSONObject;

/**
 * Shares the "tweet" table with the other post kinds and adds no stored fields.
 */
@DatabaseTable(tableName = "tweet")
public class TweetSchoolShare extends Tweet implements PostInterface {
    private static final long serialVersionUID = 1L;
    private static final String TAG = TweetSchoolShare.class.getSimpleName();
    /**
     * False, matching TweetSchool and TweetShare.
     */
    public static final boolean hasTweetMessage = false;

	public TweetSchoolShare() {
		super();
	}

	public TweetSchoolShare(JSONObject jObject) {
		super(jObject);
	}

	public TweetSchoolShare(Tweet tweet) {
		super(tweet);
	}

	/**
	 * A new view is made on each call; parent is not used.
	 */
	@Override
	public PostContentBaseView getContentView(Context context, ViewGroup parent) {
		return new TweetSchoolShareView(context);
	}
}
