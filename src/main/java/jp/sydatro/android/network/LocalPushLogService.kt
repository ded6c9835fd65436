/*
 * Calls a remote GET endpoint with user_id, message, fire_date and device_date as query
 * parameters, through a Retrofit service built once on first use. Each request carries a cookie
 * read from Status, and any cookie the server sets is written back there, so the cookie carries
 * over between calls.
 */
package jp.sydatro.android.network

import java.io.IOException
import jp.sydatro.android.GlobalVars
import jp.sydatro.android.model.Status
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

object LocalPushLogService {

    @JvmStatic
    val instance: LocalPushLogServiceInterface by lazy {
        SydatroRetrofit(GlobalVars.host, "/", RequestInterceptor(), ResponseInterceptor())
                .getService(LocalPushLogServiceInterface::class.java)
    }

    interface LocalPushLogServiceInterface {
        @GET("robot.txt")
        fun accessLog(@Query("user_id") userId: String?, @Query("message") message: String?, @Query("fire_date") fireDate: String?, @Query("device_date") device_date : String?): Call<LogRes>
    }

    // cokkie付与
    private class RequestInterceptor: Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val newRequest: Request = chain.request().newBuilder()
                    .header("Accept", "application/json")
                    .header("User-Agent", GlobalVars.userAgent )
                    .header("Cookie", Status.getVal("cookie"))
                    .header("X-Client", GlobalVars.xClient)
                    .build()
            return chain.proceed(newRequest)
        }
    }
    private class ResponseInterceptor: Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): okhttp3.Response {
            val original: okhttp3.Response = chain.proceed(chain.request())
            // Status is updated only when a Set-Cookie header is present; if several arrive,
            // header() returns just the last one.
            if(!original.headers("Set-Cookie").isEmpty()){
                Status.setVal("cookie", original.header("Set-Cookie"))
            }
            return original
        }
    }
}
