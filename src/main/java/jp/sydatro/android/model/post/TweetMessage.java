/*
 * Presents a Tweet as a post drawn by TweetMessageView; each constructor passes its argument
 * straight to Tweet, so the class adds only this view choice.
 */
package jp.sydatro.android.model.post;

import android.content.Context;
import android.view.ViewGroup;

import com.j256.ormlite.table.DatabaseTable;

import jp.sydatro.android.view.living.PostContentBaseView;
import jp.sydatro.android.view.living.TweetMessageView;

import org.json.JSONObject;

@DatabaseTable(tableName = "tweet")
public class TweetMessage extends Tweet implements PostInterface {
    private static final long serialVersionUID = 1L;
    private static final String TAG = TweetMessage.class.getSimpleName();
    /**
     * Static, so an access resolves by the class named in the code, not by the runtime object.
     */
    public static final boolean hasTweetMessage = true;

	public TweetMessage() {
		super();
	}

	public TweetMessage(JSONObject jObject) {
		super(jObject);
	}

	public TweetMessage(Tweet tweet) {
		super(tweet);
	}

	@Override
	public PostContentBaseView getContentView(Context context, ViewGroup parent) {
		return new TweetMessageView(context);
	}
}
