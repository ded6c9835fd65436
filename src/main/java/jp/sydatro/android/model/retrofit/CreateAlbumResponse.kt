/*
 * Response on ApiResponse whose data field holds a single Album.
 */
package jp.sydatro.android.model.retrofit

import jp.sydatro.android.model.Album

data class CreateAlbumResponse(
    val data: Album
) : ApiResponse()
