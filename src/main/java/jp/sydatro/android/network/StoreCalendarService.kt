/*
 * Declares the Retrofit client for the photo-calendar store API, built once on first use over the
 * shared SydatroRetrofit setup. The endpoints are grouped under numbered step headings, and most
 * responses arrive wrapped in Base, which carries status, data and an ApiResponse error. The two
 * interceptors share the "cookie" value in Status. RequestInterceptor sends whatever value is
 * stored there on every call, and ResponseInterceptor overwrites it whenever a response carries
 * Set-Cookie, which keeps the session going across calls.
 */
package jp.sydatro.android.network

import com.google.gson.annotations.SerializedName
import jp.sydatro.android.GlobalVars
import jp.sydatro.android.model.Status
import jp.sydatro.android.model.retrofit.ApiResponse
import jp.sydatro.android.network.store.response.BannerResponse
import jp.sydatro.android.network.store.response.CalendarResponse
import jp.sydatro.android.network.store.response.ChildResponse
import jp.sydatro.android.network.store.response.DestinationResponse
import jp.sydatro.android.network.store.response.OrderEstimationResponse
import jp.sydatro.android.network.store.response.OrderHistoryResponse
import jp.sydatro.android.network.store.response.OrderResponse
import jp.sydatro.android.network.store.response.UpLoadPhotoFileResponse
import okhttp3.Interceptor
import okhttp3.MultipartBody
import okhttp3.Response
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import java.io.IOException

/**
 * Holds the path prefix, the lazily built service, both interceptors and the request and response
 * bodies used by the interface.
 */
object StoreCalendarService {

    /**
     * Must stay a compile-time constant so it can be placed inside annotation strings;
     * getCalendar, for example, resolves to "store/v2/photo_calendar/calendar" relative to the
     * base URL.
     */
    const val prefix = "store/v2"

    /**
     * The property's JVM getter would be getInstance(), which would clash with the function below;
     * renaming it to instance() lets both exist.
     */
    @get:JvmName("instance")
    val instance: StoreCalendarServiceInterface by lazy {
        // Runs once, on first access; GlobalVars.host and GlobalVars.api are read only at that
        // moment, so later changes to them do not reach this service.
        SydatroRetrofit(GlobalVars.host, GlobalVars.api, RequestInterceptor(), ResponseInterceptor())
                .getService(StoreCalendarServiceInterface::class.java)
    }

    /**
     * Returns the same lazily built object as instance, giving Java callers a getInstance()
     * accessor.
     */
    fun getInstance() = instance

    /**
     * Each method only builds a Call; no request is sent until the caller executes or enqueues it.
     */
    interface StoreCalendarServiceInterface {

        // ---------------------------------------------------------------------------------------------
        // init
        // ---------------------------------------------------------------------------------------------
        @GET("$prefix/photo_calendar/calendar/child")
        fun getChild(): Call<Base<List<ChildResponse>>>

        /**
         * Unlike its neighbours, the body is parsed straight into CalendarResponse without the
         * Base wrapper.
         */
        @GET("$prefix/photo_calendar/calendar")
        fun getCalendar(): Call<CalendarResponse>

        /**
         * Lists past orders as Base-wrapped OrderHistoryResponse items.
         */
        @GET("$prefix/photo_calendar/order/histories")
        fun getHistory(): Call<Base<List<OrderHistoryResponse>>>

        /**
         * The banners path sits directly under the prefix, outside the photo_calendar segment.
         */
        @GET("$prefix/banners")
        fun getBannars(): Call<Base<List<BannerResponse>>>

        // ---------------------------------------------------------------------------------------------
        // 1 choose design
        // ---------------------------------------------------------------------------------------------
        @POST("$prefix/photo_calendar/calendar/design")
        fun postDesignType(@Body request: DesignTypeRequest): Call<Base<Any>>

        // ---------------------------------------------------------------------------------------------
        // 2 choose layout
        // ---------------------------------------------------------------------------------------------
        @POST("$prefix/photo_calendar/calendar/layout")
        fun postLayoutType(@Body request: LayoutTypeRequest): Call<Base<Any>>

        // ---------------------------------------------------------------------------------------------
        // 3 photo upload
        // ---------------------------------------------------------------------------------------------
        @Multipart
        @JvmSuppressWildcards
        @POST("$prefix/photo_calendar/calendar/picture/upload")
        fun uploadPicture(@Part(encoding = "base64") image: MultipartBody.Part): Call<Base<UpLoadPhotoFileResponse>>

        // ---------------------------------------------------------------------------------------------
        // 4 photo setting
        // ---------------------------------------------------------------------------------------------
        @POST("$prefix/photo_calendar/calendar/picture")
        fun postPicture(@Body request: PicturesRequest): Call<Base<Any>>

        // ---------------------------------------------------------------------------------------------
        // 5 message input
        // ---------------------------------------------------------------------------------------------
        @POST("$prefix/photo_calendar/calendar/message")
        fun postMessage(@Body request: MessageRequest): Call<Base<Any?>>

        // ---------------------------------------------------------------------------------------------
        // 6 child information input
        // ---------------------------------------------------------------------------------------------
        @POST("$prefix/photo_calendar/calendar/child")
        fun postChild(@Body request: ChildRequest): Call<Base<Any>>

        /**
         * Shares its path with getChild and postChild but sends no identifier, so the server
         * decides which child data is removed.
         */
        @DELETE("$prefix/photo_calendar/calendar/child")
        fun deleteChild(): Call<Base<Any>>

        // ---------------------------------------------------------------------------------------------
        // 7 age setting
        // ---------------------------------------------------------------------------------------------
        @POST("$prefix/photo_calendar/calendar/age")
        fun postAge(@Body request: AgeRequest): Call<Base<Any?>>

        // ---------------------------------------------------------------------------------------------
        // 8 growth record input
        // ---------------------------------------------------------------------------------------------
        @POST("$prefix/photo_calendar/calendar/record")
        fun postRecord(@Body request: RecordRequest): Call<Base<Any>>

        // ---------------------------------------------------------------------------------------------
        // 9 order
        // ---------------------------------------------------------------------------------------------
        @GET("$prefix/photo_calendar/order")
        fun getOrder(@Query("destination_ids[]") destinationId: List<Int?>? = null, @Query("coupon_code") couponCode: String? = null): Call<Base<OrderResponse>>

        /**
         * The path already carries a literal destination_ids query, and Retrofit appends one
         * destination_ids[] pair per list element after it; with listOf(3, 5) the URL gets that
         * literal plus the values 3 and 5.
         */
        @GET("$prefix/photo_calendar/order/estimation?destination_ids=[]")
        fun getOrderEstimation(@Query("destination_ids[]") destinationId: List<Int>): Call<Base<OrderEstimationResponse?>>

        /**
         * Sends a POST with no body; the endpoint alone selects the action.
         */
        @POST("$prefix/photo_calendar/order/cancel")
        fun cancelCalendar(): Call<Base<Any>>

        // ---------------------------------------------------------------------------------------------
        // 10 order confirm
        // ---------------------------------------------------------------------------------------------
        @POST("$prefix/photo_calendar/order")
        fun postOrder(@Body request: OrderRequest): Call<Base<Any>>

        /**
         * Posts the coupon code as a CouponRequest body rather than as a query like getOrder.
         */
        @POST("$prefix/photo_calendar/order/coupon")
        fun postCoupon(@Body request: CouponRequest): Call<Base<Any>>

        /**
         * Fetches every saved destination as Base-wrapped DestinationResponse items.
         */
        @GET("$prefix/destinations")
        fun getDestinations(): Call<Base<List<DestinationResponse>>>

        /**
         * Returns the stored destination in the response, so callers can pick up server-assigned
         * fields.
         */
        @POST("$prefix/destinations")
        fun postDestinations(@Body request: DestinationRequest): Call<Base<DestinationResponse>>

        @PUT("$prefix/destinations/{id}")
        fun putDestinations(@Body request: DestinationRequest, @Path("id") id: Int?): Call<Base<DestinationResponse>>

        /**
         * Same null rule for id as putDestinations.
         */
        @DELETE("$prefix/destinations/{id}")
        fun deleteDestinations(@Path("id") id: Int?): Call<Base<Any>>

        // ---------------------------------------------------------------------------------------------
        // 11 payment confirm
        // ---------------------------------------------------------------------------------------------
        @POST("$prefix/credit_card")
        fun postCreditCart(@Body request: CreditCardRequest): Call<Base<Any>>

        /**
         * Carries no card identifier; the DELETE goes to the same path that postCreditCart writes.
         */
        @DELETE("$prefix/credit_card")
        fun deleteCreditCart(): Call<Base<Any>>
    }

    // ---------------------------------------------------------------------------------------------
    // SydatroRetrofit
    // ---------------------------------------------------------------------------------------------
    private class RequestInterceptor : Interceptor {
        /**
         * header() replaces any existing value of the same name, so these four headers always win
         * over ones set by the caller.
         */
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response =
                chain.proceed(chain.request().newBuilder()
                        .header("Accept", "application/json")
                        .header("User-Agent", GlobalVars.userAgent)
                        .header("Cookie", Status.getVal("cookie"))
                        .header("X-Client", GlobalVars.xClient)
                        .build())
    }

    /**
     * Captures the session cookie from responses so that RequestInterceptor can send it back on
     * the next request.
     */
    private class ResponseInterceptor : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            // The request must go through first, because the Set-Cookie header only exists on the
            // response.
            val original = chain.proceed(chain.request())
            // When no Set-Cookie header is present, the previously stored cookie is kept
            // unchanged.
            if (!original.headers("Set-Cookie").isEmpty()) {
                // OkHttp's header() returns only the last Set-Cookie value, and the whole string,
                // attributes included, is what the next request sends as Cookie.
                Status.setVal("cookie", original.header("Set-Cookie"))
            }
            // The response goes back untouched, with the body unread.
            return original
        }
    }

    // ---------------------------------------------------------------------------------------------
    // data class
    // ---------------------------------------------------------------------------------------------
    data class Base<T>(
            val status: Int,
            val data: T,
            val error: ApiResponse
    )

    /**
     * Sends an integer code under the JSON key design_type.
     */
    data class DesignTypeRequest(
            @SerializedName("design_type") val designType: Int
    )

    data class LayoutTypeRequest(
            @SerializedName("layout_type") val layoutType: Int
    )

    /**
     * Both pictures go in one body, under the JSON keys left and right.
     */
    class PicturesRequest(
            val left: PictureRequest,
            val right: PictureRequest
    )

    /**
     * Position and size are floats, while the original dimensions are nullable doubles sent under
     * snake_case keys.
     */
    class PictureRequest(
            val path: String,
            @SerializedName("s3headpath") val s3HeadPath: String,
            @SerializedName("s3filename") val s3FileName: String,
            val brightness: Boolean,
            val x: Float,
            val y: Float,
            val width: Float,
            val height: Float,
            @SerializedName("original_width") val originalWidth: Double?,
            @SerializedName("original_height") val originalHeight: Double?
    )

    /**
     * The text is sent under the JSON key message.
     */
    data class MessageRequest(
            val message: String
    )

    /**
     * Every field defaults to null, so callers can build a body with only the fields they have.
     */
    class ChildRequest(
            val id: Int? = null,
            val name: String? = null,
            val age: ChildResponse.AgeResponse? = null,
            val gender: Int? = null,
            @SerializedName("icon_image_path") val iconImagePath: String? = null,
            @SerializedName("growth_record") val grewthRecord: ChildResponse.GrowthRecordResponse? = null
    )

    /**
     * Reuses the response type ChildResponse.AgeResponse as the request payload.
     */
    class AgeRequest(
            val age: ChildResponse.AgeResponse
    )

    /**
     * Sent under the growth_record key, like the matching field in ChildRequest.
     */
    class RecordRequest(
            @SerializedName("growth_record") val grewthRecord: ChildResponse.GrowthRecordResponse
    )

    /**
     * Carries the same two values that getOrder sends as query parameters, here as a JSON body.
     */
    class OrderRequest(
            @SerializedName("destination_ids") val destinationId: List<Int?>? = null,
            @SerializedName("coupon_code") val couponCode: String? = null
    )

    /**
     * Shared by postDestinations and putDestinations; all fields are non-null and must be
     * supplied.
     */
    class DestinationRequest(
            val addressee: String,
            val orderer: String,
            val zipcode: String,
            @SerializedName("prefecture_id") val prefectureId: Int,
            @SerializedName("address_cities") val addressCities: String,
            @SerializedName("address_building") val addressBuilding: String
    )

    /**
     * The token is serialized under card_token.
     */
    class CreditCardRequest(
            @SerializedName("card_token") val token: String
    )

    /**
     * Unlike the query in getOrder, the coupon is sent under the key code.
     */
    class CouponRequest(
            val code: String
    )
}
