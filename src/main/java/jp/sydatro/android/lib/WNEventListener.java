/*
 * Base handler for SydatroNetworkRequest responses that passes each result to a
 * WNEventListenerInterface. success sends a non-JSON result straight to onSuccess. For JSON it
 * treats a missing status, "1" or "true" as success and any other status as an error. A successful
 * response is first checked for a deletion notice. If one is found, an alert is shown, the
 * switched family data is stored and onSuccess is not called. error forwards to onError, exception
 * does nothing, and the listener can be replaced or cleared in between.
 */
package jp.sydatro.android.lib;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import jp.sydatro.android.util.WNAlertDialog;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SydatroNetworkRequestのためのベースレスポンスハンドラです。
 */
public class WNEventListener {
    private final String TAG = this.getClass().getSimpleName();
    private Context mContext;
    private WNEventListenerInterface mListener = null;

    public WNEventListener(Context context, WNEventListenerInterface listener) {
        this.mContext = context;
        this.mListener = listener;
    }

    public void success(String mode, Object object) {
        // Null is not a JSONObject, so a null response also arrives at onSuccess unchanged.
        if (!(object instanceof JSONObject)) {
            this.mListener.onSuccess(object);
            return;
        }
        try {
            JSONObject json = (JSONObject) object;
            // For example, {"status":"0"} goes to onError while {"data":{}} with no status counts
            // as success. getString also turns a numeric 1 or boolean true into the same text.
            if (!json.has("status") || json.getString("status").equals("1") || json.getString("status").equals("true")) {
                // When a deletion notice is handled, the listener gets no callback at all.
                if (!this.switchFamiliesIfDeleted(json)) {
                    this.mListener.onSuccess(object);
                }
                return;
            }
            this.mListener.onError(mode, object);
        } catch (JSONException e) {
            // Raised by the status read or by switchFamiliesIfDeleted; the listener is then not
            // called.
            ExceptionReport.log(e);
        }
    }

    public void error(String mode, Object object) {
        this.mListener.onError(mode, object);
    }

    public void exception(String mode, Object object) {
    }

    public void setListener(WNEventListenerInterface listener) {
        this.mListener = listener;
    }

    public void removeListener() {
        this.mListener = null;
    }

    public boolean switchFamiliesIfDeleted(JSONObject json) throws JSONException {

        // Null when "data" is absent or is not an object.
        JSONObject data = json.optJSONObject("data");

        if (data == null)
            return false;

        // 削除されている場合、データが入っている。
        String deletedMessage = data.optString("deletedMessage");
        // optString gives "" for a missing key, so no notice means false and normal handling.
        if (!StringUtils.isNotEmpty(deletedMessage))
            return false;

        // On a tap the dialog broadcasts a refresh first and then GO_HOME, which finishes each
        // WNActivity that keeps the default receiver.
        WNAlertDialog.show(mContext, "",deletedMessage,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction("jp.sydatro.android.REFRESH_LIVING_AND_ALBUM");
                LocalBroadcastManager.getInstance(WNEventListener.this.mContext).sendBroadcast(intent);
                Intent intentGoHome = new Intent();
                intentGoHome.setAction("jp.sydatro.android.GO_HOME");
                LocalBroadcastManager.getInstance(WNEventListener.this.mContext).sendBroadcast(intentGoHome);
            }
        });


        // Stored right away, before the user taps. "user", "family" and "families" must all be
        // present, otherwise JSONException reaches the caller after the dialog is already showing.
        FamilySwitch.setSwitchedData(this.mContext, data.getJSONObject("user"), data.getJSONArray("family"), data.getJSONArray("families"));


        return true;
    }
}
