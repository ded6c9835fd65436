/*
 * Shows the photos of one whole month by calling the two-argument Photo.findPhotosIn with the year
 * and month extras. It forwards the photo-info toggle and video-start bus events to the inherited
 * AlbumPhotoActivity handlers.
 */
package jp.sydatro.android.activity.album

import com.squareup.otto.Subscribe
import jp.sydatro.android.event.EventStartVideo
import jp.sydatro.android.event.EventTogglePhotoInfo
import jp.sydatro.android.model.Photo
import jp.sydatro.android.util.Extra

class AlbumPhotoFromTileActivity : AlbumPhotoActivity() {
    internal val year by Extra<Int>()
    internal val month by Extra<Int>()

    override fun findPhoto(): List<Photo> {
        return Photo.findPhotosIn(year, month)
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
