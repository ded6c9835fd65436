/*
 * Gson maps a banner's snake_case JSON keys onto two image paths and an action URL.
 */
package jp.sydatro.android.network.store.response

import com.google.gson.annotations.SerializedName

class BannerResponse(
        @SerializedName("image_path")
        val imagePath: String,
        @SerializedName("image_path_wide")
        val imagePathWide: String,
        @SerializedName("action_url")
        val actionUrl: String)
