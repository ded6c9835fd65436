/*
 * Checks what happens when the user taps an in-app message whose link is a dynamic link wrapping a
 * target URL. main signs in and starts the main screen, InAppMessageTest.deepLink puts the target
 * in a link parameter, and tapMessage delivers the message and taps it. The target's query decides
 * the outcome: sydatro_tab selects a bottom tab, and each action opens a screen. The opened screen
 * is checked by the class of the next started activity.
 */
package jp.sydatro.android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.news.NewsArticleWebViewActivity;
import jp.sydatro.android.activity.news.NewsOfficialAccountActivity;
import jp.sydatro.android.activity.photoData.PhotoDataWebActivity;

import org.junit.Test;

/** Deep links (here carried by an in-app message) and their dynamic-link orders. */
public class DeepLinkTest extends PushAppTest {
    /**
     * Each test gets a fresh main screen for the same signed-in user.
     */
    private static Activity main() {
        signIn("はな");
        return start();
    }

    @Test
    public void tabLinkOpensTheTab() {
        Activity main = main();
        InAppMessageTest.tapMessage(main, InAppMessageTest.deepLink("https://sydatro.example/?sydatro_tab=album"));
        // The album button must be selected and the living button not.
        assertTrue(main.findViewById(R.id.tabAlbumButton).isSelected());
        assertTrue(!main.findViewById(R.id.tabLivingButton).isSelected());
    }

    /** A link with no target (no link parameter) closes the message and leaves the screen as it is. */
    @Test
    public void linkWithoutATargetOpensNothing() {
        Activity main = main();
        // This URL is passed as is, not through deepLink, so it carries no link parameter.
        InAppMessageTest.tapMessage(main, "https://deeplink.example/?school=1");
        // The popup is gone and no activity was started.
        assertEquals(0, InAppMessageTest.popups(main));
        assertNull(shadowOf(main).peekNextStartedActivity());
    }

    @Test
    public void articleLinkLoadsAndOpensTheArticle() {
        Activity main = main();
        // The article link names an item id and type; only the class of the opened activity is
        // checked.
        InAppMessageTest.tapMessage(main, InAppMessageTest.deepLink("https://sydatro.example/?action=open_news_item&news_item_id=101&news_item_type=1"));
        Intent next = nextActivity(main);
        assertEquals(NewsArticleWebViewActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void officialAccountLinkOpensTheAccount() {
        Activity main = main();
        InAppMessageTest.tapMessage(main, InAppMessageTest.deepLink("https://sydatro.example/?action=open_news_tab_follow_page&tab_id=31"));
        Intent next = nextActivity(main);
        assertEquals(NewsOfficialAccountActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void photoDataLinkOpensTheDownloadPage() {
        Activity main = main();
        InAppMessageTest.tapMessage(main, InAppMessageTest.deepLink("https://sydatro.example/?action=open_photo_data_dl_page"));
        Intent next = nextActivity(main);
        assertEquals(PhotoDataWebActivity.class.getName(), next.getComponent().getClassName());
        // The photo data page is asked to open in download mode through this boolean extra.
        assertTrue(next.getBooleanExtra(PhotoDataWebActivity.Key.OpenDLPage.name(), false));
    }
}
