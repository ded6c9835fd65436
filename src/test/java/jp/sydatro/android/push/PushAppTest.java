package jp.sydatro.android.push;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.FirebaseApp;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import jp.sydatro.android.AppTest;
import jp.sydatro.android.util.popup.PopupController;

import org.junit.After;

/**
 * A device starts each run in a new process: Firebase's apps and the popup flag start anew. Timers
 * (Puree's flush, Picasso's batches, frames) need the clock to move, which waitForTime does.
 */
public abstract class PushAppTest extends AppTest {
    @After
    public void newProcess() {
        FirebaseApp.clearInstancesForTest();
        PopupController.INSTANCE.setPopup(false);
    }

    /** Like waitFor, and lets 100 ms of device time pass on each round. */
    protected static void waitForTime(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
