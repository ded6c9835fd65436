package jp.sydatro.android.util;

import android.app.Activity;

import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteInvitationResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;

/**
 * Fetches the pending invitation / dynamic link the activity was opened with (Google AppInvite,
 * no automatic launch of the link) and hands the result to the callback.
 */
public class DynamicLinkReceiver {
    private GoogleApiClient mGoogleApiClient;

    public void register(Activity activity, ResultCallback<AppInviteInvitationResult> callback) {
        mGoogleApiClient = new GoogleApiClient.Builder(activity).addApi(AppInvite.API).build();
        mGoogleApiClient.connect();
        AppInvite.AppInviteApi.getInvitation(mGoogleApiClient, activity, false).setResultCallback(callback);
    }

    public void unregister(Activity activity) {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }
}
