/*
 * Presents a Tweet as a post drawn by TweetShareView; the constructors only delegate to Tweet.
 */
package jp.sydatro.android.model.post;

import android.content.Context;
import android.view.ViewGroup;

import com.j256.ormlite.table.DatabaseTable;

import jp.sydatro.android.view.living.PostContentBaseView;
import jp.sydatro.android.view.living.TweetShareView;

import org.json.JSONObject;

/**
 * Shares the "tweet" table with the other post kinds and adds no stored fields.
 */
@DatabaseTable(tableName = "tweet")
public class TweetShare extends Tweet implements PostInterface {
    private static final long serialVersionUID = 1L;
    private static final String TAG = TweetShare.class.getSimpleName();
    /**
     * False here, as in TweetSchool and TweetSchoolShare.
     */
    public static final boolean hasTweetMessage = false;

	public TweetShare() {
		super();
	}

	public TweetShare(JSONObject jObject) {
		super(jObject);
	}

	public TweetShare(Tweet tweet) {
		super(tweet);
	}

	/**
	 * A new view is made per call; parent is not used.
	 */
	@Override
	public PostContentBaseView getContentView(Context context, ViewGroup parent) {
		return new TweetShareView(context);
	}
}
