/*
 * Shows the school class and the names entered on earlier registration screens for confirmation,
 * then posts them to "school/join". Intent extras read by treatIntent feed both the display in
 * layoutContent and the request parameters built in onClick. The mail and password rows are shown
 * and sent only when Me.isRegistered is false. On success the stored user is updated, the
 * "schoolPass" preference is removed, and the screen either returns RESULT_OK to the settings
 * screen or opens the feed. On failure it shows a toast or an alert, and a local
 * "SCHOOL_REGISTER_FINISH" broadcast closes the screen.
 */
package jp.sydatro.android.activity.school;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;
import java.util.Map;

import jp.sydatro.android.GlobalVars;
import jp.sydatro.android.R;
import jp.sydatro.android.activity.WebViewActivity;
import jp.sydatro.android.activity.WithBarActivity;
import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.lib.PicassoBuilder;
import jp.sydatro.android.lib.WNEventListener;
import jp.sydatro.android.lib.WNEventListenerInterface;
import jp.sydatro.android.lib.WNImageButton;
import jp.sydatro.android.model.User;
import jp.sydatro.android.model.school.SchoolCls;
import jp.sydatro.android.network.SydatroNetworkRequest;
import jp.sydatro.android.util.Me;
import jp.sydatro.android.util.WNAlertDialog;
import jp.sydatro.android.util.WNModalLoader;
import jp.sydatro.android.util.WNSharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class SchoolRegisterConfirmActivity extends WithBarActivity {

    private static final String TAG = "SchoolRegisterConfirmActivity";

    private SchoolCls mCls;
    private String mCode;
    private String mParentName;
    private String mChildName;
    private String mFamilyName;
    private String mMail;
    private String mPass;
    private Integer mRequestCode;
    private BroadcastReceiver mReceiver;

    /**
     * Order matters: setContent must come before any findViewById, and treatIntent must fill mCls
     * before layoutContent reads mCls.profileicon_url and its names.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSchoolBar();
        setContent(R.layout.activity_school_register_confirm);
        setTitleLabel(getString(R.string.school_register_title));
        treatIntent();
        layoutContent();
        setNaviButtons();
        setOnClickListener();
        setSchoolRegisterFinishReceiver();
    }

    private void treatIntent(){

        // "cls" must be present; layoutContent dereferences mCls without a null check.
        mCls       = (SchoolCls)getIntent().getSerializableExtra("cls");
        mCode      = getIntent().getStringExtra("code");
        mParentName = getIntent().getStringExtra("parentName");
        mChildName = getIntent().getStringExtra("childName");
        mFamilyName = getIntent().getStringExtra("familyName");
        // Defaults to 0 when absent. A caller without "requestCode" then takes the else branch
        // on success and opens SchoolFeedsActivity.
        mRequestCode = getIntent().getIntExtra("requestCode", 0);
        mMail      = getIntent().getStringExtra("mail");
        mPass      = getIntent().getStringExtra("pass");

    }

    private void layoutContent() {
        final ImageView imgIcon = (ImageView)findViewById(R.id.imgIcon);

        PicassoBuilder
                .with(this)
                .load(mCls.profileicon_url)
                .noFade()
                .config(Bitmap.Config.RGB_565)
                .into(imgIcon);

        ((TextView)findViewById(R.id.textBranchName)).setText(mCls.branch_name);
        ((TextView)findViewById(R.id.textClsName)).setText(mCls.name);
        ((TextView)findViewById(R.id.textParentName)).setText(mParentName);
        ((TextView)findViewById(R.id.textChildName)).setText(mChildName);
        ((TextView)findViewById(R.id.textFamilyName)).setText(mFamilyName);
        // A registered user sends no login id or password, so the mail and password rows and their
        // dividers are hidden to match the request.
        if (Me.isRegistered(this)) {
            this.findViewById(R.id.mail_area).setVisibility(View.GONE);
            this.findViewById(R.id.pass_area).setVisibility(View.GONE);
            this.findViewById(R.id.mail_divider).setVisibility(View.GONE);
            this.findViewById(R.id.pass_divider).setVisibility(View.GONE);
        } else {
            ((TextView)findViewById(R.id.textMail)).setText(mMail);
            ((TextView)findViewById(R.id.textPass)).setText(getString(R.string.school_confirmation_pass_mask));
        }

    }

    private void setNaviButtons(){
        final WNImageButton backBtn = (WNImageButton)getLayoutInflater().inflate(R.layout.parts_button_school_navi_back, null);
        setNaviButtons(new WNImageButton[]{ backBtn }, null, null);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if(v.getId() == R.id.btnRegisterSchool){
            // Captured once and passed to the success callback, so saveMe follows the same branch
            // that built the request even if the registration state changes while the call is
            // pending.
            final boolean isRegistered = Me.isRegistered(this);

            final Map<String,String> params = new HashMap<>();
            params.put("code", mCode);
            // mFamilyName is shown on screen but is not part of the request body.
            params.put("name_parent", mParentName);
            params.put("name_child", mChildName);
            if (!isRegistered) {
                params.put("user_login_id", mMail);
                params.put("user_login_pw", mPass);
            }
            SydatroNetworkRequest request = SydatroNetworkRequest.getInstance();
            final WNModalLoader loader = new WNModalLoader(this);
            // The modal loader is shown before the post and hidden in both callbacks, after the
            // result has been handled.
            loader.show();
            request.post(this,
                         "school/join",
                         params,
                         new WNEventListener(
                                 this,
                                 new WNEventListenerInterface() {
                                     @Override
                                     public void onSuccess(final Object response) {
                                         onRegistrationSuccess(isRegistered);
                                         loader.hide();
                                     }

                                     @Override
                                     public void onError(final String errorMessage, final Object responseObj) {
                                         onRegistrationFailure(responseObj);
                                         loader.hide();
                                     }
                                 }
                         ));
        }

        if(v.getId() == R.id.btnModify){
            finish();
        }

        if(v.getId() == R.id.naviBackButton){
            finish();
        }

    }

    /**
     * Does nothing when User.me() returns null. Otherwise it marks the user with is_school "1"
     * and, for a user who was not registered, stores the mail and password that were just sent
     * before saving.
     */
    private void saveMe(boolean isRegistered) {
        User user = User.me();
        if (user != null) {
            user.is_school = "1";
            if (!isRegistered) {
                user.user_login_id = mMail;
                user.user_login_pw = mPass;
            }
            user.save();
        }
    }

    /**
     * Order: persist the user, drop the stored "schoolPass", then navigate.
     * ACTIVITY_RESULT_SCHOOL_REGISTER_CLS_FROM_SETTING is the request code SchoolSettingActivity
     * uses to start registration. In that case an OK result goes back to the caller instead of
     * opening the feed.
     */
    private void onRegistrationSuccess(boolean isRegistered) {

        saveMe(isRegistered);

        removeSchoolPass();

        if (mRequestCode == GlobalVars.ACTIVITY_RESULT_SCHOOL_REGISTER_CLS_FROM_SETTING) {
            setResult(RESULT_OK, new Intent());
            finish();
        } else {
            startActivity(new Intent( getApplicationContext(), SchoolFeedsActivity.class ));
        }
    }

    /**
     * The parameter holds the error response object. A JSONObject with status "0" or "false" shows
     * the server's "error" text, or school_api_error when that text is empty (optString yields ""
     * for a missing key). A JSONObject with any other status shows nothing. Anything else,
     * including null, is treated as a network failure.
     */
    private void onRegistrationFailure(Object listener) {

        String message ="";

        // エラーオブジェクトがJSONObjectの場合
        if ( listener instanceof JSONObject ) {
            final JSONObject error = (JSONObject)listener;

            try {
                // ステータスが0またはfalseの場合はサーバサイドエラーとしてメッセージを表示させる
                if ( error.has("status") && (error.getString("status").equals("0") || error.getString("status").equals("false")) ) {
                    message = error.optString("error");

                    if (!message.isEmpty()) {
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(this, R.string.school_api_error, Toast.LENGTH_LONG).show();
                    }
                }
            } catch (JSONException e) {ExceptionReport.log(e);}

        } else {
            // それ以外に関してはネットワーク系のトラブルとして処理
            WNAlertDialog.show(this, getString(R.string.dialog_title_error), getString(R.string.alert_to_confirm_network));
        }
    }

    private void setOnClickListener(){
        findViewById(R.id.naviBackButton).setOnClickListener(this);
        findViewById(R.id.btnRegisterSchool).setOnClickListener(this);
        findViewById(R.id.btnModify).setOnClickListener(this);
    }

    @Override
    public void onDestroy(){
        // The receiver may already have unregistered itself in onReceive, so this can run a second
        // time for the same receiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    private void setSchoolRegisterFinishReceiver(){
        // Kept in a local so the anonymous receiver can reach the activity's
        // LocalBroadcastManager.
        Activity activity = this;
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("jp.sydatro.android.SCHOOL_REGISTER_FINISH");
        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Unregisters itself before finishing so a repeated broadcast cannot call finish
                // again on this instance.
                LocalBroadcastManager.getInstance(activity).unregisterReceiver(mReceiver);
                finish();
            }
        };

        if(mReceiver != null){
            LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);
        }
    }

    private void removeSchoolPass() {
        WNSharedPreferences pref = WNSharedPreferences.INSTANCE;
        pref.remove(this, "schoolPass");
    }

    /**
     * Span that opens the given url in WebViewActivity, using the given title, from the
     * application context.
     */
    private class UrlClickableSpan extends ClickableSpan {
        private String url;
        private String title;

        public UrlClickableSpan(String url, String title) {
            this.url = url;
            this.title = title;
        }

        @Override
        public void onClick(View widget) {
            Intent intent = WebViewActivity.Companion.createIntent(getApplicationContext(), title, url, true);
            startActivity(intent);
        }
    }

}
