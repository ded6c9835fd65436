/*
 * Tests the help and information web screens, both reached from the config screen. open goes from
 * the main screen to config, clicks a row, asserts which activity was started and launches it.
 * follow asserts that the screen's WebViewClient overrides a URL and returns the next started
 * intent. Calls whose link stays inside the app ignore that returned intent. The information test
 * also calls the page's JavaScript bridge, then checks that the news badge clears and the
 * last-read id is stored.
 */
package jp.sydatro.android.living;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import jp.sydatro.android.GlobalVars;
import jp.sydatro.android.R;
import jp.sydatro.android.activity.InformationWebViewActivity;
import jp.sydatro.android.activity.WebViewActivity;
import jp.sydatro.android.util.Information;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

public class WebViewTest extends LivingBase {
    static Activity open(Activity main, int row, Class<?> screen) {
        click(main, R.id.naviConfigButton);
        Activity config = launch(nextActivity(main));
        click(config, row);
        Intent next = nextActivity(config);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return launch(next);
    }

    static WebView webView(Activity a) {
        // Reads the activity's mWebView field directly; the cast requires the screen to be a
        // WebViewActivity or a subclass of it.
        return ((WebViewActivity) a).mWebView;
    }

    /** Whether the app's client keeps the link from the WebView, and the activity the link started. */
    static Intent follow(Activity a, String url) {
        ShadowWebView web = shadowOf(webView(a));
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(webView(a), url));
        // Takes the next started intent off Robolectric's queue, or gets null if nothing was
        // started.
        return shadowOf(app()).getNextStartedActivity();
    }

    /** The help page (WebViewActivity) and the links its client takes over. */
    @Test
    public void helpPageHandlesItsLinks() {
        signIn("つばさ");
        Activity main = start();
        Activity help = open(main, R.id.btnHowToUse, WebViewActivity.class);
        // The expected help URL is built from GlobalVars' protocol and host, the same fields the
        // screen is checked against.
        String page = GlobalVars.protocol + "://" + GlobalVars.host + "/help/";
        assertEquals(page, shadowOf(webView(help)).getLastLoadedUrl());

        // A mailto link becomes an ACTION_SENDTO intent carrying the same URI.
        Intent mail = follow(help, "mailto:support@example.com");
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@example.com", mail.getDataString());
        assertEquals("line://msg/text/hello", follow(help, "line://msg/text/hello").getDataString());
        // The browser: prefix is dropped and the rest is opened with ACTION_VIEW.
        Intent browser = follow(help, "browser:https://example.com/a");
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/a", browser.getDataString());
        // The last path segment of a copyText link is placed on the clipboard.
        follow(help, "nativeandroidapp://copyText/ABC123");
        ClipboardManager clip = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ABC123", clip.getPrimaryClip().getItemAt(0).getText().toString());
        // A link under the help page stays in the same WebView and is loaded there.
        follow(help, page + "faq.html");
        assertEquals(page + "faq.html", shadowOf(webView(help)).getLastLoadedUrl());

        click(help, R.id.naviBackButton);
        assertTrue(help.isFinishing());
    }

    /** The information page's script marks the news read (badge cleared); ordinary links go out. */
    @Test
    public void informationPageMarksNewsRead() throws Exception {
        signIn("つばさ");
        Activity main = start();
        // One unread information item must be counted and its badge shown before the page is
        // opened.
        waitFor(() -> Information.getBadgeNum() == 1);
        waitFor(() -> main.findViewById(R.id.iconConfigBadge).getVisibility() == View.VISIBLE);
        Activity info = open(main, R.id.btnInformation, InformationWebViewActivity.class);
        assertEquals(GlobalVars.protocol + "://" + GlobalVars.host + "/information/", shadowOf(webView(info)).getLastLoadedUrl());

        Object bridge = shadowOf(webView(info)).getJavascriptInterface("wnAndroidJsObject");
        // Called by reflection, because only Object is known here; this acts as the page script
        // would.
        bridge.getClass().getMethod("setLastReadInformationId", String.class).invoke(bridge, "1");
        waitFor(() -> main.findViewById(R.id.iconConfigBadge).getVisibility() != View.VISIBLE);
        assertEquals("1", Information.getLastReadInformationId());
        assertEquals(0, Information.getBadgeNum());

        // An ordinary https link leaves the app as an ACTION_VIEW intent.
        Intent out = follow(info, "https://example.com/news");
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("https://example.com/news", out.getDataString());
    }
}
