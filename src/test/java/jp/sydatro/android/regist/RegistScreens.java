package jp.sydatro.android.regist;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import jp.sydatro.android.AppTest;
import jp.sydatro.android.MainActivity;

import org.robolectric.shadows.ShadowAlertDialog;

import stubs.backend.State;

/** Shared steps of the start, registration and invitation tests. */
abstract class RegistScreens extends AppTest {
    /** The program started from a link (invitation), as the host does; returns the screen it opened. */
    static Activity startFrom(String link) {
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClassName(app(), MainActivity.class.getName()));
        return launch(nextActivity());
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Clicks and starts the screen that the click opened. */
    static Activity open(Activity a, int id) {
        click(a, id);
        return launch(nextActivity(a));
    }

    /** The message of the alert on screen, waiting for it; closes it. */
    static String alert() {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.dismiss();
        return shadowOf(d).getMessage().toString();
    }

    static State.User user(String loginId) {
        for (State.User u : backend.state.users.values()) if (loginId.equals(u.user_login_id)) return u;
        throw new AssertionError(loginId);
    }
}
