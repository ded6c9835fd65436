/*
 * Opens the about menu from the settings menu and checks what each button starts. The checks cover
 * the version text, the licence web page and the URL it actually loads, and terms and privacy
 * addresses with an empty partner_id. They also cover a market link built from the package name
 * and a mail intent naming the support address. findWebView walks the window's view tree to reach
 * the web view without knowing its id.
 */
package jp.sydatro.android.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import jp.sydatro.android.GlobalVars;
import jp.sydatro.android.R;
import jp.sydatro.android.activity.WebViewActivity;
import jp.sydatro.android.activity.about.AboutMenuActivity;

import org.junit.Test;

/** The about menu: version, licence, terms and privacy pages, review and feedback. */
public class AboutTest extends FamilyBase {
    @Test
    public void aboutMenuOpensItsPages() {
        signIn("はな");
        Activity about = open(openMenu(), R.id.rowAbout);
        assertEquals(AboutMenuActivity.class, about.getClass());
        assertTrue(text(about, R.id.versionText).contains(GlobalVars.appVersion));

        String base = GlobalVars.protocol + "://" + GlobalVars.host;
        click(about, R.id.btnLicenses);
        Intent page = nextActivity(about);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(base + "/app/licenses.php", page.getStringExtra("url"));
        Activity web = launch(page);
        // The page loads after launch, so the last loaded URL is polled rather than read once.
        waitFor(() -> (base + "/app/licenses.php").equals(shadowOf((android.webkit.WebView) findWebView(web)).getLastLoadedUrl()));

        // a user with no partner: the pages get an empty partner_id
        click(about, R.id.btnUsePolicy);
        assertEquals(base + "/terms/?withoutHeader=1&partner_id=", nextActivity(about).getStringExtra("url"));
        click(about, R.id.btnPrivacyPolicy);
        assertEquals(base + "/privacy/?withoutHeader=1&partner_id=", nextActivity(about).getStringExtra("url"));

        click(about, R.id.btnReview);
        // The market link is the intent's data, not an extra.
        assertEquals("market://details?id=" + GlobalVars.packageName, nextActivity(about).getDataString());

        click(about, R.id.btnReport);
        Intent mail = nextActivity(about);
        // The address may sit in the intent's URI or in its extras, so both are joined and
        // searched. The joined string is also the failure message.
        String all = mail.toUri(0) + String.valueOf(mail.getExtras());
        assertTrue(all, all.contains(about.getString(R.string.support_mail_address)));
    }

    static android.view.View findWebView(Activity a) {
        // Breadth-first search from the decor view: each group's children are queued, and the
        // first WebView reached is returned.
        java.util.ArrayDeque<android.view.View> q = new java.util.ArrayDeque<>();
        q.add(a.getWindow().getDecorView());
        while (!q.isEmpty()) {
            android.view.View v = q.poll();
            if (v instanceof android.webkit.WebView) return v;
            if (v instanceof android.view.ViewGroup)
                for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) q.add(((android.view.ViewGroup) v).getChildAt(i));
        }
        throw new AssertionError("no web view");
    }
}
