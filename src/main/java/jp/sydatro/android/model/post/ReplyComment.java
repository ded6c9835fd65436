/*
 * Comment reply kept in the shared reply table; its reply_id comes from the server's comment_id,
 * and posting and deleting send comment-specific parameters to the server.
 */
package jp.sydatro.android.model.post;

import android.content.Context;
import android.view.ViewGroup;

import com.j256.ormlite.table.DatabaseTable;

import java.util.HashMap;
import java.util.Map;

import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.lib.WNEventListener;
import jp.sydatro.android.network.SydatroNetworkRequest;
import jp.sydatro.android.view.living.PostContentBaseView;
import jp.sydatro.android.view.living.ReplyCommentView;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "reply")
public class ReplyComment extends Reply {

	private static final long serialVersionUID = 1L;
	private static final String TAG = ReplyComment.class.getSimpleName();
	/**
	 * Same key that Posts.saveLastAndLatestIds uses to keep the newest comment reply_id.
	 */
	public static final String LATEST_KEY = "latestCommentId";

	public ReplyComment() {
		super();
	}

	public ReplyComment(JSONObject data) {
		super(data);
		try {
			// A missing comment_id is logged, and reply_id keeps whatever the super constructor
			// set, which save then matches on.
			this.reply_id = data.getString("comment_id");
		} catch (JSONException e) {
			ExceptionReport.log(e);
		}
	}

	public ReplyComment(Reply model){
		super(model);
	}

	public void post(Context context, WNEventListener listener) {
		// Counts the post first, then sends object_id and the comment text from data_json to
		// postComment.
		super.post(context, listener);
		SydatroNetworkRequest net = SydatroNetworkRequest.getInstance();
		net.post(context, "postComment",
				createPostParams(), listener);
	}

	private Map<String, String> createPostParams() {

		Map<String, String> params = new HashMap<String, String>();
		params.put("object_id", this.object_id);
		try {
			JSONObject json = new JSONObject(this.data_json);
			// If data_json lacks a comment, the error is logged and the request is sent without
			// that parameter.
			params.put("comment", json.getString("comment"));
		} catch (JSONException e) {
			ExceptionReport.log(e);
		}
		return params;
	}

	@Override
	public PostContentBaseView getContentView(Context context, ViewGroup parent) {
		return new ReplyCommentView(context);
	}

	@Override
	public void delete(Context context, WNEventListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("reply_id", this.reply_id);
		// type tells the shared deleteReply request which reply kind reply_id refers to.
		params.put("type", "comment");
		super.delete(context, params, listener);
	}
}
