package jp.sydatro.android.activity.stamp

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList
import java.util.HashMap

import jp.sydatro.android.R
import jp.sydatro.android.lib.ExceptionReport
import jp.sydatro.android.lib.WNEventListener
import jp.sydatro.android.lib.WNEventListenerInterface
import jp.sydatro.android.model.StampGroup
import jp.sydatro.android.network.SydatroNetworkRequest

import org.json.JSONException
import org.json.JSONObject

/**
 * スタンプ新規入手画面
 */
class StampAdditionActivity: StampActivity() {

    var adapter: StampGroupListAdapter? = null

    private val layout = R.layout.activity_stamp_action

    private val titleId = R.string.stamp_addition_title

    val recyclerView: RecyclerView
        get() = findViewById(R.id.stamp_group_list)

    override fun getLayout(): Int  = layout
    override fun getTitleId(): Int  = titleId

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must come first, because the base onCreate sets the layout that recyclerView is found
        // in.
        super.onCreate(savedInstanceState)

        // recyclerViewの表示切替
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // adapter生成
        adapter = StampGroupListAdapter(this)
        // adapterをrecyclerViewにセット
        recyclerView.adapter = adapter

        // Called after the adapter is in place, so a response always has an adapter to fill.
        loadStampList()
    }

    private fun loadStampList() {
        val request = SydatroNetworkRequest.getInstance()
        val params = HashMap<String, String>()
        request.get(this, "loadStampMaster", params, WNEventListener(this, callback))
    }

    /**
     * Each access builds a new listener object; loadStampList reads it once per request.
     */
    private val callback: WNEventListenerInterface
        get() = object : WNEventListenerInterface {
        override fun onSuccess(obj: Any) {
            try {
                val data = (obj as JSONObject).getJSONObject("data")

                val stampMaster = data.getJSONArray("original")
                val recentStampGroup = data.getJSONArray("popular")

                val stampGroupList = ArrayList<StampGroup>()
                // The range 1..length is empty when the array has no entries, so an empty array
                // adds nothing, and i - 1 maps back to 0-based indexes. Original groups come
                // first, then popular ones, and duplicates are kept.
                for (i in 1..stampMaster.length()) {
                    val jsonObject = stampMaster.get(i - 1) as JSONObject
                    val stampGroup = StampGroup(jsonObject)
                    stampGroupList.add(stampGroup)
                }

                for (i in 1..recentStampGroup.length()) {
                    val jsonObject = recentStampGroup.get(i - 1) as JSONObject
                    val stampGroup = StampGroup(jsonObject)
                    stampGroupList.add(stampGroup)
                }

                adapter?.let {
                    with(it) {
                        this.stampGroupList = stampGroupList
                        notifyDataSetChanged()
                    }
                }

            } catch (e: JSONException) {
                // A missing data, original or popular key ends up here, and the adapter keeps its
                // previous list.
                ExceptionReport.log(e)
            }

        }

        override fun onError(message: String, arg: Any) {
            // 0 is the value of View.VISIBLE.
            val visibleNo = 0
            val noStamp = findViewById<View>(R.id.stamp_no_stamp) as TextView
            noStamp.visibility = visibleNo
            noStamp.text = getString(R.string.stamp_no_stamp)
        }
    }
}
