/*
 * Shows an error toast. For a JSON response it shows the errorMessage field for a long time. For
 * any other object, null included, it shows the network-check string for a short time.
 */
package jp.sydatro.android.util;

import android.content.Context;
import android.widget.Toast;

import jp.sydatro.android.R;
import jp.sydatro.android.lib.ExceptionReport;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Toast utility class.
 */
public class ToastOnError {

    /**
     * Shows Toast.
     * @param context Context
     * @param object Object
     */
    public static void show(Context context, Object object) {
        if (context == null) {
            return;
        }
        if (object instanceof JSONObject) {
            JSONObject response = (JSONObject)object;
            try {
                String messageDisplayed = response.getString("errorMessage");
                Toast.makeText(context, messageDisplayed, Toast.LENGTH_LONG).show();
            } catch (JSONException e) {
                ExceptionReport.log(e);
            }
        } else {
            Toast.makeText(context, R.string.alert_to_confirm_network, Toast.LENGTH_SHORT).show();
        }
    }

}
