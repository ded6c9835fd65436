/*
 * Abstract base for registration form screens. It adds a back button to the bar and turns off the
 * family bar. Both that button, bound through Butter Knife's @OnClick, and the hardware back key
 * lead to back(). When the subclass's isModified reports changes, back() asks for confirmation
 * before finishing. Like the other registration bases, it finishes on the REGIST_FINISH local
 * broadcast; its receiver is removed on receipt or in onDestroy.
 */
package jp.sydatro.android.activity.regist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.OnClick;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.WithBarAndBaseViewActivity;
import jp.sydatro.android.lib.WNEventListener;
import jp.sydatro.android.lib.WNEventListenerInterface;
import jp.sydatro.android.lib.WNImageButton;
import jp.sydatro.android.util.WNConfirmDialog;

abstract class RegistrationBaseActivity extends WithBarAndBaseViewActivity {
    private BroadcastReceiver mReceiver;

    /**
     * Subclasses return true while the form holds changes; back() then shows the confirmation
     * dialog instead of finishing.
     */
    abstract boolean isModified();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setNavigationButtons();
        this.setReceiver();
    }

    private void setNavigationButtons() {
        super.setNaviButtons(this.getLeftNavigationButton(), null, null);
    }

    private WNImageButton[] getLeftNavigationButton() {
        return new WNImageButton[]{
                (WNImageButton) getLayoutInflater().inflate(R.layout.parts_button_navi_back, null)
        };
    }


    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        // Super is not called and false is returned for every key, so the back key always goes
        // through back() and its confirmation.
        if (keycode == KeyEvent.KEYCODE_BACK) back();
        return false;
    }

    @Override
    public void onDestroy() {
        this.removeReceiver();
        super.onDestroy();
    }

    @Override
    protected boolean withFamilyBar() {
        return false;
    }

    @OnClick(R.id.naviBackButton)
    void back() {
        if (this.isModified()) {
            WNConfirmDialog.show(
                    this,
                    getString(R.string.confirm_modified_title),
                    getString(R.string.confirm_modified_message),
                    new WNEventListener(this, new WNEventListenerInterface() {
                        @Override
                        public void onSuccess(Object data) {
                            // Finishes only when the confirmation reports success; the empty
                            // onError leaves the screen open.
                            finish();
                        }

                        @Override
                        public void onError(String api, Object data) {

                        }
                    })
            );
        } else {
            finish();
        }
    }

    /**
     * Hides the soft keyboard for the window that holds the given view.
     */
    void hideKeyBoard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void setReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("jp.sydatro.android.REGIST_FINISH");

        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                removeReceiver();
                finish();
            }
        };

        // LocalBroadcastManager.getInstance works from the application context, so this is the
        // same instance that LoginActivity broadcasts on.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
    }

    /**
     * Safe to call twice: the first call nulls mReceiver, so a later onDestroy skips the
     * unregister call.
     */
    private void removeReceiver() {
        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }
}
