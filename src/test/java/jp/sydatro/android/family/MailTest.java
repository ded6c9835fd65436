/*
 * Covers mail and password registration for a user who signs in only with a device uuid, and
 * changing the login mail address of a registered user. signInByUuid strips the mail and password
 * from the backend account, stores the uuid in the app's preferences and logs in through
 * Auth.loginWithUuid, blocking until its listener reports success. The registration test checks
 * that the form's button is enabled only for valid input, and that afterwards the backend and the
 * app both hold the new credentials and the uuid is cleared. The change test walks an invalid
 * address, a taken one and a valid one padded with spaces.
 */
package jp.sydatro.android.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.config.ConfigChangeMailAddressActivity;
import jp.sydatro.android.activity.config.ConfigRegistrationMailActivity;
import jp.sydatro.android.lib.Auth;
import jp.sydatro.android.lib.WNEventListener;
import jp.sydatro.android.lib.WNEventListenerInterface;
import jp.sydatro.android.model.User;
import jp.sydatro.android.util.Me;
import jp.sydatro.android.util.WNSharedPreferences;

import org.junit.Test;

import stubs.backend.State;

/** Mail and password registration for a user without them; changing the login mail address. */
public class MailTest extends FamilyBase {
    /** A stand-in account without mail or password, signed in by its uuid as the app keeps it. */
    static void signInByUuid(String name) {
        // A fresh random uuid on every call, so no two sign-ins share one.
        String uuid = UUID.randomUUID().toString();
        String[] account = account(name);
        // Turns each backend user whose login id is this account's mail into a uuid-only account,
        // under backend.state's lock.
        synchronized (backend.state) {
            for (State.User u : backend.state.users.values()) {
                if (account[0].equals(u.user_login_id)) {
                    u.user_login_id = null;
                    u.password = null;
                    u.user_login_uuid = uuid;
                }
            }
        }
        // Stores the uuid under "uuid" in the app's preferences, so the app sees the account as
        // one that signs in by uuid.
        WNSharedPreferences.INSTANCE.putString(app(), "uuid", uuid);
        Map<String, String> params = new HashMap<>();
        params.put("uuid", uuid);
        // One-element array so the anonymous listener can report back; a captured local must be
        // effectively final.
        final boolean[] done = new boolean[1];
        Auth.loginWithUuid(app(), params, new WNEventListener(app(), new WNEventListenerInterface() {
            @Override
            public void onSuccess(Object data) {
                done[0] = true;
            }

            @Override
            public void onError(String message, Object data) {
                // A refused login fails the test from inside the callback.
                throw new AssertionError("login refused: " + message);
            }
        }));
        waitFor(() -> done[0]);
    }

    @Test
    public void registersMailAndPasswordRefusingABadAddress() {
        signInByUuid("はな");
        Activity top = openMenu();
        // Without mail or password the menu shows its registration area.
        assertFalse(Me.isRegistered(top));
        assertEquals(View.VISIBLE, top.findViewById(R.id.registrationArea).getVisibility());
        Activity reg = open(top, R.id.btnRegisterAddress);
        assertEquals(ConfigRegistrationMailActivity.class, reg.getClass());
        View button = reg.findViewById(R.id.config_registration_mail_button);

        type(reg, R.id.config_registration_mail_password, "sakura77");
        // A malformed address keeps the button disabled, and so does a three-letter password with
        // a valid address; only a valid pair enables it.
        type(reg, R.id.config_registration_mail_mail, "hana@@example");
        assertFalse(button.isEnabled());
        type(reg, R.id.config_registration_mail_mail, "hana@example.com");
        type(reg, R.id.config_registration_mail_password, "abc");
        assertFalse(button.isEnabled());
        type(reg, R.id.config_registration_mail_password, "sakura77");
        assertTrue(button.isEnabled());

        button.performClick();
        waitFor(reg::isFinishing);
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(reg).getResultCode());
        assertEquals("hana@example.com", me().user_login_id);
        assertEquals("sakura77", me().password);
        assertEquals("hana@example.com", User.me().user_login_id);
        assertTrue(Me.isRegistered(reg));
        // After registering, the stored uuid reads as an empty string.
        assertEquals("", Me.getUuid(reg));
    }

    @Test
    public void changesTheLoginMailAddress() {
        signIn("はな");
        // The mail of another account, so it is already taken.
        String[] taken = account("ゆき");
        Activity change = open(open(openMenu(), R.id.btnConfigDetail), R.id.btnEditMailAddress);
        assertEquals(ConfigChangeMailAddressActivity.class, change.getClass());

        // An address without @ is refused at once with the invalid-mail alert.
        type(change, R.id.editMailAddress, "hana.example.com");
        click(change, R.id.btnUpdateMailAddress);
        assertEquals(change.getString(R.string.alert_invalid_mail), dialogMessage());

        type(change, R.id.editMailAddress, taken[0]);
        click(change, R.id.btnUpdateMailAddress);
        // The taken address is refused by a dialog that comes with the server's answer, so the
        // test waits for it instead of asserting straight away.
        waitFor(() -> "このメールアドレスはすでに登録されています".equals(dialogMessage()));

        type(change, R.id.editMailAddress, " hana.new@example.com ");
        click(change, R.id.btnUpdateMailAddress);
        waitFor(change::isFinishing);
        // The surrounding spaces are trimmed before the address is saved.
        assertEquals("hana.new@example.com", me().user_login_id);
        assertEquals("hana.new@example.com", User.me().user_login_id);
    }
}
