/*
 * Lets another component close a fullscreen ad by sending a local ACTION_FINISH broadcast that
 * carries the same identifier this receiver was built with. broadcastAction is the sending side,
 * and onReceive ignores broadcasts whose identifier does not match. register and unregister must
 * be paired on the same instance. All instances share one lazily built intent filter.
 */
package com.nordelin.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class FullscreenActivityBroadcastReceiver extends BroadcastReceiver {

    public static final String ACTION_FINISH = "com.nordelin.action.activity.finish";
    /**
     * Shared by every instance and created on first use; it matches only ACTION_FINISH.
     */
    private static IntentFilter sIntentFilter;
    private final FullscreenManager mAdManager;
    private final long mBroadcastIdentifier;
    private Context mContext;

    public FullscreenActivityBroadcastReceiver(final FullscreenManager adManager,
                                               final long broadcastIdentifier) {
        mAdManager = adManager;
        mBroadcastIdentifier = broadcastIdentifier;
        // Makes sure the shared filter exists before register passes it to the broadcast manager.
        sIntentFilter = getHtmlInterstitialIntentFilter();
    }

    static void broadcastAction(final Context context,
                                final long broadcastIdentifier,
                                final String action) {
        final Intent intent = new Intent(action);
        // Uses the same extra key that onReceive reads, so the identifier decides which receiver
        // acts.
        intent.putExtra("com.nordelin.ads.AdActivityBroadcastIdentifier", broadcastIdentifier);
        // Uses the application context, so every caller reaches the same process-wide
        // LocalBroadcastManager.
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context.getApplicationContext());
        manager.sendBroadcast(intent);
    }

    public static IntentFilter getHtmlInterstitialIntentFilter() {
        if (sIntentFilter == null) {
            sIntentFilter = new IntentFilter();
            sIntentFilter.addAction(ACTION_FINISH);
        }
        return sIntentFilter;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (mAdManager == null) {
            // Nothing reliable to do without an adManager configured
            return;
        }

        final long receivedIdentifier = intent.getLongExtra("com.nordelin.ads.AdActivityBroadcastIdentifier",
                -1L);

        // A broadcast without the extra reads -1. Identifiers made by FullscreenManager are always
        // positive, so such a broadcast never matches them.
        if (mBroadcastIdentifier != receivedIdentifier) {
            return;
        }

        final String action = intent.getAction();

        if (ACTION_FINISH.equals(action)) {
            mAdManager.finish();
        }
    }

    public void register(final Context context) {
        // The context is kept so that unregister uses the same broadcast manager.
        mContext = context;
        LocalBroadcastManager.getInstance(mContext).registerReceiver(this, sIntentFilter);
    }

    public void unregister() {
        // The null check makes unregister a no-op before register and on any call after the first.
        if (mContext != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(this);
            mContext = null;
        }
    }
}
