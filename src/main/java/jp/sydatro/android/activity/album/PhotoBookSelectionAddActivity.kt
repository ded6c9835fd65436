/*
 * Builds a new album from the user's photo selection and opens it as a photo book. Movies are
 * filtered out of the choices. decide rejects selections below the minimum, shows the progress
 * indicator, and then chains three API calls, each started from the previous call's success
 * callback: create the album, add the selected photos, and fetch the photo book URL. When the
 * chain succeeds, the URL opens in PhotoBookWebViewActivity and close() finishes with OK. Failures
 * show an error toast and hide the progress indicator.
 */
package jp.sydatro.android.activity.album

import android.content.Intent
import android.widget.Toast

import jp.sydatro.android.GlobalVars
import jp.sydatro.android.R
import jp.sydatro.android.activity.PhotoBookWebViewActivity
import jp.sydatro.android.model.ModelBase
import jp.sydatro.android.model.Photo
import jp.sydatro.android.model.RAlbumPhoto
import jp.sydatro.android.model.retrofit.AddAlbumPhotosResponse
import jp.sydatro.android.model.retrofit.CreateAlbumResponse
import jp.sydatro.android.model.retrofit.GetPhotoBookUrlResponse
import jp.sydatro.android.network.ApiCallback
import jp.sydatro.android.network.SydatroApi
import jp.sydatro.android.util.PhotoBookProgress
import jp.sydatro.android.util.album.PhotoBookTracker

class PhotoBookSelectionAddActivity: AlbumSelectionAddActivity() {

    /**
     * A single progress instance is shared by all three calls and hidden by close() or by a failed
     * album creation.
     */
    val progress = PhotoBookProgress(this, PhotoBookProgress.Type.Create)

    override fun getTitleId() = R.string.photo_book_selection_title

    /**
     * Movies are excluded here, so the adapter never offers them for selection.
     */
    override fun findPhotos() = super.findPhotos().filter { !it.isMovie() }

    override fun decide() {
        // A missing adapter yields null, which is handled the same as too few photos.
        val selectedIds = adapter?.selectedIds

        val ids = selectedIds
        // A photo book needs at least 16 photos
        if (ids == null || ids.size < GlobalVars.PHOTO_BOOK_MIN_SIZE) {
            showLimitToast()
            return
        }

        progress.show()
        // The nested callbacks fix the order as create, then add photos, then fetch the URL. Each
        // later call needs the album id from the first.
        createAlbum { albumId ->
            addAlbumPhotos(albumId, ids) { albumId ->
                startPhotoBook(albumId)
            }
        }
    }

    private fun createAlbum(callback: (Int) -> Unit) {
        SydatroApi.createService().createAlbum(title).enqueue(object: ApiCallback<CreateAlbumResponse>(this) {
            override fun onSuccess(response: CreateAlbumResponse) {
                response.data.create()
                if (response.data.album_id != null) {
                    // The id arrives as a string and is parsed, so "42" becomes 42; a non-numeric
                    // string would throw NumberFormatException.
                    callback(Integer.parseInt(response.data.album_id))
                }
            }
            override fun onFailure() {
                showErrorToast()
                progress.hide()
            }
        })
    }

    fun addAlbumPhotos(albumId: Int, selectedIds: List<Int>, callback: (Int) -> Unit)
    {
        SydatroApi.createService().addAlbumPhotos(albumId, selectedIds).enqueue(object: ApiCallback<AddAlbumPhotosResponse>(this) {
            override fun onSuccess(response: AddAlbumPhotosResponse) {
                // The returned album–photo links are stored locally before the URL request starts.
                ModelBase.saveList(response.data, RAlbumPhoto::class.java)
                callback(albumId)
            }
            override fun onFailure() {
                showErrorToast()
                close()
            }
        })
    }

    fun startPhotoBook(albumId: Int)
    {
        // The API takes a list of album ids; here it always has one element.
        SydatroApi.createService().getPhotoBookUrl(listOf(albumId)).enqueue(object: ApiCallback<GetPhotoBookUrlResponse>(this) {
            override fun onSuccess(response: GetPhotoBookUrlResponse) {
                val intent = Intent(this@PhotoBookSelectionAddActivity, PhotoBookWebViewActivity::class.java)
                intent.putExtra("webViewUrl", response.data.photobook_url)
                startActivity(intent)
                PhotoBookTracker.trackOpenFFISWithCreatingAlbum(albumId)
                // Closing after startActivity removes this screen from the back stack and reports
                // OK, so the create screen also finishes.
                close()
            }
            override fun onFailure() {
                showErrorToast()
                close()
            }
        })
    }

    private fun showLimitToast()
    {
        Toast
                .makeText(this, getString(R.string.alert_photo_book_min_size, GlobalVars.PHOTO_BOOK_MIN_SIZE), Toast.LENGTH_LONG)
                .show()
        PhotoBookTracker.trackAlertPhotoBookLowerLimitWithCreatingAlbum()
    }

    fun showErrorToast()
    {
        Toast.makeText(this, R.string.alert_failure_to_open_photo_book, Toast.LENGTH_LONG).show()
    }

    override fun close() {
        progress.hide()
        // OK is reported even on the failure paths that call close, so callers close in every
        // case.
        setResult(RESULT_OK)
        finish()
    }
}
