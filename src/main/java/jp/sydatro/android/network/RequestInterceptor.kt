/*
 * Adds a JSON Accept header and the app User-Agent to each request, replacing any existing values,
 * then continues the chain.
 */
package jp.sydatro.android.network

import jp.sydatro.android.GlobalVars
import okhttp3.Interceptor
import okhttp3.Response

class RequestInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response = chain.run {
        proceed(
            request().newBuilder()
                .header("Accept", "application/json")
                .header("User-Agent", GlobalVars.userAgent)
                .build()
        )
    }
}
