/*
 * Fetches news related to children with a GET that has no parameters, and passes the "children"
 * array under "data" to the subclass. A response missing either key is logged and reported through
 * onNetworkError, the same callback used for request errors.
 */
package jp.sydatro.android.lib;

import android.content.Context;

import java.util.HashMap;

import jp.sydatro.android.network.SydatroNetworkRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 子供に関係するニュス取得処理をまとめるクラス
public abstract class ChildrenRelatedNewsLoader {

    public void execute(Context context) {
        SydatroNetworkRequest.getInstance()
                .get(context, "getChildrenRelatedNews", new HashMap<>(), getListener(context));
    }

    private WNEventListener getListener(Context context) {
        return new WNEventListener(context, new WNEventListenerInterface() {
            @Override
            public void onSuccess(Object object) {
                try {
                    JSONArray children = ((JSONObject) object).getJSONObject("data").getJSONArray("children");
                    onApiSuccess(children);
                } catch (JSONException e) {
                    ExceptionReport.log(e);
                    onNetworkError();
                }
            }

            @Override
            public void onError(String errorCode, Object object) {
                onNetworkError();
            }
        });
    }

    public abstract void onApiSuccess(JSONArray children);

    public abstract void onNetworkError();

}
