/*
 * Shows a drag-sortable list of news tab settings, each row holding a check box, a name, an
 * official badge and a drag handle. The ItemTouchHelper passed in is also handed to
 * DragSortAdapter, and a touch on a row's handle starts its drag. Tapping a row flips both its
 * check box and the active flag of the matching TabOnSetting, then sets isModified. Rows of
 * Event-type tabs are shown unchecked and disabled, so taps on them change nothing.
 */
package jp.sydatro.android.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import jp.sydatro.android.R
import jp.sydatro.android.model.news.Tab
import jp.sydatro.android.struct.TabOnSetting

internal class NewsTabSettingListAdapter(context: Context, val mTabs: List<TabOnSetting>, private val itemTouchHelper: ItemTouchHelper) : DragSortAdapter<TabOnSetting, NewsTabSettingListAdapter.TabSettingViewHolder>(mTabs, itemTouchHelper) {
    private val mInflater: LayoutInflater

    /**
     * Only set to true, on the first accepted tap; nothing in this class sets it back to false.
     */
    var isModified: Boolean = false

    init {
        mInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    /**
     * The row id is the tab's own id rather than its position, so a row keeps its id while it is
     * dragged to another place.
     */
    override fun getItemId(position: Int): Long = mTabs[position].id.toLong()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TabSettingViewHolder =
            TabSettingViewHolder(mInflater.inflate(R.layout.row_news_tab_setting, parent, false))

    override fun onBindViewHolder(viewHolder: TabSettingViewHolder, index: Int) {
        // Returning true consumes every touch on the handle, and only ACTION_DOWN starts a drag.
        // The listener is set again on each bind because view holders are recycled for other tabs.
        viewHolder.sort?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    itemTouchHelper.startDrag(viewHolder)
                }
                return true
            }
        })
        val tab = mTabs[index]
        viewHolder.check?.let {
            // A disabled check box makes onCheck return early, so Event tabs can never be switched
            // on.
            it.isEnabled = tab.tab.type != Tab.Type.Event.id
        }
        if (tab.tab.type != Tab.Type.Event.id) {
            viewHolder.check?.let {
                it.isChecked = tab.isActive
            }
        } else {
            viewHolder.check?.let { it.isChecked = false }
        }
        viewHolder.check?.let {
            // The tag holds the tab id so that the click handler can find the model behind the
            // row.
            it.tag = tab.id
        }
        viewHolder.text?.let { it.text = tab.name }
        viewHolder.official?.let {
            it.visibility = if (tab.isOfficial) View.VISIBLE else View.GONE
        }
        viewHolder.clickable?.setOnClickListener(onCheck())
        viewHolder.tabId = tab.id
    }


    private fun onCheck(): View.OnClickListener {
        return object : View.OnClickListener {
            override fun onClick(view: View) {
                // findViewById searches the clicked view and its children, so the clickable view
                // must contain the check box or this cast fails.
                val check = view.findViewById<View>(R.id.news_tab_setting_check) as CompoundButton
                if (!check.isEnabled) {
                    return
                }
                check.isChecked = !check.isChecked
                // Every entry whose id matches is toggled; the model's flag is flipped from its
                // own value, not copied from the check box.
                for (tab in mTabs) {
                    if (tab.id == check.tag as Int) {
                        tab.setIsActive(!tab.isActive)
                    }
                }
                modify()
            }
        }
    }

    private fun modify() {
        isModified = true
    }

    internal class TabSettingViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Stays -1 until the first bind.
         */
        var tabId = -1
        internal var check: CompoundButton? = null
        internal var text: TextView? = null
        internal var official: View? = null
        internal var sort: View? = null
        internal var clickable: View? = null

        init {
            check = view.findViewById(R.id.news_tab_setting_check)
            text = view.findViewById(R.id.news_tab_setting_name)
            official = view.findViewById(R.id.news_tab_setting_official)
            sort = view.findViewById(R.id.news_tab_setting_sort)
            clickable = view.findViewById(R.id.news_tab_setting_clickable)
        }
    }
}
