/*
 * Previews an album's still photos in the grid dialog and offers a button that starts a photo
 * book. The button is enabled only when the photo count reaches GlobalVars.PHOTO_BOOK_MIN_SIZE.
 * Below that count, the count text turns into a warning and an alert event is tracked. Tapping the
 * button shows a progress view and requests a photo book URL for the album. On success, the URL
 * goes to the startPhotoBook lambda from the constructor.
 */
package jp.sydatro.android.util.album

import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.core.content.res.ResourcesCompat
import jp.sydatro.android.GlobalVars
import jp.sydatro.android.R
import jp.sydatro.android.model.Album
import jp.sydatro.android.model.Photo
import jp.sydatro.android.model.retrofit.GetPhotoBookUrlResponse
import jp.sydatro.android.network.ApiCallback
import jp.sydatro.android.network.SydatroApi
import jp.sydatro.android.util.PhotoBookProgress

class PhotoBookAlbumPreviewDialog(
    context: Context,
    val album: Album,
    val startPhotoBook: (String) -> Unit
) : PhotoGridDialog(context) {

    /**
     * Lazy, so the count is fixed at its first read from the adapter's photos and does not follow
     * later changes.
     */
    private val photoSize by lazy { adapter.photos.filter { !it.isMovie }.size }

    override fun getTitle(): String = album.title

    override fun findPhotos(): List<Photo> = Photo.findAllByAlbumId(album.album_id)
        .filter { !it.isMovie }

    override fun showPhotos(position: Int) {
        // no-op
    }

    override fun hasAddButton() = false

    /**
     * The superclass setup runs first, so the bottom button is changed after its default state is
     * set.
     */
    override fun setComponents() {
        super.setComponents()

        bottomButton.text = context.getString(R.string.photo_book_preview_button)
        bottomButton.visibility = View.VISIBLE
        bottomButton.setOnClickListener { startPhotoBook() }

        bottomButton.isEnabled = photoSize >= GlobalVars.PHOTO_BOOK_MIN_SIZE
    }

    /**
     * The alert event is tracked each time this runs while the count is under the minimum.
     */
    override fun setCountTexts() {
        if (photoSize < GlobalVars.PHOTO_BOOK_MIN_SIZE) {
            photoCountText.text = context.getString(R.string.photo_book_size_with_alert, photoSize, GlobalVars.PHOTO_BOOK_MIN_SIZE)
            photoCountText.setTextColor(ResourcesCompat.getColor(context.resources, R.color.warning_text_color, null))
            PhotoBookTracker.trackAlertPhotoBookLowerLimitFromAlbumPreview()
        } else {
            photoCountText.text = context.getString(R.string.album_size_suffix, photoSize)
        }

        // The count text is aligned to the parent's right edge, and the video count is hidden.
        val params = photoCountText.layoutParams as RelativeLayout.LayoutParams
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        photoCountText.layoutParams = params

        videoCountText.visibility = View.GONE
    }

    private fun startPhotoBook() {
        val type = PhotoBookProgress.Type.Select(album.title)
        val progress = PhotoBookProgress(context, type)
        progress.show()

        // The album id is converted to Int for both the request and the tracking call.
        val call = SydatroApi.createService().getPhotoBookUrl(listOf(album.album_id.toInt()))
        call.enqueue(object : ApiCallback<GetPhotoBookUrlResponse>(context) {
            override fun onSuccess(response: GetPhotoBookUrlResponse) {
                // This call takes a String, so it resolves to the constructor lambda, not this
                // no-argument method.
                startPhotoBook(response.data.photobook_url)

                this@PhotoBookAlbumPreviewDialog.hide()
                progress.hide()

                PhotoBookTracker.trackOpenFFISFromAlbumPreview(album.album_id.toInt())
            }

            // On failure, only the progress view is hidden, so the dialog stays open for another
            // try.
            override fun onFailure() {
                progress.hide()

                Toast.makeText(this@PhotoBookAlbumPreviewDialog.context, R.string.alert_failure_to_open_photo_book, Toast.LENGTH_SHORT).show()
            }
        })
    }
}
