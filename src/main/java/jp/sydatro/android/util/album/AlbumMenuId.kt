/*
 * Distinct integer IDs, one per album menu action, numbered 1 to 6.
 */
package jp.sydatro.android.util.album

object AlbumMenuId {
    const val EDIT_TITLE = 1
    const val ADD_PHOTO = 2
    const val DELETE_PHOTO = 3
    const val PHOTO_BOOK = 4
    const val DELETE_ALBUM = 5
    const val EDIT_DATE = 6
}
