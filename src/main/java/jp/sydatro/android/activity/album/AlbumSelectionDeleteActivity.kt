/*
 * Lets the user pick photos that are already in the album and removes them from it. The photos are
 * shown as a flat list with no month headers. decide first asks for confirmation, then sends the
 * delete request. After the server succeeds, it removes the local album-photo row for each
 * selected id and finishes with RESULT_OK.
 */
package jp.sydatro.android.activity.album

import android.app.Activity

import jp.sydatro.android.R
import jp.sydatro.android.lib.WNEventListener
import jp.sydatro.android.lib.WNEventListenerInterface
import jp.sydatro.android.model.Photo
import jp.sydatro.android.model.RAlbumPhoto
import jp.sydatro.android.model.retrofit.ApiResponse
import jp.sydatro.android.network.ApiCallback
import jp.sydatro.android.network.SydatroApi
import jp.sydatro.android.struct.SelectableItem
import jp.sydatro.android.struct.SelectablePhoto
import jp.sydatro.android.util.WNConfirmDialog

class AlbumSelectionDeleteActivity : AlbumSelectionActivity() {

    override fun findPhotos(): List<Photo> = Photo.findAllByAlbumId(albumId.toString())

    override fun List<Photo>.transformPhotos(): List<SelectableItem> {
        // Each photo maps to one item, with no month grouping.
        return map { SelectablePhoto(it) }
    }

    override fun getDecideButtonId(): Int = R.layout.parts_button_navi_delete

    override fun getTitleId(): Int = R.string.album_selection_title_delete

    override fun decide() {
        adapter?.selectedIds?.let { selectedIds ->
            if (selectedIds.isNotEmpty()) {
                // The server request is built only inside the confirm callback, so nothing is
                // deleted until the user agrees.
                WNConfirmDialog.show(this, null, getString(R.string.confirm_delete_album_photos_and_video), WNEventListener(this, object : WNEventListenerInterface {
                    override fun onSuccess(obj: Any?) {
                        SydatroApi.createService().deleteAlbumPhotos(albumId, selectedIds).enqueue(object : ApiCallback<ApiResponse>(this@AlbumSelectionDeleteActivity) {
                            override fun onSuccess(response: ApiResponse) {
                                // Local rows are removed only after the server reports success, so
                                // a failed request leaves the local album unchanged.
                                selectedIds.forEach { RAlbumPhoto.delete(albumId.toString(), it.toString()) }
                                setResult(Activity.RESULT_OK)
                                finish()
                            }

                            // On failure the screen stays open and the local data is untouched.
                            override fun onFailure() {
                            }
                        })
                    }

                    override fun onError(string: String?, arg: Any?) {
                    }
                }))
            }
        }
    }
}
