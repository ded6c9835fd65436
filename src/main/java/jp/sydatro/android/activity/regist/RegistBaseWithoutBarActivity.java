/*
 * Same REGIST_FINISH handling as RegistBaseActivity, but built on WNActivity instead of the
 * bar-based base; RegistTopActivity extends it. A local receiver registered on create finishes the
 * activity when the broadcast arrives. The receiver is removed on receipt or in onDestroy,
 * whichever is first. The null check on mReceiver keeps it from being unregistered twice.
 */
package jp.sydatro.android.activity.regist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import jp.sydatro.android.lib.WNActivity;

/**
 * RegistBaseActivityからバーを排除したRegistBaseWithoutBarActivity
 */
public class RegistBaseWithoutBarActivity extends WNActivity {
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Set while the receiver is registered and nulled once it is removed.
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
                // Removing the receiver here leaves nothing for onDestroy to unregister.
                if(mReceiver != null) {
                    LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);
                    mReceiver = null;
                }
                finish();
            }
        };
        // Uses the application-context LocalBroadcastManager, the one the login success broadcast
        // goes through.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mReceiver, filter);
    }
}
