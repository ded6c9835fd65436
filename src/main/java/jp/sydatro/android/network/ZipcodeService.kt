package jp.sydatro.android.network

import jp.sydatro.android.GlobalVars
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * 郵便番号から住所を引く
 */
object ZipcodeService {

    private val service: ZipcodeServiceInterface by lazy {
        SydatroRetrofit(GlobalVars.host, GlobalVars.api).getService(ZipcodeServiceInterface::class.java)
    }

    fun getInstance() = service

    interface ZipcodeServiceInterface {
        /**
         * zipcode is 7 digits without a hyphen.
         */
        @GET("zipcode")
        fun getAddress(@Query("zipcode") zipcode: String): Call<ZipcodeResponse>
    }

    /**
     * data is null or empty when nothing matches.
     */
    class ZipcodeResponse(val data: List<Address>?)

    class Address(val state: String, val town: String, val street: String)
}
