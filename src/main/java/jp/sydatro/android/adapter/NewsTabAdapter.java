/*
 * Supplies one fragment per tab to a FragmentStatePagerAdapter, creating each page only when
 * getItem is called for it. Channel tabs get an official channel fragment with no arguments. Other
 * tabs get a page fragment whose arguments carry the tab id, the official flag and any preloaded
 * news items, which are looked up by tab id. If restoring saved state throws
 * IllegalStateException, the failure is tracked and an event asks for the news tab's fragments to
 * be reset.
 */
package jp.sydatro.android.adapter;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import jp.sydatro.android.R;
import jp.sydatro.android.event.EventResetFragments;
import jp.sydatro.android.fragment.news.NewsOfficialChannelFragment;
import jp.sydatro.android.fragment.news.NewsTabPageFragment;
import jp.sydatro.android.lib.EventBusHolder;
import jp.sydatro.android.model.news.NewsItem;
import jp.sydatro.android.model.news.Tab;
import jp.sydatro.android.util.news.NewsTracker;

public class NewsTabAdapter extends FragmentStatePagerAdapter {
    private List<Tab> mTabs;
    /**
     * Preloaded news lists keyed by tab id, not by page position.
     */
    private SparseArray<ArrayList<NewsItem>> mNewsItems;

    public NewsTabAdapter(FragmentManager fm,
                          List<Tab> tabs,
                          SparseArray<ArrayList<NewsItem>> newsItems) {
        super(fm);
        mTabs = tabs;
        mNewsItems = newsItems;
    }

    @Override
    public int getCount() {
        return mTabs.size();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        Tab tab = mTabs.get(position);

        if (tab == null) {
            // tabがnullの場合は引数なしのページを返す
            fragment = new NewsTabPageFragment();
        } else if (tab.isChannel()) {
            fragment = new NewsOfficialChannelFragment();
        } else {
            fragment = new NewsTabPageFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("tab_id", tab.getId());
            bundle.putBoolean("is_official", tab.isOfficial());

            // A tab with no entry in the sparse array gets no "news_items" argument, and the
            // fragment must handle its absence.
            ArrayList<NewsItem> items = mNewsItems.get(mTabs.get(position).getId());
            if (items != null) {
                bundle.putParcelableArrayList("news_items", items);
            }

            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        try {
            // Only IllegalStateException is caught; the pager then continues without the saved
            // state.
            super.restoreState(state, loader);
        } catch (IllegalStateException e) {
            NewsTracker.INSTANCE.trackFragmentIllegalStateException();

            // 復元に失敗した場合はニュースタブのフラグメントをリセットする
            EventBusHolder.get().post(new EventResetFragments(R.id.tabNewsButton));
        }

    }
}
