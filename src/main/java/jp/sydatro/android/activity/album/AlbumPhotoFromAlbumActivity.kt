/*
 * Shows the photos of one album, chosen by the albumId extra, and lets every photo in it be
 * deleted. Deletion runs in a fixed order: a confirmation dialog, then a server request, and then
 * local removal and finishing with RESULT_OK, which happen only if the server call succeeds.
 */
package jp.sydatro.android.activity.album

import com.squareup.otto.Subscribe
import jp.sydatro.android.R
import jp.sydatro.android.event.EventStartVideo
import jp.sydatro.android.event.EventTogglePhotoInfo
import jp.sydatro.android.lib.WNEventListener
import jp.sydatro.android.lib.WNEventListenerInterface
import jp.sydatro.android.model.Photo
import jp.sydatro.android.model.RAlbumPhoto
import jp.sydatro.android.model.retrofit.ApiResponse
import jp.sydatro.android.network.ApiCallback
import jp.sydatro.android.network.SydatroApi
import jp.sydatro.android.util.Extra
import jp.sydatro.android.util.WNConfirmDialog

class AlbumPhotoFromAlbumActivity : AlbumPhotoActivity() {
    internal val albumId by Extra<Int>()

    override fun findPhoto(): List<Photo> {
        return Photo.findAllByAlbumId(albumId.toString())
    }

    override fun isDeletable(photo: Photo): Boolean {
        return true
    }

    override fun deletePhoto(photo: Photo) {
        WNConfirmDialog.show(this, null,
                getString(if (photo.isMovie) R.string.confirm_delete_album_video else R.string.confirm_delete_album_photo),
                WNEventListener(this, object : WNEventListenerInterface {
                    override fun onSuccess(`object`: Any?) {
                        // This runs only after the user confirms. photo_id is parsed with
                        // Integer.parseInt, so a non-numeric id throws NumberFormatException
                        // before any request is sent.
                        SydatroApi.createService().deleteAlbumPhotos(albumId, listOf(Integer.parseInt(photo.photo_id))).enqueue(object : ApiCallback<ApiResponse>(this@AlbumPhotoFromAlbumActivity) {
                            override fun onSuccess(result: ApiResponse) {
                                // The local record is removed only after the server reports
                                // success, so a failed request leaves the local data unchanged.
                                // RESULT_OK then tells the calling screen that a deletion
                                // happened.
                                RAlbumPhoto.delete(albumId.toString(), photo.photo_id)
                                setResult(RESULT_OK)
                                finish()
                            }

                            override fun onFailure() {

                            }
                        })
                    }

                    override fun onError(id: String?, `object`: Any?) {

                    }
                }))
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
