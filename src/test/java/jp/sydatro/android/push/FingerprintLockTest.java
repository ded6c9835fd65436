/*
 * Reproduces the app coming back from the background with a pass code and fingerprint unlock on,
 * and checks that the fingerprint dialog unlocks it. The launcher activity forwards to
 * SydatroActivity, which is built from the intent it started; the pass code settings are written
 * only after that. Pausing and stopping the main screen, idling past the lifecycle's delay and
 * resuming it makes the app start PassCodeActivity. That screen's fingerprint manager is faked
 * before setup.
 */
package jp.sydatro.android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadow.api.Shadow.extract;

import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;

import java.time.Duration;

import jp.sydatro.android.MainActivity;
import jp.sydatro.android.R;
import jp.sydatro.android.activity.PassCodeActivity;
import jp.sydatro.android.activity.SydatroActivity;
import jp.sydatro.android.util.SecurityUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

/**
 * The fingerprint dialog of the lock screen that the app opens when it comes back to the
 * foreground (as in living/PassCodeLockTest). The process lifecycle's counts outlive a test, so
 * this class holds one test only (a JVM per class).
 */
public class FingerprintLockTest extends PushAppTest {
    @Test
    public void enrolledFingerUnlocksTheLockScreen() {
        signIn("ゆき");
        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app(), MainActivity.class.getName())).setup();
        ActivityController<SydatroActivity> main = Robolectric.buildActivity(SydatroActivity.class, nextActivity()).setup();
        // Runs the queued main-thread work so the start finishes before the launcher is torn down.
        shadowOf(Looper.getMainLooper()).idle();
        launcher.pause().stop().destroy();
        SecurityUtil.setPassCode(app(), "2468");
        SecurityUtil.setFingerPrintEnable(app(), true);

        // home, then back: the process lifecycle's pause comes 700 ms after the last screen's
        main.pause().stop();
        // One second is longer than the 700 ms delay, so the app counts as in the background
        // before the restart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.restart().resume();
        Intent toLock = nextActivity();
        assertEquals(PassCodeActivity.class.getName(), toLock.getComponent().getClassName());
        ActivityController<PassCodeActivity> lock = Robolectric.buildActivity(PassCodeActivity.class, toLock);
        // Hardware and one enrolled finger are set on the shadow before setup(), so they are in
        // place when the lock screen is created.
        ShadowFingerprintManager finger = extract(lock.get().getSystemService(FingerprintManager.class));
        finger.setIsHardwareDetected(true);
        finger.setDefaultFingerprints(1);
        lock.setup();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog opens with the start message, waiting for a finger.
        assertEquals(lock.get().getString(R.string.fingerprint_dialog_start_message), shadowOf(dialog).getMessage().toString());
        // A matching finger finishes the lock screen and closes the dialog, and the stored pass
        // code stays as set.
        finger.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lock.get().isFinishing());
        assertFalse(dialog.isShowing());
        assertEquals("2468", SecurityUtil.passcode(app()));
    }
}
