/*
 * Response whose nested Data pairs a month list with photos and keeps last_update_time as a raw
 * string.
 */
package jp.sydatro.android.model.retrofit

import jp.sydatro.android.model.Photo
import jp.sydatro.android.struct.AlbumMonth

data class GetAlbumMonthListAndPhotosResponse(
    val data: Data
) : ApiResponse() {

  data class Data(
      val month_list: List<AlbumMonth>,
      val photos: List<Photo>,
      val last_update_time: String
  )
}
