/*
 * Collects a name for a new family and creates it, first asking the server whether the user has
 * any children of their own. While that count is pending, mIsProcessing blocks submits. Once it
 * arrives, the button either creates the family directly or, when children exist, opens
 * SelectChildrenToShareActivity to choose which ones to share. The chosen list comes back through
 * onActivityResult, which then runs execCreate with it. execCreate sets mIsProcessing again, so a
 * second submit cannot start another creation until the request fails.
 */
package jp.sydatro.android.activity.family;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import jp.sydatro.android.GlobalVars;
import jp.sydatro.android.R;
import jp.sydatro.android.activity.OneButtonFormActivity;
import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.lib.FamilySwitch;
import jp.sydatro.android.lib.WNEventListener;
import jp.sydatro.android.lib.WNEventListenerInterface;
import jp.sydatro.android.network.SydatroNetworkRequest;
import jp.sydatro.android.util.ToastOnError;
import jp.sydatro.android.util.WNAlertDialog;
import jp.sydatro.android.util.WNModalLoader;
import jp.sydatro.android.util.WNTracker;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateFamilyActivity extends OneButtonFormActivity {
    private static final String TAG = CreateFamilyActivity.class.getSimpleName();

    /**
     * Starts true so that a submit before the children count arrives is ignored. It is cleared
     * when the count loads or when a creation fails.
     */
    private boolean mIsProcessing = true;
    private boolean mHasOwnChildren;
    /**
     * Holds the selection returned when the child picker is left without RESULT_OK. It is passed
     * back to the picker on its next launch so earlier choices carry over.
     */
    private ArrayList<String> mChildrenList = new ArrayList<String>();
    private WNModalLoader mLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOwnChildren();
    }

    /**
     * 自子がいるか判断するメソッド
     */
    private void setHasOwnChildren() {
        SydatroNetworkRequest sydatroNetworkRequest = SydatroNetworkRequest.getInstance();
        sydatroNetworkRequest.post(this, "getAllOwnChildrenCount",new HashMap<String, String>(), new WNEventListener(this, new WNEventListenerInterface() {
            @Override
            public void onSuccess(Object result) {
                // When the user has children, the button text changes to the next-step label,
                // since submit will then open the picker instead of creating at once.
                mHasOwnChildren = hasOwnChildren((JSONObject) result);
                mIsProcessing = false;
                if (mHasOwnChildren) {
                    TextView button = (TextView) findViewById(R.id.one_button_form_button);
                    button.setText(getString(R.string.text_to_the_next));
                }
            }

            @Override
            public void onError(String cancel, Object error) {
                // Without the count the screen cannot decide which path to take, so it closes.
                ToastOnError.show(CreateFamilyActivity.this, error);
                finish();
            }
        }));
    }


    /**
     * 自分の子供が一人以上いるか判断するメソッド
     *
     * @param res APIのresponse(JSON)
     * @return 1人以上の子供がいるか(boolean)
     */
    private boolean hasOwnChildren(JSONObject res) {
        try {
            // Reads data.count from the response: a count of 0 gives false and 2 gives true. A
            // missing or malformed field is logged and also gives false, which leads to direct
            // creation.
            return res.getJSONObject("data").getInt("count") > 0;
        } catch (JSONException e) {
            ExceptionReport.log(e);
        }
        return false;
    }

    @Override
    protected String getTitleLabel() {
        return this.getString(R.string.create_family_title);
    }

    @Override
    protected String getHint() {
        return this.getString(R.string.create_family_hint);
    }

    @Override
    protected String getButtonText() {
        return this.getString(R.string.text_create);
    }

    @Override
    protected int getLayoutAboveEdit() {
        return R.layout.view_component_create_family_above_edit;
    }

    @Override
    protected int getLayoutBelowEdit() {
        return R.layout.view_component_create_family_below_edit;
    }

    @Override
    protected int getLayoutBelowButton() {
        return R.layout.view_component_create_family_below_button;
    }

    @Override
    protected boolean withFamilyBar() {
        return false;
    }

    @Override
    protected void submit() {
        createNewFamily();
    }

    /**
     * 現在のエディットテキストの文字列が空文字列かどうかで処理を条件分岐
     */
    private void createNewFamily() {
        String name = this.getEditText();

        // Checked before the name, so taps during loading or during a running creation show no
        // dialog.
        if (mIsProcessing) {
            return;
        }

        if (StringUtils.isEmpty(name)) {
            WNAlertDialog.show(this, "", this.getString(R.string.alert_empty_family_name));
            return;
        }

        if (mHasOwnChildren) {
            WNTracker.sendTapEvent("FamilyCreateNextButton");
            Intent intent = new Intent(this, SelectChildrenToShareActivity.class);
            intent.putExtra("familyName", name);
            intent.putStringArrayListExtra("children", mChildrenList);
            // This request code is matched in onActivityResult.
            startActivityForResult(intent, GlobalVars.ACTIVITY_RESULT_SELECT_CHILDREN_TO_SHARE);
        } else {
            WNTracker.sendTapEvent("FamilyCreateButton");
            // No children list is passed on this path.
            this.execCreate(name, null);
        }
    }

    /**
     * ファミリーを新規作成するメソッド
     *
     * @param name 新規作成ファミリーネーム
     * @param children 共有する子供のリスト
     */
    private void execCreate(String name, ArrayList<String> children) {
        // Set before the request so repeated taps are ignored until the callback runs. Only
        // onError clears it, since success finishes the activity.
        mIsProcessing = true;
        mLoader = new WNModalLoader(this);
        mLoader.show(this.getString(R.string.creating_family), false);
        FamilySwitch.createNewFamily(this, name, children, new WNEventListener(this, this.getCreateFamilyCallback()));
    }

    private WNEventListenerInterface getCreateFamilyCallback() {
        return new WNEventListenerInterface() {
            @Override
            public void onSuccess(Object result) {
                reflectFamily();
                Toast.makeText(CreateFamilyActivity.this, CreateFamilyActivity.this.getString(R.string.message_finish_creating_family), Toast.LENGTH_SHORT).show();
                mLoader.hide();
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onError(String cancel, Object error) {
                mIsProcessing = false;
                mLoader.hide();
                Toast.makeText(CreateFamilyActivity.this, CreateFamilyActivity.this.getString(R.string.alert_failure_to_create_family), Toast.LENGTH_SHORT).show();
            }
        };
    }

    protected void reflectFamily() {
        sendBroadcast("jp.sydatro.android.REFRESH_FAMILY_ALL");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without data are ignored, as are other request codes.
        if (requestCode == GlobalVars.ACTIVITY_RESULT_SELECT_CHILDREN_TO_SHARE && data != null) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<String> children = data.getStringArrayListExtra("children");
                // The name is read again from the edit text rather than passed through the picker,
                // and the same processing and empty checks as in createNewFamily apply before
                // creating.
                String name = this.getEditText();

                if (mIsProcessing) {
                    return;
                }

                if (StringUtils.isEmpty(name)) {
                    return;
                }

                WNTracker.sendTapEvent("FamilyCreateWithChildrenButton");
                this.execCreate(name, children);
            } else {
                // Any other result code keeps the picker's current selection so it can be restored
                // on the next launch.
                mChildrenList = data.getStringArrayListExtra("children");
            }
        }
    }
}
