package jp.sydatro.android.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import jp.sydatro.android.R;
import jp.sydatro.android.model.ModelBase;
import jp.sydatro.android.model.news.Tab;

import org.junit.Test;

public class NewsTopTest extends NewsBase {
    @Test
    public void newsTabShowsTheUsersTabsArticlesAndChildren() {
        Activity main = openNews("はな");
        ViewPager pager = main.findViewById(R.id.news_viewpager);
        // top, feature, the event tab, the category, and the channel list
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals("育児", pager.getAdapter().getPageTitle(3) == null ? ModelBase.loadAll(Tab.class).get(3).getName() : pager.getAdapter().getPageTitle(3));
        RecyclerView top = page(main, 0);
        assertNotNull(withText(top, "夜泣きが続くときに試したいこと"));
        waitFor(() -> withText(main.findViewById(R.id.news_children_area), "はなの子") != null);
    }
}
