/*
 * Lists the user's stamp groups in a RecyclerView and lets the user reorder, delete and download
 * groups, sending each change to the server with postStampData or insertUserStamp before writing
 * local data. Dragging a row only moves it in sortedStampGroupNameList, the list given to the
 * adapter. That order is posted only while edit mode is on, when the close button, the edit button
 * or the back key is pressed, and getPostParams turns the list into the request body. Deletes and
 * downloads each go through a confirm dialog and a chain of WNEventListenerInterface callbacks,
 * and local StampGroup data changes only after the server reports success. Every change that
 * succeeds sends the STAMP_MODIFIED broadcast.
 */
package jp.sydatro.android.activity.stamp

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.io.Serializable

import jp.sydatro.android.R
import jp.sydatro.android.adapter.DragSortHelperCallback
import jp.sydatro.android.adapter.StampSettingEventListener
import jp.sydatro.android.adapter.StampSettingListAdapter
import jp.sydatro.android.lib.WNEventListener
import jp.sydatro.android.lib.WNEventListenerInterface
import jp.sydatro.android.lib.WNImageButton
import jp.sydatro.android.model.StampGroup
import jp.sydatro.android.model.StampHistory
import jp.sydatro.android.util.move
import jp.sydatro.android.util.WNAlertDialog
import jp.sydatro.android.util.WNConfirmDialog

import org.json.JSONArray

class StampSettingActivity : StampActivity() {
    /**
     * True while rows can be dragged; setEditMode keeps it in step with the adapter's own
     * isEditMode.
     */
    private var isEditMode: Boolean = false

    /**
     * Group picked for download, held from the confirm dialog through the download to the server
     * insert; each new downloadStamp call replaces it, so only the latest pick is tracked.
     */
    private var mStampGroupOnDownload: StampGroup? = null

    internal var mAdapter: StampSettingListAdapter? = null

    /**
     * Copy of the loaded groups, read only to count them for the empty-list text; deletes remove
     * from it too so that count stays right.
     */
    var mStampGroupList: MutableList<StampGroup>? = null

    /**
     * Current on-screen order, passed to the adapter and moved in place by drags; getPostParams
     * sends this list.
     */
    private var sortedStampGroupNameList = mutableListOf<StampGroup>()

    private val backButtonLayout: Int = R.layout.parts_button_navi_close

    val mListView: RecyclerView
        get() = findViewById<View>(R.id.stampList) as RecyclerView

    /**
     * Each access builds a new listener object; the other callback getters below work the same
     * way.
     */
    private val updateCallback: WNEventListenerInterface
        get() = object : WNEventListenerInterface {

            override fun onSuccess(result: Any?) {
                // The local order is written only after the server accepts it. On error, the list on
                // screen goes back to the stored order.
                StampGroup.updateStampOrder(sortedStampGroupNameList)
                sendBroadcast("jp.sydatro.android.STAMP_MODIFIED")
            }

            // Refills the same list object instead of assigning a new one, because that object is
            // the one given to the adapter in getAdapter.
            override fun onError(message: String?, `object`: Any?) {
                sortedStampGroupNameList.clear()
                sortedStampGroupNameList.addAll(StampGroup.find())
                mAdapter?.notifyDataSetChanged()
                // message is the request's mode, not words for the user; after close or back the
                // screen is gone and shows nothing.
                if (!isFinishing) {
                    showAlertDialog(getString(R.string.network_error_alert_message))
                }
            }
        }

    private val downloadConfirmCallback: WNEventListenerInterface
        get() = object : WNEventListenerInterface {

            override fun onSuccess(result: Any?) {
                // Calls the downloadStamp that takes a name, not this class's StampGroup version,
                // which would only show the confirm dialog again.
                mStampGroupOnDownload?.let { downloadStamp(it.stamp_group_name) }
            }

            override fun onError(message: String?, `object`: Any?) {

            }
        }

    private val insertCallback: WNEventListenerInterface
        get() = object : WNEventListenerInterface {

            override fun onSuccess(result: Any?) {
                // The group is marked as downloaded locally only after the server insert succeeds.
                insertLocal()
                mAdapter?.notifyDataSetChanged()
                sendBroadcast("jp.sydatro.android.STAMP_MODIFIED")
            }

            override fun onError(message: String?, `object`: Any?) {

            }
        }

    override fun getLayout(): Int
        = R.layout.activity_stamp_list

    override fun getTitleId(): Int
        = R.string.stamp_setting_title

    /**
     * The layout manager and adapter are set before viewNoStampText reads mStampGroupList, which
     * setAdapter fills.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setListView()
        loadStampList()
        setPadding()
        setListener()
    }

    override fun getBackButtonLayout(): Int {
        return backButtonLayout
    }

    override fun getRightButton(): Array<WNImageButton>? {
        // Inflated with no parent; setListener later looks up the naviEditButton id to set this
        // activity as its click listener.
        val mEditButton = layoutInflater.inflate(R.layout.parts_button_navi_edit, null) as WNImageButton

        return arrayOf(mEditButton)
    }

    private fun setListView() {
        mListView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Posts any pending order before the base class handles the close.
            R.id.naviCloseButton -> {
                updateStamps()
                super.onClick(v)
            }
            R.id.naviEditButton -> {
                // updateStamps runs before the toggle, so the order is posted when edit mode is
                // left, not when it is entered.
                updateStamps()
                toggleSettingMode()
            }
            // These row buttons carry their StampGroup in the view tag.
            R.id.stamp_delete_button -> deleteStamp(v.tag as StampGroup)
            R.id.stamp_download_button -> downloadStamp(v.tag as StampGroup)
            else -> super.onClick(v)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back also posts the order while editing; the key is still passed on to the base
            // class.
            updateStamps()
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun loadStampList() {
        val stampGroupList = StampGroup.find()
        setAdapter(stampGroupList)
        viewNoStampText()
    }

    private fun setAdapter(stampGroupList: List<StampGroup>) {
        mStampGroupList = stampGroupList.toMutableList()
        // getAdapter also replaces sortedStampGroupNameList with a new copy of the same groups.
        mAdapter = getAdapter(stampGroupList)

        mListView.adapter = mAdapter
    }

    private fun getAdapter(stampGroupList: List<StampGroup>): StampSettingListAdapter {
        // The drag callback reads the sortedStampGroupNameList field at each move, so it uses the
        // copy made below, not an older list.
        val mItemDecoration = ItemTouchHelper(DragSortHelperCallback{ fromPosition: Int, toPosition: Int ->
            sortedStampGroupNameList.move(fromPosition, toPosition)
        })
        mItemDecoration.attachToRecyclerView(mListView)

        sortedStampGroupNameList = stampGroupList.toMutableList()
        val mAdapter = StampSettingListAdapter(this,
                                               sortedStampGroupNameList,
                                               false,
                                               mItemDecoration,
                                               object : StampSettingEventListener {
                                                   override val onRowTap = { stampGroup: StampGroup -> startDetailPage(stampGroup) }
                                                   override val onDeleteButtonClick = { stampGroup: StampGroup -> deleteStamp(stampGroup) }
                                                   override val onDownloadButtonClick = { stampGroup: StampGroup -> downloadStamp(stampGroup) }

                                               })
        mListView.addItemDecoration(mItemDecoration)

        return mAdapter
    }

    fun startDetailPage(stampGroup: StampGroup) {
        val intent = Intent(this@StampSettingActivity, StampDetailActivity::class.java)
        // The group goes to the detail screen as a Serializable extra under the key stamp_group.
        intent.putExtra("stamp_group", stampGroup as Serializable)
        startActivity(intent)
    }

    private fun setPadding() {
        val list = findViewById<View>(R.id.stampList)
        list.setPadding(0, 0, 0, 0)
    }

    private fun setListener() {
        val mEditButton = findViewById<View>(R.id.naviEditButton)
        mEditButton.setOnClickListener(this)
    }

    fun deleteStamp(stampGroup: StampGroup) {
        var confirmStr = getString(R.string.stamp_delete_confirm, stampGroup.display_name)
        val title = getString(R.string.stamp_alert_title)

        // オリジナルスタンプの場合は確認文言を変更
        if (stampGroup.isOriginal) {
            confirmStr = getString(R.string.original_stamp_delete_confirm)
        }

        showConfirmDialog(confirmStr, title, getDeleteConfirmCallback(stampGroup))
    }

    private fun getDeleteConfirmCallback(stampGroup: StampGroup): WNEventListenerInterface {
        return object : WNEventListenerInterface {

            override fun onSuccess(result: Any?) {
                var function = "deleteUserStamp"

                // オリジナルスタンプの場合は別メソッド
                if ("3" == stampGroup.stamp_type) {
                    function = "deleteUserOriginalStamp"
                }

                // The server result goes to getDeleteCallback, which changes local data only on
                // success.
                postStampData(stampGroup.stamp_group_name, function, WNEventListener(this@StampSettingActivity, getDeleteCallback(stampGroup)))
            }

            override fun onError(message: String?, `object`: Any?) {

            }
        }
    }

    private fun getDeleteCallback(stampGroup: StampGroup): WNEventListenerInterface {
        return object : WNEventListenerInterface {

            override fun onSuccess(result: Any?) {
                // The group is written back with status "0" through insertStampGroup rather than
                // being dropped from storage here.
                stampGroup.status = "0"

                // オリジナルスタンプの場合はローカルに保存されたデータを消しておく
                if (stampGroup.isOriginal) {
                    stampGroup.original_stamp_directory = ""
                }

                stampGroup.insertStampGroup()
                StampHistory.deleteStampGroupHistory(stampGroup.stamp_group_name)
                // Removed from both lists: from mStampGroupList so viewNoStampText sees the new
                // count, and from the sorted list so the adapter and later order posts leave it
                // out.
                mStampGroupList?.remove(stampGroup)
                sortedStampGroupNameList.remove(stampGroup)
                mAdapter?.notifyDataSetChanged()

                val message = getString(R.string.stamp_delete_finished, stampGroup.display_name)
                showAlertDialog(message)
                sendBroadcast("jp.sydatro.android.STAMP_MODIFIED")
                viewNoStampText()
            }

            override fun onError(message: String?, `object`: Any?) {
                // Nothing local changes when the delete fails.
                showAlertDialog(getString(R.string.stamp_delete_error))
            }
        }
    }

    private fun viewNoStampText() {
        val stampCount = mStampGroupList?.size
        // A null list counts as not empty. This method only shows the text and never hides it.
        if (stampCount != null && stampCount == 0) {
            val mEmptyText = findViewById<View>(R.id.stamp_no_stamp) as TextView
            mEmptyText.visibility = View.VISIBLE
            mEmptyText.text = getString(R.string.stamp_no_my_stamp)
        }
    }

    private fun toggleSettingMode() {
        // The icon is picked from the mode being left: leaving edit mode shows the edit icon, and
        // entering it shows the done icon.
        val itemId = if (isEditMode) R.drawable.selector_button_stamp_edit else R.drawable.selector_button_stamp_done
        findViewById<View>(R.id.naviEditButton).setBackgroundResource(itemId)

        mAdapter?.notifyDataSetChanged()
        setEditMode(!isEditMode)
    }

    private fun setEditMode(value: Boolean) {
        mAdapter?.isEditMode = value
        isEditMode = value
    }

    private fun updateStamps() {
        if (isEditMode) {
            // The name is null, so getPostParams builds the whole-order body instead of a
            // single-group one.
            postStampData(null, "updateUserStampOrder", WNEventListener(this, updateCallback))
        }
    }

    override fun getPostParams(stampGroupName: String?): Map<String, String> {
        // A name means a request for one group, which is left to the base class.
        if (stampGroupName != null) {
            return super.getPostParams(stampGroupName)
        }

        val stampGroupNameList = ArrayList<String?>()
        val statusList = ArrayList<String?>()

        // Both arrays keep the same index order. For groups a and b, each with status "1", dragged
        // into the order b, a, stampGroupNames is ["b","a"] and statuses is ["1","1"].
        for (stampGroup in sortedStampGroupNameList) {
            stampGroupNameList.add(stampGroup.stamp_group_name)
            statusList.add(stampGroup.status)
        }

        val params = HashMap<String, String>()
        params["stampGroupNames"] = JSONArray(stampGroupNameList).toString()
        params["statuses"] = JSONArray(statusList).toString()

        return params
    }

    private fun downloadStamp(stampGroup: StampGroup) {
        mStampGroupOnDownload = stampGroup

        val title = getString(R.string.stamp_alert_title)
        mStampGroupOnDownload?.let{
            val message = getString(R.string.stamp_download_confirm, it.display_name)
            showConfirmDialog(message, title, downloadConfirmCallback)
        }
    }

    override fun processAfterDownload(isError: Boolean) {
        // The base class runs first; on error nothing is inserted and the group stays unchanged.
        super.processAfterDownload(isError)

        if (isError) {
            return
        }

        // Registers the download with the server; insertCallback then stores the group locally.
        mStampGroupOnDownload?.let { insertUserStamp(it.stamp_group_name, insertCallback) }

        mAdapter?.notifyDataSetChanged()
    }

    private fun insertLocal() {
        mStampGroupOnDownload?.let {
            // The status is set on the object and then written with insertStampGroup, the same way
            // a delete writes "0".
            it.status = "1"
            it.insertStampGroup()
        }
    }

    private fun showAlertDialog(message: String) {
        WNAlertDialog.show(this, getString(R.string.stamp_dialog_title), message)
    }

    private fun showConfirmDialog(message: String, title: String, listener: WNEventListenerInterface) {
        // The caller's listener is wrapped in a WNEventListener tied to this activity, as the
        // postStampData calls also do.
        WNConfirmDialog.show(this, title, message, WNEventListener(this, listener))
    }
}
