/*
 * Each test opens screens from the entry screen with open and click, types into fields, and checks
 * three things: the next activity's class, the alert or toast text, and User.me() against the
 * backend's user for the mail of account. Failed attempts leave User.me() null, and a wrong
 * password must leave the backend's session count unchanged.
 */
package jp.sydatro.android.regist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import jp.sydatro.android.R;
import jp.sydatro.android.SydatroApplication;
import jp.sydatro.android.WNFirebaseRemoteConfig;
import jp.sydatro.android.activity.SydatroActivity;
import jp.sydatro.android.activity.regist.ForgetPasswordActivity;
import jp.sydatro.android.activity.regist.GuidanceActivity;
import jp.sydatro.android.activity.regist.InputProfileActivity;
import jp.sydatro.android.activity.regist.LoginActivity;
import jp.sydatro.android.lib.Facebook;
import jp.sydatro.android.model.User;
import jp.sydatro.android.util.WNSharedPreferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Walkthrough, login (mail, uuid, Facebook) and forgotten password, from the entry screen. */
public class LoginTest extends RegistScreens {
    @Test
    public void walkthroughLeadsToRegistrationAndLogin() throws Exception {
        // The register button opens the walkthrough first.
        Activity guide = open(start(), R.id.registButton);
        assertEquals(GuidanceActivity.class, guide.getClass());
        // each image that remote config names for the walkthrough's pages is served
        org.json.JSONArray images = new org.json.JSONArray(SydatroApplication.Companion.getFirebaseRemoteConfig().getConfig()
                .getString(WNFirebaseRemoteConfig.Key.WalkThroughImageUrls.getKey()));
        // Remote config lists five walkthrough image urls as a JSON array.
        assertEquals(5, images.length());
        for (int i = 0; i < images.length(); i++) {
            // Each url is opened for real and must answer with a PNG content type.
            java.net.URLConnection c = new java.net.URL(images.getString(i)).openConnection();
            assertEquals("image/png", c.getContentType());
        }
        // The same walkthrough screen is used twice, once for each button, and each button leads
        // to its own activity.
        assertEquals(InputProfileActivity.class, open(guide, R.id.start_registration_button).getClass());
        assertEquals(LoginActivity.class, open(guide, R.id.login_button).getClass());
    }

    @Test
    public void logsInWithMailAndPassword() {
        String[] account = account("はな");
        Activity login = open(start(), R.id.loginButton);
        assertEquals(LoginActivity.class, login.getClass());
        type(login, R.id.mailEditText, account[0]);
        type(login, R.id.passwordEditText, account[1]);
        click(login, R.id.loginButton);
        assertEquals(SydatroActivity.class.getName(), nextActivity(login).getComponent().getClassName());
        assertEquals(account[0], User.me().user_login_id);
        assertEquals(user(account[0]).user_id, User.me().user_id);
    }

    @Test
    public void refusesEmptyFieldsAndWrongPassword() {
        String[] account = account("はな");
        Activity login = open(start(), R.id.loginButton);
        // With both fields empty, the two messages are joined by a newline in one alert.
        click(login, R.id.loginButton);
        assertEquals("メールアドレスを入力してください。\nパスワードを入力してください。", alert());
        // A mail typed in full-width letters is refused with the half-width message before the
        // password is checked.
        type(login, R.id.mailEditText, "ｈａｎａ");
        type(login, R.id.passwordEditText, "x");
        click(login, R.id.loginButton);
        assertEquals("メールアドレスは半角で入力してください。", alert());
        // The session count is taken before the wrong password attempt, so a refused login that
        // opened a session on the backend would fail the test.
        int sessions = backend.state.sessions.size();
        type(login, R.id.mailEditText, account[0]);
        type(login, R.id.passwordEditText, account[1] + "x");
        click(login, R.id.loginButton);
        assertEquals("メールアドレスまたはパスワードが正しくありません", alert());
        assertNull(User.me());
        assertEquals(sessions, backend.state.sessions.size());
    }

    @Test
    public void storedUuidLogsInSilently() {
        String[] account = account("はな");
        user(account[0]).user_login_uuid = "uuid-1";
        // The same uuid is set on the backend user and in the app's preferences, so the login
        // button on the top screen goes straight to the main screen.
        WNSharedPreferences.INSTANCE.putString(app(), "uuid", "uuid-1");
        Activity top = start();
        click(top, R.id.loginButton);
        assertEquals(SydatroActivity.class.getName(), nextActivity(top).getComponent().getClassName());
        assertEquals(user(account[0]).user_id, User.me().user_id);
    }

    @Test
    public void facebookSignInIsRefusedHere() {
        Activity login = open(start(), R.id.loginButton);
        Activity fb = open(login, R.id.loginByFacebookButton);
        assertEquals(Facebook.class, fb.getClass());
        // The Facebook screen finishes itself and shows the failure toast, and no user is logged
        // in.
        waitFor(fb::isFinishing);
        assertEquals(fb.getString(R.string.facebook_failure), ShadowToast.getTextOfLatestToast());
        assertNull(User.me());
    }

    @Test
    public void forgottenPasswordSendsAResetMail() {
        String[] account = account("はな");
        Activity forget = open(open(start(), R.id.loginButton), R.id.forgetPasswordTextView);
        assertEquals(ForgetPasswordActivity.class, forget.getClass());
        type(forget, R.id.mailEditText, "nobody@example.com");
        // An unknown mail gets the failure alert.
        click(forget, R.id.sendMailButton);
        assertEquals("パスワードの再設定に失敗しました。しばらく時間をおいて再度お試しください。", alert());
        type(forget, R.id.mailEditText, account[0]);
        click(forget, R.id.sendMailButton);
        waitFor(() -> "パスワード再設定用のメールを送信しました".equals(ShadowToast.getTextOfLatestToast()));
        // The reset is recorded on the backend with the account's user_id as its value.
        assertEquals(true, backend.state.passwordResets.containsValue(user(account[0]).user_id));
    }
}
