package jp.sydatro.android.living;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import jp.sydatro.android.MainActivity;
import jp.sydatro.android.R;
import jp.sydatro.android.activity.PassCodeActivity;
import jp.sydatro.android.activity.SydatroActivity;
import jp.sydatro.android.activity.regist.RegistTopActivity;
import jp.sydatro.android.model.User;
import jp.sydatro.android.util.SecurityUtil;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/**
 * The lock screen that the app opens when it comes back to the foreground. The host runs
 * each screen's lifecycle (a screen that finished is destroyed), and the app's process lifecycle
 * observer learns from those screens that the app went to the background and came back.
 */
public class PassCodeLockTest extends LivingBase {
    /** The home key: the screens stop, and the process counts as in the background after its delay. */
    private static void home(ActivityController<?>... screens) {
        for (ActivityController<?> s : screens) s.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The app is brought back: its screen restarts, and the app opens the lock screen. */
    private static ActivityController<PassCodeActivity> back(ActivityController<?> main) {
        main.restart().resume();
        Intent lock = nextActivity();
        assertEquals(PassCodeActivity.class.getName(), lock.getComponent().getClassName());
        return open(lock);
    }

    private static void enter(Activity a, String code) {
        for (char c : code.toCharArray()) {
            click(a, a.getResources().getIdentifier("number_" + c, "id", a.getPackageName()));
        }
    }

    @Test
    public void lockOnResumeUnlocksCountsAndLogsOut() {
        signIn("ゆき");
        ActivityController<MainActivity> launcher = open(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app(), MainActivity.class.getName()));
        ActivityController<SydatroActivity> main = open(nextActivity());
        assertTrue(launcher.get().isFinishing());
        launcher.pause().stop().destroy();
        SecurityUtil.setPassCode(app(), "2468");

        home(main);
        ActivityController<PassCodeActivity> lock = back(main);
        enter(lock.get(), "1357");
        assertEquals(lock.get().getString(R.string.passcode_faild_message, 4),
                ((TextView) lock.get().findViewById(R.id.textView)).getText().toString());
        assertEquals(1, SecurityUtil.mistake(app()));
        enter(lock.get(), "2468");
        assertTrue(lock.get().isFinishing());
        assertEquals(0, SecurityUtil.mistake(app()));
        lock.pause().stop().destroy();

        home(main);
        lock = back(main);
        enter(lock.get(), "1357");
        home(lock, main);
        assertTrue(lock.get().isFinishing());
        lock.destroy();
        lock = back(main);
        for (int i = 0; i < 3; i++) enter(lock.get(), "1357");
        assertFalse(lock.get().isFinishing());
        enter(lock.get(), "1357");
        assertTrue(lock.get().isFinishing());
        assertEquals(RegistTopActivity.class.getName(), nextActivity(lock.get()).getComponent().getClassName());
        assertNull(User.me());
    }
}
