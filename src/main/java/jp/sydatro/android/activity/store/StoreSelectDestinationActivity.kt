/*
 * Lets the user choose delivery destinations for a store calendar order, shows a server price
 * estimate for the choice, and then moves on to account registration or order confirmation. On
 * creation, initView loads the order and the saved destinations in parallel through
 * OrderAndDestinationsTask. It builds row items, marking a row selected when the order already
 * lists its id, and then requests an estimate. Each selection change disables the next button
 * until a new estimate has written totals and per-row prices into the shared items list. Results
 * from the screens started here finish this one, reload the list, or tap next again.
 */
package jp.sydatro.android.activity.store

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.io.IOException
import java.util.concurrent.CountDownLatch
import jp.sydatro.android.GlobalVars
import jp.sydatro.android.R
import jp.sydatro.android.activity.WithBarActivity
import jp.sydatro.android.adapter.StoreAddressAdapter
import jp.sydatro.android.adapter.StoreSelectAddressListRowItem
import jp.sydatro.android.lib.WNEventListener
import jp.sydatro.android.lib.WNEventListenerInterface
import jp.sydatro.android.lib.WNImageButton
import jp.sydatro.android.model.store.Destination
import jp.sydatro.android.model.store.Order
import jp.sydatro.android.network.StoreCalendarService
import jp.sydatro.android.network.store.response.OrderEstimationResponse
import jp.sydatro.android.util.Me
import jp.sydatro.android.util.WNAPICallback
import jp.sydatro.android.util.WNAlertDialog
import jp.sydatro.android.util.WNConfirmDialog
import jp.sydatro.android.util.WNModalLoader
import jp.sydatro.android.util.tracker.StoreCalendarTracker
import retrofit2.Call
import retrofit2.Response

class StoreSelectDestinationActivity : WithBarActivity() {

    private val amountTextView: TextView by lazy {
        findViewById<TextView>(R.id.store_calendar_count_text)
    }

    private val priceTextView: TextView by lazy {
        findViewById<TextView>(R.id.store_calendar_total_price_text)
    }

    private val nextButton: View by lazy {
        findViewById<View>(R.id.store_destination_next_button)
    }

    private val addressList: RecyclerView by lazy {
        findViewById<RecyclerView>(R.id.address_list)
    }

    private val singlePriceText: TextView by lazy {
        findViewById<TextView>(R.id.single_price_text)
    }

    /**
     * Assigned only in the initView callback once both loads return data. confirmOrder reads
     * activated from it to decide whether an empty selection means cancelling an existing order.
     */
    private lateinit var order: Order

    private lateinit var destinations: List<Destination>

    /**
     * Row models shared with StoreAddressAdapter. Their isSelected flags feed selectedIds, and
     * updateTextView writes price and postagePrice into them in place. initView replaces the whole
     * list on every reload.
     */
    var items: List<StoreSelectAddressListRowItem> = emptyList()

    /**
     * Callbacks from the address list. A selection toggle re-estimates the price, and a row tap
     * opens that address for editing.
     */
    private val adapterClickListener = object : StoreAddressAdapter.AddressSelectListener {
        override fun onItemClick(item: StoreSelectAddressListRowItem) {
            // Blocks moving on with a stale estimate. updateTextView turns the button back on in
            // both onSuccess and onFailure.
            nextButton.isEnabled = false
            updateTextView(selectedIds)
        }

        override fun onRowClick(item: StoreSelectAddressListRowItem) {
            StoreCalendarTracker.trackPhotoCalendarAddressRowTap(item.destination)
            // Opens the tapped destination for editing. A RESULT_OK under the edit request code
            // makes onActivityResult reload the list through initView.
            startActivityForResult(Intent(this@StoreSelectDestinationActivity, StoreInputDestinationActivity::class.java).apply {
                putExtra(Destination.Key.Object.key, item.destination)
            }, GlobalVars.ACTIVITY_RESULT_PHOTO_CALENDAR_EDIT_ADDRESS)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // レイアウトの設定
        setContent(R.layout.activity_store_select_destination)

        //　画面タイトル
        setTitleLabel(getString(R.string.store_menu_destination_select_title))

        // 単価表示部分
        singlePriceText.text = getString(R.string.photo_calendar_one_calendar_price, 350)

        // 画面初期化
        initView()

        // 新しい住所を追加する
        findViewById<View>(R.id.store_add_destination_row).apply {
            setOnClickListener {
                StoreCalendarTracker.trackPhotoCalendarAddAddressButtonTap()
                // Opens an empty input screen. A RESULT_OK under the create request code reloads
                // the list so the new address appears as a row.
                this@StoreSelectDestinationActivity.startActivityForResult(Intent(this@StoreSelectDestinationActivity, StoreInputDestinationActivity::class.java), GlobalVars.ACTIVITY_RESULT_PHOTO_CALENDAR_CREATE_ADDRESS)
            }
        }

        // 次画面へ進む
        nextButton?.setOnClickListener {
            StoreCalendarTracker.trackPhotoCalendarSelectAddressFinishButtonTap()
            // The tap is tracked before the branch, so every press is counted, including the one
            // repeated after registration.
            onNextButtonClick()
        }

        // ヘッダーボタンの設定
        setNaviButtons()
    }

    /**
     * An unregistered user is sent to registration first. When that returns RESULT_OK,
     * onActivityResult clicks the next button again, so this check runs a second time.
     */
    private fun onNextButtonClick() {
        if (Me.isRegistered(this)) {
            confirmOrder()
        } else {
            registAccount()
        }
    }

    private fun confirmOrder() {
        // 未選択の場合
        if (selectedIds.isEmpty()) {
            // An empty selection with no activated order has nothing to confirm or cancel, so the
            // user only gets an alert. With an activated order, control falls through to the
            // cancel prompt below.
            if (!order.activated) {
                // 有効な注文がないのに住所未選択の場合
                WNAlertDialog.show(this, "", getString(R.string.store_no_destination_alert))
                return
            }
        }

        // 未選択 & すでに開始済みの場合の処理
        if (selectedIds.isEmpty()) {
            // 注文を取り下げるか確認
            WNConfirmDialog.show(this, "", getString(R.string.store_delete_order_title), getString(R.string.store_order_stop), getString(R.string.store_order_continue), WNEventListener(this, object : WNEventListenerInterface {
                // The listener's success path cancels the calendar order behind a modal loader.
                // The error path does nothing, so the current selection stays as it is.
                override fun onSuccess(obj: Any?) {
                    val loader = WNModalLoader(this@StoreSelectDestinationActivity)
                    loader.show()
                    // 注文の取り下げ
                    StoreCalendarService.getInstance().cancelCalendar().enqueue(object : WNAPICallback<StoreCalendarService.Base<Any>>(this@StoreSelectDestinationActivity) {
                        override fun onFailure(call: Call<StoreCalendarService.Base<Any>>, t: Throwable) {
                            // ここからタップ可能
                            loader.hide()
                        }

                        // After the cancellation succeeds, the screen closes without setting a
                        // result.
                        override fun onSuccess(response: StoreCalendarService.Base<Any>?) {
                            // 終了
                            finish()
                        }

                        // The loader is hidden for any HTTP response before the base callback
                        // handles it. A network failure hides it in onFailure instead.
                        override fun onResponse(call: Call<StoreCalendarService.Base<Any>>, response: Response<StoreCalendarService.Base<Any>>) {
                            // ここからタップ可能
                            loader.hide()
                            super.onResponse(call, response)
                        }
                    })
                }

                override fun onError(string: String?, obj: Any?) {
                }
            }))
        } else {
            // 注文確認画面へ
            startActivityForResult(Intent(this, StoreOrderConfirmActivity::class.java).apply {
                // The selected ids go as an IntArray under the Ids key name. Request code 1080 is
                // matched in onActivityResult to finish with RESULT_OK.
                putExtra(Destination.Key.Ids.name, selectedIds.toIntArray())
            }, 1080)
        }
    }

    private fun registAccount() {
        // アカウントを作成していない場合（会員登録画面へ遷移する)
        startActivityForResult(Intent(this, AccountRegistrationActivity::class.java).apply {
            // The same ids are passed along, but only nextButton.callOnClick on return leads on to
            // confirmation.
            putExtra(Destination.Key.Ids.name, selectedIds.toIntArray())
        }, GlobalVars.ACTIVITY_RESULT_PHOTO_CALENDAR_REGISTRATION_ACCOUNT)
    }

    override fun onStart() {
        super.onStart()
        StoreCalendarTracker.trackScreenPhotoCalendarSelectAddressPage()
    }

    /**
     * ヘッダーボタンの設定
     */
    private fun setNaviButtons() {
        (layoutInflater.inflate(R.layout.parts_button_navi_cancel, null) as WNImageButton).apply {
            // Cancel closes the screen without setting a result.
            setOnClickListener { finish() }
        }.let {
            super.setNaviButtons(arrayOf(it), null, null)
        }
    }

    /**
     * 画面初期化
     */
    private fun initView() {
        // Runs on first creation and again after an address is created or edited. The loader stays
        // up until both the order and the destinations have loaded.
        val loader = WNModalLoader(this)
        // 住所とオーダーの読み込み
        loader.show()
        OrderAndDestinationsTask { order, destinations ->
            if (order == null || destinations == null) {
                loader.hide()
                WNAlertDialog.show(this, "", getString(R.string.store_error_get_info), DialogInterface.OnClickListener { _, _ -> finish() })
                return@OrderAndDestinationsTask
            }
            this.order = order
            this.destinations = destinations
            loader.hide()
            // Example: with order.destinationId of [3, 7] and destinations with ids 3, 5 and 7,
            // the rows for 3 and 7 start selected and the row for 5 does not.
            items = destinations.map {
                StoreSelectAddressListRowItem(
                        destination = it,
                        isSelected = order.destinationId.any { id -> id == it.id }
                )
            }

            // 住所リスト
            addressList.apply {
                // Adapter
                adapter = StoreAddressAdapter(this@StoreSelectDestinationActivity, items, adapterClickListener)

                // LayoutManager
                layoutManager = LinearLayoutManager(this@StoreSelectDestinationActivity)

                // Decoration
                if (itemDecorationCount == 0) addItemDecoration(DividerItemDecoration(this@StoreSelectDestinationActivity, LinearLayoutManager(this@StoreSelectDestinationActivity).orientation).apply {
                    // The divider is added only while the list has no decoration, so reloads don't
                    // stack dividers. The custom drawable replaces the default only when it
                    // resolves.
                    ResourcesCompat.getDrawable(this@StoreSelectDestinationActivity.resources, R.drawable.divider_destination_list, null)?.also {
                        setDrawable(it)
                    }
                })
            }

            // The first estimate uses the order's saved ids, which match the rows marked selected
            // above.
            updateTextView(order.destinationId)
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    /**
     * Asks the server to estimate the given destination ids. The reply updates the total, the
     * count, the per-book price and the prices of matching rows.
     */
    private fun updateTextView(ids: List<Int>) {
        StoreCalendarService.getInstance().getOrderEstimation(ids).enqueue(object : WNAPICallback<StoreCalendarService.Base<OrderEstimationResponse?>>(this@StoreSelectDestinationActivity) {
            override fun onFailure(call: Call<StoreCalendarService.Base<OrderEstimationResponse?>>, t: Throwable) {
                nextButton.isEnabled = true
            }

            override fun onSuccess(response: StoreCalendarService.Base<OrderEstimationResponse?>?) {
                // When the body has no data, the labels keep their old values, but the list is
                // still redrawn and the button is enabled again.
                response?.data?.let { estimation ->
                    // 　合計金額を更新
                    priceTextView.text = "${estimation.totalPrice}"

                    // 送付先の件数
                    amountTextView.text = "${estimation.destinations?.size}"

                    // 住所の金額を設定する
                    estimation.destinations?.forEach { destination ->
                        items.firstOrNull { it.destination.id == destination.id }?.let {
                            // Estimated destinations are matched to rows by id. Any id without a
                            // row is ignored, and rows not in the estimate keep their previous
                            // prices.
                            it.price = destination.price
                            it.postagePrice = destination.postagePrice
                        }
                    }

                    // 一冊単価
                    singlePriceText.text = getString(R.string.photo_calendar_one_calendar_price, estimation.extraChargeOnNextPackage)
                }

                // 住所リストを更新
                (addressList.adapter as? StoreAddressAdapter)?.apply {
                    // The adapter receives the same items list whose prices were just changed,
                    // then redraws every row.
                    this.destinations = items
                    notifyDataSetChanged()
                }

                nextButton.isEnabled = true
            }

            override fun onResponse(call: Call<StoreCalendarService.Base<OrderEstimationResponse?>>, response: Response<StoreCalendarService.Base<OrderEstimationResponse?>>) {
                // A non-success HTTP status shows an error that finishes the screen, and the next
                // button stays disabled. A transport failure goes to onFailure, which only
                // re-enables it.
                if (response.isSuccessful) {
                    onSuccess(response.body())
                } else {
                    context?.let {
                        WNAlertDialog.show(it, "", getString(R.string.store_error_get_info), DialogInterface.OnClickListener { _, _ -> finish() })
                    }
                }
            }
        })
    }

    /**
     * The branches are told apart by request code, and all of them require RESULT_OK. Any other
     * result leaves the screen as it is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 1080 && resultCode == Activity.RESULT_OK) {
            // 注文確定後
            setResult(Activity.RESULT_OK)
            finish()
        } else if (resultCode == Activity.RESULT_OK && (requestCode == GlobalVars.ACTIVITY_RESULT_PHOTO_CALENDAR_EDIT_ADDRESS || requestCode == GlobalVars.ACTIVITY_RESULT_PHOTO_CALENDAR_CREATE_ADDRESS)) {
            // 新しい住所の入力か登録した住所編集
            initView()
        } else if (requestCode == GlobalVars.ACTIVITY_RESULT_PHOTO_CALENDAR_REGISTRATION_ACCOUNT && resultCode == Activity.RESULT_OK) {
            // 会員登録（ログイン）後
            // もう一度次へボタンを押す
            nextButton.callOnClick()
        }
    }

    /**
     * Recomputed from items on each read. Example: rows (id 3, selected), (null id, selected), (id
     * 5, unselected) give [3], because mapNotNull drops rows without an id.
     */
    private val selectedIds: List<Int> get() = items.filter { it.isSelected }.mapNotNull { it.destination.id }

    /**
     * オーダーの情報を取ってくる非同期処理
     */
    class OrderTask(val callback: ((Order?) -> Unit)? = null) : AsyncTask<Void, Int, Order?>() {
        /**
         * The callback runs on this worker thread before the result is returned, not on the main
         * thread. An IOException yields null, while other exceptions are not caught here.
         */
        override fun doInBackground(vararg params: Void): Order? {
            val order = try {
                StoreCalendarService.getInstance().getOrder().execute().body()?.data?.convert()
            } catch (e: IOException) {
                e.printStackTrace()
                null
            }
            callback?.invoke(order)
            return order
        }
    }

    /**
     * 住所の情報を取ってくる非同期処理
     */
    class DestinationTask(val callback: ((List<Destination>?) -> Unit)? = null) : AsyncTask<Void, Int, List<Destination>?>() {
        /**
         * Same pattern as OrderTask. The server list is converted item by item, and an IOException
         * yields null, which the callback also receives.
         */
        override fun doInBackground(vararg params: Void): List<Destination>? {
            val destinations = try {
                StoreCalendarService.getInstance().getDestinations().execute().body()?.data?.map { it.convert() }
            } catch (e: IOException) {
                e.printStackTrace()
                null
            }
            callback?.invoke(destinations)
            return destinations
        }
    }

    /**
     * オーダーと住所を並行して取得し、両方揃ってから callback に渡す
     */
    class OrderAndDestinationsTask(val callback: (Order?, List<Destination>?) -> Unit): AsyncTask<Unit, Void, Pair<Order?, List<Destination>?>>() {
        /**
         * The two loads run as separate tasks on the thread pool while this task waits for both.
         * The latch starts at 2, one count per task.
         */
        override fun doInBackground(vararg params: Unit): Pair<Order?, List<Destination>?> {
            val countDownLatch = CountDownLatch(2)
            var order: Order? = null
            OrderTask {
                // This assignment happens on the OrderTask worker thread. The latch count-down
                // after it is what lets the waiting thread go on.
                if (it != null) order = it
                countDownLatch.countDown()
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)

            var destinations: List<Destination>? = null
            DestinationTask {
                if (it != null) destinations = it
                countDownLatch.countDown()
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)

            try {
                // Blocks this background thread until both callbacks have counted down. If the
                // wait is interrupted, the stack trace is printed and whatever values are set so
                // far are returned.
                countDownLatch.await()
            } catch(t: Throwable) {
                t.printStackTrace()
            }

            return order to destinations
        }

        /**
         * Runs on the main thread, which is why the initView callback can touch views and start
         * dialogs directly.
         */
        override fun onPostExecute(result: Pair<Order?, List<Destination>?>?) {
            callback.invoke(result?.first, result?.second)
        }
    }
}
