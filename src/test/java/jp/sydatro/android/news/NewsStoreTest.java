/*
 * Checks that a pull-to-refresh on the News tab fetches a tab the server gained after the screen
 * opened. The test opens the News tab and changes the backend with a plain HTTP form post. It then
 * fires the SwipeRefreshLayout's listener by reflection, as a swipe would, and reads the local Tab
 * and NewsItem models afterwards. tabIds renders the top tabs' ids as a list string, so a change
 * in order also fails the comparison.
 */
package jp.sydatro.android.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import jp.sydatro.android.R;
import jp.sydatro.android.model.ModelBase;
import jp.sydatro.android.model.User;
import jp.sydatro.android.model.news.NewsItem;
import jp.sydatro.android.model.news.OfficialAccount;
import jp.sydatro.android.model.news.Tab;

import org.junit.Test;

/** The local news store (tabs, items, orders, channels) follows the server when the list is pulled. */
public class NewsStoreTest extends NewsBase {
    @Test
    public void pullBringsTheServersNewTabIntoTheLocalStore() throws Exception {
        Activity main = openNews("はな");
        // The starting order; after the pull, tab 31 is expected just before the trailing 0.
        assertEquals("[1, 2, 5, 41, 0]", tabIds());
        assertEquals(2, ModelBase.countAll(OfficialAccount.class));

        // the user follows an official account on another device
        User me = User.me();
        // Adds tab 31 on the server only, so the local store knows nothing of it until the pull.
        post("addTab", "user_id=" + me.user_id + "&family_id=" + me.family_id + "&tab_id=31");
        SwipeRefreshLayout swipe = main.findViewById(R.id.news_swipe_to_refresh);
        // SwipeRefreshLayout gives no public way to fire its listener, so the private mListener
        // field is read by reflection.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        // Sets the refreshing state first, as a real pull does, so the wait below ends only once
        // the refresh handler clears it.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
        waitFor(() -> !swipe.isRefreshing());
        assertEquals("[1, 2, 5, 41, 31, 0]", tabIds());
        List<String> titles = new ArrayList<>();
        // The pulled items for the new tab must hold this title; the whole title list is printed
        // when the assertion fails.
        for (NewsItem item : NewsItem.getNewsItems().get(31)) titles.add(item.getTitle());
        assertTrue(titles.toString(), titles.contains("編集部が選ぶ今月の絵本"));
    }

    private static String tabIds() {
        List<Integer> ids = new ArrayList<>();
        for (Tab t : Tab.getTopTabs()) ids.add(t.getId());
        return ids.toString();
    }

    private static void post(String path, String form) throws Exception {
        // Goes straight to the backend's client API, bypassing the app, like a change made from
        // another device.
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + backend.host() + "/api/client/v2/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // A status other than 200 fails here, rather than later with a puzzling tab list.
        assertEquals(200, c.getResponseCode());
    }
}
