/*
 * Presents a Tweet as a photo post. It renders through TweetPhotoView and builds a photo URL from
 * the tweet's stored metadata.
 */
package jp.sydatro.android.model.post;

import android.content.Context;
import android.view.ViewGroup;

import com.j256.ormlite.table.DatabaseTable;

import jp.sydatro.android.model.Photo;
import jp.sydatro.android.view.living.PostContentBaseView;
import jp.sydatro.android.view.living.TweetPhotoView;

import org.json.JSONObject;

@DatabaseTable(tableName = "tweet")
public class TweetPhoto extends Tweet implements PostInterface {
    private static final long serialVersionUID = 1L;
    private static final String TAG = TweetPhoto.class.getSimpleName();
    public static final boolean hasTweetMessage = true;

    public TweetPhoto() {
        super();
    }

    public TweetPhoto(JSONObject jTweet) {
        super(jTweet);
    }

	public TweetPhoto(Tweet tweet) {
		super(tweet);
	}

	/**
	 * Reads the "s3filename" meta entry. An empty name returns "" instead of a URL. Otherwise
	 * Photo.getUrl combines the tweet's user_id, that name and the literals "photo" and "l".
	 */
	public String getPhotoUrl() {
		String filename = getMetaValueByKey("s3filename");
		if(filename.equals("")) {
			return "";
		}
		return Photo.getUrl(user_id, filename, "photo", "l");
	}

	@Override
	public PostContentBaseView getContentView(Context context, ViewGroup parent) {
		return new TweetPhotoView(context);
	}
}
