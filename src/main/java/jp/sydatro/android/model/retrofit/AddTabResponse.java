/*
 * Holds a parsed response whose result carries one Tab and its NewsItem list, alongside the
 * inherited AdApiResponse fields.
 */
package jp.sydatro.android.model.retrofit;

import java.util.List;

import jp.sydatro.android.model.news.NewsItem;
import jp.sydatro.android.model.news.Tab;

public class AddTabResponse extends AdApiResponse {

    public Result result;

    public class Result {
        public Tab tab;
        public List<NewsItem> items;
    }
}
