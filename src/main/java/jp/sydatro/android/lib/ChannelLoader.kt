/*
 * Looks up the official account tied to an item and reports the result through hooks that
 * subclasses supply.
 */
package jp.sydatro.android.lib

import android.content.Context

import jp.sydatro.android.model.news.OfficialAccount
import jp.sydatro.android.model.retrofit.GetOfficialAccountResponse
import jp.sydatro.android.network.AdApi
import jp.sydatro.android.network.ApiCallback

abstract class ChannelLoader {

    fun executeWithItem(context: Context, itemId: Int, itemType: Int) {
        AdApi.createAdService().getOfficialAccountByItem(itemId, itemType).enqueue(object : ApiCallback<GetOfficialAccountResponse>(context) {
            // onApiSuccess runs only when the response has an official account tab.
            // onFinishExecution runs after every success or failure, so it suits cleanup.
            override fun onSuccess(response: GetOfficialAccountResponse) {
                response.result?.official_account_tab?.let {
                    onApiSuccess(it)
                }
                onFinishExecution()
            }

            override fun onFailure() {
                onFinishExecution()
            }
        })
    }

    abstract fun onApiSuccess(officialAccount: OfficialAccount)
    abstract fun onFinishExecution()
    abstract fun onRuntimeError()

}
