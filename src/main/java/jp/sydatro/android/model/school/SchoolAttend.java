/*
 * Holds one attendance record that is parsed from JSON and turned back into string parameters.
 * Records are sent and fetched through SydatroNetworkRequest with the FacebookSdk application
 * context. post sends the map built by createPostParams, while getHistory requests the latest
 * records for a SchoolCls by its id.
 */
package jp.sydatro.android.model.school;

import com.facebook.FacebookSdk;

import java.util.Date;
import java.util.HashMap;

import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.lib.WNEventListener;
import jp.sydatro.android.network.SydatroNetworkRequest;
import jp.sydatro.android.util.Moment;

import org.json.JSONException;
import org.json.JSONObject;

public class SchoolAttend {

    public int cls_id;
    public String kind;
    public String reason;
    public String grade;
    public Date date;
    public String message;

    /**
     * A JSON null for reason or grade is stored as "". A JSONException is logged and leaves the
     * fields after the failing key unset.
     */
    public SchoolAttend(JSONObject jAttend) {
        try {
            cls_id = jAttend.getInt("cls_id");
            kind = jAttend.getString("kind");
            reason = jAttend.isNull("reason") ? "" : jAttend.getString("reason");
            grade = jAttend.isNull("grade") ? "" : jAttend.getString("grade");
            date = Moment.dateFromString(jAttend.getString("date"));
            message = jAttend.getString("message");
        } catch (JSONException e) {
            ExceptionReport.log(e);
        }
    }

    public void post(WNEventListener listener) {
        SydatroNetworkRequest net = SydatroNetworkRequest.getInstance();
        net.post(FacebookSdk.getApplicationContext(), "school/postAttend", createPostParams(), listener);
    }

    /**
     * cls_id becomes its decimal text, so 7 gives "7", and date is formatted by
     * Moment.stringFromDate.
     */
    public HashMap<String, String> createPostParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("cls_id", String.valueOf(cls_id));
        params.put("date", Moment.stringFromDate(date));
        params.put("kind", kind);
        params.put("reason", reason);
        params.put("grade", grade);
        params.put("message", message);
        return params;
    }

    /**
     * Sends cls.id through an anonymous HashMap filled in an initializer block. cls.id must be
     * non-null, and the all-schools SchoolCls leaves it null.
     */
    public static void getHistory(final SchoolCls cls, WNEventListener listener) {
        SydatroNetworkRequest net = SydatroNetworkRequest.getInstance();
        net.get(FacebookSdk.getApplicationContext(), "school/getLatestAttends", new HashMap<String, String>() {
            {
                put("cls_id", cls.id.toString());
            }
        }, listener);
    }
}
