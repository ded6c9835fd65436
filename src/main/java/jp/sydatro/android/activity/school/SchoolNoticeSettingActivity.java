/*
 * Shows one switch for school push notifications. On create it asks "school/getPushSetting" behind
 * a modal loader and sets the switch from notices.school01. After that load, each change of the
 * switch posts "switch1" to "school/postPushSetting" and reports the result with a toast or an
 * alert. mDoneInitialSetting keeps the setChecked done during loading from being posted back to
 * the server.
 */
package jp.sydatro.android.activity.school;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import java.util.HashMap;
import java.util.Map;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.WithBarActivity;
import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.lib.WNEventListener;
import jp.sydatro.android.lib.WNEventListenerInterface;
import jp.sydatro.android.lib.WNImageButton;
import jp.sydatro.android.network.SydatroNetworkRequest;
import jp.sydatro.android.util.WNAlertDialog;
import jp.sydatro.android.util.WNModalLoader;

import org.apache.commons.lang3.BooleanUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * School push-notification setting (from SchoolSettingActivity): one switch, loaded from
 * "school/getPushSetting" (notices.school01 "1"/"0") and posted to "school/postPushSetting"
 * (switch1) on each change after loading, like ConfigPushNotificationActivity.
 */
public class SchoolNoticeSettingActivity extends WithBarActivity implements CompoundButton.OnCheckedChangeListener {

    private SwitchCompat mToggle;

    /**
     * False until the load request returns, with success or error; onCheckedChanged ignores every
     * change before that.
     */
    private boolean mDoneInitialSetting = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSchoolBar();
        setTitleLabel("通知設定");
        setContent(R.layout.activity_school_notice_setting);
        setNaviButtons(new WNImageButton[]{
                (WNImageButton) getLayoutInflater().inflate(R.layout.parts_button_school_navi_back, null)
        }, null, null);
        findViewById(R.id.naviBackButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mToggle = (SwitchCompat) findViewById(R.id.toggleSchoolNoticeGCM);
        // The listener is attached before load, so the load's own setChecked reaches it; the flag
        // check in onCheckedChanged drops that change.
        mToggle.setOnCheckedChangeListener(this);
        load();
    }

    private void load() {
        final WNModalLoader loader = new WNModalLoader(this);
        loader.show();
        SydatroNetworkRequest.getInstance().post(getApplicationContext(), "school/getPushSetting", new HashMap<String, String>(), new WNEventListener(this, new WNEventListenerInterface() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject config = ((JSONObject) result).getJSONObject("notices");
                    // "1" checks the switch and "0" unchecks it; a response without school01 also
                    // leaves it unchecked.
                    mToggle.setChecked(config.has("school01") && BooleanUtils.toBoolean(config.getString("school01"), "1", "0"));
                } catch (JSONException e) {
                    ExceptionReport.log(e);
                }
                // After a JSONException the switch keeps its current position, but the flag is
                // still set so later user changes are posted.
                loader.hide();
                mDoneInitialSetting = true;
            }

            @Override
            public void onError(String cancel, Object error) {
                loader.hide();
                WNAlertDialog.show(SchoolNoticeSettingActivity.this, "エラー", "通信エラーが発生したため、設定が正しく読み込めませんでした。");
                // Also set after a failed load, so the switch stays usable and sends later
                // changes.
                mDoneInitialSetting = true;
            }
        }));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!mDoneInitialSetting) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        // Checked is sent as "1", unchecked as "0".
        params.put("switch1", BooleanUtils.toString(isChecked, "1", "0"));
        SydatroNetworkRequest.getInstance().post(getApplicationContext(), "school/postPushSetting", params, new WNEventListener(this, new WNEventListenerInterface() {
            @Override
            public void onSuccess(Object result) {
                Toast.makeText(getApplicationContext(), "設定しました。", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(String cancel, Object error) {
                // The switch keeps the position the user chose; only this alert reports that the
                // server did not take it.
                WNAlertDialog.show(SchoolNoticeSettingActivity.this, "エラー", "通信エラーが発生したため、設定の反映が失敗しました。");
            }
        }));
    }
}
