/*
 * Models the reply kind that ReplyFactory picks for JSON holding image_url, stored in the shared
 * reply table. Its id comes from original_stamp_reply_id, it renders with ReplyOriginalStampView,
 * posting is left to the Reply base class, and deletion sends the type original_stamp_reply.
 */
package jp.sydatro.android.model.post;

import android.content.Context;
import android.view.ViewGroup;

import com.j256.ormlite.table.DatabaseTable;

import java.util.HashMap;
import java.util.Map;

import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.lib.WNEventListener;
import jp.sydatro.android.view.living.PostContentBaseView;
import jp.sydatro.android.view.living.ReplyOriginalStampView;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "reply")
public class ReplyOriginalStamp extends Reply
{
    @SuppressWarnings("unused")
    private static final long serialVersionUID = 1L;
    private static final String TAG = ReplyOriginalStamp.class.getSimpleName();
    public static final String LATEST_KEY = "latestOriginalStampReplyId";

    /**
     * Hides the inherited field of the same name; the JSON constructor writes the inherited one
     * through super, so this field is a separate value.
     */
    public String original_stamp_reply_id;

    /* ORMLite用 */
    public ReplyOriginalStamp() {
        super();
    }

    public ReplyOriginalStamp(JSONObject jobj) {
        super(jobj);
        try {
            // One server value serves as both the generic reply_id and the type-specific id; if it
            // is absent, the error is only logged.
            reply_id       = jobj.getString("original_stamp_reply_id");
            super.original_stamp_reply_id = jobj.getString("original_stamp_reply_id");
        } catch (JSONException e) {
            ExceptionReport.log(e);
        }
    }

    public ReplyOriginalStamp(Reply r) {
        super(r);
    }

    @Override
    public PostContentBaseView getContentView(Context context, ViewGroup parent) {
        return new ReplyOriginalStampView(context);
    }

    @Override
    public void post(Context context, final WNEventListener _listener) {
        // Posting goes unchanged to Reply.post, with no parameters added by this class.
        super.post(context, _listener);
    }

    private Map<String, String> createPostParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("object_id", object_id);
        try {
            params.put("image_url", new JSONObject(data_json).getString("image_url"));
            params.put("stamp_key", new JSONObject(data_json).getString("stamp_key"));
        } catch (JSONException e) {
        	ExceptionReport.log(e);
        }
        return params;
    }

    @Override
    public void delete(Context context, final WNEventListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("reply_id", reply_id);
        // The server identifies the reply by reply_id together with this type string.
        params.put("type", "original_stamp_reply");
        super.delete(context, params, listener);
    }
}
