/*
 * Holds a parsed response whose result carries a single Tab.
 */
package jp.sydatro.android.model.retrofit;

import jp.sydatro.android.model.news.Tab;

public class RemoveTabResponse extends AdApiResponse {

    public Result result;

    public class Result {
        public Tab tab;
    }
}
