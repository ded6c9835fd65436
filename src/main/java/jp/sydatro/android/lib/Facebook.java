/*
 * Runs a Facebook login as an activity and returns the user's profile to its caller. On creation
 * it drops any existing SDK session, registers a login callback and starts the login with read
 * permissions. The SDK result reaches that callback through onActivityResult. On success the
 * access token is kept and a Graph "me" request fetches the profile. The profile is packed into
 * JSON and returned with RESULT_OK; a cancel, an error or an empty profile shows a toast and
 * finishes.
 */
package jp.sydatro.android.lib;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import jp.sydatro.android.R;

import org.json.JSONException;
import org.json.JSONObject;

public class Facebook extends WNActivity {

	private static final String TAG = "Facebook";

	/**
	 * Receives the activity results of the SDK login flow; it must be the same instance the login
	 * callback is registered with.
	 */
	private CallbackManager mCallbackManager = CallbackManager.Factory.create();
	/**
	 * Set in onSuccess and copied into the result JSON once the profile request completes.
	 */
	private String mAccessToken;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		_loginFacebook();

	}

	/**************************************************************************
	 *
	 * ログイン処理
	 *
	 **************************************************************************/
	private void _loginFacebook() {

		// [1]FacebookSDKからのログアウト
		if (AccessToken.getCurrentAccessToken() != null) {
			// Logging out an existing session first makes each launch start a fresh login.
			LoginManager.getInstance().logOut();
		}

		// [2]FacebookSDKのコールバックを登録
		LoginManager.getInstance().registerCallback(mCallbackManager, getFacebookLoginCallback());

		// [3]FacebookSDKからのログイン
		LoginManager.getInstance().logInWithReadPermissions(this,
				Arrays.asList("public_profile", "email", "user_birthday"));
	}

	/**************************************************************************
	 * コンテキストから返却された場合の処理
	 **************************************************************************/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This forwarding is how the SDK delivers the login outcome to the registered callback;
		// without it, none of onSuccess, onCancel or onError runs.
		mCallbackManager.onActivityResult(requestCode, resultCode, data);

	}

	/**************************************************************************
	 *
	 * Facebookログインのコールバックを返却する
	 *
	 * @return
	 *
	 **************************************************************************/
	private FacebookCallback<LoginResult> getFacebookLoginCallback() {

		return new FacebookCallback<LoginResult>() {

			@Override
			public void onSuccess(LoginResult loginResult) {
				mAccessToken = loginResult.getAccessToken().getToken();
				requestUserData(loginResult.getAccessToken());
			}

			@Override
			public void onCancel() {
				Toast.makeText(Facebook.this, getString(R.string.facebook_failure), Toast.LENGTH_SHORT).show();
				// Finishing without setResult returns RESULT_CANCELED to the caller.
				finish();
			}

			@Override
			public void onError(FacebookException error) {
				// An authorization error also clears any current session before the toast.
				if (error instanceof FacebookAuthorizationException) {
					if (AccessToken.getCurrentAccessToken() != null) {
						LoginManager.getInstance().logOut();
					}
				}
				Toast.makeText(Facebook.this, getString(R.string.facebook_failure), Toast.LENGTH_SHORT).show();
				finish();
			}

		};
	}

	private void requestUserData(AccessToken accessToken) {
		GraphRequest gr = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
			@Override
			public void onCompleted(JSONObject object, GraphResponse response) {
				if (object == null) {
					Toast.makeText(Facebook.this, getString(R.string.facebook_failure), Toast.LENGTH_SHORT).show();
					finish();
					return;
				}

				Intent intent = new Intent();
				// The profile goes back as a JSON string under the "data" extra.
				intent.putExtra("data", createResultData(object));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		Bundle parameters = new Bundle();
		// picture.type(large) yields a nested picture.data object, which createResultData reads.
		parameters.putString("fields", "id, name, email, gender, birthday, picture.type(large)");
		gr.setParameters(parameters);
		gr.executeAsync();
	}

	private String createResultData(JSONObject object) {
		JSONObject data = new JSONObject();

		String id = object.optString("id");

		// Data
		try {
			data.put("access_token", mAccessToken);
			data.put("id", id);
			// For example, id "123" gives "--fb--123". optString returns an empty string for any
			// missing field.
			data.put("user_login_fb", "--fb--" + id);
			data.put("name", object.optString("name"));
			data.put("birthday", object.optString("birthday"));
			data.put("email", object.optString("email"));
			data.put("gender", object.optString("gender"));
			// A missing picture object throws here, so image_url is skipped while the fields
			// already put stay in the result. image_url is added only when the picture is not a
			// silhouette.
			JSONObject pictureData = object.getJSONObject("picture").getJSONObject("data");
			if (!pictureData.getBoolean("is_silhouette")) {
				data.put("image_url", pictureData.optString("url"));
			}
		} catch (JSONException e) {
			ExceptionReport.log(e);
		}

		return data.toString();
	}

}
