/*
 * Settings menu screen that sends every row tap through one onClick, which dispatches by view id.
 * Most branches record the tap with ConfigTracker, then open a sub-screen, confirm an action, or
 * close. onStart runs each time the screen becomes visible: it resets which account rows show for
 * registered, Facebook and UUID users, and it refreshes the passcode on/off label. It also shows a
 * tutorial keyed by TAG. Session refresh re-switches to the current family behind a loader. Logout
 * clears auth, broadcasts an app-finish action and opens registration. Mail registration is
 * started for a result so the rows can update when it returns.
 */
package jp.sydatro.android.activity.config;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import jp.sydatro.android.GlobalVars;
import jp.sydatro.android.R;
import jp.sydatro.android.StartupHandler;
import jp.sydatro.android.activity.WebViewActivity;
import jp.sydatro.android.activity.WithBarActivity;
import jp.sydatro.android.activity.family.FamilyActivity;
import jp.sydatro.android.lib.Auth;
import jp.sydatro.android.lib.FamilySwitch;
import jp.sydatro.android.lib.WNEventListener;
import jp.sydatro.android.lib.WNEventListenerInterface;
import jp.sydatro.android.lib.WNImageButton;
import jp.sydatro.android.model.Family;
import jp.sydatro.android.util.Me;
import jp.sydatro.android.util.WNAlertDialog;
import jp.sydatro.android.util.WNConfirmDialog;
import jp.sydatro.android.util.WNModalLoader;
import jp.sydatro.android.util.WNSharedPreferences;
import jp.sydatro.android.util.tracker.ConfigTracker;
import jp.sydatro.android.util.tracker.RegistrationTracker;
import jp.sydatro.android.util.tutorial.TutorialHandler;
import jp.sydatro.android.util.tutorial.TutorialInterceptor;

import org.jetbrains.annotations.NotNull;

public class ConfigDetailActivity extends WithBarActivity implements View.OnClickListener {
    /**
     * The simple class name, passed as the key to both TutorialHandler.show and
     * TutorialHandler.finish so the two calls refer to the same tutorial.
     */
    private final String TAG = getClass().getSimpleName();

    /**
     * Assigned at the end of onCreate and used as the owner of the confirm dialogs and as the
     * context for logout.
     */
    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.activity_config_detail);
        setTitleLabel(getString(R.string.config_title));
        setNaviButtons();
        setOnClickListener();

        mContext = this;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Done in onStart rather than onCreate so the rows and the label are current again after
        // returning from a settings sub-screen.
        setLoginCategory();
        setPassCodeLabel();
        // adjust makes the given view consume every touch by returning true, and ends the tutorial
        // on ACTION_UP; onFailure deliberately does nothing.
        TutorialInterceptor interceptor = new TutorialInterceptor() {
            @Override
            public void adjust(@NotNull View view) {
                view.setOnTouchListener((v, event) -> {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        TutorialHandler.finish(view.getContext(), TAG);
                    }
                    return true;
                });
            }

            @Override
            public void onFailure() {

            }
        };
        // The handler passed here ends the tutorial first, then opens FamilyActivity.
        TutorialHandler.show(this, TAG, (view, event) -> {
            TutorialHandler.finish(view.getContext(), TAG);
            startActivity(new Intent(getApplicationContext(), FamilyActivity.class));
        }, interceptor);
    }

    public void setNaviButtons() {
        WNImageButton leftButton = (WNImageButton) getLayoutInflater().inflate(R.layout.parts_button_navi_back, null);
        super.setNaviButtons(new WNImageButton[]{leftButton}, null, null);
    }

    @Override
    protected boolean withFamilyBar() {
        return false;
    }

    public void setPassCodeLabel() {
        String subLabel;
        // An empty stored "passcode", which is also the default when the key is absent, means
        // security is off; any other value means it is on.
        String passcode = WNSharedPreferences.INSTANCE.getString(this, "passcode", "");
        if ("".equals(passcode)) {
            subLabel = getString(R.string.config_security_is_off);
        } else {
            subLabel = getString(R.string.config_security_is_on);
        }
        ((TextView) findViewById(R.id.is_setting)).setText(subLabel);
    }

    private void setLoginCategory() {
        // A registered user gets the mail and password edit rows and no register button, and an
        // unregistered user gets the reverse. Facebook users lose the warning text and icon, and
        // UUID users lose the logout row.
        boolean isAlreadyRegist = Me.isRegistered(this);

        findViewById(R.id.register_profile_button).setVisibility(isAlreadyRegist ? View.GONE : View.VISIBLE);
        int visibility = Me.isFacebookUser() ? View.GONE : View.VISIBLE;
        findViewById(R.id.register_profile_text_warning).setVisibility(visibility);
        findViewById(R.id.attention_icon).setVisibility(visibility);
        findViewById(R.id.btnEditMailAddress).setVisibility(isAlreadyRegist ? View.VISIBLE : View.GONE);
        findViewById(R.id.btnEditPassword).setVisibility(isAlreadyRegist ? View.VISIBLE : View.GONE);
        findViewById(R.id.btnLogout).setVisibility(Me.isUuidUser() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first; an id that matches none of the branches below gets no further
        // handling here.
        super.onClick(v);
        if (v.getId() == R.id.btnSettingInvite) {
            ConfigTracker.trackTapFamily();
            startActivity(new Intent(getApplicationContext(), FamilyActivity.class));
        } else if (v.getId() == R.id.register_profile_button) {
            ConfigTracker.trackTapRegisterEmail();
            // The request code is matched in onActivityResult so the login rows refresh when
            // registration succeeds.
            startActivityForResult(new Intent(this, ConfigRegistrationMailActivity.class), GlobalVars.ACTIVITY_RESULT_CONFIG_REGISTRATION_MAIL);
            RegistrationTracker.trackMailRegistrationButtonOnConfigDetailTap();
        } else if (v.getId() == R.id.btnEditMailAddress) {
            ConfigTracker.trackTapEmail();
            startActivity(new Intent(getApplicationContext(), ConfigChangeMailAddressActivity.class));
        } else if (v.getId() == R.id.btnEditPassword) {
            ConfigTracker.trackTapPassword();
            startActivity(new Intent(getApplicationContext(), ConfigChangePasswordActivity.class));
        } else if (v.getId() == R.id.btnPushNotification) {
            ConfigTracker.trackTapNotification();
            startActivity(new Intent(getApplicationContext(), ConfigPushNotificationActivity.class));
        } else if (v.getId() == R.id.btn_session_refresh) {
            ConfigTracker.trackTapDeleteCache();
            // On confirmation the session refresh runs; the empty onError leaves the screen
            // unchanged.
            WNConfirmDialog.show(mContext, null, getString(R.string.confirm_session_refresh), new WNEventListener(this, new WNEventListenerInterface() {
                @Override
                public void onSuccess(Object o) {
                    final WNModalLoader loader = new WNModalLoader(ConfigDetailActivity.this);
                    loader.show(ConfigDetailActivity.this.getString(R.string.loader_session_refresh), false);
                    // Switches to the family that is already current, using its own id. On success
                    // it shows a message and broadcasts a refresh; on error it only hides the
                    // loader.
                    FamilySwitch.switchFamilies(ConfigDetailActivity.this, Family.getCurrentFamily().getFamilyId(), new WNEventListener(ConfigDetailActivity.this, new WNEventListenerInterface() {
                        @Override
                        public void onSuccess(Object o) {
                            loader.hide();
                            WNAlertDialog.show(ConfigDetailActivity.this, "", ConfigDetailActivity.this.getString(R.string.message_session_refresh));
                            sendBroadcast("jp.sydatro.android.REFRESH_LIVING_AND_ALBUM");
                        }

                        @Override
                        public void onError(String errorCode, Object o) {
                            loader.hide();
                        }
                    }));
                }

                @Override
                public void onError(String errorCode, Object o) {
                }
            }));
        } else if (v.getId() == R.id.btnLogout) {
            // UUID users return before tracking or confirming, which matches the logout row being
            // hidden for them in setLoginCategory.
            if (Me.isUuidUser()) {
                return;
            }
            ConfigTracker.trackTapLogout();
            WNConfirmDialog.show(mContext, null, getString(R.string.message_confirm_logout), new WNEventListener(this, new WNEventListenerInterface() {
                @Override
                public void onSuccess(Object o) {
                    // Order: clear the login, broadcast APP_FINISH inside the app through
                    // LocalBroadcastManager, open the registration screen, then close this screen.
                    Auth.logout(ConfigDetailActivity.this.mContext);
                    // アプリ終了通知を送信
                    Intent intent = new Intent();
                    intent.setAction("jp.sydatro.android.APP_FINISH");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                    StartupHandler restarter = new StartupHandler();
                    restarter.openRegistActivity(ConfigDetailActivity.this.mContext);
                    finish();
                }

                @Override
                public void onError(String errorCode, Object o) {
                }
            }));
        } else if (v.getId() == R.id.btnSettingSecurity) {
            ConfigTracker.trackTapSecurity();
            startActivity(new Intent(getApplicationContext(), ConfigSecuritySettingActivity.class));
        } else if (v.getId() == R.id.naviBackButton) {
            finish();
        } else if (v.getId() == R.id.btnUnsubscribeRow) {
            // Opens the in-app web view with the unsubscribe URL and title taken from string
            // resources.
            Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
            intent.putExtra("url", getString(R.string.sydatro_quit_url));
            intent.putExtra("pageTitle", getString(R.string.unsubscribe_title));
            startActivity(intent);
        }
    }

    /**
     * Each row routes its clicks to this activity's onClick, which tells them apart by view id.
     */
    private void setOnClickListener() {
        findViewById(R.id.btnLogout).setOnClickListener(this);
        findViewById(R.id.naviBackButton).setOnClickListener(this);
        findViewById(R.id.register_profile_button).setOnClickListener(this);
        findViewById(R.id.btnEditMailAddress).setOnClickListener(this);
        findViewById(R.id.btnEditPassword).setOnClickListener(this);
        findViewById(R.id.btnPushNotification).setOnClickListener(this);
        findViewById(R.id.btn_session_refresh).setOnClickListener(this);
        findViewById(R.id.btnSettingInvite).setOnClickListener(this);
        findViewById(R.id.btnSettingSecurity).setOnClickListener(this);
        findViewById(R.id.btnUnsubscribeRow).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply from mail registration re-runs setLoginCategory and passes
        // RESULT_OK on to this screen's own caller.
        if (requestCode == GlobalVars.ACTIVITY_RESULT_CONFIG_REGISTRATION_MAIL) {
            if (resultCode == RESULT_OK) {
                setLoginCategory();
                setResult(RESULT_OK);
            }
        }
    }
}
