/*
 * Keeps one lazily built Retrofit client for the stamp image synthesis call; getInstance ignores
 * its Context and always returns that shared client.
 */
package jp.sydatro.android.network

import android.content.Context
import jp.sydatro.android.GlobalVars
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * オリジナルスタンプの画像合成サーバー。送り先は呼び出し側が渡す URL (R.string.compose_api)。
 */
object ImageSynthesizerService {
    @JvmStatic
    fun getInstance(@Suppress("UNUSED_PARAMETER") context: Context): ImageSynthesizerServiceInterface = instance

    private val instance: ImageSynthesizerServiceInterface by lazy {
        SydatroRetrofit(GlobalVars.host, GlobalVars.api, RequestInterceptor())
            .getService(ImageSynthesizerServiceInterface::class.java)
    }

    interface ImageSynthesizerServiceInterface {
        /** JSON の OriginalStampRequest を送り、合成画像の {"path": URL} を受け取る */
        @POST
        fun synthesizer(@Url url: String, @Body request: OriginalStampRequest): Call<OriginalStampResponse>
    }
}
