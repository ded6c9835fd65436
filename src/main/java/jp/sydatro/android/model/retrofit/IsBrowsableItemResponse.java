/*
 * Holds a parsed response whose result carries one is_browsable flag.
 */
package jp.sydatro.android.model.retrofit;

public class IsBrowsableItemResponse extends AdApiResponse {

    public Result result;

    public class Result {

        public boolean is_browsable;
    }
}
