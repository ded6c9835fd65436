package jp.sydatro.android.stamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import jp.sydatro.android.AppTest;
import jp.sydatro.android.R;
import jp.sydatro.android.activity.originalStamp.OriginalStampWebView;
import jp.sydatro.android.activity.post.PostFormActivity;
import jp.sydatro.android.activity.stamp.StampListAdapter;

import org.junit.Test;

/** Stamp job 6: the original stamp's web page, from the post tab's banner to the post form on the original group. */
public class OriginalStampTest extends AppTest {

    @Test
    public void webPageOpensThePostFormOnTheOriginalGroup() {
        signIn("りん");
        Activity main = start();
        main.findViewById(R.id.tabPostButton).performClick();
        waitFor(() -> main.findViewById(R.id.originalStampAboutWebView) != null);
        main.findViewById(R.id.originalStampAboutWebView).performClick();
        Activity page = launch(nextActivity(main));
        assertEquals(OriginalStampWebView.class, page.getClass());
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.content)).getChildAt(0);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/" + page.getString(R.string.original_stamp_lp_url) + "?with_button"));

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, shadowOf(web).getLastLoadedUrl().replaceFirst("\\?.*", "") + "create_original_stamp");
        assertTrue(page.isFinishing());
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(started, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        Intent next = nextActivity(main);
        assertEquals(PostFormActivity.class.getName(), next.getComponent().getClassName());
        Activity form = launch(next);
        StampListAdapter grid = StampPickerTest.grid(form);
        waitFor(() -> grid.getItemCount() == 8);
        assertEquals("kodomo00smp", grid.getStampList().get(0).stamp_group_name);
    }
}
