/*
 * Opens the two startup destinations, the main screen and registration, and sets the login globals
 * each one expects before starting it. The main screen receives the invitation map and optionally
 * the extras derived from the launching intent. Registration receives only the invitation map.
 */
package jp.sydatro.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.util.HashMap;

import jp.sydatro.android.activity.SydatroActivity;
import jp.sydatro.android.activity.regist.RegistTopActivity;
import jp.sydatro.android.lib.Auth;
import jp.sydatro.android.util.ReceiverHelper;

/**
 * 起動時の処理を管理するクラス
 */
public class StartupHandler extends Handler {
    private final String TAG = getClass().getSimpleName();

    public void openSydatroActivity(final Activity activity, final HashMap<String, String> invitiationHashList) {
        openSydatroActivity(activity, invitiationHashList, null);
    }

    public void openSydatroActivity(final Activity activity, final HashMap<String, String> invitiationHashList,
            final Intent intent) {
        // Both destinations set login status to true; only hasIdAndPassword tells them apart, true
        // here and false in openRegistActivity.
        Auth.setLoginStatus(true);
        GlobalVars.hasIdAndPassword = true;
        final Intent sydatroActivityIntent = new Intent(activity, SydatroActivity.class);
        // With an intent, the extras built by ReceiverHelper from it are copied in. The
        // single-argument overload passes null and skips this.
        if (intent != null) {
            sydatroActivityIntent.putExtras(ReceiverHelper.INSTANCE.getActionIntent(activity, intent));
        }
        sydatroActivityIntent.putExtra("invitationMap", invitiationHashList);
        activity.startActivity(sydatroActivityIntent);
    }

    public void openRegistActivity(final Context context) {
        openRegistActivity(context, null);
    }

    public void openRegistActivity(final Context context, final HashMap<String, String> invitationHashList) {
        Auth.setLoginStatus(true);
        GlobalVars.hasIdAndPassword = false;
        final Intent registActivityIntent = new Intent(context, RegistTopActivity.class);
        // NEW_TASK is set because the caller may pass a non-activity Context, which cannot start
        // an activity otherwise.
        registActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        registActivityIntent.putExtra("invitationMap", invitationHashList);
        context.startActivity(registActivityIntent);
    }
}
