package jp.sydatro.android.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.store.StoreCalendarEditActivity;
import jp.sydatro.android.activity.store.StorePhotoCalendarLpActivity;

import org.junit.Test;

/** The LP page from the top page (its "create in app" link opens the editor) and the FAQ from the menu. */
public class StoreLpTest extends StoreBase {
    @Test
    public void opensTheLpAndTheFaqPages() throws Exception {
        signIn("はな");
        Activity main = openStore();
        main.findViewById(R.id.storeFragment).findViewById(R.id.lp_text_view).performClick();
        Activity lp = launch(nextActivity(main));
        String store = lp.getString(R.string.store_protocol) + "://" + lp.getString(R.string.store_host) + "/";
        WebView web = find(lp.getWindow().getDecorView(), WebView.class);
        assertEquals(store + "photo_calendar/lp/", shadowOf(web).getLastLoadedUrl());
        // the page's "create in app" link, as the web view would follow it
        Matcher link = Pattern.compile("href=\"([^\"]*create_in_app[^\"]*)\"").matcher(page(shadowOf(web).getLastLoadedUrl()));
        assertTrue(link.find());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new URL(new URL(shadowOf(web).getLastLoadedUrl()), link.group(1)).toString());
        assertEquals(StoreCalendarEditActivity.class.getName(), nextActivity(lp).getComponent().getClassName());

        Activity menu = openMenu(main);
        click(menu, R.id.questions);
        Activity faq = launch(nextActivity(menu));
        assertEquals(store + "photo_calendar/faq/", shadowOf(find(faq.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
        // each answer that the app opens the page at is on it
        String answers = page(store + "photo_calendar/faq/");
        for (StorePhotoCalendarLpActivity.QAAnchor a : StorePhotoCalendarLpActivity.QAAnchor.values())
            assertTrue(a.getTag(), answers.contains("id=\"" + a.getTag().substring(1) + "\""));
    }

    /** The page that the stand-in serves at the URL. */
    static String page(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
