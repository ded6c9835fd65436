/*
 * Lets the user reorder news tabs by drag and drop, shows the fixed tabs above them as static
 * rows, and saves the active tab order to the server and then locally. onCreate builds the screen
 * through setTabList. That method copies the tabs into mTabList and wires an ItemTouchHelper whose
 * moves reorder mTabList and mark the adapter modified. It then fills the fixed header and
 * attaches the adapter. The finish button runs onSaveClick, which posts the active tab ids and,
 * only on success, writes the order locally and closes with RESULT_OK. Back press asks for
 * confirmation once the adapter reports a change.
 */
package jp.sydatro.android.activity.news

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.util.concurrent.Callable

import jp.sydatro.android.R
import jp.sydatro.android.adapter.DragSortHelperCallback
import jp.sydatro.android.adapter.NewsTabSettingListAdapter
import jp.sydatro.android.lib.ExceptionReport
import jp.sydatro.android.lib.WNEventListener
import jp.sydatro.android.lib.WNEventListenerInterface
import jp.sydatro.android.model.ModelBase
import jp.sydatro.android.model.User
import jp.sydatro.android.model.news.Tab
import jp.sydatro.android.model.retrofit.AdApiResponse
import jp.sydatro.android.network.AdApi
import jp.sydatro.android.network.ApiCallback
import jp.sydatro.android.struct.TabOnSetting
import jp.sydatro.android.util.move
import jp.sydatro.android.util.WNCommonUtil
import jp.sydatro.android.util.WNConfirmDialog
import jp.sydatro.android.util.news.NewsTracker

class NewsTabSettingActivity : NewsWithBarActivity(), View.OnClickListener {

    companion object {

        private val TAG = NewsTabSettingActivity::class.java.simpleName

    }

    /**
     * Holds the editable tab order; drag moves reorder it in place, and both onSaveClick and
     * saveLocalOrder read its active entries in this order.
     */
    private var mTabList: MutableList<TabOnSetting> = mutableListOf()
    private var mAdapter: NewsTabSettingListAdapter? = null
    override fun hasFinishButton(): Boolean = true

    /**
     * Looked up on every access, so it is only non-null after setContent has inflated the layout,
     * which is why onCreate calls setTabList after setContent.
     */
    private val mTabRecyclerView: RecyclerView?
        get() = findViewById(R.id.news_tab_list)

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContent(R.layout.activity_news_tab_setting)

        setTitleLabel(getString(R.string.news_config_item_tab_setting))

        setTabList()

        //----------------------------
        // 確定ボタンタップ
        //----------------------------
        findViewById<View>(R.id.naviFinishButton).setOnClickListener { onSaveClick() }
    }

    private fun setTabList() {

        val tabList = TabOnSetting.getTabs()
        mTabList = tabList.toMutableList()

        // Each move marks the adapter modified so onBackPressed will confirm, and passes the
        // positions to move; dragging the row at 0 to 2 calls mTabList.move(0, 2).
        val touchHelperCallback = DragSortHelperCallback { fromPosition, toPosition ->
            mAdapter?.isModified = true
            mTabList.move(fromPosition, toPosition)
        }
        val touchHelper = ItemTouchHelper(touchHelperCallback)
        touchHelper.attachToRecyclerView(mTabRecyclerView)
        mTabRecyclerView?.addItemDecoration(touchHelper)

        // Created after the touch helper because the adapter receives it, and given the same
        // mTabList instance that the drag callback reorders.
        mAdapter = NewsTabSettingListAdapter(this, mTabList, touchHelper)

        setFixedList()
        setDragSortList()

    }

    private fun setFixedList() {

        val fixedTabs = Tab.getFixedTab()
        val headTabListView = this.findViewById<LinearLayout>(R.id.head_tab_list)

        for (tab in fixedTabs) {

            // Inflated with a null parent and added to head_tab_list one row per fixed tab, in the
            // order getFixedTab returns.
            @SuppressLint("InflateParams")
            val view = layoutInflater.inflate(R.layout.row_news_tab_setting_fixed, null)
            val tabName = view.findViewById<TextView>(R.id.news_tab_setting_name)
            tabName.text = tab.name
            headTabListView?.addView(view)
        }
    }

    private fun setDragSortList() {

        val listView = this.findViewById<RecyclerView>(R.id.news_tab_list)

        listView?.let {

            it.adapter = mAdapter
            it.layoutManager = LinearLayoutManager(this)
        }
    }

    internal fun onSaveClick() {

        NewsTracker.trackSaveNewsTabSetting()

        // Every path below hides the loader again: success, the failure callback, and the catch
        // block.
        showLoader(false)

        val tabIds: List<Int>
        try {
            // Only active tabs are sent, in their current order; tabs A(id 1, active), B(id 2,
            // inactive), C(id 3, active) give [1, 3].
            tabIds = mTabList.filter { it.isActive }.map { it.id }

            val adService = AdApi.createAdService()
            // meWithException can throw; the RuntimeException catch logs it, hides the loader and
            // shows a toast, and parseInt falls back to -1 when userId is not numeric.
            val user = User.meWithException()
            adService.saveTabList(WNCommonUtil.parseInt(user.userId, -1), tabIds).enqueue(object : ApiCallback<AdApiResponse>(this) {
                override fun onSuccess(response: AdApiResponse) {
                    // The local order is written only after the server accepts the list, so a
                    // failed request leaves local data unchanged.
                    saveLocalOrder()
                    hideLoader()
                    setResult(Activity.RESULT_OK)
                    finish()
                }

                // On failure the screen stays open with the edits kept and no toast is shown here.
                override fun onFailure() {
                    hideLoader()
                }
            })

        } catch (e: RuntimeException) {
            ExceptionReport.log(e)
            hideLoader()
            Toast.makeText(this, getString(R.string.news_failure_to_save), Toast.LENGTH_SHORT).show()
        }
    }

    private fun saveLocalOrder() {

        // Runs inside a transaction, and the Callable returns null because no result is needed.
        ModelBase.callInTransaction(Callable {
            val tabs = mutableListOf<Tab>()

            val tabsOnSetting = mAdapter?.mTabs
            // For each active id in mTabList order, the matching entry in the adapter's mTabs is
            // looked up and kept only if it is also active there, so tabs ends up in the user's
            // chosen order.
            for (id in mTabList.filter { it.isActive }.map { it.id }) {
                val tab = tabsOnSetting?.first { it.id == id }
                if (tab != null && tab.isActive) {
                    tabs.add(tab.tab)
                }
            }
            Tab.saveOrderedTabs(tabs)
            null
        })
    }

    override fun onBackPressed() {

        NewsTracker.trackBackNewsTabSetting()

        // Confirmation is needed only after a drag; OK runs the normal back behaviour, while
        // cancel only tracks and keeps the screen open.
        if (mAdapter?.isModified == true) {

            WNConfirmDialog.show(this,
                    getString(R.string.confirm_modified_title),
                    getString(R.string.confirm_modified_message),
                    WNEventListener(this, object : WNEventListenerInterface {
                        override fun onSuccess(obj: Any?) {
                            NewsTracker.trackTapNewsTabSettingAlertOk()
                            super@NewsTabSettingActivity.onBackPressed()
                        }

                        override fun onError(message: String?, arg: Any?) {
                            NewsTracker.trackTapNewsTabSettingAlertCancel()
                        }
                    }))
        } else {
            super.onBackPressed()
        }
    }
}
