/*
 * Builds a lazily created Retrofit client for one GET endpoint that fetches a stamp sync list by
 * family id. Requests get fixed Accept, User-Agent and client headers plus the cookie stored in
 * Status, and any response carrying Set-Cookie overwrites that stored value, so a cookie received
 * on one call is sent on the next.
 */
package jp.sydatro.android.network

import jp.sydatro.android.GlobalVars
import jp.sydatro.android.model.Status
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

object StampService {

    internal class RequestInterceptor : Interceptor {

        override fun intercept(chain: Interceptor.Chain): Response {
            val original: Request = chain.request()
            // header() replaces any value already set under the same name rather than adding a
            // second one.
            val request: Request = original.newBuilder()
                    .header("Accept", "application/json")
                    .header("User-Agent", GlobalVars.userAgent)
                    .header("Cookie", Status.getVal("cookie"))
                    .header("X-Client", GlobalVars.xClient)
                    .build()
            return chain.proceed(request)
        }
    }

    internal class ResponseInterceptor : Interceptor {

        override fun intercept(chain: Interceptor.Chain): Response {
            val original: Response = chain.proceed(chain.request())
            val headers: List<String> = original.headers("Set-Cookie")
            // Keep the session cookie for the following requests
            if(headers.isNotEmpty()) {
                // header() yields only the last Set-Cookie value, so when several arrive only that
                // one is kept.
                Status.setVal("cookie", original.header("Set-Cookie"))
            }
            return original
        }
    }

    interface StampServiceInterface {
        @GET("syncStampList.php")
        fun getStampStatus(@Query("family_id") familyId: String?): Call<SyncStampResponse>
    }

    /**
     * The client is built on first access, and the default lazy mode means concurrent first calls
     * share one instance.
     */
    @JvmStatic
    val instance: StampServiceInterface by lazy {
        SydatroRetrofit(GlobalVars.host, GlobalVars.api, RequestInterceptor(), ResponseInterceptor())
                .getService(StampServiceInterface::class.java)
    }

}
