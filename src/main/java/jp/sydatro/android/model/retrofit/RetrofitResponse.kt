/*
 * Base response type whose mutable status field defaults to 0 until assigned.
 */
package jp.sydatro.android.model.retrofit

open class RetrofitResponse {
    var status: Int = 0
}
