/*
 * Declares the Retrofit calls to the app backend: registering a user with files and children,
 * saving credentials, checking for a new version, and reading and changing albums, photos, replies
 * and photo book links. Each call returns a Call that the caller must execute or enqueue.
 * createService attaches StampService's request and response interceptors and builds a new client
 * each time, with no cached instance as AdApi has.
 */
package jp.sydatro.android.network

import java.util.Date
import jp.sydatro.android.GlobalVars
import jp.sydatro.android.model.retrofit.AddAlbumPhotosResponse
import jp.sydatro.android.model.retrofit.ApiResponse
import jp.sydatro.android.model.retrofit.CreateAlbumResponse
import jp.sydatro.android.model.retrofit.DeleteAlbumResponse
import jp.sydatro.android.model.retrofit.GetAlbumMonthListAndPhotosResponse
import jp.sydatro.android.model.retrofit.GetAlbumPhotosResponse
import jp.sydatro.android.model.retrofit.GetAlbumsResponse
import jp.sydatro.android.model.retrofit.GetNewVersionResponse
import jp.sydatro.android.model.retrofit.GetPhotoBookUrlResponse
import jp.sydatro.android.model.retrofit.GetRepliesResponse
import jp.sydatro.android.model.retrofit.RegistUserResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Query

/**
 * The app's own backend on Retrofit: <protocol>://<host>/<api>/<name>.php, with the session
 * cookie sent and kept as StampService does.
 */
interface SydatroApi {

    @Multipart
    @POST("registerUser.php")
    fun registerUser(@Part("is_app") isApp: Int,
                     @Part("name_screen") name: RequestBody?,
                     @Part("relationship_id") relationshipId: Int,
                     @Part("invHash") invHash: RequestBody?,
                     @Part("default_official_account") defaultOfficialAccount: Int,
                     @Part("yomiuri_id") yomiuriId: RequestBody?,
                     @Part files: List<MultipartBody.Part?>,
                     @PartMap children: Map<String, @JvmSuppressWildcards RequestBody?>): Call<RegistUserResponse>

    @FormUrlEncoded
    @POST("saveMailAndPassword.php")
    fun saveMailAndPassword(@Field("mail") mail: String, @Field("password") password: String): Call<ApiResponse>

    @GET("getNewVersion.php")
    fun getNewVersion(): Call<GetNewVersionResponse>

    @GET("getAlbumFirstTime.php")
    fun getAlbumFirstTime(): Call<GetAlbumMonthListAndPhotosResponse>

    /** months: "yyyyMM" strings. */
    @GET("getAlbumPhotos.php")
    fun getAlbumPhotos(@Query("months[]") months: List<String>): Call<GetAlbumPhotosResponse>

    /** The date goes as Date.toString(). */
    @GET("getAlbumUpdates.php")
    fun getAlbumUpdates(@Query("last_update_time") lastUpdateTime: Date): Call<GetAlbumMonthListAndPhotosResponse>

    @GET("getAlbums.php")
    fun getAlbums(): Call<GetAlbumsResponse>

    @FormUrlEncoded
    @POST("createAlbum.php")
    fun createAlbum(@Field("title") title: String): Call<CreateAlbumResponse>

    @FormUrlEncoded
    @POST("editAlbumTitle.php")
    fun editAlbumTitle(@Field("album_id") albumId: Int, @Field("title") title: String): Call<ApiResponse>

    @FormUrlEncoded
    @POST("deleteAlbum.php")
    fun deleteAlbum(@Field("album_id") albumId: Int): Call<DeleteAlbumResponse>

    /**
     * photo_ids[] is repeated once per id: for album 5 and photos [7, 9] the body carries
     * album_id=5, photo_ids[]=7 and photo_ids[]=9.
     */
    @FormUrlEncoded
    @POST("addAlbumPhotos.php")
    fun addAlbumPhotos(@Field("album_id") albumId: Int, @Field("photo_ids[]") photoIds: List<Int>): Call<AddAlbumPhotosResponse>

    @FormUrlEncoded
    @POST("deleteAlbumPhotos.php")
    fun deleteAlbumPhotos(@Field("album_id") albumId: Int, @Field("photo_ids[]") photoIds: List<Int>): Call<ApiResponse>

    /** withPost: also delete the posts left without photos. */
    @FormUrlEncoded
    @POST("deletePhotos.php")
    fun deletePhotos(@Field("photo_ids[]") photoIds: List<Int>, @Field("with_post") withPost: Boolean): Call<ApiResponse>

    /**
     * date is sent exactly as the caller formats it; nothing here checks its form.
     */
    @FormUrlEncoded
    @POST("updatePhotoDate.php")
    fun updatePhotoDate(@Field("photo_id") photoId: Int, @Field("date") date: String): Call<ApiResponse>

    @GET("getReplies.php")
    fun getReplies(@Query("photo_id") photoId: Int): Call<GetRepliesResponse>

    /**
     * album_ids[] is a query parameter repeated per id, so each album lengthens the URL; an empty
     * list sends the request with no album_ids[] at all.
     */
    @GET("getPhotoBookUrl.php")
    fun getPhotoBookUrl(@Query("album_ids[]") albumIds: List<Int>): Call<GetPhotoBookUrlResponse>

    @GET("getPhotoBookResumeUrl.php")
    fun getPhotoBookResumeUrl(): Call<GetPhotoBookUrlResponse>

    companion object {
        // A new SydatroRetrofit and service are built on every call, so a later change to
        // GlobalVars.host or api applies to the next service created.
        @JvmStatic
        fun createService(): SydatroApi =
                SydatroRetrofit(GlobalVars.host, GlobalVars.api, StampService.RequestInterceptor(), StampService.ResponseInterceptor())
                        .getService(SydatroApi::class.java)
    }
}
