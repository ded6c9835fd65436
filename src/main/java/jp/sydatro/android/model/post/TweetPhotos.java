/*
 * Extends TweetPhoto, so it inherits getPhotoUrl, and uses TweetPhotosView for rendering; its
 * constructors just delegate.
 */
package jp.sydatro.android.model.post;

import android.content.Context;
import android.view.ViewGroup;

import com.j256.ormlite.table.DatabaseTable;

import jp.sydatro.android.view.living.PostContentBaseView;
import jp.sydatro.android.view.living.TweetPhotosView;

import org.json.JSONObject;

@DatabaseTable(tableName = "tweet")
public class TweetPhotos extends TweetPhoto implements PostInterface {
    private static final long serialVersionUID = 1L;
    private static final String TAG = TweetPhotos.class.getSimpleName();
    public static final boolean hasTweetMessage = true;

	public TweetPhotos() {
		super();
	}

	public TweetPhotos(JSONObject jObject) {
		super(jObject);
	}

	public TweetPhotos(Tweet tweet) {
		super(tweet);
	}

	/**
	 * Unlike the other post classes alongside it, this passes parent on to the view as well as the
	 * context.
	 */
	@Override
	public PostContentBaseView getContentView(Context context, ViewGroup parent) {
		return new TweetPhotosView(context, parent);
	}
}
