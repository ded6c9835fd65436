/*
 * Shows one album's photos as a wrapping grid of tiles, with a menu to rename the album, add or
 * remove photos, start a photo book, or delete the album. The album id and title come in through
 * Extra-delegated properties. The adapter loads that album's photos from local storage on first
 * use. Child screens are opened with request codes, and onActivityResult either updates the title
 * or reloads the photo list, then marks this screen's result OK so the caller knows something
 * changed. Deletion asks for confirmation, calls the API, and removes local rows only when the
 * call succeeds.
 */
package jp.sydatro.android.activity.album

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.ActionMenuView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent

import java.util.ArrayList

import jp.sydatro.android.GlobalVars
import jp.sydatro.android.R
import jp.sydatro.android.activity.WithBarActivity
import jp.sydatro.android.adapter.AlbumTileAdapter
import jp.sydatro.android.lib.WNEventListener
import jp.sydatro.android.lib.WNEventListenerInterface
import jp.sydatro.android.model.Album
import jp.sydatro.android.model.ModelBase
import jp.sydatro.android.model.Photo
import jp.sydatro.android.model.RAlbumPhoto
import jp.sydatro.android.model.retrofit.DeleteAlbumResponse
import jp.sydatro.android.network.ApiCallback
import jp.sydatro.android.network.SydatroApi
import jp.sydatro.android.util.AlbumTileDecoration
import jp.sydatro.android.util.Extra
import jp.sydatro.android.util.WNConfirmDialog
import jp.sydatro.android.util.album.AlbumTileCalculator
import jp.sydatro.android.util.album.PhotoBookTracker
import jp.sydatro.android.util.getCountTexts

class AlbumSingleActivity : WithBarActivity() {
    private val content by lazy { findViewById<RecyclerView>(R.id.album_view) }
    private val texts by lazy { findViewById<View>(R.id.album_texts) }
    private val titleView by lazy { findViewById<TextView>(R.id.album_title) }
    private val photoCount by lazy { findViewById<TextView>(R.id.album_photo_count) }
    private val videoCount by lazy { findViewById<TextView>(R.id.album_video_count) }
    private val empty by lazy { findViewById<View>(R.id.album_empty) }
    private val emptyButton by lazy { findViewById<View>(R.id.album_empty_button) }
    /**
     * Built on first access, which happens in setContents. It queries photos by albumId, so it
     * depends on the intent extras being readable at that point.
     */
    private val adapter by lazy { createAdapter() }

    /**
     * Both are delegated to Extra. Only title is reassigned, after a successful edit; albumId
     * stays fixed for the life of the screen.
     */
    internal val albumId: Int by Extra()
    internal var title: String by Extra()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent(R.layout.activity_album_single)
        setTitleLabel(getString(R.string.text_original_album))
        setNaviButtons(arrayOf(createCloseButton()), arrayOf(createEditButton()))
        adjustMenuMargin()

        setContents()
    }

    private fun setContents() {
        // Tiles flow left to right and wrap onto new rows, packed toward the start, so a short
        // last row stays at the left edge rather than spreading out.
        content.layoutManager = FlexboxLayoutManager(this).apply {
            flexWrap = FlexWrap.WRAP
            flexDirection = FlexDirection.ROW
            alignItems = AlignItems.FLEX_START
            justifyContent = JustifyContent.FLEX_START
        }
        content.addItemDecoration(AlbumTileDecoration(AlbumTileCalculator(this)))
        content.adapter = adapter

        titleView.text = title
        // This first read of adapter creates the adapter and runs its query, so the initial counts
        // and empty state match the loaded list.
        updateContents(adapter.photos)

        // The empty-state button opens the same add-selection screen as menu item 2, including the
        // list of existing photo ids.
        emptyButton.setOnClickListener {
            startAlbumSelectionActivity(AlbumSelectionAddActivity::class.java)
        }
    }

    private fun updateContents(photos: List<Photo>) {
        // getCountTexts yields a pair, destructured here as the photo-count text and the
        // video-count text.
        val (photoMessage, videoMessage) = photos.getCountTexts(context = this)

        photoCount.text = photoMessage
        videoCount.text = videoMessage
        // Exactly one of the placeholder and the count texts is visible. With zero photos the
        // placeholder shows and the counts are hidden.
        empty.visibility = if (photos.isEmpty()) View.VISIBLE else View.GONE
        texts.visibility = if (photos.isEmpty()) View.GONE else View.VISIBLE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled child screen changes nothing here, and this screen's own result is left as
        // it was.
        if (resultCode != RESULT_OK) return

        when (requestCode) {
            REQUEST_CODE_EDIT -> {
                if (data == null) return

                // The title changes only when the editor returns a "text" extra. A missing extra
                // leaves both the title and this screen's result untouched.
                data.getStringExtra("text")?.let {
                    title = it
                    titleView.text = title
                    setResult(Activity.RESULT_OK)
                }
            }
            REQUEST_CODE_ADD, REQUEST_CODE_PHOTO -> {
                // Add, delete-selection and photo-viewer results all reload the whole list from
                // local storage instead of patching the adapter. Any of them may have changed
                // which photos belong to the album.
                val photos = Photo.findAllByAlbumId(albumId.toString())
                adapter.update(photos)
                updateContents(photos)
                setResult(Activity.RESULT_OK)
            }
        }
    }

    private fun createCloseButton(): View {
        return layoutInflater.inflate(R.layout.parts_button_navi_close, null).apply {
            this.setOnClickListener {
                finish()
            }
        }
    }

    private fun createEditButton(): ViewGroup? {
        // Yields null if the inflated root is not a ViewGroup; otherwise the action menu is placed
        // inside it.
        return (layoutInflater.inflate(R.layout.parts_button_navi_view, null) as? ViewGroup)?.apply {
            addView(createMenu(context = this@AlbumSingleActivity))
        }
    }

    private fun createMenu(context: Context): ActionMenuView {
        return ActionMenuView(context).apply {
            overflowIcon = ResourcesCompat.getDrawable(
                this.resources,
                R.drawable.selector_button_stamp_edit,
                null
            )

            // Item ids 1 to 5 are matched by number in the click listener below, so renumbering
            // here must be mirrored there.
            menu.add(Menu.NONE, 1, Menu.NONE, R.string.album_single_edit_title)
            menu.add(Menu.NONE, 2, Menu.NONE, R.string.album_single_add_photo)
            menu.add(Menu.NONE, 3, Menu.NONE, R.string.album_single_delete_photo)
            menu.add(Menu.NONE, 4, Menu.NONE, R.string.album_single_photo_book)
            menu.add(Menu.NONE, 5, Menu.NONE, R.string.album_single_delete)

            setOnMenuItemClickListener {
                when (it?.itemId) {
                    1 -> {
                        startAlbumEditActivity()
                    }
                    2 -> {
                        startAlbumSelectionActivity(AlbumSelectionAddActivity::class.java)
                    }
                    3 -> {
                        startAlbumSelectionActivity(AlbumSelectionDeleteActivity::class.java)
                    }
                    4 -> {
                        startPhotoBook()
                    }
                    5 -> {
                        deleteAlbum()
                    }
                }
                false
            }
        }
    }

    private fun adjustMenuMargin() {
        val view = findViewById<View>(R.id.naviButtonsLayout)
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        ).also {
            // Keeps only the current left margin and zeroes the top, right and bottom. The cast
            // throws ClassCastException if the view's params are not MarginLayoutParams.
            val currentParams = view.layoutParams as ViewGroup.MarginLayoutParams
            it.setMargins(currentParams.leftMargin, 0, 0, 0)
        }
        view.layoutParams = params
    }

    private fun createAdapter(): AlbumTileAdapter {
        // Each tile click passes its adapter position, which the photo viewer receives as
        // "firstPosition".
        return AlbumTileAdapter(Photo.findAllByAlbumId(albumId.toString())) { position ->
            startAlbumPhoto(position)
        }
    }

    private fun startAlbumPhoto(position: Int) {
        Intent(this, AlbumPhotoFromAlbumActivity::class.java).apply {
            putExtra("firstPosition", position)
            putExtra("albumId", albumId)
            startActivityForResult(this, REQUEST_CODE_PHOTO)
        }
    }

    private fun startAlbumEditActivity() {
        Intent(this, AlbumEditActivity::class.java).apply {
            putExtra("text", title)
            putExtra("albumId", albumId)

            startActivityForResult(this, REQUEST_CODE_EDIT)
        }
    }

    // Both the add and the delete selection screens report back with the same request code
    private fun startAlbumSelectionActivity(activity: Class<out AlbumSelectionActivity>) {
        // The chosen class decides whether the add or the delete selection screen opens.
        Intent(this, activity).apply {
            putExtra("title", title)
            putExtra("albumId", albumId)

            if (activity == AlbumSelectionAddActivity::class.java) {
                // Only the add screen receives the ids already in the album; the delete screen
                // gets just the title and id.
                putIntegerArrayListExtra("existPhotos", getPhotoIds())
            }

            startActivityForResult(this, REQUEST_CODE_ADD)
        }
    }

    private fun getPhotoIds(): ArrayList<Int> {
        // Collects each tile's photo_id as an Int, in adapter order.
        val numbers = ArrayList<Int>()
        adapter.photos.forEach { photo ->
            numbers.add(photo.photo_id.toInt())
        }

        return numbers
    }

    private fun startPhotoBook() {
        val photos = adapter.photos

        // Movies do not count towards the photo book minimum
        val photoOnly = mutableListOf<Photo>()
        // Only still photos are counted. For example, 25 tiles that include 5 movies give a count
        // of 20.
        photos.forEach {
            if (!it.isMovie) photoOnly.add(it)
        }

        // Below the minimum, a long toast names the required count and the lower-limit alert is
        // tracked. Otherwise the photo book intro opens and the tap is tracked. If the minimum
        // were 20, then 19 photos plus any number of movies would still show the toast.
        if (photoOnly.size < GlobalVars.PHOTO_BOOK_MIN_SIZE) {
            Toast.makeText(this, getString(R.string.alert_photo_book_min_size, GlobalVars.PHOTO_BOOK_MIN_SIZE), Toast.LENGTH_LONG).show()
            PhotoBookTracker.trackAlertPhotoBookLowerLimitFromAlbum()
        } else {
            Intent(this, PhotoBookAboutActivity::class.java).apply {
                putExtra("albumId", albumId)
                putExtra("title", title)
                startActivity(this)
            }

            PhotoBookTracker.trackCreatePhotoBookButtonFromAlbumTap()
        }
    }

    private fun deleteAlbum() {
        WNConfirmDialog.show(this, null, getString(R.string.confirm_delete_album, title), WNEventListener(this, object : WNEventListenerInterface {
            override fun onSuccess(o: Any?) {
                // The result is set to OK as soon as the user confirms, before the request is
                // sent. The caller therefore sees OK even if the request later fails and this
                // screen stays open.
                setResult(Activity.RESULT_OK)

                SydatroApi.createService().deleteAlbum(albumId)
                    .enqueue(object : ApiCallback<DeleteAlbumResponse>(this@AlbumSingleActivity) {
                        override fun onSuccess(response: DeleteAlbumResponse) {
                            // The album row and its photo-link rows are removed using the same id
                            // string, and only after the server reports success. The screen then
                            // closes.
                            ModelBase.deleteById(albumId.toString(), Album::class.java)
                            ModelBase.deleteById(albumId.toString(), RAlbumPhoto::class.java)
                            finish()
                        }

                        // On failure, local data and the screen are left as they are.
                        override fun onFailure() {
                        }
                    })
            }

            override fun onError(result: String?, o: Any?) {
            }
        }))
    }

    companion object {
        /**
         * These codes route results in onActivityResult. REQUEST_CODE_ADD is shared by both
         * selection screens, so their results are handled the same way.
         */
        const val REQUEST_CODE_EDIT = 450
        const val REQUEST_CODE_ADD = 460
        const val REQUEST_CODE_PHOTO = 470
    }
}
