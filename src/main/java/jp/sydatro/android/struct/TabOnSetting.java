/*
 * Builds the list for a tab settings screen. Tabs already in the settings come first, marked
 * active, followed by an inactive entry for each news category whose id is not among them.
 */
package jp.sydatro.android.struct;

import java.util.ArrayList;
import java.util.List;

import jp.sydatro.android.model.news.NewsCategory;
import jp.sydatro.android.model.news.Tab;

public class TabOnSetting {
    private Tab mTab;
    private boolean mIsActive = true;

    /**
     * Both constructors are private, so instances come only from getTabs.
     */
    private TabOnSetting(Tab tab) {
        mTab = tab;
    }

    private TabOnSetting(Tab tab, boolean isActive) {
        mTab = tab;
        mIsActive = isActive;
    }

    public static List<TabOnSetting> getTabs() {
        List<Tab> settingTabs = Tab.getSettingTabs();
        List<NewsCategory> newsCategories = NewsCategory.loadAll(NewsCategory.class);
        List<TabOnSetting> tabs = new ArrayList<>();

        for (Tab tab : settingTabs) {
            tabs.add(new TabOnSetting(tab));
        }

        // Example: setting tabs with ids 3 and 1, and categories 1, 2 and 3, give 3 (active), 1
        // (active), 2 (inactive).
        for (NewsCategory newsCategory : newsCategories) {
            if (!contains(settingTabs, newsCategory)) {
                tabs.add(new TabOnSetting(new Tab(newsCategory), false));
            }
        }
        return tabs;
    }

    private static boolean contains(List<Tab> tabs, NewsCategory newsCategory) {
        for (Tab tab : tabs) {
            if (tab.getId() == newsCategory.getId()) {
                return true;
            }
        }
        return false;
    }

    public int getId() {
        return mTab.getId();
    }

    public String getName() {
        return mTab.getName();
    }

    public boolean isActive() {
        return mIsActive;
    }

    public boolean isOfficial() {
        return mTab.isOfficial();
    }

    public Tab getTab() {
        return mTab;
    }

    /**
     * Changes only this wrapper's flag; the wrapped Tab is not updated.
     */
    public void setIsActive(boolean isActive) {
        mIsActive = isActive;
    }
}
