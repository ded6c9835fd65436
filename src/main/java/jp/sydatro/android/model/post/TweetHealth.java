/*
 * Post class that TweetFactory builds for TYPE_HEALTH (4), stored in the tweet table. Beyond
 * Tweet, it adds only a TweetHealthView for display and a hasTweetMessage flag set to false.
 */
package jp.sydatro.android.model.post;

import android.content.Context;
import android.view.ViewGroup;

import com.j256.ormlite.table.DatabaseTable;

import jp.sydatro.android.view.living.PostContentBaseView;
import jp.sydatro.android.view.living.TweetHealthView;

import org.json.JSONObject;

@DatabaseTable(tableName = "tweet")
public class TweetHealth extends Tweet implements PostInterface
{
	@SuppressWarnings("unused")
	private static final long serialVersionUID = 1L;
	private static final String TAG = TweetHealth.class.getSimpleName();
	public static final boolean hasTweetMessage = false;

    /* ORMLite用 */
    public TweetHealth() {
        super();
    }

    public TweetHealth(JSONObject jobj) {
        // Relies entirely on Tweet's parsing, which also records this class's name in class_name.
        super(jobj);

    }

    public TweetHealth(Tweet t) {
        super(t);
    }

    @Override
    public PostContentBaseView getContentView(Context context, ViewGroup parent) {
        return new TweetHealthView(context);
    }

}
