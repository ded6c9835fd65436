/*
 * Shows a swipeable pager of album photos and videos, whose list comes from the subclass's
 * findPhoto, with an overlay for position, date, message, comment count and like count. Every page
 * change goes through setPhotoData, which refreshes the overlay and starts a background reply
 * load; reply results are applied only if their photo is still the current page. The comment
 * dialog reuses those replies and asks the server only when the background load came back with
 * nothing. Save, date edit and delete all act on the page that is current at the time; saving
 * first passes through a permission handler whose results are forwarded from
 * onRequestPermissionsResult.
 */
package jp.sydatro.android.activity.album

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.ActionMenuView
import androidx.core.content.res.ResourcesCompat
import androidx.viewpager.widget.ViewPager
import java.io.Serializable
import java.util.Calendar
import jp.sydatro.android.GlobalVars
import jp.sydatro.android.R
import jp.sydatro.android.adapter.AlbumFamilyCommentAdapter
import jp.sydatro.android.adapter.AlbumPhotoPagerAdapter
import jp.sydatro.android.lib.EventBusHolder
import jp.sydatro.android.lib.WNEventListener
import jp.sydatro.android.lib.WNEventListenerInterface
import jp.sydatro.android.model.Photo
import jp.sydatro.android.model.RAlbumPhoto
import jp.sydatro.android.model.post.Reply
import jp.sydatro.android.model.retrofit.ApiResponse
import jp.sydatro.android.model.retrofit.GetRepliesResponse
import jp.sydatro.android.network.ApiCallback
import jp.sydatro.android.network.SydatroApi
import jp.sydatro.android.util.Extra
import jp.sydatro.android.util.Me
import jp.sydatro.android.util.Moment
import jp.sydatro.android.util.PermissionHandler
import jp.sydatro.android.util.PhotoDownloadAndSaver
import jp.sydatro.android.util.VideoDownloadAndSaver
import jp.sydatro.android.util.WNConfirmDialog
import jp.sydatro.android.util.WNDatePicker
import jp.sydatro.android.util.WNModalLoader
import jp.sydatro.android.util.day
import jp.sydatro.android.util.month
import jp.sydatro.android.util.toggleVisibility
import jp.sydatro.android.util.year

@Suppress("LeakingThis")
abstract class AlbumPhotoActivity : AppCompatActivity() {
    /**
     * These lazy views resolve on first use, so none may be touched before setContentView in
     * onCreate; findViewById would return null and the non-null type would throw.
     */
    private val viewPager: ViewPager by lazy { findViewById<ViewPager>(R.id.album_photo_view_pager) }
    private val controller: View by lazy { findViewById<View>(R.id.album_photo_controller) }
    private val closeButton: View by lazy { findViewById<View>(R.id.album_photo_close) }
    private val editButton: ActionMenuView by lazy { findViewById<ActionMenuView>(R.id.album_photo_edit) }
    private val positionText: TextView by lazy { findViewById<TextView>(R.id.album_photo_position) }
    private val dateText: TextView by lazy { findViewById<TextView>(R.id.album_photo_date) }
    private val commentText: TextView by lazy { findViewById<TextView>(R.id.album_photo_comment) }
    private val saveButton: View by lazy { findViewById<View>(R.id.album_photo_save) }
    private val commentButton: TextView by lazy { findViewById<TextView>(R.id.album_photo_comment_button) }
    private val likeCount: TextView by lazy { findViewById<TextView>(R.id.album_photo_like_count) }
    private val commentDialog: View by lazy { findViewById<View>(R.id.album_photo_comment_dialog) }
    private val commentDialogClose: View by lazy { findViewById<View>(R.id.album_photo_comment_dialog_close) }
    private val commentList: ListView by lazy { findViewById<ListView>(R.id.album_photo_comment_dialog_list) }
    private val commentEmpty: View by lazy { findViewById<View>(R.id.album_photo_comment_empty) }
    private val commentLoading: View by lazy { findViewById<View>(R.id.album_photo_comment_loading) }
    /**
     * findPhoto runs only once, on the first access from renderPhotos, and the pager works from
     * that list for the rest of the activity's life.
     */
    private val adapter: AlbumPhotoPagerAdapter by lazy { AlbumPhotoPagerAdapter(this, findPhoto()) }

    /**
     * Its progress UI is dismissed in onDestroy so it is not left attached to a destroyed
     * activity.
     */
    @JvmField
    val videoDownloader = VideoDownloadAndSaver()

    /**
     * Page to open on; renderPhotos ignores negative values and stays on page 0.
     */
    internal val firstPosition by Extra<Int>()

    /**
     * Holds only the latest request, so onRequestPermissionsResult always routes to whichever save
     * was asked for last.
     */
    private var mPermHandler: PermissionHandler? = null

    companion object {
        /**
         * These are positions in editButton.menu, set by the order of menu.add calls, not the item
         * ids 6 and 3 used by the click listener.
         */
        private const val MENU_INDEX_EDIT_DATE = 0
        private const val MENU_INDEX_DELETE_PHOTO = 1
    }

    /**
     * Async loads can finish after the user swipes away, so results for any photo other than the
     * current one are dropped. Example: 5 replies made of 2 comments, 1 stamp and 2 likes show a
     * comment count of 3 and a like count of 2. Hiding commentLoading also marks the replies as
     * loaded, which makes loadComments skip the server.
     */
    private val setReplies = { photoId: String, replies: List<Reply> ->
        if (photoId == getCurrentPhoto().photo_id) {
            val comments = replies.filter {
                it.isComment || it.isStamp || it.isOriginalStamp
            }
            commentList.adapter = AlbumFamilyCommentAdapter(this, comments)
            commentButton.text = getString(R.string.album_slideshow_comment, comments.size)
            commentEmpty.visibility = if (comments.isEmpty()) View.VISIBLE else View.GONE

            val likes = replies.filter { it.isLike }
            likeCount.text = getString(R.string.album_slideshow_like, likes.size)
            likeCount.visibility = View.VISIBLE

            commentLoading.visibility = View.GONE
        }
    }

    /**
     * Puts the overlay into its loading state; the visible commentLoading view is the flag
     * loadComments checks before fetching from the server.
     */
    private val setUnloadedComponent = { id: String ->
        if (id == getCurrentPhoto().photo_id) {
            commentButton.text = getString(R.string.album_slideshow_comment_without_count)
            likeCount.visibility = View.GONE
            commentEmpty.visibility = View.GONE
            commentLoading.visibility = View.VISIBLE
        }
    }

    /**
     * Asks for confirmation, then saves the URL from getUrl("l") of whichever photo is current
     * when the user confirms.
     */
    private val savePhoto = {
        WNConfirmDialog.show(this, "", getString(R.string.confirm_save_photo), WNEventListener(this, object : WNEventListenerInterface {
            override fun onSuccess(obj: Any?) {
                PhotoDownloadAndSaver.saveToGallery(this@AlbumPhotoActivity, getCurrentPhoto().getUrl("l"))
            }

            override fun onError(string: String?, arg: Any?) = Unit
        }))
    }

    /**
     * Same confirm-then-save flow for videos, through the shared videoDownloader.
     */
    private val saveVideo = {
        WNConfirmDialog.show(this, "", getString(R.string.confirm_save_video), WNEventListener(this, object : WNEventListenerInterface {
            override fun onSuccess(obj: Any?) {
                videoDownloader.save(this@AlbumPhotoActivity, getCurrentPhoto().getMovieUri().toString())
            }

            override fun onError(string: String?, arg: Any?) = Unit
        }))
    }

    /**
     * The order matters: views need the layout, and setPhotoData (called from renderPhotos) reads
     * menu items by index, so setComponents must add them first. renderPhotos may call finish for
     * an empty list, and returning early keeps getCurrentPhoto from indexing that empty list. A
     * video on the opening page starts the player at once.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_album_photo)

        setComponents()
        setListener()
        renderPhotos()
        if (isFinishing) return

        val photo = getCurrentPhoto()
        if (photo.isMovie) {
            startVideoPlayer()
        }
    }

    /**
     * Read once, through the lazy adapter.
     */
    abstract fun findPhoto(): List<Photo>

    override fun onResume() {
        super.onResume()

        // Registration is limited to the resumed period and is undone in onPause.
        EventBusHolder.get().register(this)
    }

    override fun onPause() {
        EventBusHolder.get().unregister(this)

        super.onPause()
    }

    override fun onDestroy() {
        videoDownloader.dismissProgress()
        super.onDestroy()
    }

    private fun setComponents() {
        editButton.apply {
            overflowIcon = ResourcesCompat.getDrawable(resources, R.drawable.selector_button_slideshow_edit, null)
            // The ids 6 and 3 only have to match the when branches below; title updates use
            // positions instead.
            menu.add(Menu.NONE, 6, Menu.NONE, R.string.album_slideshow_edit_date)
            menu.add(Menu.NONE, 3, Menu.NONE, R.string.album_slideshow_delete_photo)
            setOnMenuItemClickListener(object : ActionMenuView.OnMenuItemClickListener {
                override fun onMenuItemClick(item: MenuItem?): Boolean {
                    when (item?.itemId) {
                        6 -> showDatePickerDialog()
                        3 -> deletePhoto(getCurrentPhoto())
                    }
                    return false
                }
            })
        }
    }

    private fun setListener() {
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) = Unit

            // Every page change refreshes the overlay and reloads replies for the new photo.
            override fun onPageSelected(position: Int) = setPhotoData(adapter.photos[position], position)

            override fun onPageScrollStateChanged(state: Int) = Unit
        })

        closeButton.setOnClickListener { finish() }

        // The photo-or-video choice is made at click time; the save lambda reads the current photo
        // again after confirmation.
        saveButton.setOnClickListener {
            if (getCurrentPhoto().isMovie) {
                // Distinct request codes for video and photo let the permission result be
                // routed to the matching handler.
                requestStoragePermission(R.string.message_save_movie_permission_denied, GlobalVars.PERMISSION_REQUEST_MOVIE_STORAGE, saveVideo)
            } else {
                requestStoragePermission(R.string.message_save_photo_permission_denied, GlobalVars.PERMISSION_REQUEST_PHOTO_STORAGE, savePhoto)
            }
        }

        // The button, the dialog background and its close view all toggle, so a tap on the
        // background also closes the dialog.
        commentButton.setOnClickListener { toggleCommentDialog() }
        commentDialog.setOnClickListener { toggleCommentDialog() }
        commentDialogClose.setOnClickListener { toggleCommentDialog() }
    }

    private fun renderPhotos() {
        viewPager.adapter = adapter

        // Closes the screen when there are no photos or the first position is negative
        adapter.photos.takeIf { it.isNotEmpty() }?.let {
            // The first page is set up by hand because no page change is reported for it; moving
            // to a positive firstPosition then triggers onPageSelected, which runs setPhotoData
            // again for that page.
            setPhotoData(it[0], 0)

            firstPosition.takeIf { position -> position >= 0 }?.let { position ->
                viewPager.currentItem = position
            }
        } ?: finish()
    }

    private fun setPhotoData(photo: Photo, position: Int) {
        // position is zero-based: index 2 of 10 photos shows 3 and 10.
        positionText.text = getString(R.string.album_slideshow_position, position + 1, adapter.count)
        dateText.text = Moment.jStringFromDateString(photo.data_date)
        commentText.text = photo.message

        editButton.menu.getItem(MENU_INDEX_EDIT_DATE).title = if (photo.isMovie) {
            getString(R.string.album_slideshow_edit_video_date)
        } else {
            getString(R.string.album_slideshow_edit_date)
        }

        editButton.menu.getItem(MENU_INDEX_DELETE_PHOTO).also {
            it.title = if (photo.isMovie) {
                getString(R.string.album_slideshow_delete_video)
            } else {
                getString(R.string.album_slideshow_delete_photo)
            }
            // Hidden unless isDeletable allows it; subclasses can widen or narrow the rule.
            it.isVisible = isDeletable(photo)
        }

        // A new task starts on every selection, so fast swipes can run several at once; the photo
        // id checks in the callbacks discard all but the current one.
        ResponseLoadTask(photo.photo_id, setReplies, setUnloadedComponent).execute()
    }

    /**
     * By default, only the photo's own uploader may delete it.
     */
    open fun isDeletable(photo: Photo): Boolean = photo.user_id == Me.getUserId()

    private fun showDatePickerDialog() {
        val photo = getCurrentPhoto()
        // The picker opens on the photo's stored date and only allows dates from
        // Moment.createCalendar(1700, 1, 1) up to now, so future dates cannot be chosen.
        val selected = Moment.calendarFromStr(photo.data_date)
        val datePicker = WNDatePicker(this).apply {
            initDate(Moment.createCalendar(selected.year, selected.month, selected.day))
            setMinDate(Moment.createCalendar(1700, 1, 1).timeInMillis)
            setMaxDate(Calendar.getInstance().timeInMillis)
        }
        datePicker.show("", WNEventListener(this, object : WNEventListenerInterface {
            override fun onError(string: String?, arg: Any?) = Unit

            // The photo is captured when the dialog opens, so the update targets that photo even
            // if the pager moved in the meantime.
            override fun onSuccess(obj: Any?) = updateDate(Moment.stringFromDate(datePicker.selectedDate), photo)
        }))
    }

    internal fun getCurrentPhoto(): Photo {
        val photos = adapter.photos
        // Relies on the list being non-empty; onCreate returns early when renderPhotos has closed
        // an empty screen.
        return photos[viewPager.currentItem]
    }

    internal fun updateDate(date: String, photo: Photo) {
        WNModalLoader(this).let { loader ->
            loader.show(false, true)
            // photo_id must parse as an Int or toInt throws before any request is sent. On success
            // the local date is updated and the screen closes with RESULT_OK; on failure only the
            // loader goes away.
            SydatroApi.createService().updatePhotoDate(photo.photo_id.toInt(), date).enqueue(object : ApiCallback<ApiResponse>(this) {
                override fun onSuccess(response: ApiResponse) {
                    Photo.updateDate(photo.photo_id, date)
                    loader.hide()
                    setResult(Activity.RESULT_OK)
                    finish()
                }

                override fun onFailure() = loader.hide()
            })
        }
    }

    private fun requestStoragePermission(@StringRes id: Int, permissionId: Int, callback: () -> Unit) {
        // The given save lambda becomes the handler's process(), and WRITE_EXTERNAL_STORAGE is the
        // permission it asks for, with id as the denial message.
        mPermHandler = object : PermissionHandler(this, permissionId) {
            override fun process() = callback()
        }.necessaryPerm(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .deniedMessageId(id)
        mPermHandler?.exec()
    }

    internal fun toggleCommentDialog() {
        commentDialog.apply {
            // Only opening triggers a load; closing just hides the dialog.
            val isShown = visibility == View.VISIBLE
            visibility = if (isShown) View.GONE else View.VISIBLE
            if (!isShown) {
                val photoId = getCurrentPhoto().photo_id
                loadComments(photoId)
            }
        }
    }

    private fun loadComments(photoId: String) {
        // The server is asked only while the loading view is shown, meaning the local load has not
        // supplied replies. A failed request toggles the dialog again, which closes it.
        if (commentLoading.visibility == View.VISIBLE) {
            SydatroApi.createService().getReplies(photoId.toInt()).enqueue(
                    object : ApiCallback<GetRepliesResponse>(this) {
                        override fun onSuccess(response: GetRepliesResponse) = setReplies(photoId, response.data.replies)
                        override fun onFailure() = toggleCommentDialog()
                    }
            )
        }
    }

    /**
     * After confirmation the photo is deleted on the server, then its local RAlbumPhoto copy is
     * removed and the screen closes with RESULT_OK; a failed request leaves everything as it was.
     */
    protected open fun deletePhoto(photo: Photo) {
        WNConfirmDialog.show(this, null, getString(if (photo.isMovie) R.string.confirm_delete_video else R.string.confirm_delete_photo),
                WNEventListener(this, object : WNEventListenerInterface {
                    override fun onSuccess(obj: Any?) {
                        SydatroApi.createService().deletePhotos(listOf(photo.photo_id.toInt()), true).enqueue(object : ApiCallback<ApiResponse>(this@AlbumPhotoActivity) {
                            override fun onSuccess(response: ApiResponse) {
                                RAlbumPhoto.delete(photo.photo_id)
                                setResult(Activity.RESULT_OK)
                                finish()
                            }

                            override fun onFailure() = Unit
                        })
                    }

                    override fun onError(string: String?, arg: Any?) = Unit
                }))
    }

    /**
     * Shows or hides the whole overlay; protected, so subclasses can call it.
     */
    protected fun togglePhotoInfo() = controller.toggleVisibility()

    /**
     * Passes the current photo under the "photo" key; the cast requires Photo to be Serializable
     * at runtime.
     */
    protected fun startVideoPlayer() = startActivity(Intent(this, SimpleVideoPlayerActivity::class.java).apply {
        putExtra("photo", getCurrentPhoto() as Serializable)
    })

    /**
     * Nested rather than inner, so it keeps only the two lambdas, not a direct field for the
     * activity. Replies are read on the background thread, and the lambdas run on the main thread
     * in onPostExecute.
     */
    private class ResponseLoadTask(val photoId: String, val setReplies: (String, List<Reply>) -> Unit, val setUnloaded: (String) -> Unit) : AsyncTask<Unit, Unit, List<Reply>?>() {
        override fun doInBackground(vararg params: Unit): List<Reply>? = Reply.getRepliesByPhotoId(photoId)

        override fun onPostExecute(replies: List<Reply>?) {
            // A null result means nothing was found locally, so the loading state is shown and the
            // dialog will fetch from the server.
            replies?.let {
                setReplies(photoId, it)
            } ?: run {
                setUnloaded(photoId)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the result to the most recent handler, which matches it against its own request
        // code.
        mPermHandler?.onRequestPermissionResult(requestCode, grantResults)
    }
}
