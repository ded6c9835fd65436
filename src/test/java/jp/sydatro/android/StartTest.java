/*
 * Checks what the program shows and sets up as it starts. A user who never signed in lands on
 * registration, while a signed-in user with posts lands on the main tab screen with a timeline and
 * five tabs. Starting also sets the global host, the user agent, a notification channel and the
 * network request singleton. An invitation link opened on MainActivity passes its query on to
 * RegistTopActivity as an invitationMap extra. Users and posts are set up before start() or
 * launch(), so the first screen already finds them.
 */
package jp.sydatro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.HashMap;

import jp.sydatro.android.activity.SydatroActivity;
import jp.sydatro.android.activity.regist.RegistTopActivity;

import org.junit.Test;

/**
 * The program's start. With native graphics (the tests' setting), it writes a PNG of each screen
 * it opens to target/screens/.
 */
public class StartTest extends AppTest {
    @Test
    public void newUserIsSentToRegistration() {
        // No signIn comes before this start, so the program has no user and its first screen must
        // be registration.
        Activity first = start();
        assertEquals(RegistTopActivity.class, first.getClass());
    }

    /** The family's posts show as rows of the timeline, above the bar of five tabs. */
    @Test
    public void signedInUserOpensTheMainTabs() {
        // The user and both posts exist before start(), so the timeline's first load fetches them.
        signIn("はな");
        tweet("公園で遊びました");
        tweet("はじめての投稿です");
        Activity first = start();
        assertEquals(SydatroActivity.class, first.getClass());
        ListView timeline = ((PullToRefreshListView) first.findViewById(R.id.chainListView)).getRefreshableView();
        // The adapter stays null until the timeline's data arrives, so the wait checks for null
        // before it counts the items, of which the two posts make at least 2.
        waitFor(() -> timeline.getAdapter() != null && timeline.getAdapter().getCount() >= 2);
        // Idling the main looper for one second of its clock lets queued layout passes and delayed
        // posts run before the rows are measured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Row 1 having a height above 0 proves the second post was laid out, not only attached;
        // the message gives rows, items and list height when it fails.
        assertTrue(timeline.getChildCount() + " rows, " + timeline.getAdapter().getCount() + " items, list "
                + timeline.getHeight() + " px", timeline.getChildCount() >= 2 && timeline.getChildAt(1).getHeight() > 0);
        assertEquals(5, ((ViewGroup) first.findViewById(R.id.bottom_tab)).getChildCount());
        // the host draws no frames, so the timeline's fade-in (a layout animation) never ends in a picture
        timeline.clearAnimation();
        saveScreen(first);
    }

    @Test
    public void appInitSetsUpHostAndNetwork() {
        start();
        // The global host must equal the string resource, so it is read from resources and not
        // fixed in code.
        assertEquals(app().getString(R.string.host), GlobalVars.host);
        // The user agent starts with the package name between fixed parts; only the prefix is
        // checked.
        assertEquals(true, GlobalVars.userAgent.startsWith("sydatroApp/" + app().getPackageName() + "/App/Android/"));
        assertEquals(true, app().getSystemService(android.app.NotificationManager.class)
                .getNotificationChannel("notification") != null);
        assertEquals(true, jp.sydatro.android.network.SydatroNetworkRequest.getInstance() != null);
    }

    /** An invitation link: its query reaches the next screen as invitationMap. */
    @Test
    public void invitationLinkReachesTheNextScreen() {
        // The query's manager_name and family_name values are percent-encoded, and the asserts
        // below expect them decoded into the map.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse(
                "https://deeplink.example/?invitation_h=h123&manager_name=%E3%83%8F%E3%83%8A&family_name=%E5%B1%B1%E7%94%B0"))
                .setClassName(app(), MainActivity.class.getName()));
        Intent next = nextActivity();
        assertEquals(RegistTopActivity.class.getName(), next.getComponent().getClassName());
        // The query keys are renamed in the map: invitation_h becomes invHash, manager_name
        // becomes managerName and family_name becomes familyName.
        HashMap<?, ?> map = (HashMap<?, ?>) next.getSerializableExtra("invitationMap");
        assertEquals("h123", map.get("invHash"));
        assertEquals("ハナ", map.get("managerName"));
        assertEquals("山田", map.get("familyName"));
        // Launching the forwarded intent shows that RegistTopActivity reads the map and offers the
        // participation button.
        Activity top = launch(next);
        assertEquals(true, top.findViewById(R.id.ivtParticipationButton) != null);
    }

    @Test
    public void invitationLinkWithErrorShowsIt() {
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://deeplink.example/?invitation_h=h1&error_msg=expired"))
                .setClassName(app(), MainActivity.class.getName()));
        Intent next = nextActivity();
        // error_msg reaches the map as errorMsg, next to the hash.
        assertEquals("expired", ((HashMap<?, ?>) next.getSerializableExtra("invitationMap")).get("errorMsg"));
        launch(next);
        // The registration screen shows the error text itself in an alert.
        assertEquals("expired", alertMessage());
    }
}
