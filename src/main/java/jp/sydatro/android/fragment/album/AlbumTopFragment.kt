/*
 * Shows the album as a ViewPager of month pages with an AlbumMonthBar, and reloads the photo data
 * when the view is first built and on each resume. The first load runs if the Photo table is empty
 * or the "album_photo_loaded" flag is down; otherwise update() fetches incremental changes. Both
 * paths then call render(), which rebuilds the pager adapter from AlbumMonthManager. While
 * resumed, the fragment listens on the Otto bus for calendar events that open the photo picker,
 * the calendar photo viewer or a refresh after posting. The picker's result leads to
 * PostFormActivity, and returning from the viewer or the form closes any PhotoGridDialog.
 */
package jp.sydatro.android.fragment.album

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager
import com.squareup.otto.Subscribe
import java.io.Serializable
import java.util.Date
import jp.sydatro.android.GlobalVars
import jp.sydatro.android.R
import jp.sydatro.android.activity.album.AlbumPhotoFromCalendarActivity
import jp.sydatro.android.activity.post.PostFormActivity
import jp.sydatro.android.activity.post.SelectBucketActivity
import jp.sydatro.android.adapter.AlbumContentsAdapter
import jp.sydatro.android.event.EventAddPhotoToCalendar
import jp.sydatro.android.event.EventFinishPost
import jp.sydatro.android.event.EventShowCalendarPhoto
import jp.sydatro.android.lib.AlbumLoader
import jp.sydatro.android.lib.EventBusHolder
import jp.sydatro.android.lib.WNFragment
import jp.sydatro.android.model.Album
import jp.sydatro.android.model.ModelBase
import jp.sydatro.android.model.Photo
import jp.sydatro.android.struct.AlbumMonth
import jp.sydatro.android.util.FirstUpload
import jp.sydatro.android.util.Moment
import jp.sydatro.android.util.PermissionHandler
import jp.sydatro.android.util.WNCommonUtil
import jp.sydatro.android.util.WNModalLoader
import jp.sydatro.android.util.WNOnBackKeyListener
import jp.sydatro.android.util.WNSharedPreferences
import jp.sydatro.android.util.album.AlbumMonthManager
import jp.sydatro.android.util.album.FirstUploadEndDialog
import jp.sydatro.android.util.album.FirstUploadStartDialog
import jp.sydatro.android.util.album.PhotoGridDialog
import jp.sydatro.android.view.album.AlbumMonthBar

/**
 * アルバム
 */
class AlbumTopFragment : WNFragment(), WNOnBackKeyListener {
    // ビュー保持
    private var albumView: View? = null

    /**
     * Date of the calendar cell that asked to add photos, set in startSelectBucket and sent to the
     * post form as "dataDate"; it stays null until such an event arrives.
     */
    private var postDate: Date? = null

    /*
         * ビュー取得用
         */
    internal var monthBar: AlbumMonthBar? = null

    /**
     * Set in onPause and cleared in onResume; render() returns at once while it is true, so loader
     * callbacks that finish in the background do not rebuild the pager.
     */
    private var isPaused: Boolean = false

    /**
     * Limits FirstUploadStartDialog to one showing per fragment instance, even though setNoPhoto
     * runs on every render.
     */
    private var firstUploadShown = false

    // The end of a first upload (PhotoUploadService) shows the end dialog when it reached the limit.
    private val firstUploadEndReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (FirstUpload.canShowEndDialog(context)) FirstUploadEndDialog(activity).show()
        }
    }

    private lateinit var albumContent: ViewPager
    lateinit var yearText: TextView
    lateinit var noPhoto: View

    /**
     * Created on first use with request code 110 and the storage permission; once process() runs
     * it opens SelectBucketActivity, whose result returns under REQUEST_ADD_PHOTO.
     */
    private val permissionHandler: PermissionHandler by lazy {
        object : PermissionHandler(this, activity, 110) {
            override fun process() {
                startActivityForResult(Intent(context, SelectBucketActivity::class.java), REQUEST_ADD_PHOTO)
            }
        }.necessaryPerm(Manifest.permission.WRITE_EXTERNAL_STORAGE).deniedMessageId(R.string.message_select_photo_permission_denied)
    }

    /**
     * Fetched from AlbumMonthManager on every read, so each render sees the current month list.
     */
    private val complementedMonths: List<AlbumMonth>
        get() {
            return AlbumMonthManager.get(context)
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // The inflated layout is kept in albumView and reused when the fragment's view is created
        // again, so lateinit views and monthBar stay valid.
        if (albumView == null) {
            albumView = inflater.inflate(R.layout.fragment_album, null, false)
        }
        // The kept view may still sit in the container of the previous creation.
        (albumView?.parent as? ViewGroup)?.removeView(albumView)
        return albumView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        yearText = view.findViewById<View>(R.id.album_year) as TextView
        albumContent = view.findViewById<View>(R.id.album_content) as ViewPager
        noPhoto = view.findViewById(R.id.album_no_photo)
    }

    /**
     * getAlbumFirstTime runs before monthBar is found, so its setNoPhoto(false) only hides
     * noPhoto; the bar is wired once, because monthBar survives with the kept view.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // 初回読み込みの場合これ
        getAlbumFirstTime()

        // Viewが準備されていなかったら取得
        if (monthBar == null) {
            val bar = view?.findViewById<AlbumMonthBar>(R.id.album_month_bar)
            if (bar != null) {
                this.monthBar = bar
                bar.setUp(albumContent, yearText)

                val months = complementedMonths

                //表示を開始
                albumContent.adapter = AlbumContentsAdapter(childFragmentManager, months)
                this.monthBar?.setBar(WNCommonUtil.getDisplayWidth(activity))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        EventBusHolder.get().register(this)
        // Registered only while resumed and removed in onPause, so the end dialog never opens over
        // a paused screen.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(firstUploadEndReceiver, IntentFilter(GlobalVars.FINISH_FIRST_UPDATE))
        isPaused = false
        update()
    }

    // 写真が無いか未読み込みの場合、アルバムを最初から読み込む
    private fun getAlbumFirstTime() {
        val context = context ?: return

        // A full load runs when there are no photos or the load flag is missing, for example zero
        // Photo rows even with the flag up.
        if (ModelBase.countAll(Photo::class.java) == 0.toLong()
                || !WNSharedPreferences.isFlagUp(context, "album_photo_loaded")) {

            // With the flag down, update() skips its incremental load while this full load is
            // running.
            WNSharedPreferences.remove(context, "album_photo_loaded")

            // Passing false hides the empty view during loading and never opens the first-upload
            // dialog.
            this.setNoPhoto(false)

            val loader = WNModalLoader(context)
            loader.show(true, false)

            AlbumLoader().getAlbumFirstTime(context) {
                // The callback can arrive after the fragment is detached; then only the modal is
                // hidden and nothing is drawn.
                if (this@AlbumTopFragment.context != null) {
                    render()
                    // The modal stays up until the second load of albums and photos finishes.
                    AlbumLoader().getAlbumsAndPhotos(context) { loader.hide() }
                } else {
                    loader.hide()
                }
            }
        }
    }

    private fun update() {
        val context = context ?: return

        if (WNSharedPreferences.isFlagUp(context, "album_photo_loaded")) {
            AlbumLoader().getAlbumUpdates(context) {
                // Keeps the tab the user was on; -1 is passed when the bar is not set up yet.
                render(monthBar?.selectedTabPosition ?: -1)
                AlbumLoader().getAlbumsAndPhotos(context) { }
            }
        }
    }

    override fun onPause() {
        EventBusHolder.get().unregister(this)
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(firstUploadEndReceiver)
        isPaused = true
        super.onPause()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled or failed results are ignored, so a dialog is not closed after a cancelled
        // post.
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        when (requestCode) {
            REQUEST_ADD_PHOTO -> {
                var ids = data?.getLongArrayExtra("selectedImageIds")
                // An empty selection counts as none, so the post form opens only with at least one
                // image id.
                ids = if (ids == null || ids.isEmpty()) null else ids
                ids?.let { startPostForm(ids) }
            }

            // Coming back from the photo list or the post form removes any open PhotoGridDialog.
            REQUEST_ALBUM_PHOTO_LIST,
            POST_FORM -> closeDialog()
        }
    }

    /**
     * 画面を描画する
     */
    internal fun render(tabIdx: Int = -1) {
        if (isPaused) {
            return
        }

        //写真なし判定
        this.setNoPhoto(ModelBase.countAll(Photo::class.java) == 0.toLong())

        val months = complementedMonths

        //表示を開始
        albumContent.adapter = AlbumContentsAdapter(childFragmentManager, months)
        this.monthBar?.setBar(WNCommonUtil.getDisplayWidth(activity), tabIdx)
    }

    //写真なし
    private fun setNoPhoto(isNoPhoto: Boolean) {
        noPhoto.visibility = if (isNoPhoto) View.VISIBLE else View.GONE
        this.monthBar?.setNoPhoto(isNoPhoto)
        // The start dialog needs an empty album, no earlier showing, photos not yet uploaded and
        // the service not marked out of service.
        if (isNoPhoto && !firstUploadShown && FirstUpload.isUnuploaded(context) && !FirstUpload.isOutOfService(context)) {
            firstUploadShown = true
            FirstUploadStartDialog(context, Album.findAlbumOrDefault(null)?.album_id).show()
        }
    }

    /*
    * リスナー
    */
    //戻るボタンが押された場合の処理
    override fun onBackKeyDown(): Boolean {
        // The check comes before the close, so true means a dialog was open and this key press
        // closed it.
        val result = hasDialog()
        closeDialog()
        return result
    }

    private fun hasDialog(): Boolean {
        return context?.let {context ->
            PhotoGridDialog.hasDialog(context)
        } ?: false
    }

    private fun closeDialog() {
        context?.let { context  ->
            PhotoGridDialog.removeDialog(context)
        }
    }

    // 投稿

    // 投稿する写真の選択画面を表示
    @Subscribe
    fun startSelectBucket(event: EventAddPhotoToCalendar) {
        context?: return

        // Stored for startPostForm, which runs later from onActivityResult after the picker
        // returns.
        postDate = Moment.createDate(event.year, event.month, event.day)

        // Control then goes to permissionHandler, whose process() opens the bucket picker.
        permissionHandler.exec()
    }


    // カレンダーから写真表示画面を開く
    @Subscribe
    fun startAlbumPhoto(event: EventShowCalendarPhoto) {
        context?.let { context ->
            val intent = Intent(context, AlbumPhotoFromCalendarActivity::class.java)

            intent.putExtra("year", event.year)
            intent.putExtra("month", event.month)
            intent.putExtra("day", event.day)
            intent.putExtra("firstPosition", event.position)

            startActivityForResult(intent, REQUEST_ALBUM_PHOTO_LIST)
        }
    }

    // 投稿後に写真を更新
    @Subscribe
    fun update(event: EventFinishPost) {
        // Posting ends with an incremental update that keeps the selected month tab.
        update()
    }

    private fun startPostForm(ids: LongArray) {
        context?.let { context ->
            val intent = Intent(context, PostFormActivity::class.java)
            // The cast selects the Serializable overload of putExtra; a null postDate is sent as
            // null.
            intent.putExtra("dataDate", postDate as Serializable?)
            intent.putExtra("selectedImageIds", ids)
            intent.putExtra("mode", "photo")
            intent.putExtra("returnFragmentIndex", 1)
            startActivityForResult(intent, POST_FORM)
        }

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Every result is forwarded; the handler is given only the request code and the grant
        // results.
        permissionHandler.onRequestPermissionResult(requestCode, grantResults)
    }

    companion object {
        /**
         * Request codes that let onActivityResult tell apart the picker, the post form and the
         * calendar photo list.
         */
        const val REQUEST_ADD_PHOTO = 10
        const val POST_FORM = 140
        const val REQUEST_ALBUM_PHOTO_LIST = 470
    }
}
