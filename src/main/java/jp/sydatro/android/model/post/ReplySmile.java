/*
 * Models a smile reply in the shared reply table. Its reply_id comes from the server's smile_id,
 * and deletion goes through Reply.delete with type "smile"; all other behaviour is inherited.
 */
package jp.sydatro.android.model.post;

import android.content.Context;

import com.j256.ormlite.table.DatabaseTable;

import java.util.HashMap;
import java.util.Map;

import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.lib.WNEventListener;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "reply")
public class ReplySmile extends Reply
{
    @SuppressWarnings("unused")
    private static final long serialVersionUID = 1L;
    private static final String TAG = ReplySmile.class.getSimpleName();
    public static final String LATEST_KEY = "latestSmileId";

    /* ORMLite用 */
    public ReplySmile() {
        super();
    }

    public ReplySmile(JSONObject jobj) {
        super(jobj);
        try {
            // A missing smile_id is logged, leaving reply_id as the Reply constructor set it.
            reply_id       = jobj.getString("smile_id");
        } catch (JSONException e) {
            ExceptionReport.log(e);
        }
    }

    public ReplySmile(Reply r) {
        super(r);
    }

    @Override
    public void delete(Context context, final WNEventListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("reply_id", reply_id);
        params.put("type", "smile");
        super.delete(context, params, listener);
    }
}
