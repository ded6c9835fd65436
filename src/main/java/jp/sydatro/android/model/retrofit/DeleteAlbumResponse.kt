/*
 * Response whose nested Data holds only the album_id.
 */
package jp.sydatro.android.model.retrofit

data class DeleteAlbumResponse(
    val data: Data
) : ApiResponse() {

  data class Data(
      val album_id: Int
  )
}
