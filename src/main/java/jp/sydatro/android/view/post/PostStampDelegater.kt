/*
 * Drives the stamp panel. It switches between a grid of stamps, an empty-history message and a
 * download prompt, and it fills the grid adapter from local files, history or the original-stamp
 * service. It also builds intents that send a stamp to LINE or Instagram, or open it for editing.
 * init must run before any other method, because it assigns the lateinit views and the adapter
 * that every display path writes to. Sends that need an image that is not on disk start a
 * downloader, and that downloader calls back into makeLineIntent or makeInstagramIntent.
 */
package jp.sydatro.android.view.post

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.util.DisplayMetrics
import android.view.Display
import android.view.View
import android.widget.Button
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.io.File
import java.io.Serializable

import jp.sydatro.android.GlobalVars
import jp.sydatro.android.R
import jp.sydatro.android.activity.originalStamp.OriginalStampActivity
import jp.sydatro.android.activity.stamp.StampDetailActivity
import jp.sydatro.android.activity.stamp.StampListAdapter
import jp.sydatro.android.model.Stamp
import jp.sydatro.android.model.StampGroup
import jp.sydatro.android.model.StampHistory
import jp.sydatro.android.network.OriginalStampService
import jp.sydatro.android.network.OriginalStampsResponse
import jp.sydatro.android.util.WNAlertDialog
import jp.sydatro.android.util.WNModalLoader
import jp.sydatro.android.util.stamp.StampUtils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PostStampDelegater(val view: View) {

    lateinit var listView: RecyclerView
    lateinit var emptyHistoryView: View
    lateinit var downLoadStampView: View
    lateinit var adapter: StampListAdapter
    /**
     * Lazy, so one modal loader is created on first use and shared by both post paths and their
     * downloaders, which hide it.
     */
    val loadingView by lazy {
        WNModalLoader(view.context)
    }

    /**
     * Must be called before showStamp, showHistory or setStampListToListView, which read the
     * lateinit fields set here.
     */
    fun init(listView: RecyclerView, onClickListener: View.OnClickListener, display: Display) {
        this.listView = listView
        this.emptyHistoryView = view.findViewById(R.id.empty_history)
        this.downLoadStampView = view.findViewById(R.id.download_stamp)
        val context = view.context
        // A fixed four-column grid; the adapter gets the full screen width in pixels, presumably
        // to size cells against it.
        listView.layoutManager = GridLayoutManager(context, 4)
        val dm = DisplayMetrics()
        val width = display.getMetrics(dm).run {
            dm.widthPixels.toFloat()
        }
        adapter = StampListAdapter(view.context, width, onClickListener)
        listView.adapter = adapter
    }

    /**
     * Shows the stamp grid when the group's files exist locally; otherwise shows a download prompt
     * whose button opens the stamp detail screen.
     */
    fun showStamp(sg: StampGroup) {
        if (StampUtils.checkDownloadedStampFile(view.context, sg.stamp_group_name, sg.isOriginal)) {
            setVisible(listVisible = View.VISIBLE)
            setStampAdapter(sg)
        } else {
            setVisible(downloadStampView = View.VISIBLE)
            downLoadStampView
                    .findViewById<Button>(R.id.pager_stamp_download_button)
                    .setOnClickListener {
                        val intent = Intent(view.context, StampDetailActivity::class.java)
                        // Reloads the group by name rather than passing sg, so the detail screen
                        // gets the stored record.
                        intent.putExtra("stamp_group", StampGroup.loadById(StampGroup::class.java, sg.stamp_group_name) as Serializable?)
                        view.context.startActivity(intent)
                    }
        }
    }

    /**
     * With no history the empty view is shown, but the adapter is still given the empty list so
     * stale stamps are cleared from the grid.
     */
    fun showHistory(replyMode: String) {
        val stamps = StampHistory.findLatestStamps(replyMode)
        if (stamps.size == 0) {
            setVisible(emptyHistryVisible = View.VISIBLE)
        } else {
            setVisible(listVisible = View.VISIBLE)
        }
        setStampListToListView(stamps)
    }


    /**
     * Each argument defaults to GONE, so naming one view as VISIBLE hides the other two; exactly
     * one panel is shown per call.
     */
    private fun setVisible(
            listVisible: Int = View.GONE,
            emptyHistryVisible: Int = View.GONE,
            downloadStampView: Int = View.GONE) {
        listView.visibility = listVisible
        emptyHistoryView.visibility = emptyHistryVisible
        downLoadStampView.visibility = downloadStampView
    }

    /**
     * Original free stamps come from their local directory, or from the service when no directory
     * is recorded yet. Other groups are read from disk only when their files are present.
     */
    private fun setStampAdapter(sg: StampGroup) {
        var stamps: List<Stamp>? = ArrayList()
        val isOriginal = sg.stamp_type == GlobalVars.StampType.ORIGINAL_FREE.id
        if (isOriginal) {
            stamps = Stamp.getStampList(sg.stamp_group_name, sg.original_stamp_directory)
            // An empty or null directory means the group has never been synced, so the list read
            // above is not used and the service response fills the grid instead.
            if ("" == sg.original_stamp_directory || sg.original_stamp_directory == null) {
                val stampName = sg.stamp_group_name
                val stampService = OriginalStampService.getInstance()
                stampService.getOriginalStamps(stampName)
                        .enqueue(object : Callback<OriginalStampsResponse> {
                            override fun onResponse(call: Call<OriginalStampsResponse>,
                                                    response: Response<OriginalStampsResponse>) {
                                if (response.body() != null) {
                                    val body = response.body()
                                    if (body != null) {
                                        for (s in body.data.stamps) {
                                            val url = s.image_url
                                            // Keeps the URL from the group name onward as the
                                            // local relative path, e.g. ".../x/grp/1.png" with
                                            // group "grp" gives "grp/1.png" under the stamp
                                            // directory.
                                            val index = url.indexOf(stampName)
                                            val localpath = url.substring(index)
                                            // Stops handling the response when the view no longer
                                            // has a context.
                                            view.context ?: return
                                            val stampDir = StampUtils.getStampDir(view.context)
                                            val outputFile = File(stampDir + "/" + localpath)
                                            // Fetch composited images that are not stored locally yet
                                            if (s.composited && isInsideDir(File(stampDir), outputFile) && !outputFile.exists()) {
                                                // Marks the stamp as in progress;
                                                // StampImageDownloader clears the flag when its
                                                // download completes.
                                                s.downloading = true
                                                StampImageDownloader(s, url, outputFile, url, outputFile)
                                                        .execute()
                                            }
                                        }
                                        // The grid is filled from the response right away; images
                                        // still downloading are not awaited.
                                        val stamps = body.data.toNormalStamps()
                                        val path = body.data.dir_path
                                        // Stores the server directory both in the database and on
                                        // sg, so later calls take the local branch at the else
                                        // below.
                                        StampGroup.updateOriginalStampPath(stampName, path)
                                        sg.original_stamp_directory = path
                                        setStampListToListView(stamps)
                                    }
                                }
                            }

                            // A network failure leaves the grid unchanged and only shows a toast.
                            override fun onFailure(call: Call<OriginalStampsResponse>, t: Throwable) {
                                Toast.makeText(view.context, R.string.network_error_alert_message, Toast.LENGTH_LONG).show()
                            }
                        })
            } else {
                setStampListToListView(stamps)
            }
        } else {
            // If the files are missing, stamps stays the empty list set above and the grid is
            // cleared.
            if (StampUtils.checkDownloadedStampFile(view.context, sg.stamp_group_name, sg.isOriginal)) {
                stamps = Stamp.getStampList(sg.stamp_group_name)
            }
            if (stamps != null) {
                if (stamps.isEmpty()) {
                    setStampListToListView(stamps)
                } else {
                    setStampListToListView(stamps)
                }
            }

        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The trailing separator
     * stops a sibling such as "/a/stamps2" from matching the base "/a/stamps".
     */
    private fun isInsideDir(dir: File, file: File): Boolean {
        val basePath = dir.canonicalPath
        val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
        return file.canonicalPath.startsWith(prefix)
    }

    /**
     * Scrolls to the top first so a newly shown group starts at its first stamp, then replaces the
     * adapter data with a mutable copy.
     */
    fun setStampListToListView(stamps: List<Stamp>) {
        adapter.recyclerView?.scrollToPosition(0)
        adapter.stampList = stamps.toMutableList()
        adapter.notifyDataSetChanged()
    }

    /**
     * Points the editor at the stamp's frame image under the "<group>/_frame" subfolder, and
     * passes the group's directory, the value and the group name.
     */
    fun makeStampEditIntent(stamp: Stamp, stampGroup: StampGroup): Intent {
        val intent = Intent(view.context, OriginalStampActivity::class.java)
        val path = StampUtils.getStampImagePath(view.context, "${stamp.stamp_group_name}/_frame", stamp.stamp_value)
        intent.putExtra("frame", path)
        intent.putExtra("directory", stampGroup.original_stamp_directory)
        intent.putExtra("value", stamp.stamp_value)
        intent.putExtra("stamp_group_name", stamp.stamp_group_name)
        return intent
    }

    /**
     * Downloads the LINE image only when it is missing; otherwise it opens LINE at once. After a
     * download, PostLineDownloader calls makeLineIntent.
     */
    fun postLine(stamp: Stamp) {
        if (!stamp.hasLineImage(view.context)) {
            loadingView.show("画像を取得中です")
            PostLineDownloader(this,
                    stamp,
                    StampUtils.getS3LineStampUrl(view.context, stamp),
                    File(StampUtils.getLineImagePath(view.context, stamp)))
                    .execute()

        } else {
            makeLineIntent(stamp)
        }
    }

    internal fun makeLineIntent(stamp: Stamp) {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.data = Uri.parse("line://msg/image/" + StampUtils.getLineImagePath(view.context, stamp))
        try {
            view.context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // Thrown when no installed app handles the line: scheme; the user gets a dialog
            // instead of a crash.
            WNAlertDialog.show(view.context, R.string.social_friends_dialog_error_title, R.string.social_friends_dialog_error_message)
        }

    }

    /**
     * Follows the same pattern as postLine. The download target and the later share use the same
     * path from getInstagramImagePath.
     */
    fun postInstagram(stamp: Stamp) {
        if (!stamp.hasInstagramImage(view.context)) {
            loadingView.show("画像を取得中です")
            PostInstagramDownloader(this,
                    stamp,
                    StampUtils.getS3InstagramStampUrl(view.context, stamp),
                    File(StampUtils.getInstagramImagePath(view.context, stamp)))
                    .execute()

        } else {
            makeInstagramIntent(File(StampUtils.getInstagramImagePath(view.context, stamp)))

        }
    }

    internal fun makeInstagramIntent(file: File) {
        val intent = Intent()
        // Restricting the intent to the Instagram package means the chooser can offer only that
        // app, and it fails with ActivityNotFoundException when the app is absent.
        intent.setPackage("com.instagram.android")
        intent.action = Intent.ACTION_SEND
        intent.type = "image/*"
        // The file is shared through a FileProvider content URI. The authority string must match
        // the provider declared for the app, and the file must lie in a path that the provider
        // exposes.
        val imageUri = FileProvider.getUriForFile(view.context, "jp.sydatro.android.fileprovider", file)
        intent.putExtra(Intent.EXTRA_STREAM, imageUri)
        try {
            val chooserIntent = Intent.createChooser(intent, "Share to")
            view.context.startActivity(chooserIntent)
        } catch (e: ActivityNotFoundException) {
            WNAlertDialog.show(view.context, R.string.social_friends_dialog_error_title, R.string.social_instagaram_error_message)
        }
    }
}
