/*
 * Runs the legacy GCM notification work directly and checks the notification it posts. runJob
 * builds NotificationJobService and calls its protected onHandleWork by reflection with the given
 * intent, as JobScheduler would. shown reads the notification posted under the app name's resource
 * id. A message with a notification kind and a family becomes a notification whose tap opens the
 * main screen for that family; a message of another type posts nothing.
 */
package jp.sydatro.android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.lang.reflect.Method;

import jp.sydatro.android.AppTest;
import jp.sydatro.android.R;
import jp.sydatro.android.activity.SydatroActivity;
import jp.sydatro.android.service.NotificationJobService;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The legacy GCM notification job, as JobScheduler runs the enqueued work. */
public class GcmNotificationTest extends AppTest {
    private static void runJob(Intent work) throws Exception {
        NotificationJobService s = Robolectric.setupService(NotificationJobService.class);
        // onHandleWork is protected, so it is found with getDeclaredMethod and opened with
        // setAccessible.
        Method m = NotificationJobService.class.getDeclaredMethod("onHandleWork", Intent.class);
        m.setAccessible(true);
        m.invoke(s, work);
    }

    private static Notification shown() {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The lookup uses R.string.app_name as the notification id, which is the id the job must
        // post under.
        return shadowOf(nm).getNotification(R.string.app_name);
    }

    @Test
    public void messageIsShownAndOpensTheMainScreen() throws Exception {
        signIn("はな");
        start();
        runJob(new Intent().putExtra("message", "コメントが届きました").putExtra("notification", "post")
                .putExtra("family_id", "7"));
        Notification n = shown();
        assertEquals("notification", n.getChannelId());
        assertEquals("コメントが届きました", shadowOf(n).getContentText().toString());
        // The saved intent behind the content PendingIntent shows where a tap leads and that
        // family_id goes along.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SydatroActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("7", tap.getStringExtra("family_id"));
    }

    @Test
    public void otherMessageTypesShowNothing() throws Exception {
        start();
        // A deleted_messages message type is not shown, even with a message text.
        runJob(new Intent().putExtra("message", "x").putExtra("message_type", "deleted_messages"));
        assertNull(shown());
    }
}
