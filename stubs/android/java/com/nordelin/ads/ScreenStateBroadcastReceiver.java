// Stand-in for the NordeLin ad SDK (com.nordelin.ads.ScreenStateBroadcastReceiver): tells its listener when the
// screen turns on or off.
package com.nordelin.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class ScreenStateBroadcastReceiver extends BroadcastReceiver {
    public interface ScreenStateBroadcastReceiverListener {
        void onScreenOn();

        void onScreenOff();
    }

    private final ScreenStateBroadcastReceiverListener listener;
    private Context context;

    public ScreenStateBroadcastReceiver(ScreenStateBroadcastReceiverListener listener) {
        this.listener = listener;
    }

    public void register(Context context) {
        this.context = context;
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(this, filter);
    }

    public void unregister() {
        if (context != null) {
            context.unregisterReceiver(this);
            context = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            listener.onScreenOn();
        } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            listener.onScreenOff();
        }
    }
}
