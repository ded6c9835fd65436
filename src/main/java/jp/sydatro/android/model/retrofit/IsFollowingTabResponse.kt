/*
 * Reports whether a tab is followed; the result and its flag both default to null until set.
 */
package jp.sydatro.android.model.retrofit

class IsFollowingTabResponse : RetrofitResponse() {
    var result: Result? = null

    class Result {
        var is_following_tab: Boolean? = null
    }
}
