/*
 * Presents a Tweet as a post drawn by TweetSchoolView; the constructors delegate to Tweet
 * unchanged.
 */
package jp.sydatro.android.model.post;

import android.content.Context;
import android.view.ViewGroup;

import com.j256.ormlite.table.DatabaseTable;

import jp.sydatro.android.view.living.PostContentBaseView;
import jp.sydatro.android.view.living.TweetSchoolView;

import org.json.JSONObject;

/**
 * Shares the "tweet" table with the other post kinds and adds no stored fields.
 */
@DatabaseTable(tableName = "tweet")
public class TweetSchool extends Tweet implements PostInterface {
    private static final long serialVersionUID = 1L;
    private static final String TAG = TweetSchool.class.getSimpleName();
    /**
     * False here, unlike the message, photo and stamp kinds, which set it true.
     */
    public static final boolean hasTweetMessage = false;

	public TweetSchool() {
		super();
	}

	public TweetSchool(JSONObject jObject) {
		super(jObject);
	}

	public TweetSchool(Tweet tweet) {
		super(tweet);
	}

	@Override
	public PostContentBaseView getContentView(Context context, ViewGroup parent) {
		return new TweetSchoolView(context);
	}
}
