/*
 * Feeds Firebase In-App Messaging image messages straight to the display component the app
 * installed and checks the popup the app builds. deliver calls displayMessage with shared
 * callbacks that write each report into reported, which is cleared after every test; popups counts
 * popup views under the content view. The deep link tests also use tapMessage and deepLink. The
 * tests here cover opening the action URL, refusing a second popup while one is up, suppression,
 * and the remote config defaults.
 */
package jp.sydatro.android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.google.firebase.inappmessaging.FirebaseInAppMessagingDisplayCallbacks;
import com.google.firebase.inappmessaging.model.Action;
import com.google.firebase.inappmessaging.model.ImageData;
import com.google.firebase.inappmessaging.model.ImageOnlyMessage;

import java.util.ArrayList;
import java.util.List;

import jp.sydatro.android.GlobalVars;
import jp.sydatro.android.R;
import jp.sydatro.android.util.popup.PopupController;

import org.junit.After;
import org.junit.Test;

/** A campaign message that Firebase In-App Messaging hands to the app's display. */
public class InAppMessageTest extends PushAppTest {
    /**
     * Static and shared by every test in the class, so forgetReports must clear it after each one.
     */
    static final List<String> reported = new ArrayList<>();

    /**
     * Each callback appends one text entry, and tests look for it with contains; a click also
     * records its action URL.
     */
    static final FirebaseInAppMessagingDisplayCallbacks callbacks = new FirebaseInAppMessagingDisplayCallbacks() {
        @Override public void impressionDetected() { reported.add("impression"); }
        @Override public void messageDismissed(InAppMessagingDismissType t) { reported.add("dismissed"); }
        @Override public void messageClicked(Action a) { reported.add("clicked " + a.getActionUrl()); }
        @Override public void displayErrorEncountered(InAppMessagingErrorReason r) { reported.add("error " + r); }
    };

    @After
    public void forgetReports() {
        reported.clear();
    }

    /** Delivers an image message as Firebase does to the display component that the app installed. */
    static void deliver(String actionUrl) {
        // The image URL is built from the app's own protocol and host.
        String image = GlobalVars.protocol + "://" + GlobalVars.host + "/news/img/campaign.png";
        FirebaseInAppMessaging.getInstance().getMessageDisplayComponent()
                .displayMessage(new ImageOnlyMessage(new ImageData(image), actionUrl == null ? null : new Action(actionUrl)), callbacks);
        waitFor(() -> true);
    }

    static int popups(Activity a) {
        return count(a.findViewById(android.R.id.content));
    }

    private static int count(View v) {
        // Counts every view with id popup_clickable in the tree, walking children depth first.
        int n = v.getId() == R.id.popup_clickable ? 1 : 0;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) n += count(((ViewGroup) v).getChildAt(i));
        return n;
    }

    /** Delivers a message whose tap leads to the url, and taps it. */
    static void tapMessage(Activity a, String actionUrl) {
        deliver(actionUrl);
        // Exactly one popup must be up before the tap, so findViewById below finds the popup that
        // was just delivered.
        assertEquals(1, popups(a));
        a.findViewById(R.id.popup_clickable).performClick();
        waitFor(() -> true);
    }

    static String deepLink(String target) {
        return "https://deeplink.example/?link=" + Uri.encode(target);
    }

    @Test
    public void imageMessageIsShownAndItsTapOpensItsLink() {
        signIn("はな");
        Activity main = start();
        deliver("https://example.com/campaign");
        assertEquals(1, popups(main));
        // The impression report is awaited before the tap.
        waitForTime(() -> reported.contains("impression"));
        main.findViewById(R.id.popup_clickable).performClick();
        // The tap opens the action URL with ACTION_VIEW, reports the click and removes the popup.
        Intent view = nextActivity(main);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/campaign", view.getDataString());
        assertTrue(reported.contains("clicked https://example.com/campaign"));
        assertEquals(0, popups(main));
    }

    @Test
    public void noSecondMessageWhileAPopupIsUpAndClosingReportsDismissal() {
        signIn("はな");
        Activity main = start();
        deliver(null);
        // The second message arrives while the first popup is still up and adds no popup.
        deliver(null);
        assertEquals(1, popups(main));
        main.findViewById(R.id.popup_close_button).performClick();
        assertEquals(0, popups(main));
        assertTrue(reported.contains("dismissed"));
        // Closing also clears the popup controller's popup flag.
        assertFalse(PopupController.INSTANCE.isPopup());
    }

    @Test
    public void messagesAreSuppressedWhileSuppressed() {
        signIn("はな");
        Activity main = start();
        // Suppression is undone in finally because the Firebase instance outlives the test.
        FirebaseInAppMessaging.getInstance().setMessagesSuppressed(true);
        try {
            deliver(null);
            assertEquals(0, popups(main));
        } finally {
            FirebaseInAppMessaging.getInstance().setMessagesSuppressed(false);
        }
    }

    @Test
    public void remoteConfigGivesItsDefaults() {
        start();
        assertNotNull(jp.sydatro.android.SydatroApplication.Companion.getFirebaseRemoteConfig());
        // The remote config gives canTutorialSkip as false and a finished page URL ending in
        // /photodata/finished/.
        assertFalse(jp.sydatro.android.SydatroApplication.Companion.getFirebaseRemoteConfig().getConfig().getBoolean("canTutorialSkip"));
        assertTrue(jp.sydatro.android.SydatroApplication.Companion.getFirebaseRemoteConfig().getConfig().getString("onFinishedDlPhotoUrl").endsWith("/photodata/finished/"));
    }
}
