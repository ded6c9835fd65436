// Stand-in for the NordeLin ad SDK (com.nordelin.ads.AdManagerBroadcastReceiver): sends fullscreen playback events
// to the AdManager with the given identifier over the app-local broadcast bus.
package com.nordelin.ads;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class AdManagerBroadcastReceiver {
    public static void broadcastAction(Context context, long broadcastIdentifier, String action) {
        Intent intent = new Intent(action);
        intent.putExtra("com.nordelin.ads.AdManagerBroadcastIdentifier", broadcastIdentifier);
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }
}
