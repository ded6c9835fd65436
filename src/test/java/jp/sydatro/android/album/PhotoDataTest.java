/*
 * Opens the photo data page from the settings menu and calls its JavaScript bridge through
 * reflection, as the page's script would. Two PNG files are put on the stub server, and a
 * postPhotoData event lists their addresses on the photo data host. The same event is sent twice.
 * While the web view is on another host, the activity must stay open. On the landing page it must
 * finish with RESULT_OK, and a type "10" post holding both photos must appear for the user.
 */
package jp.sydatro.android.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.photoData.PhotoDataWebActivity;
import jp.sydatro.android.model.User;

import org.junit.Test;

import stubs.backend.State;
import stubs.backend.Util;

public class PhotoDataTest extends AlbumBase {
    /** The photo data page from the menu; its script posts the chosen pictures to the family. */
    @Test
    public void pagePostsPhotoDataThroughItsBridge() throws Exception {
        User me = signIn("みお");
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity main = start();
        click(main, R.id.naviConfigButton);
        Activity menu = launch(nextActivity(main));
        click(menu, R.id.btnPhotoEvent);
        PhotoDataWebActivity page = launch(nextActivity(menu));
        assertEquals(page.getString(R.string.event_lp_page_url), shadowOf(page.mWebView).getLastLoadedUrl());

        backend.state.putFile("/photodata/cal1.png", Util.png(60, 40, "1"), "image/png");
        backend.state.putFile("/photodata/cal2.png", Util.png(60, 40, "2"), "image/png");
        String host = page.getString(R.string.photo_data_server);
        // The interface is looked up under the name "android" it is registered with, and called by
        // reflection because its class is not referenced here.
        Object bridge = shadowOf(page.mWebView).getJavascriptInterface("android");
        // Hand-built JSON: the event name plus an array of two addresses, each formed by appending
        // a file path to the photo data host.
        String post = "{\"event\":\"postPhotoData\",\"url\":[\"" + host + "photodata/cal1.png\",\"" + host + "photodata/cal2.png\"]}";
        // a page of another host, reached by a link, gets nothing done through the bridge
        page.mWebView.loadUrl("http://other.example/");
        bridge.getClass().getMethod("handleJsEvent", String.class).invoke(bridge, post);
        // Pending work is let run first, so the activity still being open shows the event from the
        // other host was not acted on.
        waitForQuiet();
        assertFalse(page.isFinishing());
        page.mWebView.loadUrl(page.getString(R.string.event_lp_page_url));
        bridge.getClass().getMethod("handleJsEvent", String.class).invoke(bridge, post);
        waitFor(page::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        State.Tweet[] posted = new State.Tweet[1];
        waitFor(() -> {
            synchronized (backend.state) {
                for (State.Tweet t : backend.state.tweets.values())
                    if (me.user_id.equals(t.user_id) && "10".equals(t.type)) posted[0] = t;
            }
            return posted[0] != null;
        });
        assertEquals(2, posted[0].photoIds.size());
    }
}
