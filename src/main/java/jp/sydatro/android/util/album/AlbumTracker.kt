/*
 * Sends album navigation tap events and a fragment manager exception event through EventTracker.
 * Only the left-button event carries a parameter.
 */
package jp.sydatro.android.util.album

import jp.sydatro.android.util.puree.tracker.EventTracker

object AlbumTracker {
    /**
     * These event name strings are what the tracker receives, so renaming them changes the
     * recorded data.
     */
    object Name {
        const val ALBUM_LEFT_NAV_BUTTON_TAP       = "albumLeftNavButtonTap"
        const val ALBUM_RIGHT_NAV_BUTTON_TAP      = "albumRightNavButtonTap"
        const val ALBUM_FRAGMENT_MANAGER_EXCEPTION = "albumFragmentManagerException"
    }

    object Key {
        const val TYPE = "type"
    }

    /**
     * Attaches the caller's int under the "type" key before tracking.
     */
    fun trackAlbumLeftNavButtonTap(type: Int) {
        EventTracker(Name.ALBUM_LEFT_NAV_BUTTON_TAP)
                .addParam(Key.TYPE, type)
                .track()
    }

    fun trackAlbumRightNavButtonTap() {
        EventTracker(Name.ALBUM_RIGHT_NAV_BUTTON_TAP)
                .track()
    }

    fun trackAlbumFragmentManagerException() {
        EventTracker(Name.ALBUM_FRAGMENT_MANAGER_EXCEPTION)
                .track()
    }
}
