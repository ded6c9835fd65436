/*
 * Response whose nested Data wraps a list of Photo items.
 */
package jp.sydatro.android.model.retrofit

import jp.sydatro.android.model.Photo

data class GetAlbumPhotosResponse(
    val data: Data
) : ApiResponse() {

  data class Data(
      val photos: List<Photo>
  )
}
