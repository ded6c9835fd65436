/*
 * Maps each photo to its album month, drops repeated months while keeping first-seen order, then
 * keeps only months whose isValid() is true.
 */
package jp.sydatro.android.extension

import jp.sydatro.android.model.Photo
import jp.sydatro.android.struct.AlbumMonth

fun List<Photo>.toMonthList(): List<AlbumMonth> {
    val newList = ArrayList<AlbumMonth>()
    this.forEach { newList.add(it.getAlbumMonth()) }
    val originList = newList.distinct()
    val list = ArrayList<AlbumMonth>()
    originList.forEach { if (it.isValid()) list.add(it) }
    return list.toList()
}
