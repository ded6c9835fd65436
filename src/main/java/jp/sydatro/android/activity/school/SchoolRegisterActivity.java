/*
 * Collects the school join form: invitation code, parent and child names, and for users not yet
 * registered, an email and password. The form is checked locally, then the code is sent to the
 * server for checking. On success it opens SchoolRegisterConfirmActivity with the class returned
 * by the server and the entered values. mRequestCode, read in onCreate, decides whether that
 * screen is started for a result. The form closes when a local broadcast with the register-finish
 * action arrives, or when the confirm screen returns OK for the settings request.
 */
package jp.sydatro.android.activity.school;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.sydatro.android.GlobalVars;
import jp.sydatro.android.R;
import jp.sydatro.android.activity.WithBarActivity;
import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.lib.WNEventListener;
import jp.sydatro.android.lib.WNEventListenerInterface;
import jp.sydatro.android.lib.WNImageButton;
import jp.sydatro.android.model.Family;
import jp.sydatro.android.model.school.SchoolCls;
import jp.sydatro.android.network.SydatroNetworkRequest;
import jp.sydatro.android.util.Me;
import jp.sydatro.android.util.WNAlertDialog;
import jp.sydatro.android.util.WNCommonUtil;
import jp.sydatro.android.util.WNModalLoader;
import jp.sydatro.android.util.family.FamilyColor;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolRegisterActivity extends WithBarActivity {

  private static final String TAG = "SchoolRegisterActivity";
  /**
   * Minimum password length: a 5-character password fails formValidation, and 6 characters pass.
   */
  private static final int MIN_PASS_LENGTH = 6;

  /**
   * Created and registered in setSchoolRegisterFinishReceiver. It is unregistered when it fires or
   * in onDestroy.
   */
  private BroadcastReceiver mReceiver;

  /**
   * 0 when the caller gave no requestCode. ACTIVITY_RESULT_SCHOOL_REGISTER_CLS_FROM_SETTING means
   * the caller waits for a result, which is passed through the confirm screen.
   */
  Integer mRequestCode;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setSchoolBar();
    setContent(R.layout.activity_school_register_form);
    setTitleLabel(getString(R.string.school_register_title));
    mRequestCode = getIntent().getIntExtra("requestCode", 0);
    layoutContent();
    setNaviButtons();
    setOnClickListener();
    // Registered at the end of onCreate, so it listens until it fires or the activity is
    // destroyed.
    setSchoolRegisterFinishReceiver();
  }

  private void layoutContent() {
    // The header shows the current family's display name and color icon. The family note appears
    // only when Family.hasMultiFamily is true.
    final Family family = Family.getCurrentFamily();
    ((TextView) findViewById(R.id.family_name)).setText(family.getFamilyNameOnDisplay(this));
    ((ImageView) findViewById(R.id.family_icon)).setImageResource(FamilyColor.getListIcon(family.getColor()));
    if (Family.hasMultiFamily()) {
      findViewById(R.id.school_form_family_note).setVisibility(View.VISIBLE);
    }

    // Registered users get no mail or password rows. For them formValidation skips those checks,
    // and the confirm intent leaves those values out.
    if (Me.isRegistered(this)) {
      findViewById(R.id.mail_address_title).setVisibility(View.GONE);
      findViewById(R.id.mail_address_wrapper).setVisibility(View.GONE);
      findViewById(R.id.password_title).setVisibility(View.GONE);
      findViewById(R.id.password_wrapper).setVisibility(View.GONE);
    }
  }

  private void setNaviButtons() {
    WNImageButton[] leftButtons = {
        (WNImageButton) getLayoutInflater().inflate(R.layout.parts_button_school_navi_back, null)
    };
    setNaviButtons(leftButtons, null, null);
  }

  @Override
  public void onClick(View v) {
    super.onClick(v);
    switch(v.getId()) {
      case R.id.naviBackButton:
        finish();
        break;
      case R.id.btnConfirmSchoolRegister:
        // formValidation shows its own alert listing every error, so a failed check just returns.
        if (!formValidation()) {
          return;
        }
        final String code = ((TextView) findViewById(R.id.editInvitationCode)).getText().toString();
        final String parentFirstName = ((TextView) findViewById(R.id.editParentFirstName)).getText().toString();
        final String parentGivenName = ((TextView) findViewById(R.id.editParentGivenName)).getText().toString();
        final String childName = ((TextView) findViewById(R.id.editChildName)).getText().toString();
        // The family name is read from the label set in layoutContent, not from an edit field.
        final String familyName = ((TextView) findViewById(R.id.family_name)).getText().toString();
        // Only the mail is trimmed before use; the password is passed on as typed.
        final String mail = ((TextView) findViewById(R.id.mail_address_edit)).getText().toString().trim();
        final String pass = ((TextView) findViewById(R.id.password_edit)).getText().toString();

        Map<String, String> args = new HashMap<>();
        args.put("code", code);
        // user_login_id is sent on every check, including for registered users whose mail row is
        // hidden.
        args.put("user_login_id", mail);

        SydatroNetworkRequest wnRequest = SydatroNetworkRequest.getInstance();
        final WNModalLoader loader = new WNModalLoader(this);
        loader.show();
        wnRequest.post(
            this,
            "school/joinCheck",
            args,
            new WNEventListener(this, new WNEventListenerInterface() {
              @Override
              public void onSuccess(Object data) {
                try {
                  JSONObject json = (JSONObject) data;
                  final JSONObject jsonData = json.getJSONObject("data");
                  final JSONObject jsonCls = jsonData.getJSONObject("cls");
                  final SchoolCls cls = new SchoolCls(jsonCls);
                  Intent intent = new Intent(getApplicationContext(), SchoolRegisterConfirmActivity.class);
                  intent.putExtra("cls", cls);
                  intent.putExtra("code", code);
                  // Joins the two parent-name fields with one space: "A" and "B" give "A B".
                  intent.putExtra("parentName", String.format("%s %s", parentFirstName, parentGivenName));
                  intent.putExtra("childName", childName);
                  intent.putExtra("familyName", familyName);

                  // Mail and password go to the confirm screen only for unregistered users,
                  // matching the rows shown in layoutContent.
                  if (!Me.isRegistered(SchoolRegisterActivity.this)) {
                    intent.putExtra("mail", mail);
                    intent.putExtra("pass", pass);
                  }

                  // Keeps the result chain for the settings caller; see onActivityResult.
                  if (mRequestCode == GlobalVars.ACTIVITY_RESULT_SCHOOL_REGISTER_CLS_FROM_SETTING) {
                    intent.putExtra("requestCode", GlobalVars.ACTIVITY_RESULT_SCHOOL_REGISTER_CLS_FROM_SETTING);
                    startActivityForResult(intent, GlobalVars.ACTIVITY_RESULT_SCHOOL_REGISTER_CLS_FROM_SETTING);
                  } else {
                    startActivity(intent);
                  }
                } catch (JSONException e) {
                  ExceptionReport.log(e);
                }
                // These run after the try block, so the loader is hidden and RESULT_OK set even
                // when parsing fails and no screen opens.
                loader.hide();
                setResult(Activity.RESULT_OK);
              }

              @Override
              public void onError(String errorType, Object data) {
                // The error message is shown before the loader is hidden.
                onRegistrationFailure(data);
                loader.hide();
              }
            })
        );
        break;
      default:
        break;
    }
  }

  /**
   * A detail that is not JSON gets the network alert. A JSON detail gets a toast only when status
   * is "0" or "false": the server's error, or the generic school API message when error is missing
   * or empty (optString returns ""). Any other status shows nothing.
   */
  private void onRegistrationFailure(Object data) {
    if (!(data instanceof JSONObject)) {
      WNAlertDialog.show(this, getString(R.string.dialog_title_error), getString(R.string.alert_to_confirm_network));
      return;
    }
    JSONObject json = (JSONObject) data;
    try {
      if (json.has("status") && (json.getString("status").equals("0") || json.getString("status").equals("false"))) {
        String errorStr = json.optString("error");
        if(!errorStr.isEmpty()) {
          Toast.makeText(this, errorStr, Toast.LENGTH_LONG).show();
        } else {
          Toast.makeText(this, R.string.school_api_error, Toast.LENGTH_LONG).show();
        }
      }
    } catch (JSONException e) {
      ExceptionReport.log(e);
    }
  }


  private void setOnClickListener() {
    findViewById(R.id.naviBackButton).setOnClickListener(this);
    findViewById(R.id.btnConfirmSchoolRegister).setOnClickListener(this);
  }

  /**
   * Gathers one message per failed check and shows them all in one alert, joined by newlines.
   * Returns true only when there are no messages. Each mail and password chain stops at its first
   * failure; an empty mail, for example, yields only the empty-mail message.
   */
  protected boolean formValidation() {
    final String code = ((TextView) findViewById(R.id.editInvitationCode)).getText().toString();
    final String parentFirstName = ((TextView) findViewById(R.id.editParentFirstName)).getText().toString();
    final String parentGivenName = ((TextView) findViewById(R.id.editParentGivenName)).getText().toString();
    final String childName = ((TextView) findViewById(R.id.editChildName)).getText().toString();
    final String mail = ((TextView) findViewById(R.id.mail_address_edit)).getText().toString();
    final String pass = ((TextView) findViewById(R.id.password_edit)).getText().toString();

    ArrayList<String> errorMsgs = new ArrayList<>();
    if (code.isEmpty()) {
      errorMsgs.add(getString(R.string.school_form_error_invitation_code));
    }
    if (parentFirstName.isEmpty()) {
      errorMsgs.add(getString(R.string.school_form_error_parent_last_name));
    }
    if (parentGivenName.isEmpty()) {
      errorMsgs.add(getString(R.string.school_form_error_parent_first_name));
    }
    if (childName.isEmpty()) {
      errorMsgs.add(getString(R.string.school_form_error_child_name));
    }

    if (!Me.isRegistered(this)) {
      if (mail.isEmpty()) {
        errorMsgs.add(getString(R.string.alert_empty_mail));
      } else if (!WNCommonUtil.getHalfWidthWithoutKanaPattern().matcher(mail).find()) {
        errorMsgs.add(getString(R.string.alert_2bite_mail));
      } else if (!WNCommonUtil.getMailRegexPattern().matcher(mail).matches()) {
        errorMsgs.add(getString(R.string.alert_invalid_mail));
      }

      if (pass.isEmpty()) {
        errorMsgs.add(getString(R.string.alert_empty_password));
      } else if (pass.length() < MIN_PASS_LENGTH) {
        errorMsgs.add(getString(R.string.school_form_error_short_pass));
      }
    }

    if (!errorMsgs.isEmpty()) {
      WNAlertDialog.show(this, "入力エラー", StringUtils.join(errorMsgs, "\n"));
      return false;
    } else {
      return true;
    }
  }

  @Override
  public void onDestroy() {
    // Removes the receiver if the finish broadcast never arrived.
    LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    super.onDestroy();
  }

  private void setSchoolRegisterFinishReceiver() {
    IntentFilter schoolRegisterFinishFilter = new IntentFilter();
    // Any LocalBroadcastManager broadcast with this action closes the form.
    schoolRegisterFinishFilter.addAction("jp.sydatro.android.SCHOOL_REGISTER_FINISH");
    final Activity activity = this;
    mReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        // Unregisters itself before finishing, so a repeated broadcast has no further effect.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(mReceiver);
        finish();
      }
    };
    if (mReceiver != null) {
      LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, schoolRegisterFinishFilter);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only a successful result for the settings request passes OK back and closes the form.
    // Otherwise the form stays open for another try.
    if (requestCode == GlobalVars.ACTIVITY_RESULT_SCHOOL_REGISTER_CLS_FROM_SETTING && resultCode == Activity.RESULT_OK) {
      setResult(Activity.RESULT_OK, new Intent());
      finish();
    }
  }
}
