/*
 * Confirms and performs leaving one family, identified by the familyId, familyName and color
 * extras. During setup it fills the warning check rows and asks the server for the leave status,
 * which may reveal more rows and tells whether the family has real users. Submitting requires
 * every visible check box to be ticked, then a confirm dialog, then the leaveFamily request, which
 * is guarded by the shared network request's switching state. On success the local family data is
 * updated, broadcasts refresh other views, and the screen closes with RESULT_OK.
 */
package jp.sydatro.android.activity.family;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import jp.sydatro.android.GlobalVars;
import jp.sydatro.android.R;
import jp.sydatro.android.activity.OneButtonFormActivity;
import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.lib.FamilySwitch;
import jp.sydatro.android.lib.WNEventListener;
import jp.sydatro.android.lib.WNEventListenerInterface;
import jp.sydatro.android.model.Album;
import jp.sydatro.android.model.Family;
import jp.sydatro.android.network.SydatroNetworkRequest;
import jp.sydatro.android.util.ToastOnError;
import jp.sydatro.android.util.WNAlertDialog;
import jp.sydatro.android.util.WNConfirmDialog;
import jp.sydatro.android.util.WNModalLoader;
import jp.sydatro.android.util.WNTracker;
import jp.sydatro.android.util.family.FamilyColor;

import org.json.JSONException;
import org.json.JSONObject;

public class LeaveFamilyActivity extends OneButtonFormActivity {
    private static final String TAG = "LeaveFamilyActivity";

    /**
     * Set from the status response. Until that response arrives it stays false, so the dialog and
     * the toast use the leave-and-delete wording.
     */
    private boolean mHasRealUser = false;

    // ----- Activityライフサイクル ----------------------------------------------------------------------------------------------

    @Override
    protected void setComponents() {
        super.setComponents();
        Intent intent = getIntent();
        String familyName = intent.getStringExtra("familyName");

        TextView titleView = (TextView) findViewById(R.id.remove_family_name);
        titleView.setText(getString(R.string.leave_family_with_name, familyName));

        ((ImageView) findViewById(R.id.remove_family_icon)).setImageResource(FamilyColor.getIcon(intent.getIntExtra("color", 0)));

        TextView checkContentView = (TextView) findViewById(R.id.remove_family_check_content);
        // The family name fills two placeholders in the same string.
        checkContentView.setText(getString(R.string.leave_family_content, familyName, familyName));

        // The print row is made visible, and so becomes required by isCheckedAll, only when
        // Album.isWpps is true.
        if (Album.isWpps()) {
            TextView checkPrintView = (TextView) findViewById(R.id.remove_family_check_print);
            checkPrintView.setText(getString(R.string.leave_family_print, familyName));
            checkPrintView.setVisibility(View.VISIBLE);
        }

        final SydatroNetworkRequest networkRequest = SydatroNetworkRequest.getInstance();
        // The status is fetched after the views are set up, so the callback can reveal the extra
        // rows.
        networkRequest.get(this, "getStatusOfLeaveUser", getParam(), new WNEventListener(this, getCallback(familyName)));
    }

    private Map<String, String> getParam() {
        final Map<String, String> param = new HashMap<>();
        param.put("family_id", getIntent().getStringExtra("familyId"));
        return param;
    }

    private WNEventListenerInterface getCallback(final String familyName) {
        return new WNEventListenerInterface() {
            @Override
            public void onSuccess(Object json) {
                try {
                    JSONObject data = ((JSONObject) json).getJSONObject("data");

                    // getBoolean throws when a key is missing. The catch then logs it, and any row
                    // or flag not yet handled keeps its current state.
                    if (data.getBoolean("hasOwnChildren")) {
                        TextView checkChildView = (TextView) findViewById(R.id.remove_family_check_children);
                        checkChildView.setText(getString(R.string.leave_family_children, familyName));
                        checkChildView.setVisibility(View.VISIBLE);
                    }
                    if (data.getBoolean("isSchool")) {
                        TextView checkSchoolView = (TextView) findViewById(R.id.remove_family_check_is_school);
                        checkSchoolView.setText(getString(R.string.leave_family_is_school, familyName, familyName));
                        checkSchoolView.setVisibility(View.VISIBLE);
                    }

                    mHasRealUser = data.getBoolean("hasRealUser");
                } catch (JSONException e) {
                    ExceptionReport.log(e);
                }
            }

            @Override
            public void onError(String apiName, Object message) {
                // If the status cannot be loaded, the error is shown and the screen closes.
                ToastOnError.show(LeaveFamilyActivity.this, message);
                finish();
            }
        };
    }

    @Override
    protected String getTitleLabel() {
        return getString(R.string.leave_family_title);
    }

    @Override
    protected String getButtonText() {
        return getString(R.string.leave_family_title);
    }

    @Override
    protected void submit() {
        // If any visible row is unticked, the flow stops at an alert and no request is made.
        if (isCheckedAll()) {
            confirmAndLeaveFamily();
        } else {
            WNAlertDialog.show(this, "", getString(R.string.alert_leave_family_unchecked));
        }
    }

    private boolean isCheckedAll() {
        // Each id is read as a CompoundButton; the && chain stops at the first visible row that is
        // not ticked.
        return isChecked(R.id.remove_family_check_content)
                && isChecked(R.id.remove_family_check_irreversible)
                && isChecked(R.id.remove_family_check_children)
                && isChecked(R.id.remove_family_check_is_school)
                && isChecked(R.id.remove_family_check_print);
    }

    private boolean isChecked(final int id) {
        final CompoundButton checkBoxView = (CompoundButton) findViewById(id);
        // A GONE row counts as ticked, so only rows shown to the user must be checked; e.g. if the
        // child row is still GONE, it does not block submit.
        return checkBoxView.getVisibility() == View.GONE || checkBoxView.isChecked();
    }

    private void confirmAndLeaveFamily() {
        // mHasRealUser picks the wording: true asks to leave, false asks to leave and delete the
        // family.
        WNConfirmDialog.show(this, "", getString(mHasRealUser ? R.string.confirm_leave_family : R.string.confirm_leave_and_delete_family),
                new WNEventListener(this, new WNEventListenerInterface() {
                    @Override
                    public void onSuccess(Object object) {
                        leaveFamily();
                    }

                    @Override
                    public void onError(String apiName, Object response) {
                    }
                })
        );
    }

    private void leaveFamily() {
        WNTracker.sendTapEvent("LeaveFamilyButton");
        final SydatroNetworkRequest networkRequest = SydatroNetworkRequest.getInstance();
        // Leaving is refused while a tweet is posting, a switch is under way or another API call
        // is running. The toast names the tweet case and shows a generic processing message
        // otherwise.
        if (GlobalVars.isPostingTweet || networkRequest.isSwitching() || networkRequest.isApiProcessing()) {
            Toast.makeText(LeaveFamilyActivity.this,
                    getString(GlobalVars.isPostingTweet ? R.string.alert_message_posting_tweet : R.string.alert_message_processing),
                    Toast.LENGTH_LONG).show();
            WNTracker.sendRawEvent("Family", "ShowBlockingAPIConnectionAlert", "LeaveFamily");
            return;
        }
        // Switching starts before the request, and both callbacks call finishSwitching first, so
        // the state is lowered whether the call succeeds or fails.
        networkRequest.startSwitching();
        final WNModalLoader modalLoader = new WNModalLoader(this);
        modalLoader.show(getString(R.string.message_processing), false);
        networkRequest.postWithoutSwitchingJudge(this, "leaveFamily", getLeaveParams(), new WNEventListener(this, getLeaveFamilyCallback(modalLoader)));
    }

    private Map<String, String> getLeaveParams() {
        final Map<String, String> param = new HashMap<>();
        param.put("family_id", getIntent().getStringExtra("familyId"));
        return param;
    }

    private WNEventListenerInterface getLeaveFamilyCallback(final WNModalLoader modalLoader) {
        return new WNEventListenerInterface() {
            @Override
            public void onSuccess(Object json) {
                modalLoader.hide();
                SydatroNetworkRequest.getInstance().finishSwitching();
                try {
                    Toast.makeText(LeaveFamilyActivity.this,
                            getString(mHasRealUser ? R.string.message_finish_leaving_family : R.string.message_finish_leaving_and_deleting_family,
                                    getIntent().getStringExtra("familyName")),
                            Toast.LENGTH_LONG
                    ).show();
                    // If parsing throws, the exception is logged and setResult and finish are
                    // skipped, so the screen stays open.
                    reflectResults(json);
                    setResult(Activity.RESULT_OK);
                    finish();
                } catch (JSONException e) {
                    ExceptionReport.log(e);
                }
            }

            @Override
            public void onError(String apiName, Object response) {
                modalLoader.hide();
                SydatroNetworkRequest.getInstance().finishSwitching();
                ToastOnError.show(LeaveFamilyActivity.this, response);
            }
        };
    }

    private void reflectResults(Object json) throws JSONException {
        JSONObject data = ((JSONObject) json).getJSONObject("data");
        // The basic family list is refreshed in both branches.
        sendBroadcast("jp.sydatro.android.REFRESH_FAMILY_BASIC_LIST");
        // When the server marks the left family as current (isCurrent above 0, e.g. 1), the app
        // switches to the user, family and families in the response and refreshes everything. When
        // isCurrent is missing or 0, the family is only removed locally and the family list button
        // is refreshed.
        if (data.has("isCurrent") && data.getInt("isCurrent") > 0) {
            FamilySwitch.setSwitchedData(this, data.getJSONObject("user"), data.getJSONArray("family"), data.getJSONArray("families"));
            FamilySwitch.reflectFamilyBar(this);
            sendBroadcast("jp.sydatro.android.REFRESH_FAMILY_ALL");

        } else {
            Family.deleteFamily(getIntent().getStringExtra("familyId"));
            sendBroadcast("jp.sydatro.android.REFRESH_FAMILY_LIST_BUTTON");
        }
    }

    @Override
    protected String getHint() {
        return null;
    }

    @Override
    protected int getLayoutAboveEdit() {
        return R.layout.view_component_remove_family_above_edit;
    }

    @Override
    protected int getLayoutBelowEdit() {
        return 0;
    }

    /**
     * This form has no text field, and getHint and getLayoutBelowEdit return null and 0 for the
     * parts that would describe one.
     */
    @Override
    protected boolean isEditVisible() {
        return false;
    }
}
