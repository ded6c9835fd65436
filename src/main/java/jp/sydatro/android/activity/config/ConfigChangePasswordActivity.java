/*
 * Lets the user change their login password from three input fields and send the change to the
 * server. On a tap, the new password must be non-empty, must match the confirmation and must reach
 * MIN_PASS_LENGTH. Only then are the current and new passwords posted to "updatePasswd" behind a
 * modal loader. On success the new password is stored in GlobalVars.me and saved before the screen
 * closes. On failure a JSON error payload is shown as a dialog.
 */
package jp.sydatro.android.activity.config;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import jp.sydatro.android.GlobalVars;
import jp.sydatro.android.R;
import jp.sydatro.android.activity.WithBarActivity;
import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.lib.WNEventListener;
import jp.sydatro.android.lib.WNEventListenerInterface;
import jp.sydatro.android.lib.WNImageButton;
import jp.sydatro.android.network.SydatroNetworkRequest;
import jp.sydatro.android.util.WNAlertDialog;
import jp.sydatro.android.util.WNCommonUtil;
import jp.sydatro.android.util.WNModalLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigChangePasswordActivity extends WithBarActivity {
    private final String TAG = getClass().getSimpleName();
    /**
     * Minimum length for the new password; with 6, "abcde" (5 characters) is rejected and "abcdef"
     * passes.
     */
    private static int MIN_PASS_LENGTH = 6;

    /**
     * Assigned at the end of onCreate and used as the owner of alert dialogs, which appear only
     * from click and network callbacks that run after onCreate returns.
     */
    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.activity_config_change_password);
        setTitleLabel("パスワード変更");
        setNaviButtons();
        // Runs after setContent and setNaviButtons, so the views it looks up by id are already in
        // place.
        setOnClickListener();
        mContext = this;
    }

    /**
     * Puts a single back button in the left slot of the navigation bar and passes null for the
     * other two slots.
     */
    public void setNaviButtons() {
        WNImageButton leftButton = (WNImageButton) getLayoutInflater().inflate(R.layout.parts_button_navi_back, null);

        super.setNaviButtons(new WNImageButton[]{leftButton}, null, null);
    }

    @Override
    protected boolean withFamilyBar() {
        return false;
    }

    private void setOnClickListener() {
        findViewById(R.id.naviBackButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //変更ボタン
        final ConfigChangePasswordActivity context = this;
        findViewById(R.id.btnChangePassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //2重タップ禁止
                WNCommonUtil.banDoubleTap(v);

                // 入力項目チェック
                String current_password = ((EditText) findViewById(R.id.editCurrentPassword)).getText().toString();
                // Only the new password is checked for being empty; the current password is sent
                // exactly as typed.
                final String password = ((EditText) findViewById(R.id.editPassword)).getText().toString();
                String passwordConfirm = ((EditText) findViewById(R.id.editPasswordConfirm)).getText().toString();
                // An empty new password returns silently, with no dialog.
                if (password.equals("")) return;
                // Matching is checked before length, so "abc" against "abd" reports a mismatch
                // rather than a length error.
                if (!password.equals(passwordConfirm)) {
                    WNAlertDialog.show(ConfigChangePasswordActivity.this.mContext, "入力エラー", "パスワードが一致しません");
                    return;
                }
                if (password.length() < MIN_PASS_LENGTH) {
                    // パスワードがMIN_PASS_LENGTH文字以上でなければエラーダイアログを表示
                    WNAlertDialog.show(
                        ConfigChangePasswordActivity.this.mContext,
                        "入力エラー",
                        getString(R.string.alert_config_registration_password)
                    );
                    return;
                }

                //Networkへのアクセス
                Map<String, String> parameters = new HashMap<>();
                // The map keys are the field names the "updatePasswd" request sends.
                parameters.put("current_user_login_pw", current_password);
                parameters.put("user_login_pw", password);

                // The loader is shown before the post and hidden first in both callbacks, so it
                // never stays up after a reply.
                final WNModalLoader loader = new WNModalLoader(context);
                loader.show("変更中...");
                SydatroNetworkRequest net = SydatroNetworkRequest.getInstance();
                net.post(getApplicationContext(), "updatePasswd", parameters, new WNEventListener(getApplicationContext(), new WNEventListenerInterface() {
                    @Override
                    public void onSuccess(Object o) {
                        loader.hide();
                        Toast.makeText(getApplicationContext(), "変更しました。", Toast.LENGTH_LONG).show();

                        // Updates the in-memory user record and saves it, so later code reading
                        // GlobalVars.me sees the new password.
                        GlobalVars.me.user_login_pw = password;
                        GlobalVars.me.save();

                        finish();
                    }

                    @Override
                    public void onError(String errorCode, Object o) {
                        loader.hide();
                        // Only a JSONObject payload produces a dialog; its "message" is shown if
                        // present, otherwise a fixed fallback text.
                        if (o instanceof JSONObject) {
                            JSONObject errorJson = (JSONObject) o;
                            try {
                                String message;
                                if (errorJson.has("message")) {
                                    message = errorJson.getString("message");
                                } else {
                                    message = "パスワードが変更できませんでした";
                                }
                                WNAlertDialog.show(ConfigChangePasswordActivity.this.mContext, "入力エラー", message);
                            } catch (JSONException e) {
                                // A JSONException from getString is only logged, so the user sees
                                // no dialog in that case.
                                ExceptionReport.log(e);
                            }
                        }
                    }
                }));
            }
        });
    }
}
