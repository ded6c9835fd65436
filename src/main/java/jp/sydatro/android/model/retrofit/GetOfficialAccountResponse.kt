/*
 * Carries an optional official account tab, where the result and its tab may both be null.
 */
package jp.sydatro.android.model.retrofit

import jp.sydatro.android.model.news.OfficialAccount

data class GetOfficialAccountResponse(val result: Result?) : AdApiResponse() {

    data class Result(
        var official_account_tab: OfficialAccount?
    )
}
