/*
 * Base Retrofit callback that sorts each reply into success, server-side failure, re-login,
 * not-found or transport error. Every path that does not succeed ends in the subclass's
 * no-argument onFailure(). A 2xx body counts as success only when its status is 1. A 403 calls
 * Auth.reAuth and, once that succeeds, resends a clone of the call with this same instance. Toasts
 * use the Context given at construction.
 */
package jp.sydatro.android.network;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.FacebookSdk;

import jp.sydatro.android.R;
import jp.sydatro.android.StartupHandler;
import jp.sydatro.android.lib.Auth;
import jp.sydatro.android.lib.WNEventListener;
import jp.sydatro.android.lib.WNEventListenerInterface;
import jp.sydatro.android.lib.WNSimpleListener;
import jp.sydatro.android.model.retrofit.ApiResponse;
import jp.sydatro.android.model.retrofit.RetrofitResponse;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ApiCallback<T extends RetrofitResponse> implements Callback<T> {

    private Context mContext;
    /**
     * When true, the generic and connection toasts are suppressed; the server-message toast in
     * onResponse does not check this flag.
     */
    private boolean mIsIgnoreError = false;
    private static final int STATUS_CODE_FORBIDDEN = 403;
    private static final int STATUS_CODE_NOT_FOUND = 404;

    /**
     * Set on the first 403 and never cleared; it carries over to the resend because the clone is
     * enqueued with this same object.
     */
    private boolean mIsReAuthed = false;

    protected ApiCallback(Context context) {
        mContext = context;
    }

    protected ApiCallback(Context context, boolean isIgnoringError) {
        this(context);
        mIsIgnoreError = isIgnoringError;
    }

    @Override
    public void onResponse(@NonNull final Call<T> call,
            @NonNull Response<T> response) {
        if (response.isSuccessful()) {
            T res = response.body();
            // A null body, or any status other than 1, counts as a failure even though HTTP
            // succeeded.
            if (res != null && res.getStatus() == 1) {
                onSuccess(res);
            } else {
                String errorMessage = getErrorMessage(res);
                if (errorMessage != null) {
                    Toast.makeText(mContext, errorMessage, Toast.LENGTH_LONG).show();
                }
                onFailure();
            }
        } else if (response.code() == STATUS_CODE_FORBIDDEN) {
            // 再ログイン
            reAuth(new WNSimpleListener() {
                @Override
                public void exec() {
                    // A Retrofit Call runs only once, so a clone is enqueued in place of the
                    // original.
                    Call<T> callClone = call.clone();
                    callClone.enqueue(ApiCallback.this);
                }
            });
        } else if (response.code() == STATUS_CODE_NOT_FOUND) {
            // 404なら再送しない
            onFailure(null, null);
        } else {
            // レスポンスwarningとする
            alertFailure();
            onFailure();
        }
    }

    /**
     * Picks the first non-blank of errorMessage, message and error, so a body with both message
     * and error shows message. Types other than ApiResponse give null, so no toast is shown.
     */
    private String getErrorMessage(T response) {
        if (!(response instanceof ApiResponse)) {
            return null;
        }
        ApiResponse res = (ApiResponse) response;
        if (StringUtils.isNotBlank(res.errorMessage)) {
            return res.errorMessage;
        }
        if (StringUtils.isNotBlank(res.message)) {
            return res.message;
        }
        if (StringUtils.isNotBlank(res.error)) {
            return res.error;
        }
        return null;
    }

    /**
     * Reached both from Retrofit transport errors and from 404 replies in onResponse, so both show
     * the connection-error toast unless errors are ignored.
     */
    @Override
    public void onFailure(@Nullable Call<T> call,
            @Nullable Throwable t) {
        // 接続エラー
        alertConnection();
        // 失敗時用
        onFailure();
    }

    protected abstract void onSuccess(@NonNull T result);

    protected abstract void onFailure();

    /**
     * Re-login runs at most once per callback instance. A second 403 on the same instance goes
     * to onFailure().
     */
    private void reAuth(final WNSimpleListener listener) {
        if(mIsReAuthed) {
            onFailure();
            return;
        }
        mIsReAuthed = true;
        Auth.reAuth(mContext, new WNEventListener(mContext, new WNEventListenerInterface() {
            @Override
            public void onSuccess(Object response) {
                listener.exec();
            }

            @Override
            public void onError(String errMsg, Object response) {
                // ログアウト
                if (response instanceof JSONObject) {
                    JSONObject errRes = (JSONObject) response;
                    try {
                        // A reply with no status key throws here and the exception is swallowed,
                        // so the session is left in place and only onFailure() runs.
                        String status = errRes.getString("status");
                        // status0=再認証失敗
                        if ("0".equals(status) && mContext != null) {
                            // Logs out, sends a local APP_FINISH broadcast, then calls
                            // StartupHandler.openRegistActivity with the stored Context.
                            Auth.logout(mContext);
                            // 最初の画面から立ち上げ
                            Intent appFinishIntent = new Intent();
                            appFinishIntent.setAction("jp.sydatro.android.APP_FINISH");
                            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
                                    .getInstance(FacebookSdk.getApplicationContext());
                            localBroadcastManager.sendBroadcast(appFinishIntent);
                            StartupHandler startupHandler = new StartupHandler();
                            startupHandler.openRegistActivity(mContext);
                        }
                    } catch (JSONException e) {
                        // 何もしない
                    }
                }
                // レスポンスwarningとする
                onFailure();
            }
        }));
    }

    private void alertFailure() {
        if (!mIsIgnoreError) {
            Toast.makeText(mContext, R.string.network_error_alert_message, Toast.LENGTH_LONG).show();
        }
    }

    private void alertConnection() {
        if (!mIsIgnoreError) {
            Toast.makeText(mContext, R.string.network_connection_error_alert_message, Toast.LENGTH_LONG).show();
        }
    }
}
