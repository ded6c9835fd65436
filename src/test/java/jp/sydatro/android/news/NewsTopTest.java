/*
 * Opens the News tab for a signed-in user and checks what it builds from the backend: five pages,
 * the tab titles, an article on both the top and category pages, the stored Tab rows and the
 * user's children. It then switches to the Living tab and back, and checks that the rebuilt screen
 * again has five pages.
 */
package jp.sydatro.android.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import androidx.viewpager.widget.ViewPager;

import jp.sydatro.android.R;
import jp.sydatro.android.model.ModelBase;
import jp.sydatro.android.model.news.Tab;
import jp.sydatro.android.view.CompatTabLayout;

import org.junit.Test;

public class NewsTopTest extends NewsBase {
    @Test
    public void newsTabShowsTheUsersTabsArticlesAndChildren() {
        Activity main = openNews("はな");
        ViewPager pager = main.findViewById(R.id.news_viewpager);
        // top, feature, the event tab, the category, and the channel list
        assertEquals(5, pager.getAdapter().getCount());
        CompatTabLayout tabs = main.findViewById(R.id.news_tabs);
        assertNotNull(withText(tabs.getTabAt(3).getCustomView(), "育児"));
        // The same article is shown both on the top page and on the category page at index 3.
        assertNotNull(row(page(main, 0), "夜泣きが続くときに試したいこと"));
        assertNotNull(row(page(main, 3), "夜泣きが続くときに試したいこと"));
        // Four Tab rows are stored while the pager shows five pages.
        assertEquals(4, ModelBase.countAll(Tab.class));
        waitFor(() -> withText(main.findViewById(R.id.news_children_area), "はなの子") != null);
        // the tab opened a second time shows the same tabs again
        main.findViewById(R.id.tabLivingButton).performClick();
        // Waiting for the pager to vanish shows that the News screen was torn down, so the later
        // count comes from a fresh build.
        waitFor(() -> main.findViewById(R.id.news_viewpager) == null);
        main.findViewById(R.id.tabNewsButton).performClick();
        waitFor(() -> main.findViewById(R.id.news_viewpager) != null);
        assertEquals(5, ((ViewPager) main.findViewById(R.id.news_viewpager)).getAdapter().getCount());
    }
}
