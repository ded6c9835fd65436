package jp.sydatro.android.living;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;


import jp.sydatro.android.MainActivity;
import jp.sydatro.android.R;
import jp.sydatro.android.activity.WebViewActivity;
import jp.sydatro.android.fragment.album.AlbumFragment;
import jp.sydatro.android.fragment.living.LivingFragment;
import jp.sydatro.android.model.Family;
import jp.sydatro.android.util.Me;
import jp.sydatro.android.util.ReceiverHelper;

import stubs.backend.State;

import org.junit.Test;


/** What the main screen does with the intent it is started with. */
public class RouterTest extends LivingBase {
    /** The intent that a notification of these extras carries (as the app builds it for the system). */
    private static Intent tap(Intent push) {
        return ReceiverHelper.INSTANCE.getActionIntent(app(), push);
    }

    private static WebView webView(View v) {
        if (v instanceof WebView) return (WebView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = webView(((ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }

    @Test
    public void tabLinkOfAPushedPageOpensTheTab() {
        signIn("あおい");
        photo();
        start();
        Activity main = launch(tap(new Intent().putExtra("launchPage", "information").putExtra("id", "3").putExtra("alone", "1")));
        Intent page = nextActivity(main);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        Activity web = launch(page);
        WebView view = webView(web.getWindow().getDecorView());
        String link = "https://deeplink.example/?link=" + Uri.encode("https://sydatro.example/?sydatro_tab=album");
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link);
        Intent tab = nextActivity(web);
        assertEquals(R.id.tabAlbumButton, tab.getIntExtra("tabId", -1));
        Activity again = launch(tab);
        waitFor(() -> shown(again) instanceof AlbumFragment);
        assertTrue(again.findViewById(R.id.tabAlbumButton).isSelected());
    }

    @Test
    public void invitationErrorIsShownOnTheMainScreen() {
        signIn("あおい");
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://deeplink.example/?invitation_h=h1&error_msg=expired"))
                .setClassName(app(), MainActivity.class.getName()));
        Activity main = launch(nextActivity());
        assertEquals("expired", alertMessage());
        assertTrue(shown(main) instanceof LivingFragment);
    }

    /** A post notification of the user's other family switches to that family, then shows its timeline. */
    @Test
    public void notificationOfAnotherFamilySwitchesToIt() throws Exception {
        signIn("あおい");
        State.Family other = secondFamily("実家", false);
        tweet("今日の投稿"); // the first page comes from the device: nothing is in flight when the tap is handled
        start();
        waitFor(() -> Family.contains(other.family_id));
        // the timeline's update check rewrites the families in the background; the tap comes after it
        waitForQuiet();
        Activity main = launch(tap(new Intent().putExtra("notification", "post").putExtra("family_id", other.family_id)));
        waitFor(() -> other.family_id.equals(Family.getCurrentFamily().getFamilyId()));
        synchronized (backend.state) {
            assertEquals(other.family_id, backend.state.users.get(Me.getUserId()).family_id);
        }
        assertTrue(shown(main) instanceof LivingFragment);
        assertEquals(View.VISIBLE, main.findViewById(android.R.id.content).getVisibility());
    }
}
