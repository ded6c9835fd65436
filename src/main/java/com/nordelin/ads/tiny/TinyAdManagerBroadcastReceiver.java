/*
 * Receives local broadcasts from fullscreen playback and forwards them to one TinyAdManager. Each
 * broadcast carries an identifier, and the receiver drops any that differ from its own, then acts
 * only on close, passing the returned ad configuration to onExitFullscreen. The static
 * broadcastAction helpers send matching intents through LocalBroadcastManager on the application
 * context, so sender and receiver must agree on the identifier. register stores the context that
 * unregister later needs; unregister does nothing once that context is cleared.
 */
package com.nordelin.ads.tiny;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.nordelin.ads.ErrorCode;
import com.nordelin.common.Log;

public class TinyAdManagerBroadcastReceiver extends BroadcastReceiver {
    /**
     * All actions are in the filter, but only ACTION_CLOSE is acted on in onReceive.
     */
    public static final String ACTION_READY_TO_PLAY  = "com.nordelin.action.readytoplay";
    public static final String ACTION_FIRST_QUARTILE = "com.nordelin.action.firstquartile";
    public static final String ACTION_START          = "com.nordelin.action.start";
    public static final String ACTION_MIDPOINT       = "com.nordelin.action.midpoint";
    public static final String ACTION_THIRD_QUARTILE = "com.nordelin.action.thirdquartile";
    public static final String ACTION_FINISH         = "com.nordelin.action.finish";
    public static final String ACTION_COMPLETION     = "com.nordelin.action.completion";
    public static final String ACTION_PLAYING        = "com.nordelin.action.playing";
    public static final String ACTION_CLICK          = "com.nordelin.action.click";
    public static final String ACTION_CLICK_THROUGH  = "com.nordelin.action.clickthrough";
    public static final String ACTION_FAILED_TO_PLAY = "com.nordelin.action.failedtoplay";
    public static final String ACTION_UNMUTE         = "com.nordelin.action.unmute";
    public static final String ACTION_MUTE           = "com.nordelin.action.mute";
    public static final String ACTION_CLOSE          = "com.nordelin.action.close";
    public static final String ACTION_REPLAY         = "com.nordelin.action.replay";

    /**
     * One filter shared by every instance, built lazily on first use.
     */
    private static IntentFilter sIntentFilter;
    private final long mBroadcastIdentifier;
    private final TinyAdManager mAdManager;
    private Context mContext;

    public TinyAdManagerBroadcastReceiver(final TinyAdManager adManager, long broadcastIdentifier) {
        mAdManager = adManager;
        mBroadcastIdentifier = broadcastIdentifier;
        // Ensures the shared filter exists before register passes it to LocalBroadcastManager.
        sIntentFilter = getIntentFilter();
    }

    static void broadcastAction(Context context, long broadcastIdentifier, String action) {
        Intent intent = new Intent(action);
        intent.putExtra("com.nordelin.ads.AdManagerBroadcastIdentifier", broadcastIdentifier);

        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Adds the ad configuration under "FULLSCREEN_CONFIGURATION", the key onReceive reads back on
     * close.
     */
    static void broadcastAction(Context context, long broadcastIdentifier, String action, TinyAdConfiguration adConfiguration) {
        Intent intent = new Intent(action);
        intent.putExtra("com.nordelin.ads.AdManagerBroadcastIdentifier", broadcastIdentifier);
        intent.putExtra("FULLSCREEN_CONFIGURATION", adConfiguration);

        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    public static IntentFilter getIntentFilter() {
        if (sIntentFilter == null) {
            sIntentFilter = new IntentFilter();
            sIntentFilter.addAction(TinyAdManagerBroadcastReceiver.ACTION_READY_TO_PLAY);
            sIntentFilter.addAction(TinyAdManagerBroadcastReceiver.ACTION_PLAYING);
            sIntentFilter.addAction(TinyAdManagerBroadcastReceiver.ACTION_START);
            sIntentFilter.addAction(TinyAdManagerBroadcastReceiver.ACTION_FIRST_QUARTILE);
            sIntentFilter.addAction(TinyAdManagerBroadcastReceiver.ACTION_MIDPOINT);
            sIntentFilter.addAction(TinyAdManagerBroadcastReceiver.ACTION_THIRD_QUARTILE);
            sIntentFilter.addAction(TinyAdManagerBroadcastReceiver.ACTION_COMPLETION);
            sIntentFilter.addAction(TinyAdManagerBroadcastReceiver.ACTION_CLICK);
            sIntentFilter.addAction(TinyAdManagerBroadcastReceiver.ACTION_CLICK_THROUGH);
            sIntentFilter.addAction(TinyAdManagerBroadcastReceiver.ACTION_UNMUTE);
            sIntentFilter.addAction(TinyAdManagerBroadcastReceiver.ACTION_MUTE);
            sIntentFilter.addAction(TinyAdManagerBroadcastReceiver.ACTION_CLOSE);
            sIntentFilter.addAction(TinyAdManagerBroadcastReceiver.ACTION_REPLAY);
            sIntentFilter.addAction(TinyAdManagerBroadcastReceiver.ACTION_FAILED_TO_PLAY);
            sIntentFilter.addAction(TinyAdManagerBroadcastReceiver.ACTION_FINISH);
        }
        return sIntentFilter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d("[AdManagerBroadcastReceiver] onReceive");

        if (mAdManager == null) {
            return;
        }

        // A missing extra yields -1, which never matches identifiers from generateIdentifier,
        // since those are always positive.
        final long receivedIdentifier = intent.getLongExtra("com.nordelin.ads.AdManagerBroadcastIdentifier", -1L);
        if (mBroadcastIdentifier != receivedIdentifier) {
            return;
        }

        final String action = intent.getAction();
        if (ACTION_CLOSE.equals(action)) {
            // If the extra is absent this passes null, which leaves the manager reloading the ad
            // the next time its view becomes visible.
            TinyAdConfiguration adConfiguration = (TinyAdConfiguration) intent.getSerializableExtra("FULLSCREEN_CONFIGURATION");
            mAdManager.onExitFullscreen(adConfiguration);
        }
    }

    /**
     * Keeps the context for unregister; a registration failure is logged rather than thrown.
     */
    public void register(Context context) {
        mContext = context;

        try {
            LocalBroadcastManager.getInstance(mContext.getApplicationContext()).registerReceiver(this, sIntentFilter);
        } catch (Exception e) {
            Log.e(ErrorCode.UNSPECIFIED, e);
        }
    }

    /**
     * Clears the context so repeated calls do nothing; exceptions from unregistering are
     * swallowed.
     */
    public void unregister() {
        if (mContext != null) {
            try{
                LocalBroadcastManager.getInstance(mContext.getApplicationContext()).unregisterReceiver(this);
            } catch (Exception e) {
                // Ignore exceptions
            }
            mContext = null;
        }
    }
}
