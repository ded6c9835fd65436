/*
 * Checks the reminders the app schedules with AlarmManager at start and what happens when one
 * fires. localHour shifts the default time zone so the local hour is the one wanted. alarmFor
 * finds a scheduled alarm by its trackingKey extra, and the test passes that intent to
 * LocalNotificationReceiver.onReceive as the alarm would. shown reads the posted notification and
 * pushLog reads the firings the backend recorded. The zone is restored after each test because the
 * default is JVM-wide.
 */
package jp.sydatro.android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import jp.sydatro.android.AppTest;
import jp.sydatro.android.R;
import jp.sydatro.android.activity.SydatroActivity;
import jp.sydatro.android.util.LocalNotificationReceiver;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

/** Reminders scheduled with AlarmManager at the start, fired as the alarm would. */
public class LocalNotificationTest extends AppTest {
    /**
     * Captured when the test instance is made, before localHour changes it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Puts the device in a time zone where the local hour is the given one. */
    private static void localHour(int hour) {
        // Derives a whole-hour offset from the current UTC hour; e.g. UTC 3 and a wanted 12 give
        // (12 - 3) mod 24 = 9, so GMT+9.
        int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The double modulo keeps the result in 0..23 when hour - utc is negative: UTC 20 and a
        // wanted 12 give -8, then 16.
        int off = ((hour - utc) % 24 + 24) % 24;
        // Offsets above 12 are moved west, so the zone stays within GMT-11..GMT+12; 16 becomes -8,
        // giving GMT-8.
        if (off > 12) off -= 24;
        // %+d always writes a sign, giving names such as GMT+9 or GMT-8.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", off)));
    }

    private static Intent alarmFor(String key) {
        AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(am).getScheduledAlarms();
        for (ShadowAlarmManager.ScheduledAlarm a : alarms) {
            // Each alarm's PendingIntent keeps the intent it was made from; the first one with a
            // matching trackingKey is returned, and null if none matches.
            Intent i = shadowOf(a.operation).getSavedIntent();
            if (key.equals(i.getStringExtra("trackingKey"))) return i;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> pushLog() {
        // The backend keeps the firings in its ext map under pushLog, one map per firing with a
        // message field.
        return (List<Map<String, Object>>) backend.state.ext.get("pushLog");
    }

    private static Notification shown() {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(R.string.app_name);
    }

    @Test
    public void notRegisteredReminderIsShownAndLoggedOnce() {
        localHour(12);
        start();
        Intent fired = alarmFor("NotRegistered01");
        assertNotNull(fired);
        assertEquals(LocalNotificationReceiver.class.getName(), fired.getComponent().getClassName());
        // The count before firing is kept so that only the new entry is checked.
        int logged = pushLog().size();
        new LocalNotificationReceiver().onReceive(app(), fired);
        Notification n = shown();
        assertEquals(app().getString(R.string.local_notification_not_registered_1), shadowOf(n).getContentText().toString());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SydatroActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("NotRegistered01", tap.getStringExtra("trackingKey"));
        // The new log entry is awaited rather than asserted at once.
        waitFor(() -> pushLog().size() == logged + 1);
        assertEquals("NotRegistered01", pushLog().get(logged).get("message"));
        // Firing the same alarm a second time adds no log entry.
        new LocalNotificationReceiver().onReceive(app(), fired);
        assertEquals(logged + 1, pushLog().size());
    }

    @Test
    public void nothingIsShownAtNightButTheFiringIsLogged() {
        // At 22 local time the reminder posts nothing, yet the firing is still logged.
        localHour(22);
        start();
        int logged = pushLog().size();
        new LocalNotificationReceiver().onReceive(app(), alarmFor("NotRegistered02"));
        assertNull(shown());
        waitFor(() -> pushLog().size() == logged + 1);
    }
}
