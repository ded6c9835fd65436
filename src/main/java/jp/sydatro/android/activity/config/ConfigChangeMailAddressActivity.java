/*
 * Lets the user change their login email address. The change button trims the typed address and
 * stops with an alert if it is empty or fails validation. Otherwise it posts the address in mode
 * "updateMailAddress" behind a modal loader. On success the local user record takes the new login
 * id and the screen closes. On error an alert shows the server's "message" when the JSON error
 * body has one.
 */
package jp.sydatro.android.activity.config;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.WithBarActivity;
import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.lib.WNEventListener;
import jp.sydatro.android.lib.WNEventListenerInterface;
import jp.sydatro.android.lib.WNImageButton;
import jp.sydatro.android.model.User;
import jp.sydatro.android.network.SydatroNetworkRequest;
import jp.sydatro.android.util.WNAlertDialog;
import jp.sydatro.android.util.WNCommonUtil;
import jp.sydatro.android.util.WNModalLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ログイン用メールアドレス変更画面 (opened from ConfigTop and ConfigDetail).
 * Sends the new address (mode updateMailAddress) and stores it as the local user's login id.
 */
public class ConfigChangeMailAddressActivity extends WithBarActivity {

    /**
     * Set at the end of onCreate; the click handlers and network callbacks use it as the dialog
     * context, so they rely on onCreate having finished first.
     */
    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.activity_config_change_mail_address);
        setTitleLabel("メールアドレス変更");
        setNaviButtons();
        // findViewById(R.id.naviBackButton) searches the view hierarchy, so this runs after
        // setNaviButtons has placed the inflated back button there.
        setOnClickListener();
        mContext = this;
    }

    public void setNaviButtons() {
        // Inflated without a parent; the super call places it as the only left button, with no
        // right buttons.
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
        final ConfigChangeMailAddressActivity context = this;
        findViewById(R.id.btnUpdateMailAddress).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //2重タップ禁止
                WNCommonUtil.banDoubleTap(v);

                // 入力項目チェック
                final String mail = ((EditText) findViewById(R.id.editMailAddress)).getText().toString().trim();
                // The check runs on the trimmed text, so whitespace-only input such as "  " counts
                // as empty here.
                if (mail.equals("")) {
                    WNAlertDialog.show(mContext, "入力エラー", getString(R.string.alert_empty_mail));
                    return;
                }
                if (!WNCommonUtil.vailMailAddress(mail)) {
                    WNAlertDialog.show(mContext, "入力エラー", getString(R.string.alert_invalid_mail));
                    return;
                }

                //Networkへのアクセス
                Map<String, String> parameters = new HashMap<>();
                parameters.put("user_login_id", mail);

                // Both callbacks hide the loader before doing anything else, so it never stays up
                // after the request ends.
                final WNModalLoader loader = new WNModalLoader(context);
                loader.show("変更中...");
                SydatroNetworkRequest.getInstance().post(getApplicationContext(), "updateMailAddress", parameters, new WNEventListener(getApplicationContext(), new WNEventListenerInterface() {
                    @Override
                    public void onSuccess(Object o) {
                        loader.hide();
                        Toast.makeText(getApplicationContext(), "変更しました。", Toast.LENGTH_LONG).show();

                        // When there is no stored user, the server change still happened, and the
                        // toast and finish still run; only the local save is skipped.
                        User user = User.me();
                        if (user != null) {
                            user.user_login_id = mail;
                            user.save();
                        }

                        finish();
                    }

                    @Override
                    public void onError(String errorCode, Object o) {
                        loader.hide();
                        String message = "メールアドレスが変更できませんでした";
                        // A non-JSON error body, or JSON without "message", keeps the default
                        // text. A JSONException while reading the field is logged, and the default
                        // text is kept.
                        if (o instanceof JSONObject && ((JSONObject) o).has("message")) {
                            try {
                                message = ((JSONObject) o).getString("message");
                            } catch (JSONException e) {
                                ExceptionReport.log(e);
                            }
                        }
                        WNAlertDialog.show(mContext, "入力エラー", message);
                    }
                }));
            }
        });
    }
}
