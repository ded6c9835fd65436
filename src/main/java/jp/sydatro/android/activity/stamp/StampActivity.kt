/*
 * Provides the shared base for stamp screens. onCreate sets the subclass layout and title, puts
 * one close button on the left of the navigation bar, and finishes the activity when that button
 * is clicked. Subclasses call postStampData or insertUserStamp to post a stamp group to the
 * server, and downloadStamp to fetch a stamp archive behind a modal loader. The downloader's
 * finishDownload callback passes its error flag to processAfterDownload, which hides that same
 * loader and shows a result dialog. Broadcasts go through LocalBroadcastManager, so they reach
 * only receivers registered with it in this app process.
 */
package jp.sydatro.android.activity.stamp

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import java.util.HashMap

import jp.sydatro.android.R
import jp.sydatro.android.activity.WithBarActivity
import jp.sydatro.android.lib.WNEventListener
import jp.sydatro.android.lib.WNEventListenerInterface
import jp.sydatro.android.lib.WNImageButton
import jp.sydatro.android.network.SydatroNetworkRequest
import jp.sydatro.android.util.WNAlertDialog
import jp.sydatro.android.util.WNModalLoader
import jp.sydatro.android.util.stamp.StampZipDownloader

abstract class StampActivity : WithBarActivity(), View.OnClickListener {
    /**
     * Set by downloadStamp and hidden in processAfterDownload; each new download replaces the
     * previous reference.
     */
    private var mModalLoader: WNModalLoader? = null
    protected abstract fun getLayout(): Int

    protected abstract fun getTitleId(): Int

    open fun getRightButton(): Array<WNImageButton>? = null

    open fun getBackButtonLayout(): Int = R.layout.parts_button_navi_close

    private fun getLeftButton(): Array<WNImageButton> {
        // Inflated without a parent into a one-element array; subclasses change the button by
        // overriding getBackButtonLayout.
        val popButton = layoutInflater.inflate(getBackButtonLayout(), null) as WNImageButton
        return arrayOf(popButton)
    }

    override fun withFamilyBar(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent(getLayout())
        setTitleLabel(getString(getTitleId()))
        setNaviButtons()
        // Runs last because findViewById throws if no view with the naviCloseButton id exists by
        // then, so the layout or the left button must supply one.
        setOnClickListener()
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.naviCloseButton -> finish()
        }
    }

    private fun setNaviButtons() {
        super.setNaviButtons(getLeftButton(), getRightButton(), null)
    }

    private fun setOnClickListener() {
        findViewById<View>(R.id.naviCloseButton).setOnClickListener(this)
    }

    protected fun postStampData(stampGroupName: String?, api: String, listener: WNEventListener) {
        SydatroNetworkRequest.getInstance().post(this, api, getPostParams(stampGroupName), listener)
    }

    /**
     * A null group name yields an empty map, and "abc" yields {stamp_group_name=abc}; subclasses
     * may override this to add fields.
     */
    protected open fun getPostParams(stampGroupName: String?): Map<String, String> {
        return HashMap<String, String>().apply {
            stampGroupName?.let {
                this["stamp_group_name"] = it
            }
        }
    }

    protected fun downloadStamp(stampGroupName: String) {
        val context = this@StampActivity
        mModalLoader = WNModalLoader(context)
        mModalLoader?.show(getString(R.string.stamp_download_dialog))
        object : StampZipDownloader() {
            override fun finishDownload() {
                // Runs when the downloader reports completion, with its own error flag deciding
                // which dialog appears.
                processAfterDownload(this.isError)
            }
        }.execute(context, stampGroupName)
    }

    protected open fun processAfterDownload(isError: Boolean) {
        mModalLoader?.hide()
        val message: String
        val title: String
        // Only the finish/error wording and title differ; the loader is hidden in both cases.
        if (!isError) {
            message =  getString(R.string.stamp_download_finish)
            title =  getString(R.string.stamp_dialog_title)
        } else {
            message =  getString(R.string.stamp_download_error)
            title =  getString(R.string.dialog_title_error)
        }
        WNAlertDialog.show(this, title, message)
    }

    protected fun insertUserStamp(stampGroupName: String, listener: WNEventListenerInterface) {
        postStampData(stampGroupName, "insertUserStamp", WNEventListener(this, listener))

    }

    override fun sendBroadcast(action: String) {
        val intent = Intent()
        intent.action = action
        LocalBroadcastManager.getInstance(this@StampActivity).sendBroadcast(intent)
    }
}
