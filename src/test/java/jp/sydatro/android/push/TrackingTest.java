/*
 * Tab taps and app start are checked against each tracker's record of what it sent. GA hits and
 * AWS events are read back at once after the click. Kinesis records are only written when Puree
 * flushes on a timer, so they are polled with waitForTime, which moves the device clock. The
 * Kinesis recorder sits in a private static field that is read by reflection.
 */
package jp.sydatro.android.push;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.time.Duration;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.kinesis.kinesisrecorder.KinesisRecorder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.sydatro.android.R;
import jp.sydatro.android.util.WNTracker;
import jp.sydatro.android.util.puree.manager.KinesisStreamManager;
import jp.sydatro.android.util.tracker.AWSTracker;

import org.junit.Test;

/** A tab tap reaches GA, AWS and Puree (flushed to Kinesis); the app start reaches Adjust. */
public class TrackingTest extends PushAppTest {
    private static List<String[]> kinesis() throws Exception {
        // mRecorder is static, so it is read with a null receiver after setAccessible.
        Field f = KinesisStreamManager.class.getDeclaredField("mRecorder");
        f.setAccessible(true);
        // The records are copied into a new list, so a flush that runs later does not change what
        // is being iterated.
        return new ArrayList<>(((KinesisRecorder) f.get(null)).getRecords());
    }

    private static boolean kinesisHas(String text) {
        try {
            // Column 1 of each record holds the text searched. Any checked exception becomes an
            // AssertionError, so the method can be used inside a BooleanSupplier.
            for (String[] r : kinesis()) if (r[1].contains(text)) return true;
            return false;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void tabTapIsTrackedEverywhere() {
        signIn("はな");
        Activity main = start();
        main.findViewById(R.id.tabAlbumButton).performClick();

        boolean ga = false;
        // The check passes if any sent hit has "tabAlbumButton" among its values.
        for (Map<String, String> hit : WNTracker.gaTracker.getSentHits()) ga |= hit.containsValue("tabAlbumButton");
        assertTrue("GA", ga);
        boolean aws = false;
        for (AnalyticsEvent e : AWSTracker.getManagerForKt().getEventClient().getRecordedEvents())
            aws |= e.getEventType().equals("TabTap") && "Album".equals(e.getAttributes().get("Tab"));
        assertTrue("AWS", aws);
        // waitForTime is used here rather than waitFor because the flush only runs once device
        // time passes.
        waitForTime(() -> kinesisHas("globalTabTap"));
    }

    @Test
    public void appOpenReachesAdjust() {
        start();
        boolean open = false;
        // The token is compared as it stands against each event Adjust tracked since start.
        for (AdjustEvent e : Adjust.getTrackedEvents()) open |= e.getEventToken().equals("idul4q");
        assertTrue(open);
    }

    @Test
    public void noEventIsLoggedWithoutASignedInUser() throws Exception {
        start();
        new jp.sydatro.android.util.puree.tracker.EventTracker("orphanEvent").track();
        // Three seconds of device time let a flush run before absence is checked; no user was
        // signed in in this test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(!kinesisHas("orphanEvent"));
    }
}
