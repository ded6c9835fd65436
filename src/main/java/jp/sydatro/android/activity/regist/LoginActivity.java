/*
 * Login screen of the registration flow, with two ways to sign in. One path validates a
 * mail/password form and sends it through Auth.login. The other starts the Facebook activity for a
 * result and sends the returned token through Auth.loginByFacebook. Both paths add a stored
 * familyId, and the invitation hash from the "invitationMap" intent extra when there is one. On
 * success they mark the invitation outcome in that map, refresh genre data and call
 * loginRequestSuccess. That method logs analytics, opens the main screen and broadcasts
 * REGIST_FINISH, which also finishes this activity through RegistBaseActivity. Tracking names get
 * an "invited-" prefix whenever an invitation map is present.
 */
package jp.sydatro.android.activity.regist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.sydatro.android.GlobalVars;
import jp.sydatro.android.R;
import jp.sydatro.android.StartupHandler;
import jp.sydatro.android.lib.Auth;
import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.lib.Facebook;
import jp.sydatro.android.lib.WNEventListener;
import jp.sydatro.android.lib.WNEventListenerInterface;
import jp.sydatro.android.lib.WNImageButton;
import jp.sydatro.android.model.Genre;
import jp.sydatro.android.model.User;
import jp.sydatro.android.util.WNAlertDialog;
import jp.sydatro.android.util.WNCommonUtil;
import jp.sydatro.android.util.WNModalLoader;
import jp.sydatro.android.util.WNSharedPreferences;
import jp.sydatro.android.util.WNTracker;
import jp.sydatro.android.util.regist.RegistTracker;
import jp.sydatro.android.util.tutorial.TutorialHandler;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends RegistBaseActivity implements View.OnClickListener {
	/**
	 * Built from the runtime class, so a subclass gets its own simple name.
	 */
	private final String TAG = getClass().getSimpleName();

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContent(R.layout.activity_regist_login);
		this.setTitleLabel("ログイン");
		this.setNaviButtons();
		// Comes after setNaviButtons because the listener setup looks up naviBackButton by id.
		this.setOnClickListener();
	}

    /**
     * The bar gets a single left back button, inflated without a parent; the other two button
     * slots are null.
     */
    public void setNaviButtons() {
        WNImageButton[] leftBtns = new WNImageButton[]{ (WNImageButton)getLayoutInflater().inflate(R.layout.parts_button_navi_back, null) };
        super.setNaviButtons(leftBtns, null, null);
    }

	@Override
	public void onClick(View v) {
        super.onClick(v);
		if (v.getId() == R.id.loginButton) {
            if (!this.formValidation()) return;
			this.loginRequest();
		}
		if (v.getId() == R.id.loginByFacebookButton) {
			this.loginByFacebookRequest();
		}
		if (v.getId() == R.id.forgetPasswordTextView) {
			this.openForgetPassword();
		}
		if (v.getId() == R.id.naviBackButton) {
			this.finish();
		}
	}

	private void setOnClickListener() {
		this.findViewById(R.id.loginButton).setOnClickListener(this);
		this.findViewById(R.id.loginByFacebookButton).setOnClickListener(this);
		this.findViewById(R.id.forgetPasswordTextView).setOnClickListener(this);
		this.findViewById(R.id.naviBackButton).setOnClickListener(this);
	}

    private void openForgetPassword() {
        Intent intent = new Intent(this, ForgetPasswordActivity.class);
        this.startActivity(intent);
    }

	/**
	 * Collects every problem before showing one dialog, so the user sees all errors together. The
	 * mail field gets at most one message: the format check runs only after the half-width check
	 * passes. The password field is only checked for being empty. Example: empty mail and empty
	 * password give two messages joined by a newline, and the method returns false with no request
	 * sent.
	 */
	private Boolean formValidation() {
		String mail = ((EditText)this.findViewById(R.id.mailEditText)).getText().toString();
		String password = ((EditText)this.findViewById(R.id.passwordEditText)).getText().toString();

		List<String> messageList = new ArrayList<>();

		if (mail.equals("")) messageList.add("メールアドレスを入力してください。");
		else {
			if (!WNCommonUtil.getHalfWidthWithoutKanaPattern().matcher(mail).find()) messageList.add("メールアドレスは半角で入力してください。");
			else if (!WNCommonUtil.getMailRegexPattern().matcher(mail).matches()) messageList.add("メールアドレスを正しく入力してください。");
		}
		if (password.equals("")) messageList.add("パスワードを入力してください。");

		if (!messageList.isEmpty()) {
			WNAlertDialog.show(this, "入力エラー", StringUtils.join(messageList, "\n"));
			return false;
		}
		return true;
	}

    /**
     * The mail is trimmed before sending; the password is sent as typed. The modal loader is
     * hidden in both callbacks.
     */
    private void loginRequest() {
        String mail = ((EditText)this.findViewById(R.id.mailEditText)).getText().toString().trim();
        String password = ((EditText)this.findViewById(R.id.passwordEditText)).getText().toString();

        final WNModalLoader loader = new WNModalLoader(LoginActivity.this);
        loader.show(this.getText(R.string.loading_login).toString());
		Auth.login(LoginActivity.this, this.getLoginParams(mail, password), new WNEventListener(LoginActivity.this, new WNEventListenerInterface() {
            @Override
            public void onSuccess(Object data) {
                // A malformed response is only logged, and the code still goes on as a successful
                // login.
                try {
                    JSONObject result = (JSONObject)data;
                    JSONObject json = result.getJSONObject("data");
                    LoginActivity.this.setInvitationResult(json);
                } catch(JSONException e) {
                    ExceptionReport.log(e);
                }
                // Genre data is refreshed only when a current user is available after login.
                if (User.me() != null) Genre.refreshGenreData(User.me().partner_id, User.me().partner_name);
                loader.hide();
				WNTracker.setUserId();
				LoginActivity.this.loginRequestSuccess("mail");
            }

            @Override
            public void onError(String errorType, final Object message) {
				// Failed mail logins are reported to Answers with method "mail"; successes are
				// reported in loginRequestSuccess.
				Answers.getInstance().logLogin(new LoginEvent()
					.putMethod("mail")
					.putSuccess(false));
                loader.hide();
                // The error dialog is posted to the UI thread.
                LoginActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						WNAlertDialog.showError(LoginActivity.this, message, LoginActivity.this.getString(R.string.alert_login_error_title));
					}
				});
            }
        }));
	}

    /**
     * Builds the request map with keys "id" and "pw". "familyId" is read from preferences with a
     * default of "", so it is added only when non-empty. "invitation_hash" is added only when the
     * invitation map has "invHash". Example: with no stored family and no invitation, the map
     * holds just id and pw.
     */
    private Map<String, String> getLoginParams(String mail, String password) {
		Map<String, String> params = new HashMap<>();
		params.put("id", mail);
		params.put("pw", password);
		String familyId = WNSharedPreferences.INSTANCE.getString(this, "familyId", "");
		if (StringUtils.isNotEmpty(familyId)) params.put("familyId", familyId);
        String invHash = this.getInvitationHash();
        if (invHash != null) params.put("invitation_hash", invHash);
		return params;
	}

    private void loginByFacebookRequest() {
        // The result comes back in onActivityResult under request code
        // ACTIVITY_RESULT_FACEBOOK_AUTH.
        Intent intent = new Intent(this, Facebook.class);
        this.startActivityForResult(intent, GlobalVars.ACTIVITY_RESULT_FACEBOOK_AUTH);
    }

    /**
     * Success handler shared by mail and Facebook login; method is "mail" or "facebook". The user
     * counts as invited exactly when getInvitationHash returns non-null. That flag goes to
     * RegistTracker, Firebase Analytics and the Answers "UserType" attribute.
     */
    public void loginRequestSuccess(String method) {
        boolean isInvited = (getInvitationHash() != null);
		RegistTracker.trackRegistLoginSuccess(isInvited);
        Bundle bundle = new Bundle();
        bundle.putBoolean(RegistTracker.keyIsInvited(), isInvited);
        FirebaseAnalytics.getInstance(this).logEvent(RegistTracker.nameRegistLoginSuccess(), bundle);
		Answers.getInstance().logLogin(new LoginEvent()
			.putMethod(method)
			.putSuccess(true)
			.putCustomAttribute("UserType", isInvited ? "invited" : "normal"));

		TutorialHandler.exitTutorial();
		// Passes the invitation map, which may be null, to the next screen; it carries the markers
		// written by setInvitationResult.
		new StartupHandler().openSydatroActivity(this, this.getInvitationMap());

		Intent intent = new Intent();
		intent.setAction("jp.sydatro.android.REGIST_FINISH");
		// Sent through the same application-context LocalBroadcastManager that the registration
		// base classes listen on, so their receivers finish those screens.
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        try {
            if (intent != null) {
                JSONObject result = new JSONObject(intent.getStringExtra("data"));

				final WNModalLoader loader = new WNModalLoader(this);
				loader.show(this.getText(R.string.loading_login).toString());
                Auth.loginByFacebook(this, this.getFacebookLoginParams(result), new WNEventListener(this, new WNEventListenerInterface() {
                    @Override
                    public void onSuccess(Object data) {
                        try {
                            JSONObject result = (JSONObject) data;
                            JSONObject json = result.getJSONObject("data");
                            LoginActivity.this.setInvitationResult(json);
                        } catch (JSONException e) {
                            ExceptionReport.log(e);
                        }
                        Genre.refreshGenreData(User.me().partner_id, User.me().partner_name);
						loader.hide();
                        LoginActivity.this.loginRequestSuccess("facebook");
                    }

                    @Override
                    public void onError(String errorType, Object message) {
						Answers.getInstance().logLogin(new LoginEvent()
							.putMethod("facebook")
							.putSuccess(false));
                        loader.hide();
                        // A "new_user" error means the Facebook account has no registration here;
                        // it gets a short toast instead of the error dialog.
                        if (errorType != null && errorType.equals("new_user")) {
                            Toast.makeText(LoginActivity.this, LoginActivity.this.getString(R.string.alert_unregistered_user), Toast.LENGTH_SHORT).show();
                        } else {
                            WNAlertDialog.showError(LoginActivity.this, message, LoginActivity.this.getString(R.string.alert_login_error_title));
                        }
                    }
                }));
            }
        } catch (JSONException e) {
            ExceptionReport.log(e);
        }
	}

	/**
	 * Maps access_token to "accessToken" and id to "facebookUserId", throwing JSONException if
	 * either is missing. familyId and invitation_hash follow the same rules as in getLoginParams.
	 */
	private Map<String, String> getFacebookLoginParams(JSONObject result) throws JSONException {
		final Map<String, String> params = new HashMap<>();
		params.put("accessToken", result.getString("access_token"));
		params.put("facebookUserId", result.getString("id"));
        String familyId = WNSharedPreferences.INSTANCE.getString(this, "familyId", "");
        if (StringUtils.isNotEmpty(familyId)) params.put("familyId", familyId);
        String invHash = this.getInvitationHash();
        if (invHash != null) params.put("invitation_hash", invHash);
		return params;
	}

	/**
	 * Overload taking a class; the no-argument getIntent() calls in this class still return the
	 * launch intent from Activity.
	 */
	private Intent getIntent(Class<? extends Activity> activity) {
		return new Intent(this, activity);
	}

    /**
     * Reads the serializable "invitationMap" extra of the launch intent, with an unchecked cast.
     * Returns null when there is no intent or no such extra.
     */
    private HashMap<String, String> getInvitationMap() {
        Intent intent = this.getIntent();
        if (intent == null) return null;
        Serializable serial = intent.getSerializableExtra("invitationMap");
        if (serial == null) return null;
        return (HashMap<String, String>)serial;
    }

    /**
     * Returns null when there is no invitation map or it has no "invHash" entry.
     */
    private String getInvitationHash() {
        HashMap<String, String> invMap = this.getInvitationMap();
        if (invMap == null) return null;
        if (!invMap.containsKey("invHash")) return null;
        return invMap.get("invHash");
    }

    /**
     * For each flag present in the server's data object, puts a marker key with an empty value
     * into the invitation map; only the key's presence carries meaning. Example: data containing
     * "isJoinedFamily" adds "invResult" -> "". Without a map this does nothing.
     */
    private void setInvitationResult(JSONObject json) throws JSONException {
        Map<String, String> invMap = this.getInvitationMap();
        if (invMap == null) return;
        if (json.has("isJoinedFamily")) invMap.put("invResult", "");
        if (json.has("isProhibitedJoin")) invMap.put("prohibited", "");
        if (json.has("isAlreadyJoined")) invMap.put("joined", "");
    }

    protected void sendScreenView() {
		// Invited users are tracked under a separate name, for example "invited-LoginActivity".
		if (this.getInvitationMap() != null) WNTracker.sendScreenView("invited-" + this.getClass().getSimpleName());
		else super.sendScreenView();
	}

	protected void sendTapEvent(View v) {
		// The event name is the view's resource entry name, for example "invited-loginButton".
		if (this.getInvitationMap() != null) WNTracker.sendTapEvent("invited-" + this.getResources().getResourceEntryName(v.getId()));
		else super.sendTapEvent(v);
	}
}
