/*
 * Shows a photo grid as an overlay view added to the activity's content view, rather than as a
 * platform dialog. The companion finds that overlay by the shade view's id, so it can check for or
 * remove it without a dialog instance. show() inflates the layout, binds the views, adds the
 * overlay and sets up its parts, then attaches an adapter that is built once from the subclass's
 * photos. Subclasses supply the title, the photos, whether an add button is shown, and what
 * happens when an item is tapped.
 */
package jp.sydatro.android.util.album

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.sydatro.android.R
import jp.sydatro.android.adapter.PhotoGridAdapter
import jp.sydatro.android.model.Photo
import jp.sydatro.android.util.PhotoGridDecoration
import jp.sydatro.android.util.getCountTexts

abstract class PhotoGridDialog(protected val context: Context) {
    companion object {
        private const val COLUMN_SIZE = 3

        fun hasDialog(context: Context): Boolean {
            val baseContent: ViewGroup = getBaseContent(context) ?: return false
            return hasDialog(baseContent)
        }

        fun removeDialog(context: Context) {
            val baseContent: ViewGroup = getBaseContent(context) ?: return
            removeDialog(baseContent)
        }

        /**
         * Casting to Activity throws ClassCastException if the context is not an activity.
         */
        private fun getBaseContent(context: Context): ViewGroup? =
            (context as Activity).findViewById(android.R.id.content)

        /**
         * Only direct children of the content view are checked; the shade's id marks an open
         * dialog.
         */
        private fun hasDialog(baseContent: ViewGroup): Boolean {
            for (i in 0..baseContent.childCount - 1) {
                val child: View = baseContent.getChildAt(i)
                if (child.id == R.id.photo_grid_shade) {
                    return true
                }
            }
            return false
        }

        /**
         * Looks at direct children by index and removes those whose id is the shade id.
         */
        private fun removeDialog(baseContent: ViewGroup) {
            for (i in 0..baseContent.childCount - 1) {
                val child: View? = baseContent.getChildAt(i)
                if (child != null && child.id == R.id.photo_grid_shade) {
                    baseContent.removeView(child)
                }
            }
        }
    }

    private lateinit var shade: View
    private lateinit var titleText: TextView
    protected lateinit var photoCountText: TextView
    protected lateinit var videoCountText: TextView
    private lateinit var closeButton: View
    private lateinit var photosView: RecyclerView
    protected lateinit var bottomButton: TextView

    protected abstract fun getTitle(): String

    /**
     * Resolved once and cached; if it is null, show() and hide() do nothing.
     */
    private val baseContent: ViewGroup? by lazy { getBaseContent(context) }

    private val calculator: PhotoGridCalculator by lazy { PhotoGridCalculator(context as Activity) }

    /**
     * Built on first access, which calls the abstract findPhotos() and hasAddButton(); the photo
     * list is fixed from then on.
     */
    internal val adapter: PhotoGridAdapter by lazy { createAdapter() }

    abstract protected fun findPhotos(): List<Photo>

    abstract protected fun hasAddButton(): Boolean

    abstract protected fun showPhotos(position: Int)

    /**
     * Returns early when an overlay is already open, so repeated calls do not stack overlays.
     */
    fun show() {
        val baseContent = this.baseContent ?: return
        if (hasDialog(baseContent)) {
            return
        }
        // Inflated with no parent, then attached to the content view below.
        val dialog = LayoutInflater.from(baseContent.context)
            .inflate(R.layout.view_photo_grid_dialog, null)
        shade = dialog.findViewById(R.id.photo_grid_shade)
        titleText = dialog.findViewById(R.id.photo_grid_title)
        photoCountText = dialog.findViewById(R.id.photo_grid_photo_count)
        videoCountText = dialog.findViewById(R.id.photo_grid_video_count)
        closeButton = dialog.findViewById(R.id.photo_grid_close)
        photosView = dialog.findViewById(R.id.photo_grid_photos)
        bottomButton = dialog.findViewById(R.id.photo_grid_bottom_button)
        baseContent.addView(dialog)
        // The views must be bound before this call, because setComponents() uses the lateinit
        // fields.
        setComponents()
        // The adapter is attached after the layout manager is set in setComponents().
        photosView.adapter = adapter
    }

    /**
     * Removes the overlay by id, so it also removes an overlay opened by another instance.
     */
    protected fun hide() {
        baseContent?.let { removeDialog(it) }
    }

    protected open fun setComponents() {
        shade.setOnClickListener { hide() }
        titleText.text = getTitle()
        closeButton.setOnClickListener { hide() }
        // The column count matches the calculator's, so the decoration offsets line up with the
        // grid.
        photosView.layoutManager = GridLayoutManager(context, COLUMN_SIZE)
        photosView.addItemDecoration(PhotoGridDecoration(calculator))
        setCountTexts()
    }

    protected open fun setCountTexts() {
        // Reading adapter.photos builds the adapter if this is its first use.
        val countTexts: Pair<String, String> = adapter.photos.getCountTexts(context)
        photoCountText.text = countTexts.first
        videoCountText.text = countTexts.second
    }

    private fun createAdapter(): PhotoGridAdapter =
        PhotoGridAdapter(findPhotos(), calculator.calcSize(), hasAddButton(), this::showPhotos)
}
