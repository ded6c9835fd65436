/*
 * Shows seven push and mail notification switches, loads their saved states from the server and
 * sends all seven back whenever one is flipped. onCreate binds the switches, attaches this
 * activity as their change listener and then calls setValueToToggle, which posts getPushSetting
 * behind a modal loader. The mDoneInitialSetting flag is shared between the load callbacks and
 * onCheckedChanged. It stays false while the loaded values are written into the switches, so those
 * writes do not trigger saves, and becomes true only once the load callback has finished. From
 * then on each change posts postPushSetting with the full set of switch values.
 */
package jp.sydatro.android.activity.config;

import android.os.Bundle;
import android.view.LayoutInflater;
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

public class ConfigPushNotificationActivity extends WithBarActivity implements CompoundButton.OnCheckedChangeListener {

    private final String TAG = getClass().getSimpleName();

    /**
     * The seven switches are numbered in the same order as the switch1 to switch7 parameters sent
     * in onCheckedChanged. The loader fills them from the keys apppush01, apppush02, apppush04,
     * notice01, notice02, notice04 and apppush31, in that order.
     */
    private SwitchCompat mToggle1;
    private SwitchCompat mToggle2;
    private SwitchCompat mToggle3;
    private SwitchCompat mToggle4;
    private SwitchCompat mToggle5;
    private SwitchCompat mToggle6;
    private SwitchCompat mToggle7;

    // アクティビティ表示直後にToggleのデータセットが入るため、その動作をハンドリングするための真偽値
    private boolean mDoneInitialSetting;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContent(R.layout.activity_config_push_notification);

        setTitleLabel("通知設定");
        setNaviButtons();

        mToggle1 = (SwitchCompat) findViewById(R.id.toggleNewPostGCM);
        mToggle2 = (SwitchCompat) findViewById(R.id.toggleCommentStampGCM);
        mToggle3 = (SwitchCompat) findViewById(R.id.toggleNiceGCM);
        mToggle4 = (SwitchCompat) findViewById(R.id.toggleNewPostMail);
        mToggle5 = (SwitchCompat) findViewById(R.id.toggleCommentStampMail);
        mToggle6 = (SwitchCompat) findViewById(R.id.toggleNiceMail);
        mToggle7 = (SwitchCompat) findViewById(R.id.toggleSydatroGCM);

        // The listeners are attached before the load starts, so the setChecked calls made when the
        // settings arrive reach onCheckedChanged, where the still-false flag makes them return
        // without posting.
        setOnClickListener();
        mDoneInitialSetting = false;
        setOnCheckedChangedListener();

        setValueToToggle();
    }

    @Override
    protected boolean withFamilyBar() {
        return false;
    }

    public void setNaviButtons() {
        LayoutInflater layoutInflater = getLayoutInflater();

        // Inflated without a parent and handed to the base class as the only navigation button.
        WNImageButton backButton = (WNImageButton) layoutInflater
                .inflate(R.layout.parts_button_navi_back, null);

        super.setNaviButtons(new WNImageButton[]{backButton}, null, null);
    }

    /**
     * サーバーへ初期値のリクエストを投げ、APIからの値を各Toggleに設定するメソッド
     */
    private void setValueToToggle() {
        // An empty parameter map: the settings are fetched without arguments.
        Map<String, String> params = new HashMap<String, String>();

        final ConfigPushNotificationActivity activity = this;
        SydatroNetworkRequest sydatroNetworkRequest = SydatroNetworkRequest.getInstance();
        final WNModalLoader loader = new WNModalLoader(this);
        loader.show();
        sydatroNetworkRequest.post(getApplicationContext(), "getPushSetting", params, new WNEventListener(this, new WNEventListenerInterface() {
            @Override
            public void onSuccess(Object result) {
                JSONObject config;
                try {
                    // Each key under notices holds the string "1" for on or "0" for off, and a key
                    // absent from the response turns its switch off. If the notices object or a
                    // getString call fails, the JSONException skips the remaining switches, which
                    // keep their current state.
                    config = ((JSONObject) result).getJSONObject("notices");
                    if (config.has("apppush01")) {
                        mToggle1.setChecked(BooleanUtils.toBoolean(config.getString("apppush01"), "1", "0"));
                    } else {
                        mToggle1.setChecked(false);
                    }
                    if (config.has("apppush02")) {
                        mToggle2.setChecked(BooleanUtils.toBoolean(config.getString("apppush02"), "1", "0"));
                    } else {
                        mToggle2.setChecked(false);
                    }
                    if (config.has("apppush04")) {
                        mToggle3.setChecked(BooleanUtils.toBoolean(config.getString("apppush04"), "1", "0"));
                    } else {
                        mToggle3.setChecked(false);
                    }
                    if (config.has("notice01")) {
                        mToggle4.setChecked(BooleanUtils.toBoolean(config.getString("notice01"), "1", "0"));
                    } else {
                        mToggle4.setChecked(false);
                    }
                    if (config.has("notice02")) {
                        mToggle5.setChecked(BooleanUtils.toBoolean(config.getString("notice02"), "1", "0"));
                    } else {
                        mToggle5.setChecked(false);
                    }
                    if (config.has("notice04")) {
                        mToggle6.setChecked(BooleanUtils.toBoolean(config.getString("notice04"), "1", "0"));
                    } else {
                        mToggle6.setChecked(false);
                    }
                    if (config.has("apppush31")) {
                        mToggle7.setChecked(BooleanUtils.toBoolean(config.getString("apppush31"), "1", "0"));
                    } else {
                        mToggle7.setChecked(false);
                    }
                } catch (JSONException e) {
                    ExceptionReport.log(e);
                }
                // Hiding the loader and enabling edits come after the try block, so they also run
                // when parsing failed partway.
                loader.hide();
                mDoneInitialSetting = true;

            }

            @Override
            public void onError(String cancel, Object error) {
                loader.hide();

                WNAlertDialog.show(activity, "エラー", "通信エラーが発生したため、設定が正しく読み込めませんでした。");
                // Editing stays disabled because loading failed, so no change posts switches
                // that were never loaded.
                mDoneInitialSetting = false;
            }
        }));
    }

    /**
     * クリックを監視するメソッド
     */
    private void setOnClickListener() {
       // The back button only closes this screen with no further request, since each change has
       // already been sent as it happened.
       findViewById(R.id.naviBackButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setOnCheckedChangedListener() {
        // The same handler serves every switch and does not look at which one fired.
        mToggle1.setOnCheckedChangeListener(this);
        mToggle2.setOnCheckedChangeListener(this);
        mToggle3.setOnCheckedChangeListener(this);
        mToggle4.setOnCheckedChangeListener(this);
        mToggle5.setOnCheckedChangeListener(this);
        mToggle6.setOnCheckedChangeListener(this);
        mToggle7.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // 設定のセットが完了しているか判断。この値がtrueじゃないと動作しない（各Toggleのセットに干渉するため）
        if (mDoneInitialSetting == false) {
            return;
        }

        // All seven current states are sent, not just the changed switch. For example, with only
        // the first switch on, the request is switch1=1 and switch2 through switch7 all 0.
        Boolean val1 = mToggle1.isChecked();
        Boolean val2 = mToggle2.isChecked();
        Boolean val3 = mToggle3.isChecked();
        Boolean val4 = mToggle4.isChecked();
        Boolean val5 = mToggle5.isChecked();
        Boolean val6 = mToggle6.isChecked();
        Boolean val7 = mToggle7.isChecked();

        Map<String, String> params = new HashMap<String, String>();
        params.put("switch1", BooleanUtils.toString(val1, "1", "0"));
        params.put("switch2", BooleanUtils.toString(val2, "1", "0"));
        params.put("switch3", BooleanUtils.toString(val3, "1", "0"));
        params.put("switch4", BooleanUtils.toString(val4, "1", "0"));
        params.put("switch5", BooleanUtils.toString(val5, "1", "0"));
        params.put("switch6", BooleanUtils.toString(val6, "1", "0"));
        params.put("switch7", BooleanUtils.toString(val7, "1", "0"));

        final ConfigPushNotificationActivity activity = this;
        SydatroNetworkRequest sydatroNetworkRequest = SydatroNetworkRequest.getInstance();
        // No loader is shown here, and the switch keeps the value the user set whether the save
        // succeeds or fails; the error callback only shows a dialog.
        sydatroNetworkRequest.post(getApplicationContext(), "postPushSetting", params, new WNEventListener(this, new WNEventListenerInterface() {

            @Override
            public void onSuccess(Object result) {
                Toast.makeText(getApplicationContext(), "設定しました。", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(String cancel, Object error) {

                WNAlertDialog.show(activity, "エラー", "通信エラーが発生したため、設定の反映が失敗しました。");
            }
        }));
    }

}
