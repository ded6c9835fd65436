/*
 * Returns the stored login id and password as an activity result, but only after SigPerm.test
 * confirms that the shop auth permission is signature-protected and that its defining package
 * matches the expected certificate hash; otherwise it finishes without setResult, so the caller
 * gets RESULT_CANCELED and no data.
 */
package jp.sydatro.android.activity.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import jp.sydatro.android.R;
import jp.sydatro.android.model.User;

/**
 * 署名権限を確認したうえでログイン情報を返すアクティビティクラス
 * 
 */
public class ShopAuthActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!SigPerm.test(this, getString(R.string.shop_auth_permission), getString(R.string.shop_certification_hash))) {
			finish();
			return;
		}

		// ログインしたユーザIDとパスワードを送り返す
		returnLoginData();
	}

	private void returnLoginData() {
		// ログインしたユーザIDとパスワードを送り返す
		User user = User.me();
		// With no current user, both extras are sent as empty strings rather than left out.
		String userLoginId = "";
		String password = "";
		if (user != null) {
			userLoginId = user.user_login_id;
			password = user.user_login_pw;
		}

		Intent data = new Intent();
		data.putExtra("user_login_id", userLoginId);
		data.putExtra("password", password);

		setResult(RESULT_OK, data);
		finish();
	}
}
