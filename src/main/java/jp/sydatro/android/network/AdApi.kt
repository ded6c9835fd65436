/*
 * Declares the Retrofit calls to the ad and news server for articles, tab items, single items and
 * official accounts, and for following, adding, removing and ordering tabs. Reads use GET with
 * query parameters and changes use form-encoded POST fields. The companion builds the client from
 * the GlobalVars ad server settings with a RequestInterceptor. createAdService hands out one
 * lazily built shared instance, while createOnetimeAdService builds a fresh one on each call.
 */
package jp.sydatro.android.network

import jp.sydatro.android.GlobalVars
import jp.sydatro.android.model.retrofit.AdApiResponse
import jp.sydatro.android.model.retrofit.AddTabResponse
import jp.sydatro.android.model.retrofit.GetArticlesResponse
import jp.sydatro.android.model.retrofit.GetItemResponse
import jp.sydatro.android.model.retrofit.GetOfficialAccountResponse
import jp.sydatro.android.model.retrofit.GetRelatedArticlesResponse
import jp.sydatro.android.model.retrofit.GetTabItemsResponse
import jp.sydatro.android.model.retrofit.IsBrowsableItemResponse
import jp.sydatro.android.model.retrofit.IsFollowingTabResponse
import jp.sydatro.android.model.retrofit.RemoveTabResponse
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The ad/news server: <ad_server_protocol>://<ad_server_host>/<ad_server_api>/<name>. Ids are sent
 * as parameters, so no session cookie is needed.
 */
interface AdApi {

    @GET("getArticles")
    fun getArticles(@Query("user_id") userId: Int, @Query("family_id") familyId: Int): Call<GetArticlesResponse>

    @GET("getDefaultArticles")
    fun getDefaultArticles(): Call<GetArticlesResponse>

    @GET("getTabItems")
    fun getTabItems(@Query("user_id") userId: Int, @Query("family_id") familyId: Int, @Query("tab_id") tabId: Int): Call<GetTabItemsResponse>

    /**
     * type travels with item_id here and in getOfficialAccountByItem and isBrowsableItem, so the
     * same pair identifies an item across these three calls.
     */
    @GET("getItem")
    fun getItem(@Query("item_id") itemId: Int, @Query("type") type: Int): Call<GetItemResponse>

    @GET("getOfficialAccountByItem")
    fun getOfficialAccountByItem(@Query("item_id") itemId: Int, @Query("type") type: Int): Call<GetOfficialAccountResponse>

    @GET("getOfficialAccountByTabId")
    fun getOfficialAccountByTabId(@Query("tab_id") tabId: Int): Call<GetOfficialAccountResponse>

    @GET("isFollowingTab")
    fun isFollowingTab(@Query("user_id") userId: Int, @Query("tab_id") tabId: Int): Call<IsFollowingTabResponse>

    @FormUrlEncoded
    @POST("addTab")
    fun addTab(@Field("user_id") userId: Int, @Field("family_id") familyId: Int, @Field("tab_id") tabId: Int): Call<AddTabResponse>

    @FormUrlEncoded
    @POST("removeTab")
    fun removeTab(@Field("user_id") userId: Int, @Field("tab_id") tabId: Int): Call<RemoveTabResponse>

    /**
     * Each id is sent as its own tab_ids[] field in list order. For [3, 1] the body holds
     * tab_ids[]=3 and tab_ids[]=1, with the brackets URL-encoded. An empty list sends no tab_ids[]
     * field at all.
     */
    @FormUrlEncoded
    @POST("saveTabList")
    fun saveTabList(@Field("user_id") userId: Int, @Field("tab_ids[]") tabIds: List<Int>): Call<AdApiResponse>

    @GET("isBrowsableItem")
    fun isBrowsableItem(@Query("item_id") itemId: Int, @Query("type") type: Int): Call<IsBrowsableItemResponse>

    @GET("getRelatedArticles")
    fun getRelatedArticles(@Query("article_id") articleId: Int, @Query("size") size: Int): Call<GetRelatedArticlesResponse>

    companion object {
        // by lazy in its default synchronized mode builds the service once on first access, so
        // concurrent first callers still share one instance, and it keeps the GlobalVars values
        // read at that moment.
        private val service: AdApi by lazy { createOnetimeAdService() }

        /** Shared instance, built on first use. */
        @JvmStatic
        fun createAdService(): AdApi = service

        /** A new instance on every call (reads the ad server settings again). */
        @JvmStatic
        fun createOnetimeAdService(): AdApi =
                SydatroRetrofit(GlobalVars.ad_server_host, GlobalVars.ad_server_api, GlobalVars.ad_server_protocol, RequestInterceptor())
                        .getService(AdApi::class.java)
    }
}
