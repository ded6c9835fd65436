/*
 * Models a stamp reply in the shared reply table, with reply_id taken from stamp_id and a
 * ReplyStampView for display. Posting first runs the inherited Reply.post, then sends a postStamp
 * request built from object_id plus the stamp_key and value held in data_json. Deletion sends type
 * "stamp".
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
import jp.sydatro.android.view.living.ReplyStampView;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "reply")
public class ReplyStamp extends Reply
{
    @SuppressWarnings("unused")
    private static final long serialVersionUID = 1L;
    private static final String TAG = ReplyStamp.class.getSimpleName();
    public static final String LATEST_KEY = "latestStampId";

    /* ORMLite用 */
    public ReplyStamp() {
        super();
    }

    public ReplyStamp(JSONObject jobj) {
        super(jobj);
        try {
            reply_id       = jobj.getString("stamp_id");
        } catch (JSONException e) {
            ExceptionReport.log(e);
        }
    }

    public ReplyStamp(Reply r) {
        super(r);
    }

    @Override
    public PostContentBaseView getContentView(Context context, ViewGroup parent) {
        return new ReplyStampView(context);
    }

    @Override
    public void post(Context context, final WNEventListener _listener) {
        super.post(context, _listener);

        try {
            // The parsed object is thrown away; parsing only checks that data_json is valid JSON.
            // If it is not, the postStamp request is skipped and only a stack trace is printed.
            new JSONObject(data_json);
            SydatroNetworkRequest net    = SydatroNetworkRequest.getInstance();
            Map<String, String> params = createPostParams();
            // The same listener given to super.post above is passed here as well.
            net.post(context, "postStamp", params, _listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private Map<String, String> createPostParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("object_id", object_id);
        try {
            JSONObject jsonObject = new JSONObject(data_json);
            // A missing stamp_key or value is logged, and the map is returned with what was added
            // before the failure, so object_id is always present.
            params.put("stamp_key", jsonObject.getString("stamp_key"));
            params.put("value", jsonObject.getString("value"));
        } catch (JSONException e) {
            ExceptionReport.log(e);
        }
        return params;
    }

    @Override
    public void delete(Context context, final WNEventListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("reply_id", reply_id);
        params.put("type", "stamp");
        super.delete(context, params, listener);
    }
}
