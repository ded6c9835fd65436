/*
 * Builds one lazily created Retrofit client for three stamp endpoints, one GET and two POST. Each
 * endpoint passes its arguments as query parameters. The request interceptor stamps every call
 * with JSON, client and cookie headers. The response interceptor writes any Set-Cookie value back
 * into Status under "cookie", so the next request sends the latest session cookie.
 */
package jp.sydatro.android.network

import jp.sydatro.android.GlobalVars
import jp.sydatro.android.model.Status
import jp.sydatro.android.model.retrofit.ApiResponse
import okhttp3.Interceptor
import okhttp3.Response
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

object OriginalStampService {
    @JvmStatic
    fun getInstance() = instance

    @get:JvmName("instance")
    val instance: OriginalStampServiceInterface by lazy {
        SydatroRetrofit(
            GlobalVars.host, GlobalVars.api,
            RequestInterceptor(),
            ResponseInterceptor()
        ).getService(OriginalStampServiceInterface::class.java)
    }

    interface OriginalStampServiceInterface {

        @GET("getOriginalStamps.php")
        fun getOriginalStamps(@Query("stamp_group_name") stampGroupName: String): Call<OriginalStampsResponse>

        @POST("postOriginalStampReply.php")
        fun postOriginalStampReply(
            @Query("object_id") objectId: String,
            @Query("image_url") imageUrl: String
        ): Call<OriginalStampReplyResponse>

        @POST("setOriginalStampRefreshCc.php")
        fun setOriginalStampRefreshCc(@Query("stamp_group_name") stampGroupName: String): Call<ApiResponse>
    }

    private class RequestInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            // header() replaces any existing value of the same name rather than appending.
            val request = chain.request().newBuilder()
                .header("Accept", "application/json")
                .header("User-Agent", GlobalVars.userAgent)
                .header("Cookie", Status.getVal("cookie"))
                .header("X-Client", GlobalVars.xClient)
                .build()
            return chain.proceed(request)
        }
    }

    private class ResponseInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val originalResponse = chain.proceed(chain.request())
            if (originalResponse.headers("Set-Cookie").isNotEmpty()) {
                // header() returns only the last Set-Cookie value, with its attributes, when
                // several arrive.
                Status.setVal("cookie", originalResponse.header("Set-Cookie"))
            }
            return originalResponse
        }
    }
}
