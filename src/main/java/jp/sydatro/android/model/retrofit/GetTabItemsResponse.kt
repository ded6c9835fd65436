/*
 * Holds news items and their tab; every field starts null, so readers must null-check each one.
 */
package jp.sydatro.android.model.retrofit

import jp.sydatro.android.model.news.NewsItem
import jp.sydatro.android.model.news.Tab

class GetTabItemsResponse: AdApiResponse() {
    var result : GetTabItemsResponse.Result? = null
    class Result {
        var items: List<NewsItem>? = null
        var tab: Tab? = null
    }
}
