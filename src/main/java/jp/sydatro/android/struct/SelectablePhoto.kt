/*
 * Photo entry in the multi-select list, exposing the wrapped Photo's URL, numeric id and video
 * flag.
 */
package jp.sydatro.android.struct

import jp.sydatro.android.model.Photo

/** 日付選択ではない項目のクラス。 **/
class SelectablePhoto(val photo: Photo) : SelectableItem() {
    override val type: Int get() = TYPE_PHOTO

    fun getUrl(size: String = "m"): String? {
        // A blank URL for the requested size is returned as null.
        return photo.getUrl(size).let { if (it.isBlank()) null else it }
    }

    val id get() = photo.photo_id.toInt()

    val isVideo: Boolean get() = photo.isMovie
}
