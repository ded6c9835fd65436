/*
 * Base for registration screens that have a bar. On create it registers a local receiver for
 * REGIST_FINISH that finishes the activity, so a successful login closes these screens. The
 * receiver is unregistered either when it fires or in onDestroy, whichever comes first. The
 * mReceiver null check keeps it from being unregistered twice.
 */
package jp.sydatro.android.activity.regist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import jp.sydatro.android.activity.WithBarAndBaseViewActivity;

public class RegistBaseActivity extends WithBarAndBaseViewActivity {
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Non-null only while the receiver is registered; both onReceive and onDestroy clear it.
     */
    private BroadcastReceiver mReceiver = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRegistFinishReceiver();
    }

    @Override
    public void onDestroy() {
        if(mReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        super.onDestroy();
    }

    private void setRegistFinishReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("jp.sydatro.android.REGIST_FINISH");

        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Unregisters itself before finishing, so the later onDestroy finds mReceiver null
                // and skips the unregister call.
                if(mReceiver != null) {
                    LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);
                    mReceiver = null;
                }
                finish();
            }
        };
        // Registered on the application context's instance, which is the same
        // LocalBroadcastManager that sends the REGIST_FINISH broadcast.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mReceiver, filter);
    }
}
