/*
 * Base activity for screens that close on an app-wide signal and report tracking events. onCreate
 * registers a local receiver for the APP_FINISH and GO_HOME actions, so sending either one
 * finishes each open WNActivity that keeps the default receiver. The receiver is unregistered
 * again in onDestroy. onStart records a screen view, onResume resumes the AWS session and onPause
 * submits queued events. Clicks are guarded against double taps and tracked by the view's resource
 * entry name, and orientation changes go to two overridable hooks.
 */
package jp.sydatro.android.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import jp.sydatro.android.util.WNCommonUtil;
import jp.sydatro.android.util.WNTracker;
import jp.sydatro.android.util.tracker.AWSTracker;

public class WNActivity extends AbstractActivity implements View.OnClickListener {

    private final String TAG = getClass().getSimpleName();

    /**
     * Kept so that onReceive and onDestroy unregister the same instance that was registered.
     */
    private BroadcastReceiver mReceiver;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setAppFinishReceiver();
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back calls close(), which subclasses may override; other keys do nothing here, and false
        // is returned for all keys.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                this.close();
                break;
        }
        return false;
    }

    protected void close() {
        this.finish();
    }

    /**
     * Appフィニッシュフラグが立った場合に自分自身を終了するようにフィルタを設定します。
     * サブクラスでgetAppFinishReceiverをoverrideした場合に変更が出ます。
     */
    private void setAppFinishReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("jp.sydatro.android.APP_FINISH");
        intentFilter.addAction("jp.sydatro.android.GO_HOME");
        // Called from onCreate, so a subclass override runs before the rest of the subclass's own
        // onCreate and cannot rely on fields set there.
        this.mReceiver = this.getAppFinishReceiver();
        // Uses the application context's LocalBroadcastManager, the same manager sendBroadcast
        // below and WNEventListener send to.
        LocalBroadcastManager.getInstance(this.getApplicationContext()).registerReceiver(this.mReceiver, intentFilter);
    }

    /**
     * Appフィニッシュフラグが立った場合に自分自身を終了するためのブロードキャストレシーバです。
     * 処理を終了させたくない画面では、このメソッドをoverrideする必要があります。
     */
    protected BroadcastReceiver getAppFinishReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Unregisters itself before finishing, so later broadcasts are not delivered to a
                // closing screen.
                LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);
                finish();
            }
        };
    }
    protected BroadcastReceiver getReceiver() {
        return mReceiver;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, including a return from another screen, with the simple class name
        // as the screen name.
        this.sendScreenView();
    }

    /**
     * 画面の遷移記録を送信するメソッドです。
     */
    protected void sendScreenView() {
        WNTracker.sendScreenView(this.getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        AWSTracker.resumeSession();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onPause() {
        super.onPause();
        AWSTracker.submitEvents();
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy, so no broadcast reaches a destroyed activity.
        LocalBroadcastManager.getInstance(this.getApplicationContext()).unregisterReceiver(this.mReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // ここでもダブルタップを検出する。
        WNCommonUtil.banDoubleTap(view);
        // A view without an id has no resource entry name, so it is not tracked; the double-tap
        // guard still runs.
        if (view.getId() == View.NO_ID) return;
        this.sendTapEvent(view);
    }

    /**
     * 共通のタップイベントトラッキングメソッドです。
     */
    protected void sendTapEvent(View view) {
        // For example, a view whose id is named btn_ok sends "btn_ok".
        WNTracker.sendTapEvent(this.getResources().getResourceEntryName(view.getId()));
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any orientation other than landscape, including undefined, goes to the portrait hook.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
            this.onChangeOrientationToLandscape();
        else
            this.onChangeOrientationToPortrait();
    }

    protected void sendBroadcast(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        // Sending "jp.sydatro.android.GO_HOME" here reaches the receiver of every registered
        // WNActivity.
        LocalBroadcastManager.getInstance(WNActivity.this).sendBroadcast(intent);
    }

    /**
     * 横画面になった時に実行されるメソッドです。回転では無いので誤解ない用。
     */
    protected void onChangeOrientationToLandscape() {

    }

    protected void onChangeOrientationToPortrait() {
    }
}
