/*
 * Base screen for choosing items from one album, shown as a three-column grid in which month
 * entries fill a whole row. onCreate sets up the navigation bar, titles, adapter, grid layout and
 * margins in that order. Subclasses supply the photos, how they turn into selectable items, the
 * title and decide-button resources, and the decide action. Each selection change goes through
 * onSelected to updateCount, which reads the adapter's selected ids and shows or hides the bottom
 * bar. If no photos are found, the screen shows a toast and finishes.
 */
package jp.sydatro.android.activity.album

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import jp.sydatro.android.R
import jp.sydatro.android.activity.WithBarActivity
import jp.sydatro.android.adapter.AlbumSelectionAdapter
import jp.sydatro.android.model.Photo
import jp.sydatro.android.struct.SelectableItem
import jp.sydatro.android.struct.SelectableMonth
import jp.sydatro.android.util.Extra
import jp.sydatro.android.util.WNAlertDialog
import jp.sydatro.android.util.WNCommonUtil
import jp.sydatro.android.util.getCountTexts

/**
 * maxPhotoNumber goes to the adapter as the selection limit and into the over-limit dialog text.
 */
abstract class AlbumSelectionActivity(private val maxPhotoNumber: Int = 0) : WithBarActivity() {
    /**
     * Stays null when findPhotos returns an empty list, so updateCount and hasMonth must handle
     * null.
     */
    protected var adapter: AlbumSelectionAdapter? = null

    private val photosView: RecyclerView by lazy { findViewById<RecyclerView>(R.id.album_selection_photos) }
    private val titleView: TextView by lazy { findViewById<TextView>(R.id.album_selection_title) }
    protected val countLayout: View by lazy { findViewById<View>(R.id.album_selection_count_layout) }
    protected val photoCount: TextView by lazy { findViewById<TextView>(R.id.album_selection_photo_count) }
    protected val videoCount: TextView by lazy { findViewById<TextView>(R.id.album_selection_video_count) }
    private val bottomView: View by lazy { findViewById<View>(R.id.album_selection_bottom_view) }
    private val selectedCount: TextView by lazy { findViewById<TextView>(R.id.album_selection_selected_count) }
    internal var albumId: Int by Extra()
    internal var title: String by Extra()

    private class AlbumSelectionGridLayoutManager(context: Context,
                                                  items: List<SelectableItem>) : GridLayoutManager(context, COLUMN_SIZE) {

        init {
            setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // Items must be the same list the adapter shows, so positions line up. A
                    // SelectableMonth takes all spanCount (3) columns and any other item takes 1.
                    val item = items[position]
                    return if (item is SelectableMonth) spanCount else 1
                }
            })
        }
    }

    private class AlbumSelectionGridMarginDecoration(
            val margin: Int, val hasMonth: Boolean) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildLayoutPosition(view)
            // Only the first row gets a top margin. With a month entry, position 0 fills the first
            // row by itself. Without one, positions 0 to 2 share it. With margin m pixels,
            // first-row items get top 2m and all others get 0. Every item gets m on the left and
            // right and 2m at the bottom.
            val top = if (position == 0 || (!hasMonth && position < COLUMN_SIZE)) {
                margin * MARGIN_SIZE
            } else 0
            outRect.set(margin, top, margin, margin * 2)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent(R.layout.activity_album_selection)
        // The back button goes in the first array and the decide button in the second.
        setNaviButtons(arrayOf(createBackButton()), arrayOf(createDecideButton()))
        setTitleLabel(getString(getTitleId()))
        titleView.text = title
        setAdapter()
        setCountVisibility()
    }

    private fun createBackButton(): View? {
        val back: View? = layoutInflater.inflate(R.layout.parts_button_navi_back, null)
        back?.setOnClickListener { finish() }
        return back
    }

    private fun createDecideButton(): View? {
        val decide: View? = layoutInflater.inflate(getDecideButtonId(), null)
        decide?.setOnClickListener { decide() }
        return decide
    }

    private fun setAdapter() {
        val photos = findPhotos()
        if (photos.isNotEmpty()) {
            val items = photos.transformPhotos()
            // The trailing lambda runs when a selection would pass maxPhotoNumber and shows an
            // alert with that limit.
            adapter = AlbumSelectionAdapter(items, { onSelected() }, maxPhotoNumber) {
                WNAlertDialog.show(this@AlbumSelectionActivity, "", getString(R.string.upload_max_error, maxPhotoNumber))
            }
            photosView.adapter = adapter
            photosView.layoutManager = AlbumSelectionGridLayoutManager(this, items)
            val (textOfPhotoCount, textOfVideoCount) = photos.getCountTexts(this)
            photoCount.text = textOfPhotoCount
            videoCount.text = textOfVideoCount
        } else {
            noPhotoFinish()
        }
        // MARGIN_SIZE is used here as a dp value converted to pixels, and in the decoration as a
        // multiplier.
        photosView.addItemDecoration(AlbumSelectionGridMarginDecoration(
                margin = WNCommonUtil.convertDpToPixel(this, MARGIN_SIZE), hasMonth = hasMonth()))
    }

    private fun noPhotoFinish() {
        Toast.makeText(this, getString(R.string.message_no_photo_selectable), Toast.LENGTH_LONG).show()
        finish()
    }

    protected abstract fun getTitleId(): Int

    protected abstract fun List<Photo>.transformPhotos(): List<SelectableItem>

    protected abstract fun findPhotos(): List<Photo>

    protected abstract fun getDecideButtonId(): Int

    /**
     * Does nothing by default. Subclasses override it to control the count views.
     */
    protected open fun setCountVisibility() {}

    protected abstract fun decide()

    /**
     * Overrides should still call this so the selected count stays current.
     */
    open fun onSelected() {
        updateCount()
    }

    private fun updateCount() {
        val adapter = this.adapter
        if (adapter != null) {
            val ids = adapter.selectedIds
            // When selectedIds is null, the text and bottom bar keep their previous state.
            if (ids != null) {
                val count = ids.size
                selectedCount.text = getString(R.string.album_selection_count, count)
                // For example, 0 selected hides the bottom bar and 1 or more shows it.
                bottomView.visibility = if (count > 0) View.VISIBLE else View.GONE
            }
        }
    }

    // View type 1 at the first position means the list starts with a month header
    private fun hasMonth(): Boolean {
        // Returns false when the adapter is null, because null never equals 1.
        return adapter?.getItemViewType(0) == 1
    }

    companion object {

        private val COLUMN_SIZE = 3
        private val MARGIN_SIZE = 2
    }

}
