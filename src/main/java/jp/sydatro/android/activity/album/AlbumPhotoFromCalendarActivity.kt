/*
 * Shows the photos taken on one calendar day, chosen by the year, month and day extras passed to
 * Photo.findPhotosIn. It forwards the photo-info and video bus events to the inherited
 * AlbumPhotoActivity handlers.
 */
package jp.sydatro.android.activity.album

import com.squareup.otto.Subscribe
import jp.sydatro.android.event.EventStartVideo
import jp.sydatro.android.event.EventTogglePhotoInfo
import jp.sydatro.android.model.Photo
import jp.sydatro.android.util.Extra

class AlbumPhotoFromCalendarActivity : AlbumPhotoActivity() {
    internal val year by Extra<Int>()
    internal val month by Extra<Int>()
    internal val day by Extra<Int>()

    override fun findPhoto(): List<Photo> {
        return Photo.findPhotosIn(year, month, day)
    }

    @Subscribe
    fun togglePhotoInfo(event: EventTogglePhotoInfo) {
        togglePhotoInfo()
    }

    @Subscribe
    fun startVideo(event: EventStartVideo) {
        startVideoPlayer()
    }
}
