/*
 * Response on AdApiResponse whose data is a list of RAlbumPhoto.
 */
package jp.sydatro.android.model.retrofit

import jp.sydatro.android.model.RAlbumPhoto

data class AddAlbumPhotosResponse(
    val data: List<RAlbumPhoto>
) : AdApiResponse()
