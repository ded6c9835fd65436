/*
 * Holds a parsed response whose result groups five lists: news items, tabs, official accounts,
 * features and categories. None of the lists in Result has a default value.
 */
package jp.sydatro.android.model.retrofit;

import java.util.List;

import jp.sydatro.android.model.news.NewsCategory;
import jp.sydatro.android.model.news.NewsFeature;
import jp.sydatro.android.model.news.NewsItem;
import jp.sydatro.android.model.news.OfficialAccount;
import jp.sydatro.android.model.news.Tab;

public class GetArticlesResponse extends AdApiResponse {

    public Result result;

    public class Result {
        public List<NewsItem> items;
        public List<Tab> tabs;
        public List<OfficialAccount> official_accounts;
        public List<NewsFeature> features;
        public List<NewsCategory> categories;
    }
}
