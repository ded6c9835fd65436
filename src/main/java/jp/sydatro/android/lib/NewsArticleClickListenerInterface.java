/*
 * Callback for a tapped news article, by group and child position.
 */
package jp.sydatro.android.lib;

import jp.sydatro.android.model.news.NewsItem;

public interface NewsArticleClickListenerInterface {
    void onClick(int groupPosition, int childPosition, NewsItem newsItem);
}
