/*
 * Each test edits the backend's seed under a lock on backend.state before start(), starts the home
 * screen and drives one popup by clicks, then checks the intent it launched and that the popup
 * view is gone. The campaign test seeds a campaign entry. The release test blanks the version url
 * and adds a note keyed by the running versionName. The photo data test goes home → menu → photo
 * data page and passes activity results back by hand. endCampaignAndRelease runs after every test
 * and undoes the seed edits, putting back the url kept in versionUrl.
 */
package jp.sydatro.android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.time.LocalDate;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.WebViewActivity;
import jp.sydatro.android.activity.photoData.PhotoDataWebActivity;
import jp.sydatro.android.model.Status;
import jp.sydatro.android.util.VersionControl;

import org.junit.After;
import org.junit.Test;

import stubs.backend.Util;

/**
 * The popups: a running campaign's (after the home screen's update check), a new release's,
 * and the photo data one (after a post from the menu's photo data page).
 */
public class PopupTest extends PushAppTest {
    private static String versionUrl;

    @After
    public void endCampaignAndRelease() {
        // Takes the same lock as every other seed edit in these tests, so the three changes are
        // made as one step for any reader holding it.
        synchronized (backend.state) {
            backend.state.seed.remove("campaign");
            JsonObject v = backend.state.seed.getAsJsonObject("version");
            if (versionUrl != null) v.addProperty("url", versionUrl);
            // An empty object drops whatever note a test added under the current version.
            v.add("release_notes", new JsonObject());
        }
    }

    /**
     * The campaign runs from one day before today to one day after, whatever day the test runs:
     * run on 2 → start 1 00:00:00, end 3 23:59:59. LocalDate prints as yyyy-MM-dd. Each url sits
     * under base, so images and the detail page come from the backend.
     */
    private static void campaign(String base) {
        JsonObject c = new JsonObject();
        c.addProperty("campaign_name", "summer");
        c.addProperty("date_start", LocalDate.now().minusDays(1) + " 00:00:00");
        c.addProperty("date_end", LocalDate.now().plusDays(1) + " 23:59:59");
        c.addProperty("popup_url", base + "/campaign/popup.png");
        c.addProperty("popup_height", "250");
        c.addProperty("banner_url", base + "/campaign/banner.png");
        c.addProperty("banner_width", "640");
        c.addProperty("banner_height", "200");
        c.addProperty("detail_url", base + "/campaign/");
        c.addProperty("detail_title", "夏のキャンペーン");
        c.addProperty("popup_type", "1");
        synchronized (backend.state) {
            backend.state.seed.add("campaign", c);
        }
    }

    @Test
    public void campaignPopupShowsOnceAndOpensItsPage() {
        // The host comes from the backend, so the popup's image and detail urls point at it.
        String base = "http://" + backend.host();
        campaign(base);
        signIn("はな");
        Activity main = start();
        waitFor(() -> main.findViewById(R.id.popup_clickable) != null);
        // The key matches the seeded campaign_name "summer" with "Popup" appended; it is read as
        // soon as the popup view exists.
        assertEquals("1", Status.getVal("summerPopup"));

        main.findViewById(R.id.popup_clickable).performClick();
        Intent web = null;
        // Other activities may be started before the web page, so intents are taken one by one
        // until a WebViewActivity one. web starts null, so the loop takes at least one.
        while (web == null || web.getComponent() == null || !WebViewActivity.class.getName().equals(web.getComponent().getClassName())) {
            web = nextActivity(main);
        }
        // The seeded detail_url and detail_title travel as the url and pageTitle extras.
        assertEquals(base + "/campaign/", web.getStringExtra("url"));
        assertEquals("夏のキャンペーン", web.getStringExtra("pageTitle"));
        assertNull(main.findViewById(R.id.popup_clickable));
    }

    @Test
    public void newReleasePopupShowsItsNotesOnce() throws Exception {
        // The note is keyed by the installed versionName, so it matches the version the app
        // reports about itself.
        String version = app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionName;
        synchronized (backend.state) {
            JsonObject v = backend.state.seed.getAsJsonObject("version");
            // The original url is kept before it is blanked, for endCampaignAndRelease to restore.
            versionUrl = v.get("url").getAsString();
            v.addProperty("url", "");
            v.getAsJsonObject("release_notes").addProperty(version, "アルバムの整理がかんたんになりました");
        }
        signIn("はな");
        Activity main = start();
        waitFor(() -> main.findViewById(R.id.version_popup_message) != null);
        assertEquals("アルバムの整理がかんたんになりました",
                ((TextView) main.findViewById(R.id.version_popup_message)).getText().toString());
        // The flag is read before the close click, while the popup is still on screen.
        assertTrue(VersionControl.isNewReleaseShown(main));
        main.findViewById(R.id.popup_close_button_on_message).performClick();
        assertNull(main.findViewById(R.id.version_popup_message));
    }

    @Test
    public void photoDataPopupFollowsAPostFromTheMenuAndOpensTheFinishedPage() throws Exception {
        signIn("はな");
        // The permission is granted on the application shadow before any activity starts.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity main = start();
        main.findViewById(R.id.naviConfigButton).performClick();
        Intent toMenu = nextActivity(main);
        Activity menu = launch(toMenu);
        menu.findViewById(R.id.btnPhotoEvent).performClick();
        Intent toPage = nextActivity(menu);
        PhotoDataWebActivity page = launch(toPage);
        // The image is put on the backend at the same path the event below names.
        backend.state.putFile("/photodata/pd1.png", Util.png(60, 40, "1"), "image/png");
        Object bridge = shadowOf(page.mWebView).getJavascriptInterface("android");
        // The page's JavaScript bridge registered as "android" is called by reflection, the way
        // page script would call it, with a postPhotoData event listing one url under
        // photo_data_server.
        bridge.getClass().getMethod("handleJsEvent", String.class).invoke(bridge, "{\"event\":\"postPhotoData\",\"url\":[\""
                + page.getString(R.string.photo_data_server) + "photodata/pd1.png\"]}");
        waitFor(page::isFinishing);

        // the page's result closes the menu, whose result reaches the home screen
        shadowOf(menu).receiveResult(toPage, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertTrue(menu.isFinishing());
        shadowOf(main).receiveResult(toMenu, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
        waitFor(() -> main.findViewById(R.id.photoDataPopUpBanner) != null);
        main.findViewById(R.id.photoDataPopUpBanner).performClick();
        Intent web = nextActivity(main);
        // As in the campaign test, intents are skipped until the WebViewActivity one.
        while (web.getComponent() == null || !WebViewActivity.class.getName().equals(web.getComponent().getClassName())) {
            web = nextActivity(main);
        }
        assertTrue(web.getStringExtra("url").endsWith("/photodata/finished/"));
        assertNull(main.findViewById(R.id.photoDataPopUpBanner));
    }
}
