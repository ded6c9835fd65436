/*
 * Holds a parsed response whose result wraps a single NewsItem.
 */
package jp.sydatro.android.model.retrofit;

import jp.sydatro.android.model.news.NewsItem;

public class GetItemResponse extends AdApiResponse {

    public Result result;

    public class Result {
        public NewsItem item;
    }
}
