package jp.sydatro.android.push;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import jp.sydatro.android.R;
import jp.sydatro.android.adapter.NewsItemsAdapter;
import jp.sydatro.android.model.ModelBase;
import jp.sydatro.android.model.news.NewsItem;
import jp.sydatro.android.util.NordeLinLoader;

import org.junit.Test;

/**
 * The app asks the NordeLin ad SDK for a video ad at its start; the ad server can't be had
 * (no fill), so the news lists leave out the video-ad rows that the news server names.
 */
public class NordeLinAdTest extends PushAppTest {
    @Test
    public void withNoFillTheNewsListLeavesOutTheVideoAd() throws Exception {
        signIn("はな");
        Activity main = start();
        main.findViewById(R.id.tabNewsButton).performClick();
        RecyclerView[] list = new RecyclerView[1];
        waitFor(() -> {
            ViewPager pager = main.findViewById(R.id.news_viewpager);
            if (pager == null || pager.getAdapter() == null || pager.getAdapter().getCount() == 0) return false;
            View v = ((Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView();
            list[0] = v instanceof RecyclerView ? (RecyclerView) v : null;
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() > 0;
        });
        // the news server's top tab holds a video-ad row; the app stored it
        assertTrue(ModelBase.createDBHelper().getDao(NewsItem.class).queryForAll().stream()
                .anyMatch(i -> Integer.valueOf(NewsItemsAdapter.Article.NordeLinAd.getId()).equals(i.type)));
        assertFalse(NordeLinLoader.INSTANCE.getReady());
        RecyclerView.Adapter<?> adapter = list[0].getAdapter();
        for (int p = 0; p < adapter.getItemCount(); p++) {
            assertTrue(adapter.getItemViewType(p) != NewsItemsAdapter.ViewType.TYPE_MOVIE.getId());
        }
    }
}
