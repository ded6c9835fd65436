/*
 * Shows the user's saved address list and fetches it again whenever an add or edit screen returns
 * RESULT_OK. initView fetches the destinations and rebuilds the RecyclerView adapter. Tapping a
 * row opens the input screen with that destination and with deletion allowed, while the add row
 * opens the same screen with no extras. Both screens are started through startActivityForResult,
 * and onActivityResult uses the request code to decide whether to reload the list.
 */
package jp.sydatro.android.activity.store

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.sydatro.android.GlobalVars
import jp.sydatro.android.R
import jp.sydatro.android.activity.WithBarActivity
import jp.sydatro.android.adapter.StoreAddressAdapter
import jp.sydatro.android.adapter.StoreSelectAddressListRowItem
import jp.sydatro.android.lib.WNImageButton
import jp.sydatro.android.model.store.Destination
import jp.sydatro.android.network.StoreCalendarService
import jp.sydatro.android.network.store.response.DestinationResponse
import jp.sydatro.android.util.WNAPICallback
import jp.sydatro.android.util.WNModalLoader
import jp.sydatro.android.util.tracker.StoreCalendarTracker
import retrofit2.Call
import retrofit2.Response

/**
 * 住所録管理画面
 */
class StoreDestinationMangeActivity : WithBarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitleLabel(getString(R.string.store_menu_destination_manage_title))
        setContent(R.layout.activity_store_destination_mange)

        // 住所一覧を取得して表示
        initView()

        // 住所追加タップ
        findViewById<View>(R.id.store_add_destination_row).setOnClickListener {
            val intent = Intent(this@StoreDestinationMangeActivity, StoreInputDestinationActivity::class.java)
            // A result from this screen triggers a reload only when 1062 matches one of the
            // request codes checked in onActivityResult.
            startActivityForResult(intent, 1062)
        }

        setNaviButton()
    }

    override fun onStart() {
        super.onStart()
        StoreCalendarTracker.trackScreenPhotoCalendarManageAddressPage()
    }

    /**
     * 住所録取得・表示
     */
    private fun initView() {
        // Each call creates its own loader, so every reload, including those started from
        // onActivityResult, shows a new one.
        val modalLoader = WNModalLoader(this)
        modalLoader.show()
        StoreCalendarService.getInstance().getDestinations()
                .enqueue(object : WNAPICallback<StoreCalendarService.Base<List<DestinationResponse>>>(this) {
                    override fun onSuccess(response: StoreCalendarService.Base<List<DestinationResponse>>?) {
                        // A null response or null data leaves the current list unchanged.
                        // Otherwise every destination becomes an editable row that is not
                        // selected.
                        response?.data?.run {
                            val items = map { StoreSelectAddressListRowItem(it.convert(), false, StoreSelectAddressListRowItem.ViewType.EDITABLE) }
                            val list = findViewById<RecyclerView>(R.id.address_list)
                            // A new adapter replaces any earlier one, so a reload redraws the
                            // whole list from the latest server data.
                            list.adapter = StoreAddressAdapter(this@StoreDestinationMangeActivity, items, object : StoreAddressAdapter.AddressSelectListener {
                                override fun onItemClick(item: StoreSelectAddressListRowItem) {
                                    // 無視
                                }

                                override fun onRowClick(item: StoreSelectAddressListRowItem) {

                                    StoreCalendarTracker.trackPhotoCalendarAddressRowTap(item.destination)

                                    val intent = Intent(this@StoreDestinationMangeActivity, StoreInputDestinationActivity::class.java)
                                    intent.putExtra(Destination.Key.Object.key, item.destination)
                                    // Passing CanDelete as true marks this as editing an existing
                                    // address, unlike the add flow, which sends no extras.
                                    intent.putExtra(StoreInputDestinationActivity.Key.CanDelete.key, true)
                                    startActivityForResult(intent, GlobalVars.ACTIVITY_RESULT_PHOTO_CALENDAR_EDIT_ADDRESS)
                                }
                            })
                            list.layoutManager = LinearLayoutManager(this@StoreDestinationMangeActivity)
                        }
                    }

                    override fun onFailure(call: Call<StoreCalendarService.Base<List<DestinationResponse>>>, t: Throwable) {
                        modalLoader.hide()
                    }

                    override fun onResponse(call: Call<StoreCalendarService.Base<List<DestinationResponse>>>, response: Response<StoreCalendarService.Base<List<DestinationResponse>>>) {
                        super.onResponse(call, response)
                        // The loader is hidden after the base callback has handled the response,
                        // whatever its HTTP status.
                        modalLoader.hide()
                    }
                })
    }

    fun setNaviButton() {
        val cancelButton = layoutInflater.inflate(R.layout.parts_button_navi_back, null) as WNImageButton
        cancelButton.setOnClickListener { finish() }
        // Only a left back button is set, so the bar has no right items.
        setNaviButtons(arrayOf(cancelButton), null, null)
    }

    /**
     * 住所追加・編集・削除全てのイベントは必ずこのメソッドで取得される
     * 一覧情報の再取得を行う
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result other than RESULT_OK, or any request code not listed, leaves the list as it is
        // and starts no new fetch.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                GlobalVars.ACTIVITY_RESULT_PHOTO_CALENDAR_EDIT_ADDRESS, GlobalVars.ACTIVITY_RESULT_PHOTO_CALENDAR_CREATE_ADDRESS -> {
                    initView()
                }
            }
        }
    }
}
