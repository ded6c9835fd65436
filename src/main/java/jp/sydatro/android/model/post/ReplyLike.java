/*
 * Models a like reply kept in the shared reply table. Its reply_id comes from the server's
 * like_id, posting goes to the postLike endpoint with only the target object_id, and deletion uses
 * the generic "reply" type. findLikesByObjectId reads back all stored likes for one object.
 */
package jp.sydatro.android.model.post;

import android.content.Context;
import android.view.ViewGroup;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.sydatro.android.database.DBHelper;
import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.lib.WNEventListener;
import jp.sydatro.android.model.User;
import jp.sydatro.android.network.SydatroNetworkRequest;
import jp.sydatro.android.util.WNTracker;
import jp.sydatro.android.view.living.PostContentBaseView;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "reply")
public class ReplyLike extends Reply
{
    @SuppressWarnings("unused")
    private static final long serialVersionUID = 1L;
    private static final String TAG = ReplyLike.class.getSimpleName();
    public static final String LATEST_KEY = "latestLikeId";

    /* ORMLite用 */
    public ReplyLike() {
        super();
    }

    public ReplyLike(JSONObject jobj) {
        super(jobj);
        try {
            // If like_id is missing, the error is only logged and reply_id keeps whatever the
            // Reply constructor set.
            reply_id       = jobj.getString("like_id");
        } catch (JSONException e) {
            ExceptionReport.log(e);
        }
    }

    public ReplyLike(Reply r) {
        super(r);
    }

    @Override
    public void post(Context context, final WNEventListener _listener) {
        SydatroNetworkRequest net = SydatroNetworkRequest.getInstance();
        net.post(context, "postLike", createPostParams(), _listener);
    }

    private Map<String, String> createPostParams() {
        Map<String, String> postParams = new HashMap<String, String>();
        // object_id is the only parameter the server receives for a new like.
        postParams.put("object_id", this.object_id);
        return postParams;
    }

    @Override
    public PostContentBaseView getContentView(Context context, ViewGroup parent) {
        // Likes build no content view, so callers of this override get null.
        return null;
    }

    @Override
    public void delete(Context context, final WNEventListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("reply_id", reply_id);
        // Likes are deleted with type "reply", not a like-specific type.
        params.put("type", "reply");
        super.delete(context, params, listener);
    }

    public static List<ReplyLike> findLikesByObjectId(String object_id)
    {
    	List<ReplyLike> results = null;
        DBHelper         helper = createDBHelper();
        Dao<ReplyLike, String> dao = getDao(ReplyLike.class, helper);
        try {
            // Every reply kind shares the reply table, so the class_name filter keeps only likes;
            // rows come back oldest post_date first.
            PreparedQuery<ReplyLike> prepared = dao.queryBuilder()
            		.orderBy("post_date", true)
                    .where()
                    .eq("object_id", object_id)
                    .and()
                    .eq("class_name", ReplyLike.class.getName())
                    .prepare();
            results = dao.query(prepared);
        } catch (SQLException e) {
            // The report includes the current user's id from User.me().
            String error_msg = "ReplyLike.findLikesByObjectId: Exception: " + e.toString() + ", "+
            		"user_id="+User.me().user_id;
            WNTracker.sendException(error_msg);
            ExceptionReport.log(e);
        } finally {
            // Closed in finally so the helper is released both on success and on SQL failure.
            helper.close();
        }
        // Callers always get a list, empty when nothing matched or when the query failed.
        if (results == null) results = new ArrayList<ReplyLike>();
        return results;
    }
}
