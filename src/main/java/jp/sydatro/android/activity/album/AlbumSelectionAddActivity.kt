/*
 * Lets the user pick photos that are not yet in the album and adds them to it. findPhotos drops
 * every photo whose id is in existPhotos and sorts the rest newest first. transformPhotos puts a
 * month header before each new month in that list. decide sends the selected ids to the server,
 * saves the returned album-photo rows locally and returns albumId to the caller.
 */
package jp.sydatro.android.activity.album

import android.app.Activity
import android.content.Intent
import android.view.View

import jp.sydatro.android.R
import jp.sydatro.android.model.ModelBase
import jp.sydatro.android.model.Photo
import jp.sydatro.android.model.RAlbumPhoto
import jp.sydatro.android.model.retrofit.AddAlbumPhotosResponse
import jp.sydatro.android.network.ApiCallback
import jp.sydatro.android.network.SydatroApi
import jp.sydatro.android.struct.SelectableItem
import jp.sydatro.android.struct.SelectableMonth
import jp.sydatro.android.struct.SelectablePhoto
import jp.sydatro.android.util.Extra
import jp.sydatro.android.util.Moment

open class AlbumSelectionAddActivity : AlbumSelectionActivity() {

    /**
     * Read from the launching intent through the Extra delegate; findPhotos compares these values
     * with photo_id converted to Int.
     */
    internal var existPhotos: ArrayList<Int> by Extra()

    override fun setCountVisibility() {
        photoCount.visibility = View.GONE
        videoCount.visibility = View.GONE
    }

    override fun findPhotos(): List<Photo> {
        val all = ModelBase.loadAll(Photo::class.java)
        // Photos already in the album are excluded; the rest is sorted newest first
        return all.filter { !existPhotos.contains(it.photo_id.toInt()) }
                .sortedBy { -Moment.dateFromString(it.data_date).time }
    }

    override fun List<Photo>.transformPhotos(): List<SelectableItem> {
        val list = mutableListOf<SelectableItem>()
        forEachIndexed { i, photo ->
            if (i == 0 || !isSameMonth(get(i - 1).data_date, photo.data_date)) {
                list.add(SelectableMonth(Moment.jStringMonthFromDateString(photo.data_date)))
            }
            list.add(SelectablePhoto(photo))
        }
        return list
    }

    /**
     * Compares characters 0 through 6 of both strings; a string shorter than seven characters
     * throws here.
     */
    private fun isSameMonth(date1: String, date2: String): Boolean = date1.substring(0..6) == date2.substring(0..6)

    override fun getDecideButtonId(): Int = R.layout.parts_button_navi_decide_check

    override fun getTitleId(): Int = R.string.album_selection_title

    override fun decide() {
        // Nothing happens when there is no adapter or nothing is selected.
        adapter?.selectedIds?.let { selectedIds ->
            if (selectedIds.isNotEmpty()) {
                SydatroApi.createService().addAlbumPhotos(albumId, selectedIds).enqueue(object : ApiCallback<AddAlbumPhotosResponse>(this) {
                    override fun onSuccess(response: AddAlbumPhotosResponse) {
                        // The returned rows are stored before finishing, so the local album
                        // contents already include the new photos when the caller resumes.
                        ModelBase.saveList(response.data, RAlbumPhoto::class.java)
                        val intent = Intent()
                        intent.putExtra("albumId", albumId)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }

                    // On failure the screen stays open with the selection unchanged.
                    override fun onFailure() {
                    }
                })
            }
        }
    }
}
