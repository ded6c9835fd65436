/*
 * Holds a decoded album list together with the album-photo relation records returned alongside it.
 */
package jp.sydatro.android.model.retrofit

import jp.sydatro.android.model.Album
import jp.sydatro.android.model.RAlbumPhoto

data class GetAlbumsResponse(val data: Data) : ApiResponse() {
    data class Data(
        val albums: List<Album>,
        val relations: List<RAlbumPhoto>
    )
}
