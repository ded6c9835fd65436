/*
 * When run, posts an article event with the id, the type and the NewsItem that NewsItem.getItem
 * finds for them; the lookup happens at exec(), not at construction.
 */
package jp.sydatro.android.util.order

import jp.sydatro.android.event.EventShowArticle
import jp.sydatro.android.lib.EventBusHolder
import jp.sydatro.android.model.news.NewsItem

class NewsItemOrder(
        val itemId: Int,
        val itemType: Int
): DynamicLinkOrder.Interface {
    override fun exec() {
        EventBusHolder.get().post(EventShowArticle(
                        itemId = itemId,
                        itemType = itemType,
                        item = NewsItem.getItem(itemId,itemType)
                )
        )
    }
}
