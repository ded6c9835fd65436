package jp.sydatro.android.news;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import jp.sydatro.android.AppTest;
import jp.sydatro.android.R;

/** Helpers of the news tests: the News tab of the main screen, its pages and their rows. */
abstract class NewsBase extends AppTest {
    /** Signs in, starts the program and opens the News tab; waits for the user's tabs. */
    static Activity openNews(String name) {
        signIn(name);
        Activity main = start();
        main.findViewById(R.id.tabNewsButton).performClick();
        waitFor(() -> {
            ViewPager pager = main.findViewById(R.id.news_viewpager);
            return pager != null && pager.getAdapter() != null && pager.getAdapter().getCount() > 3;
        });
        return main;
    }

    /** Shows the pager's page at index and returns its list. */
    static RecyclerView page(Activity main, int index) {
        ViewPager pager = main.findViewById(R.id.news_viewpager);
        pager.setCurrentItem(index, false);
        waitFor(() -> list(pager, index) != null);
        return list(pager, index);
    }

    private static RecyclerView list(ViewPager pager, int index) {
        Object f = pager.getAdapter().instantiateItem(pager, index);
        View v = ((androidx.fragment.app.Fragment) f).getView();
        return v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null && ((RecyclerView) v).getChildCount() > 0
                ? (RecyclerView) v : null;
    }

    /** What the ad/news server of the backend stand-in answers to a GET, as its result's one value. */
    static String ask(String pathAndQuery) throws java.io.IOException {
        java.net.URL url = new java.net.URL("http://" + backend.host() + "/api/client/v2/" + pathAndQuery);
        try (java.io.InputStream in = url.openStream()) {
            com.google.gson.JsonObject result = com.google.gson.JsonParser.parseString(
                    new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("result");
            return result.entrySet().iterator().next().getValue().toString();
        }
    }

    /** The view under root that shows the text (or holds a TextView that does). */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** The row of the list that shows the text. */
    static View row(RecyclerView list, String text) {
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            list.scrollToPosition(p);
            waitFor(() -> true);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (withText(list.getChildAt(i), text) != null) return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }
}
