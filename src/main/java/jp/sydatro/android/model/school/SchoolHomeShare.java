/*
 * Parses a shared post from JSON: its id, message, user id, embedded SchoolFeed and Rails-format
 * timestamps. It also builds lists in array order and finds the smallest id in a list for paging.
 */
package jp.sydatro.android.model.school;

import java.util.ArrayList;
import java.util.Date;

import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.util.Moment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolHomeShare {
	public int id;
	public String message;
	public Integer user_id;
	public SchoolFeed feed;
	public Date created_at;
	public Date updated_at;

	private final static String TAG = SchoolHomeShare.class.getSimpleName();

	public SchoolHomeShare(JSONObject json) {
		try {
			this.id = json.getInt("id");
			this.message = json.getString("message");
			// getInt throws on a missing key, so the boxed user_id stays null and the feed and
			// dates after it stay unset.
			this.user_id = json.getInt("user_id");
			this.feed = new SchoolFeed(json.getJSONObject("feed"));
			this.created_at = Moment.dateFromStringForRails(json.getString("created_at"));
			this.updated_at = Moment.dateFromStringForRails(json.getString("updated_at"));
		}
		catch (JSONException e) {
			ExceptionReport.log(e);
		}

	}

	public static ArrayList<SchoolHomeShare> newFromJsonArray(JSONArray jsonShares) {
		ArrayList<SchoolHomeShare> shares = new ArrayList<SchoolHomeShare>();
		for (int i=0; i<jsonShares.length(); i++) {
			JSONObject jShare = null;
			try {
				jShare = jsonShares.getJSONObject(i);
			} catch (JSONException e) {
				ExceptionReport.log(e);
			}
			SchoolHomeShare share = new SchoolHomeShare(jShare);
			shares.add(share);
		}
		return shares;
	}

	/**
	 * Scans every share for the minimum id, unlike SchoolFeed.getLastFeedId, which takes the last
	 * element. Ids 9, 5, 7 give 5, and an empty list gives Integer.MAX_VALUE.
	 */
	public static Integer getLastShareId(ArrayList<SchoolHomeShare> shares) {
		Integer last = Integer.MAX_VALUE;
		for (SchoolHomeShare share : shares) {
			if (last > share.id) {
				last = share.id;
			}
		}
		return last;
	}

}
