/*
 * Holds a parsed response whose result carries a list of NewsItem entries, beside the
 * AdApiResponse fields.
 */
package jp.sydatro.android.model.retrofit;

import java.util.List;

import jp.sydatro.android.model.news.NewsItem;

public class GetRelatedArticlesResponse extends AdApiResponse {

    public Result result;

    public class Result {

        public List<NewsItem> items;
    }
}
