/*
 * Checks what the main screen may show before the timeline: a forced update when the seed's
 * minimum version is raised, a mail prompt after a UUID-only user's first post, and a logout offer
 * for a closed invitation link. Each test signs in or sets up the account before the screen
 * starts, and the popup flag is reset after each test.
 */
package jp.sydatro.android.living;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import jp.sydatro.android.MainActivity;
import jp.sydatro.android.R;
import jp.sydatro.android.activity.ProhibitedInvitationActivity;
import jp.sydatro.android.activity.config.ConfigRegistrationMailActivity;
import jp.sydatro.android.activity.regist.RegistTopActivity;
import jp.sydatro.android.model.User;
import jp.sydatro.android.util.WNSharedPreferences;
import jp.sydatro.android.util.popup.PopupController;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.backend.State;

/** What the main screen may ask before the timeline: update, mail registration, closed invitation. */
public class StartupPromptTest extends LivingBase {
    @After
    public void noPopupLeft() {
        // A popup left flagged by one test would otherwise carry into the next.
        PopupController.INSTANCE.setPopup(false);
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void unsupportedVersionSendsToThePlayStore() {
        signIn("なな");
        JsonObject version = backend.state.seed.getAsJsonObject("version");
        String minimum = version.get("minimum").getAsString();
        // A minimum far above the app's version forces the unsupported-version dialog.
        version.addProperty("minimum", "99.0.0");
        try {
            Activity main = start();
            // The version check answers asynchronously, so the test waits for the dialog to show.
            waitFor(() -> dialog() != null && dialog().isShowing());
            assertEquals("このバージョンはサポートが終了しました。アップデートしてください。",
                    org.robolectric.Shadows.shadowOf(dialog()).getMessage().toString());
            dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Intent play = nextActivity(main);
            assertEquals(Intent.ACTION_VIEW, play.getAction());
            assertEquals(main.getString(R.string.google_play_url), play.getDataString());
            // The positive button opens the store page and finishes the main screen.
            assertTrue(main.isFinishing());
        } finally {
            // The seed is shared between tests, so the old minimum is restored even on failure.
            version.addProperty("minimum", minimum);
        }
    }

    @Test
    public void firstUuidUserIsAskedForAMailAfterPosting() {
        String[] account = account("なな");
        State.User u = null;
        synchronized (backend.state) {
            for (State.User x : backend.state.users.values()) if (account[0].equals(x.user_login_id)) u = x;
            u.user_login_id = "";
            u.password = "";
            // The account is made UUID-only: login id and password blank, login by uuid.
            u.user_login_uuid = "uuid-" + u.user_id;
        }
        // The device stores the same uuid, so the login button signs in with it.
        WNSharedPreferences.INSTANCE.putString(app(), "uuid", u.user_login_uuid);
        Activity top = start();
        click(top, R.id.loginButton);
        Activity main = launch(nextActivity(top));

        Activity form = PostTest.openForm(main, R.id.postMenuMessageButton);
        ((EditText) form.findViewById(R.id.tweetEditText)).setText("はじめての投稿");
        click(form, R.id.naviPostButton);
        // The mail prompt appears as a popup on the main screen after the first post.
        waitFor(() -> main.findViewById(R.id.popup_clickable) != null);
        main.findViewById(R.id.popup_clickable).performClick();
        assertEquals(ConfigRegistrationMailActivity.class.getName(), nextActivity(main).getComponent().getClassName());
        // Tapping it opens mail registration, and the app records that the prompt was shown.
        assertTrue(WNSharedPreferences.INSTANCE.isFlagUp(main, "shown_mail_prompt_popup"));
    }

    @Test
    public void closedInvitationOffersLogout() {
        signIn("なな");
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://deeplink.example/?invitation_h=closed1&manager_name=mama&family_name=yamada"))
                .setClassName(app(), MainActivity.class.getName()));
        // The closed invitation link reaches main through the first screen's next activity.
        Activity main = launch(nextActivity());
        click(main, R.id.ivtParticipationButton);
        Intent next = nextActivity(main);
        assertEquals(ProhibitedInvitationActivity.class.getName(), next.getComponent().getClassName());
        Activity closed = launch(next);
        assertEquals("mamaさんからの招待は受けられません",
                ((TextView) closed.findViewById(R.id.invProhibitedTextTop)).getText().toString());
        assertEquals(closed.getString(R.string.invitation_prohibited_text_middle, User.me().getName()),
                ((TextView) closed.findViewById(R.id.invProhibitedTextMiddle)).getText().toString());
        click(closed, R.id.invProhibitedLogoutButton);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(closed::isFinishing);
        assertEquals(RegistTopActivity.class.getName(), nextActivity(closed).getComponent().getClassName());
        // Confirming logout returns to registration, and no user is signed in.
        assertNull(User.me());
    }
}
