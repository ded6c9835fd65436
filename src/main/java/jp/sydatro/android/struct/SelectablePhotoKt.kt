@file:JvmName("SelectablePhotoKt")

package jp.sydatro.android.struct

/** 日付以外の項目を取得。 **/
fun List<SelectableItem>.getPhoto(position: Int) = get(position) as? SelectablePhoto
