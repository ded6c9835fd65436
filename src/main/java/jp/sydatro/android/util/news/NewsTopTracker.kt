/*
 * Turns news-top tabs, the pager position and per-tab item lists into NewsTracker events; a null
 * list makes a helper send nothing and return null.
 */
package jp.sydatro.android.util.news

import android.util.SparseArray
import jp.sydatro.android.model.news.NewsItem
import jp.sydatro.android.model.news.Tab

class NewsTopTracker {
    companion object {
        @JvmStatic
        fun trackTabsImp(tabs: List<Tab>?) = tabs?.map{
            NewsTracker.trackNewsTabImp(it.id, it.type)
        }

        @JvmStatic
        fun trackTabPV(tabs: List<Tab>?, pagerIdx: Int) = tabs?.get(pagerIdx)?.let {
            NewsTracker.trackNewsTabPv(it.id, it.type)
        }

        @JvmStatic
        fun trackItemsImp(tabs: List<Tab>?, pagerIdx: Int, newsItems: SparseArray<ArrayList<NewsItem>>?) = tabs?.get(pagerIdx)?.let { tab ->
            newsItems?.get(tab.id)?.map { item ->
                NewsTracker.trackArticleImp(tab.id, item.id, item.type)
            }
        }

        @JvmStatic
        fun trackOnShowArticle(tabId:Int, position: Int, item: NewsItem) = if (item.isArticle) {
            NewsTracker.trackTapArticle(tabId, item.id, item.type, position)
            NewsTracker.trackArticlePv(tabId, item.id, item.type, position)
        } else {
            NewsTracker.trackTapAd(tabId, item.id, item.type, position)
            if (item.isTieupAd) {
                NewsTracker.trackArticlePv(tabId, item.id, item.type, position)
            } else {
                NewsTracker.trackArticleSending(tabId, item.id, item.type, position)
            }
        }
    }
}
