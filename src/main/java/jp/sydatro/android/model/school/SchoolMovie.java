/*
 * Holds one movie of a feed, filled from JSON with only the keys the constructor reads; every
 * other field keeps its default.
 */
package jp.sydatro.android.model.school;

import java.util.Date;

import jp.sydatro.android.lib.ExceptionReport;

import org.json.JSONException;
import org.json.JSONObject;

public class SchoolMovie {
	public int id;
	public int feed_id;
	public String movie_content_type;
	public int movie_file_size;
	public String movie_file_name;
	public Date movie_updated_at;
	public String movie_url;
	public Date updated_at;
	public Date created_at;
	public String thumb_url;
	public boolean disable;

	public Boolean is_master;

	public Boolean can_play;
	public String movie_plus_title;
	public String movie_plus_message;
	public String movie_plus_url;
	public String movie_plus_fee;



	private final static String TAG = SchoolMovie.class.getSimpleName();

	/**
	 * Keys are read in order with get*, so the first missing one stops parsing. The boxed
	 * is_master and can_play are then null, not false, and unboxing them throws
	 * NullPointerException.
	 */
	public SchoolMovie(JSONObject json) {
		try {
			this.id = json.getInt("id");
			this.movie_url = json.getString("movie_url");
			this.thumb_url = json.getString("thumb_url");
			this.disable = json.getBoolean("disable");

			this.is_master = json.getBoolean("is_master");
			this.can_play = json.getBoolean("can_play");
			this.movie_plus_title = json.getString("movie_plus_title");
			this.movie_plus_message = json.getString("movie_plus_message");
			this.movie_plus_url = json.getString("movie_plus_url");
			this.movie_plus_fee = json.getString("movie_plus_fee");
		}
		catch (JSONException e) {
			ExceptionReport.log(e);
		}

	}
}
