/*
 * Lets the user pick one of their children for the photo calendar, or pick no child. On create it
 * shows a modal loader and fetches the child list. It then builds one row per child, with the row
 * matching the CHILD_ID extra preselected, plus a trailing "no child" row. Saving posts the
 * selected child, or deletes the stored child when no child is selected. After a successful save
 * it returns the selection with RESULT_OK and finishes. Adding a child opens the child-creation
 * screen, and an OK result refetches the list into the existing adapter.
 */
package jp.sydatro.android.activity.store

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.sydatro.android.GlobalVars
import jp.sydatro.android.R
import jp.sydatro.android.activity.WithBarActivity
import jp.sydatro.android.activity.health.HealthCreateChildActivity
import jp.sydatro.android.adapter.StoreChildListRowItem
import jp.sydatro.android.adapter.StoreSelectChildAdapter
import jp.sydatro.android.lib.WNImageButton
import jp.sydatro.android.model.store.Child
import jp.sydatro.android.model.store.PhotoCalendar
import jp.sydatro.android.network.StoreCalendarService
import jp.sydatro.android.network.store.response.ChildResponse
import jp.sydatro.android.util.WNAPICallback
import jp.sydatro.android.util.WNModalLoader
import jp.sydatro.android.util.tracker.StoreCalendarTracker
import retrofit2.Call
import retrofit2.Response

class StoreCalendarSelectChildActivity : WithBarActivity() {

    /**
     * Filled by appending in setChildList and replaced wholesale in onActivityResult.
     */
    var children: MutableList<Child> = ArrayList()
    /**
     * Resolved lazily on first use, which happens only in network callbacks after setContent has
     * inflated the layout.
     */
    private val childListView: RecyclerView by lazy {
        findViewById<RecyclerView>(R.id.address_list)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent(R.layout.activity_store_calendar_select_child)
        setTitleLabel(getString(R.string.store_select_child_title))
        setNaviButtons()

        val loader = WNModalLoader(this)
        loader.show()

        // -1 means no child was passed, which makes the trailing "no child" row the selected one.
        val id = intent.getIntExtra(StoreCalendarSelectPhoto.IntentKey.CHILD_ID.name, -1)
        setChildList(loader, id)
        findViewById<View>(R.id.store_add_child_row)?.setOnClickListener {
            StoreCalendarTracker.trackPhotoCalendarChildAddButtonTap()
            val intent = Intent(this, HealthCreateChildActivity::class.java)
            intent.putExtra("requestCode", GlobalVars.ACTIVITY_RESULT_HEALTH_CREATE_CHILD)
            startActivityForResult(intent, GlobalVars.ACTIVITY_RESULT_HEALTH_CREATE_CHILD)
        }
        findViewById<View>(R.id.store_save_child_button)?.setOnClickListener {
            save()
        }
    }

    /**
     * The loader passed in is hidden in onResponse for any HTTP response, and in onFailure, which
     * also closes the screen.
     */
    private fun setChildList(wnLoader: WNModalLoader, id: Int) {
        val call = StoreCalendarService.getInstance().getChild()
        call.enqueue(object : WNAPICallback<StoreCalendarService.Base<List<ChildResponse>>>(this) {
            override fun onSuccess(baseResponse: StoreCalendarService.Base<List<ChildResponse>>?) {
                if (baseResponse?.data != null) {
                    // Appends, so this relies on being called once, from onCreate, while the list
                    // is still empty.
                    children.addAll(baseResponse.data!!.map { childResponse -> childResponse.convert() })
                }

                // Example: children with ids 3 and 5 and id 5 give rows [3 unselected, 5 selected,
                // "no child" unselected]. With id -1, only the "no child" row is selected. With an
                // id matching no child, such as 9, no row is selected.
                val rowList = children
                        .map { child -> StoreChildListRowItem(child, child.id == id, StoreChildListRowItem.ViewType.CHILD) }
                        .toMutableList()
                // Trailing "no child" row, selected when no child id was given
                rowList.add(StoreChildListRowItem(null, id == -1, StoreChildListRowItem.ViewType.NOTHING))
                childListView.setAdapter(StoreSelectChildAdapter(childListView.context, rowList))
                childListView.setLayoutManager(LinearLayoutManager(childListView.context))
            }

            override fun onFailure(call: Call<StoreCalendarService.Base<List<ChildResponse>>>, t: Throwable) {
                wnLoader.hide()
                finish()
            }

            override fun onResponse(call: Call<StoreCalendarService.Base<List<ChildResponse>>>, response: Response<StoreCalendarService.Base<List<ChildResponse>>>) {
                super.onResponse(call, response)
                // Hides the loader for every HTTP response, whether or not it carried data.
                wnLoader.hide()
            }
        })
    }

    fun setNaviButtons() {
        // Inflated without a parent and used as the only button in the first slot. Tapping it
        // closes the screen without setting a result.
        val closeBtn = layoutInflater.inflate(R.layout.parts_button_navi_back, null) as WNImageButton
        closeBtn.setOnClickListener {
            finish()
        }
        super.setNaviButtons(arrayOf(closeBtn), null, null)
    }

    override fun onStart() {
        super.onStart()
        StoreCalendarTracker.trackScreenPhotoCalendarSelectChildPage()
    }

    /**
     * Reads the selection from the adapter at tap time and, if the adapter is not yet set, behaves
     * as if no child were selected.
     */
    fun save() {
        val wnLoader = WNModalLoader(this)
        wnLoader.show()
        val adapter = (childListView.adapter as? StoreSelectChildAdapter)
        val rowItem: StoreChildListRowItem? = adapter?.getSelectedItem()
        val child = rowItem?.child
        // Copies the child's fields into a request, rebuilding age and growth record as the nested
        // response types the request takes.
        val request: StoreCalendarService.ChildRequest? = if (child != null) {
            StoreCalendarService.ChildRequest(
                    child.id,
                    child.name,
                    ChildResponse.AgeResponse(
                            child.age.year,
                            child.age.month
                    ),
                    child.gender,
                    child.iconPath,
                    ChildResponse.GrowthRecordResponse(
                            child.growthRecord.shoeSize,
                            child.growthRecord.clothingSize,
                            child.growthRecord.weight,
                            child.growthRecord.height
                    )
            )
        } else {
            null
        }
        // The tracker gets the child's id, or -1 when no child is selected.
        if (request?.id != null) {
            StoreCalendarTracker.trackPhotoCalendarChildSaveButtonTap(request.id!!)
        } else {
            StoreCalendarTracker.trackPhotoCalendarChildSaveButtonTap(-1)
        }

        // Runs only after the server call succeeds. It returns the selected child as a Parcelable
        // under PhotoCalendar.Key.Child.key, which is null for the "no child" row.
        val afterPost = {
            wnLoader.hide()
            val returnIntent = Intent()
            returnIntent.putExtra(PhotoCalendar.Key.Child.key, rowItem?.child as Parcelable?)
            setResult(Activity.RESULT_OK, returnIntent)
            finish()
        }

        // With no child selected, the stored child is deleted
        var apiCall: Call<StoreCalendarService.Base<Any>>? =
                if (request != null) {
                    StoreCalendarService.getInstance().postChild(request)
                } else {
                    StoreCalendarService.getInstance().deleteChild()
                }
        apiCall?.enqueue(object : WNAPICallback<StoreCalendarService.Base<Any>>(this) {
            override fun onSuccess(response: StoreCalendarService.Base<Any>?) {
                afterPost()
            }

            // On failure only the loader is hidden, so the screen stays open with the same
            // selection for another attempt.
            override fun onFailure(call: Call<StoreCalendarService.Base<Any>>, t: Throwable) {
                wnLoader.hide()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from the child-creation screen triggers the refetch; cancelling
        // leaves the list untouched.
        if (requestCode == GlobalVars.ACTIVITY_RESULT_HEALTH_CREATE_CHILD && resultCode == Activity.RESULT_OK) {

            StoreCalendarService.getInstance().getChild().enqueue(object : WNAPICallback<StoreCalendarService.Base<List<ChildResponse>>>(this) {
                override fun onSuccess(response: StoreCalendarService.Base<List<ChildResponse>>?) {

                    if (response?.data != null) {
                        // Replaces rather than appends, so the refetched list holds no duplicates
                        // of children already shown.
                        children = response.data!!.map { childResponse -> childResponse.convert() }.toMutableList()
                    }
                    // The created child's id arrives as a string extra. If it is absent, -1
                    // selects the "no child" row, so the earlier selection is dropped either way.
                    val id = data?.getStringExtra("userId")?.toInt() ?: -1
                    val rowList = children
                            .map { child -> StoreChildListRowItem(child, child.id == id, StoreChildListRowItem.ViewType.CHILD) }
                            .toMutableList()
                    rowList.add(StoreChildListRowItem(null, id == -1, StoreChildListRowItem.ViewType.NOTHING))

                    // If the initial fetch never set an adapter, the refreshed rows are built but
                    // not shown.
                    val adapter = (childListView.adapter as? StoreSelectChildAdapter)
                    if (adapter != null) {
                        adapter.children = rowList
                        adapter.notifyDataSetChanged()
                    }
                }
            })
        }
    }
}
