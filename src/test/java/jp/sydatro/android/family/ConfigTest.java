/*
 * Exercises the settings screens reached from the menu. Account details cover unsubscribe and
 * logout, and a session refresh picks up a family name changed on the backend. Password changes
 * are checked both accepted and refused, and push switches are loaded from and saved to the user's
 * push settings. The pass code is set, changed, removed and locked out after repeated wrong
 * entries. The enter helper types a code by clicking keypad buttons named number_ plus each digit,
 * and the stored code is read back through SecurityUtil.
 */
package jp.sydatro.android.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.PassCodeActivity;
import jp.sydatro.android.activity.config.ConfigChangePasswordActivity;
import jp.sydatro.android.activity.config.ConfigDetailActivity;
import jp.sydatro.android.activity.config.ConfigPassCodeChangeActivity;
import jp.sydatro.android.activity.config.ConfigPushNotificationActivity;
import jp.sydatro.android.activity.config.ConfigSecuritySettingActivity;
import jp.sydatro.android.activity.config.ConfigTopActivity;
import jp.sydatro.android.activity.regist.RegistTopActivity;
import jp.sydatro.android.model.User;
import jp.sydatro.android.util.SecurityUtil;

import org.junit.Test;

/** Settings menu, account settings, password, push and pass-code settings. */
public class ConfigTest extends FamilyBase {
    @Test
    public void menuOpensAccountSettingsWhereTheUserLogsOut() throws Exception {
        signIn("はな");
        Activity top = openMenu();
        assertEquals(ConfigTopActivity.class, top.getClass());
        // the banner's image is served
        assertEquals("image/png", new java.net.URL(top.getString(R.string.menu_top_banner_url)).openConnection().getContentType());
        assertEquals("はな", text(top, R.id.userName));
        assertEquals(View.VISIBLE, top.findViewById(R.id.profileArea).getVisibility());

        Activity detail = open(top, R.id.btnConfigDetail);
        assertEquals(ConfigDetailActivity.class, detail.getClass());
        assertEquals(detail.getString(R.string.config_security_is_off), text(detail, R.id.is_setting));
        // Unsubscribe opens a web page whose address and title come from string resources.
        click(detail, R.id.btnUnsubscribeRow);
        android.content.Intent quit = nextActivity(detail);
        assertEquals(detail.getString(R.string.sydatro_quit_url), quit.getStringExtra("url"));
        assertEquals(detail.getString(R.string.unsubscribe_title), quit.getStringExtra("pageTitle"));

        click(detail, R.id.btnLogout);
        // Logout goes ahead only after the confirm dialog. Afterwards the registration start
        // screen opens and no user is stored.
        confirm();
        assertEquals(RegistTopActivity.class.getName(), nextActivity(detail).getComponent().getClassName());
        assertNull(User.me());
    }

    @Test
    public void sessionRefreshReloadsTheFamilyFromTheServer() {
        signIn("はな");
        Activity detail = open(openMenu(), R.id.btnConfigDetail);
        // The name is changed directly on the backend while holding the state's lock, so only a
        // reload can bring it into the app.
        synchronized (backend.state) {
            backend.state.families.get(me().family_id).family_name = "新しい名前";
        }
        click(detail, R.id.btn_session_refresh);
        confirm();
        waitFor(() -> "新しい名前".equals(jp.sydatro.android.model.Family.getCurrentFamilyName()));
        // Passes if any shown dialog has a TextView message holding the refresh text; dialogs
        // without such a view are skipped.
        assertTrue(org.robolectric.shadows.ShadowDialog.getShownDialogs().stream().anyMatch(d ->
                d.findViewById(android.R.id.message) instanceof android.widget.TextView && detail.getString(R.string.message_session_refresh)
                        .equals(((android.widget.TextView) d.findViewById(android.R.id.message)).getText().toString())));
    }

    @Test
    public void changesThePassword() {
        signIn("はな");
        // The current password is read from the backend user before any change.
        String old = me().password;
        Activity change = open(open(openMenu(), R.id.btnConfigDetail), R.id.btnEditPassword);
        assertEquals(ConfigChangePasswordActivity.class, change.getClass());
        type(change, R.id.editCurrentPassword, old);
        type(change, R.id.editPassword, "sakura77");
        type(change, R.id.editPasswordConfirm, "sakura77");
        click(change, R.id.btnChangePassword);
        waitFor(change::isFinishing);
        // The new password must land both on the backend user and in the locally stored user.
        assertEquals("sakura77", me().password);
        assertEquals("sakura77", User.me().user_login_pw);
    }

    @Test
    public void refusesABadNewPassword() {
        signIn("はな");
        String old = me().password;
        Activity change = open(open(openMenu(), R.id.btnConfigDetail), R.id.btnEditPassword);
        type(change, R.id.editCurrentPassword, old);
        type(change, R.id.editPassword, "sakura77");
        type(change, R.id.editPasswordConfirm, "sakura78");
        click(change, R.id.btnChangePassword);
        // First refusal: the two new passwords differ.
        assertEquals("パスワードが一致しません", dialogMessage());

        // Second refusal: the pair matches, but "abc12" gets the registration password rule
        // message.
        type(change, R.id.editPassword, "abc12");
        type(change, R.id.editPasswordConfirm, "abc12");
        click(change, R.id.btnChangePassword);
        assertEquals(change.getString(R.string.alert_config_registration_password), dialogMessage());

        // Third try: valid new passwords but a wrong current one. The wait takes any other dialog
        // message, the screen must stay open, and the backend keeps the old password.
        type(change, R.id.editCurrentPassword, old + "x");
        type(change, R.id.editPassword, "sakura77");
        type(change, R.id.editPasswordConfirm, "sakura77");
        click(change, R.id.btnChangePassword);
        waitFor(() -> !"sakura77".equals(dialogMessage()) && dialogMessage() != null
                && !dialogMessage().equals(change.getString(R.string.alert_config_registration_password)));
        assertFalse(change.isFinishing());
        assertEquals(old, me().password);
    }

    @Test
    public void pushSwitchesLoadAndSave() {
        signIn("はな");
        // apppush04 is turned off before the screen opens, so the screen must load it as off.
        me().pushSettings.put("apppush04", "0");
        Activity push = open(open(openMenu(), R.id.btnConfigDetail), R.id.btnPushNotification);
        assertEquals(ConfigPushNotificationActivity.class, push.getClass());
        CompoundButton nice = push.findViewById(R.id.toggleNiceGCM);
        CompoundButton newPost = push.findViewById(R.id.toggleNewPostGCM);
        // The new-post switch must load checked while the nice switch, tied to apppush04, loads
        // unchecked.
        waitFor(newPost::isChecked);
        assertFalse(nice.isChecked());
        newPost.performClick();
        // Clicking new post saves "0" to apppush01, and apppush04 keeps its "0".
        waitFor(() -> "0".equals(me().pushSettings.get("apppush01")));
        assertEquals("0", me().pushSettings.get("apppush04"));
    }

    private static void enter(Activity a, String code) {
        // Each digit c clicks the view named number_c, so "12" clicks number_1 and then number_2.
        // getIdentifier returns 0 for a name it does not find.
        for (char c : code.toCharArray()) {
            click(a, a.getResources().getIdentifier("number_" + c, "id", a.getPackageName()));
        }
    }

    @Test
    public void setsChangesAndRemovesThePassCode() {
        signIn("はな");
        Activity detail = open(openMenu(), R.id.btnConfigDetail);
        Activity security = open(detail, R.id.btnSettingSecurity);
        assertEquals(ConfigSecuritySettingActivity.class, security.getClass());
        // a registered user is told what the pass code does, not that a mail address is needed
        assertEquals(security.getString(R.string.passcode_setting_info), text(security, R.id.informText));

        Activity set = open(security, R.id.lockPasscodeSwitch);
        assertEquals(ConfigPassCodeChangeActivity.class, set.getClass());
        // Setting asks for the code twice. 1234 followed by 1235 is a mismatch and the screen
        // stays open; 1234 twice completes it.
        enter(set, "1234");
        enter(set, "1235");
        assertFalse(set.isFinishing());
        enter(set, "1234");
        enter(set, "1234");
        assertTrue(set.isFinishing());
        assertEquals("1234", SecurityUtil.INSTANCE.passcode(security));

        Activity change = open(security, R.id.btnCangePasscode);
        // A wrong current code shows the failure message with 4 tries left. After that, the right
        // code and then the new one twice finish the change.
        enter(change, "9999");
        assertEquals(change.getString(R.string.passcode_faild_message, 4), text(change, R.id.textView));
        enter(change, "1234");
        enter(change, "5678");
        enter(change, "5678");
        assertTrue(change.isFinishing());
        assertEquals("5678", SecurityUtil.INSTANCE.passcode(security));

        ((CompoundButton) security.findViewById(R.id.lockPasscodeSwitch)).setChecked(true);
        Activity remove = open(security, R.id.lockPasscodeSwitch);
        assertEquals(PassCodeActivity.class, remove.getClass());
        enter(remove, "5678");
        assertTrue(remove.isFinishing());
        // After removal the stored pass code reads back as the empty string.
        assertEquals("", SecurityUtil.INSTANCE.passcode(security));
    }

    @Test
    public void fingerprintRowNeedsAPassCodeAndTheHardware() {
        signIn("はな");
        ((org.robolectric.shadows.ShadowFingerprintManager) org.robolectric.shadow.api.Shadow.extract(
                app().getSystemService(android.hardware.fingerprint.FingerprintManager.class))).setIsHardwareDetected(true);
        Activity detail = open(openMenu(), R.id.btnConfigDetail);
        // With hardware but no pass code the row is gone; once a pass code is set, a freshly
        // opened screen shows it.
        assertEquals(View.GONE, open(detail, R.id.btnSettingSecurity).findViewById(R.id.btnSetFingerPrint).getVisibility());

        SecurityUtil.INSTANCE.setPassCode(app(), "2468");
        Activity security = open(detail, R.id.btnSettingSecurity);
        assertEquals(View.VISIBLE, security.findViewById(R.id.btnSetFingerPrint).getVisibility());
        ((CompoundButton) security.findViewById(R.id.enableFingerPrintSwitch)).setChecked(true);
        assertTrue(SecurityUtil.INSTANCE.isFingerPrintEnable(app()));
    }

    @Test
    public void fiveWrongPassCodesLogOut() {
        signIn("はな");
        Activity top = openMenu();
        SecurityUtil.INSTANCE.setPassCode(app(), "2468");
        Activity security = open(open(top, R.id.btnConfigDetail), R.id.btnSettingSecurity);
        Activity change = open(security, R.id.btnCangePasscode);
        // Four wrong codes leave one try, as the message shows. The fifth closes the screen, signs
        // the user out and opens registration.
        for (int i = 0; i < 4; i++) enter(change, "1111");
        assertFalse(change.isFinishing());
        assertEquals(change.getString(R.string.passcode_faild_message, 1), text(change, R.id.textView));
        enter(change, "1111");
        assertTrue(change.isFinishing());
        assertEquals(RegistTopActivity.class.getName(), nextActivity(change).getComponent().getClassName());
        assertNull(User.me());
    }
}
