/*
 * Response base that adds an untyped error field to RetrofitResponse.
 */
package jp.sydatro.android.model.retrofit

open class AdApiResponse : RetrofitResponse() {
  var error: Any? = null
}
