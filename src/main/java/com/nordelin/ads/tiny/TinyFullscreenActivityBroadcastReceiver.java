/*
 * Lets other code close a TinyFullscreenActivity through an app-local broadcast. broadcastAction
 * sends an intent that carries an identifier through LocalBroadcastManager. Each registered
 * receiver compares that identifier with the one it was built with. On a match with ACTION_FINISH,
 * it calls finish() on its activity. unregister() only acts after register() has stored a context.
 */
package com.nordelin.ads.tiny;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class TinyFullscreenActivityBroadcastReceiver extends BroadcastReceiver {
    public final static String ACTION_FINISH = "com.nordelin.action.activity.finish";

    private final TinyFullscreenActivity mActivity;
    private final long mBroadcastIdentifier;
    /**
     * Shared by all instances and built on first use. register() passes it to
     * LocalBroadcastManager.
     */
    private static IntentFilter sIntentFilter;

    private Context mContext;

    public TinyFullscreenActivityBroadcastReceiver(TinyFullscreenActivity activity, long broadcastIdentifier) {
        mActivity = activity;
        mBroadcastIdentifier = broadcastIdentifier;
        sIntentFilter = getHtmlInterstitialIntentFilter();
    }

    static void broadcastAction(Context context, long broadcastIdentifier, String action) {
        Intent intent = new Intent(action);
        intent.putExtra("com.nordelin.ads.AdActivityBroadcastIdentifier", broadcastIdentifier);
        // Sent through the application's LocalBroadcastManager, so only receivers registered in
        // this process see it.
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    public static IntentFilter getHtmlInterstitialIntentFilter() {
        if (sIntentFilter == null) {
            sIntentFilter = new IntentFilter();
            sIntentFilter.addAction(ACTION_FINISH);
        }
        return sIntentFilter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mActivity == null) {
            return;
        }

        // An intent without the extra reads as -1, which matches only a receiver built with -1.
        long receivedIdentifier = intent.getLongExtra("com.nordelin.ads.AdActivityBroadcastIdentifier", -1L);
        if (mBroadcastIdentifier != receivedIdentifier) {
            // Not for this instance
            return;
        }

        String action = intent.getAction();

        if (ACTION_FINISH.equals(action)) {
            mActivity.finish();
        }
    }

    public void register(Context context) {
        this.mContext = context;
        LocalBroadcastManager.getInstance(this.mContext).registerReceiver(this, sIntentFilter);
    }

    public void unregister() {
        if (mContext != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(this);
            // Cleared so that a second unregister() does nothing instead of unregistering again.
            mContext = null;
        }
    }
}
