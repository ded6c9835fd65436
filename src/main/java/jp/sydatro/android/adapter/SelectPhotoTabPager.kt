/*
 * One page of photo thumbnails in a four-column grid. The PAGE argument picks the source: the
 * app's stored photos without movies, or the device's images. If the host context implements the
 * nested OnClickListener or OnScrollListener, onAttach keeps it. onCreateView then passes the
 * click listener to the adapter and the scroll listener to a fling hook.
 */
package jp.sydatro.android.adapter

import android.content.Context
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.sydatro.android.R
import jp.sydatro.android.model.ModelBase
import jp.sydatro.android.model.Photo
import jp.sydatro.android.util.FileSystem
import jp.sydatro.android.util.Moment

/**
 * ステッカー作成画面の写真選択タブの1ページ: page 0 は the app's photos (動画を除く)、それ以外は端末の写真を
 * 新しい順に並べる。
 */
class SelectPhotoTabPager : Fragment() {

    private var photoListView: RecyclerView? = null

    private var clickListener: OnClickListener? = null
    private var scrollListener: OnScrollListener? = null

    companion object {
        /**
         * With no arguments bundle the when sees null and shows device photos; a bundle without
         * this key gives 0 and shows the app's photos.
         */
        val PAGE = "PAGE"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_calendar_photo_select, container, false)
        val photos = when (arguments?.getInt(PAGE, 0)) {
            0 -> getSydatroPhotos()
            else -> getLocalPhotos()
        }
        photoListView = view.findViewById<RecyclerView>(R.id.select_photo_tab_content).apply {
            layoutManager = GridLayoutManager(context, 4)
            // onAttach runs before onCreateView, so clickListener already holds the host here, or
            // null if the host doesn't implement it.
            adapter = SelectPhotoAdapter(context, photos, clickListener)
        }
        scrollListener?.let { listener ->
            photoListView?.onFlingListener = object : RecyclerView.OnFlingListener() {
                override fun onFling(velocityX: Int, velocityY: Int): Boolean {
                    // -1 when the layout manager is not a GridLayoutManager or no item is fully
                    // visible.
                    val index = (photoListView?.layoutManager as? GridLayoutManager)?.findFirstCompletelyVisibleItemPosition() ?: -1
                    listener.onScroll(velocityX, velocityY, index)
                    return false
                }
            }
        }
        return view
    }

    private fun getSydatroPhotos(): List<OriginalStampImage> =
        ModelBase.loadAll(Photo::class.java)
            .filterNot { it.isMovie }
            .sortedBy { Moment.dateFromString(it.data_date).time * -1 }
            .map { OriginalStampImage(it.getUrl("l"), it.thumbUrl, false) }

    private fun getLocalPhotos(): List<OriginalStampImage> {
        val photos = arrayListOf<OriginalStampImage>()
        // A null context or a null cursor leaves the list empty; use closes the cursor when the
        // loop ends.
        context?.contentResolver?.query(
            FileSystem.getImageContentUri(),
            arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA),
            null,
            null,
            MediaStore.Images.Media.DATE_MODIFIED + " DESC"
        )?.use { cursor ->
            val columnIndexData = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
            val columnIndexId = cursor.getColumnIndex(MediaStore.Images.Media._ID)
            while (cursor.moveToNext()) {
                // Rows with no file path are skipped.
                cursor.getString(columnIndexData)?.let {
                    // The file path serves as both the image and the thumbnail, together with the
                    // media row id.
                    photos.add(OriginalStampImage(it, it, true, cursor.getLong(columnIndexId)))
                }
            }
        }
        return photos
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnClickListener) {
            // Both listeners are cleared again in onDetach, so the fragment keeps no reference to
            // a detached host.
            clickListener = context
        }
        if (context is OnScrollListener) {
            scrollListener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        clickListener = null
        scrollListener = null
    }

    interface OnClickListener {
        fun onClick(thumbnailPhoto: OriginalStampImage)
    }

    interface OnScrollListener {
        /**
         * firstPosition is -1 when the first visible item is unknown.
         */
        fun onScroll(scrollX: Int, scrollY: Int, firstPosition: Int = -1)
    }
}
