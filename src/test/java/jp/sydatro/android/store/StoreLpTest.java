package jp.sydatro.android.store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.store.StoreCalendarEditActivity;

import org.junit.Test;

/** Job 6: the LP page from the top page (its "create in app" link opens the editor) and the FAQ from the menu. */
public class StoreLpTest extends StoreBase {
    @Test
    public void opensTheLpAndTheFaqPages() {
        signIn("はな");
        Activity main = openStore();
        main.findViewById(R.id.storeFragment).findViewById(R.id.lp_text_view).performClick();
        Activity lp = launch(nextActivity(main));
        String store = lp.getString(R.string.store_protocol) + "://" + lp.getString(R.string.store_host) + "/";
        WebView web = find(lp.getWindow().getDecorView(), WebView.class);
        assertEquals(store + "photo_calendar/lp/", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, store + "photo_calendar/lp/create_in_app");
        assertEquals(StoreCalendarEditActivity.class.getName(), nextActivity(lp).getComponent().getClassName());

        Activity menu = openMenu(main);
        click(menu, R.id.questions);
        Activity faq = launch(nextActivity(menu));
        assertEquals(store + "photo_calendar/faq/", shadowOf(find(faq.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
    }
}
