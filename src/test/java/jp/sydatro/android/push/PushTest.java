/*
 * Each test signs in and starts the app, then calls WnFcmService's Firebase callbacks directly on
 * a service built by Robolectric. It checks the result in one of three places: the backend's user
 * record, the notification manager's shadow, or the Command rows in the local database.
 * Notification and data messages are built as RemoteMessage bundles.
 */
package jp.sydatro.android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.SydatroActivity;
import jp.sydatro.android.activity.WebViewActivity;
import jp.sydatro.android.fcm.WnFcmService;
import jp.sydatro.android.model.Command;
import jp.sydatro.android.model.ModelBase;
import jp.sydatro.android.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.backend.State;

/** Firebase messaging delivers a new token and messages to the app's WnFcmService. */
public class PushTest extends PushAppTest {
    /**
     * setupService creates the service and runs its onCreate; each call returns a new instance.
     */
    private static WnFcmService service() {
        return Robolectric.setupService(WnFcmService.class);
    }

    /**
     * The start's first checkUpdate answers with the whole account and the app stores it again; an
     * answer made before the token arrived may land after it and overwrite the app's own copy of
     * the token, so only the server's copy is awaited.
     */
    @Test
    public void newTokenIsPostedToTheServer() {
        User me = signIn("はな");
        start();
        service().onNewToken("token-1");
        // The backend's user record is fetched once; the wait below rereads its androidRegid field
        // on every round.
        State.User u = backend.state.users.get(me.getUserId());
        waitFor(() -> "token-1".equals(u.androidRegid));
    }

    @Test
    public void notificationTapOpensThePageItNames() {
        signIn("はな");
        start();
        Bundle b = new Bundle();
        // The gcm.n.* keys are Firebase messaging's bundle keys for a notification payload.
        // launchPage, id and alone are plain data keys read by the app.
        b.putString("gcm.n.e", "1");
        b.putString("gcm.n.title", "お知らせ");
        b.putString("gcm.n.body", "新しいお知らせがあります");
        b.putString("launchPage", "information");
        b.putString("id", "12");
        b.putString("alone", "1");
        service().onMessageReceived(new RemoteMessage(b));

        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up under the id R.string.app_name, which is where the
        // assertion expects the app to have posted it.
        Notification n = shadowOf(nm).getNotification(R.string.app_name);
        assertNotNull(n);
        assertEquals("新しいお知らせがあります", shadowOf(n).getContentText().toString());
        // The PendingIntent's shadow gives back the intent that a tap would send.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SydatroActivity.class.getName(), tap.getComponent().getClassName());
        Activity opened = launch(tap);
        Intent web = nextActivity(opened);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // launchPage, id and alone come out as the path /information/ and the query id=12&alone=1.
        // The url is also the failure message, so a mismatch shows what was built.
        assertTrue(web.getStringExtra("url"), web.getStringExtra("url").endsWith("/information/?id=12&alone=1"));
    }

    @Test
    public void dataMessageStoresItsLiveCommands() throws Exception {
        signIn("はな");
        start();
        Bundle b = new Bundle();
        // Four entries are sent: pops with lifetimes 3 and -1, a bare number 5, and a banner with
        // lifetime 3. Only two rows may be stored, with the "ev" pop first.
        b.putString("view", "[{\"sort\":1,\"lifetime\":3,\"type\":\"pop\",\"parameter\":{\"event_name\":\"ev\",\"term\":24}},"
                + "{\"sort\":2,\"lifetime\":-1,\"type\":\"pop\",\"parameter\":{\"event_name\":\"old\",\"term\":1}}, 5,"
                + "{\"sort\":3,\"lifetime\":3,\"type\":\"banner\"}]");
        service().onMessageReceived(new RemoteMessage(b));
        List<Command> rows = ModelBase.createDBHelper().getDao(Command.class).queryForAll();
        assertEquals(2, rows.size());
        assertEquals("ev", ((Command.Parameter.ViewParameter) rows.get(0).getParameter()).getEventName());
        // The popup command the app looks up must be the stored "ev" row.
        assertEquals(rows.get(0).getId(), Command.Companion.getPopUpCommand().getId());
    }
}
