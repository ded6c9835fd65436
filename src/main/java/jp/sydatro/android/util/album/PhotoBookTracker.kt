/*
 * Records photo book events through EventTracker. Each public method builds a tracker for one
 * fixed event name from Name, then calls track(). The FFIS-opening events from an album, from
 * album creation and from the album preview also attach the album id under the "album_id" key.
 * Only the two banner methods are marked @JvmStatic. Java callers reach the other methods through
 * the object's instance.
 */
package jp.sydatro.android.util.album

import jp.sydatro.android.util.puree.tracker.EventTracker
import kotlin.jvm.JvmStatic

object PhotoBookTracker {
    /**
     * These strings are the recorded event names. They are paired here with the methods below one
     * to one.
     */
    object Name {
        const val PHOTO_BOOK_BUTTON_TAP = "photoBookButtonTap"
        const val PHOTO_BOOK_BANNER_IMP = "photoBookBannerImp"
        const val PHOTO_BOOK_BANNER_TAP = "photoBookBannerTap"
        const val CREATE_NEW_PHOTO_BOOK_BUTTON_TAP = "createNewPhotoBookButtonTap"
        const val OPEN_FFIS_FROM_ALBUM = "openFFISFromAlbum"
        const val OPEN_FFIS_RESUME = "openFFISResume"
        const val CREATE_PHOTO_BOOK_BUTTON_FROM_ALBUM_TAP = "createPhotoBookButtonFromAlbumTap"
        const val ALERT_PHOTO_BOOK_LOWER_LIMIT_FROM_ALBUM = "alertPhotoBookLowerLimitFromAlbum"
        const val OPEN_FFIS_WITH_CREATING_ALBUM = "openFFISWithCreatingAlbum"
        const val ALERT_PHOTO_BOOK_LOWER_LIMIT_WITH_CREATING_ALBUM = "alertPhotoBookLowerLimitWithCreatingAlbum"
        const val OPEN_FFIS_FROM_ALBUM_PREVIEW = "openFFISFromAlbumPreview"
        const val ALERT_PHOTO_BOOK_LOWER_LIMIT_FROM_ALBUM_PREVIEW = "alertPhotoBookLowerLimitFromAlbumPreview"
    }

    /**
     * This is the parameter key used by all three FFIS-opening events that take an album id.
     */
    object Key {
        const val ALBUM_ID = "album_id"
    }

    fun trackPhotoBookButtonTap() {
        EventTracker(Name.PHOTO_BOOK_BUTTON_TAP)
                .track()
    }

    @JvmStatic fun trackPhotoBookBannerImp() {
        EventTracker(Name.PHOTO_BOOK_BANNER_IMP)
                .track()
    }

    @JvmStatic fun trackPhotoBookBannerTap() {
        EventTracker(Name.PHOTO_BOOK_BANNER_TAP)
                .track()
    }

    fun trackCreateNewPhotoBookButtonTap() {
        EventTracker(Name.CREATE_NEW_PHOTO_BOOK_BUTTON_TAP)
                .track()
    }

    /**
     * The caller passes the album id as an Int, and it is added as a parameter before tracking.
     */
    fun trackOpenFFISFromAlbum(albumId: Int) {
        EventTracker(Name.OPEN_FFIS_FROM_ALBUM)
                .addParam(Key.ALBUM_ID, albumId)
                .track()
    }

    fun trackOpenFFISResume() {
        EventTracker(Name.OPEN_FFIS_RESUME)
                .track()
    }

    fun trackCreatePhotoBookButtonFromAlbumTap() {
        EventTracker(Name.CREATE_PHOTO_BOOK_BUTTON_FROM_ALBUM_TAP)
                .track()
    }

    /**
     * This event carries no parameters, so the album involved is not recorded.
     */
    fun trackAlertPhotoBookLowerLimitFromAlbum() {
        EventTracker(Name.ALERT_PHOTO_BOOK_LOWER_LIMIT_FROM_ALBUM)
                .track()
    }

    fun trackOpenFFISWithCreatingAlbum(albumId: Int) {
        EventTracker(Name.OPEN_FFIS_WITH_CREATING_ALBUM)
            .addParam(Key.ALBUM_ID, albumId)
            .track()
    }

    fun trackAlertPhotoBookLowerLimitWithCreatingAlbum() {
        EventTracker(Name.ALERT_PHOTO_BOOK_LOWER_LIMIT_WITH_CREATING_ALBUM)
                .track()
    }

    /**
     * PhotoBookAlbumPreviewDialog calls this after a successful URL fetch, passing album_id
     * converted to Int.
     */
    fun trackOpenFFISFromAlbumPreview(albumId: Int) {
        EventTracker(Name.OPEN_FFIS_FROM_ALBUM_PREVIEW)
            .addParam(Key.ALBUM_ID, albumId)
            .track()
    }

    /**
     * PhotoBookAlbumPreviewDialog.setCountTexts calls this whenever the photo count is below the
     * minimum.
     */
    fun trackAlertPhotoBookLowerLimitFromAlbumPreview() {
        EventTracker(Name.ALERT_PHOTO_BOOK_LOWER_LIMIT_FROM_ALBUM_PREVIEW)
            .track()
    }
}
