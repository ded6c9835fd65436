/*
 * Shows one news tab's items in a RecyclerView built from the fragment arguments. onCreateView
 * inflates the list and keeps it in mItemsView, and once the activity exists onActivityCreated
 * reads the "news_items", "tab_id" and "is_official" arguments and attaches a NewsItemsAdapter.
 * Item clicks are not handled here: they go out as EventShowArticle events on the shared event
 * bus.
 */
package jp.sydatro.android.fragment.news

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import jp.sydatro.android.R
import jp.sydatro.android.adapter.NewsItemsAdapter
import jp.sydatro.android.event.EventShowArticle
import jp.sydatro.android.lib.EventBusHolder
import jp.sydatro.android.lib.NewsArticleClickListenerInterface
import jp.sydatro.android.model.news.NewsItem
import jp.sydatro.android.util.NordeLinLoader
import jp.sydatro.android.util.WNCommonUtil

class NewsTabPageFragment : Fragment() {

    private var mItemsView: RecyclerView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // The cast requires the layout's root element to be a RecyclerView itself; any other root
        // type throws ClassCastException here.
        val view = inflater.inflate(R.layout.fragment_news_tab_page, container, false) as RecyclerView
        mItemsView = view
        return mItemsView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // If the activity, the arguments or the "news_items" list is missing, no adapter is
        // attached and the list shows nothing.
        activity?.let { act ->
            arguments?.let { args ->
                args.getParcelableArrayList<NewsItem>("news_items")?.run {
                    // NordeLin ad items are dropped until the ad loader is ready
                    if (!NordeLinLoader.ready) {
                        // filter returns a new list holding every item whose type differs from the
                        // NordeLinAd id; when ready is true the original list passes through
                        // unchanged.
                        filter { it.type != NewsItemsAdapter.Article.NordeLinAd.id }
                    } else {
                        this
                    }
                }?.toMutableList()?.let { list ->
                    mItemsView?.let {
                        // A missing "tab_id" or "is_official" argument reads as 0 or false. The
                        // adapter gets the mutable copy made by toMutableList, so changes to it do
                        // not touch the arguments bundle.
                        it.adapter = NewsItemsAdapter(
                            act,
                            list,
                            args.getInt("tab_id"),
                            args.getBoolean("is_official"),
                            onClickItem(),
                            WNCommonUtil.getDisplayWidth(act)
                        )
                    }
                }
            }
        }
    }

    private fun onClickItem() =
        object : NewsArticleClickListenerInterface {
            override fun onClick(tabId: Int, position: Int, item: NewsItem) {
                // The event carries the item's id and type alongside the item itself and the tab
                // id passed in by the adapter; opening the article is left to subscribers of
                // EventShowArticle.
                EventBusHolder.get().post(
                    EventShowArticle(item.id, item.type, item, tabId)
                )
            }
        }

}
