/*
 * Shows the photo calendar store's top screen. It fills the screen first from the locally cached
 * order, destinations and calendar, then refreshes all three from the server each time the
 * fragment starts. setVisiblePreview decides whether the calendar preview is shown, and createView
 * binds the preview and the order section. Whether the order is activated chooses between a
 * registration layout and an order-status layout. The network requests run as a chain, order then
 * destinations then calendar, and each stage saves its result locally before the next one starts.
 */
package jp.sydatro.android.fragment.store

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import jp.sydatro.android.GlobalVars
import jp.sydatro.android.R
import jp.sydatro.android.SydatroApplication
import jp.sydatro.android.activity.store.StoreCalendarCreditInputActivity
import jp.sydatro.android.activity.store.StoreCalendarEditActivity
import jp.sydatro.android.activity.store.StoreCalendarHistoryActivity
import jp.sydatro.android.activity.store.StoreCalendarOrderStatusActivity
import jp.sydatro.android.activity.store.StoreCalendarPreview
import jp.sydatro.android.activity.store.StoreInputCouponActivity
import jp.sydatro.android.activity.store.StorePhotoCalendarLpActivity
import jp.sydatro.android.activity.store.StoreSelectDestinationActivity
import jp.sydatro.android.model.store.Destination
import jp.sydatro.android.model.store.Order
import jp.sydatro.android.model.store.PhotoCalendar
import jp.sydatro.android.model.store.saveLocal
import jp.sydatro.android.network.StoreCalendarService
import jp.sydatro.android.network.store.response.CalendarResponse
import jp.sydatro.android.network.store.response.DestinationResponse
import jp.sydatro.android.network.store.response.OrderResponse
import jp.sydatro.android.util.WNAPICallback
import jp.sydatro.android.util.WNCommonUtil
import jp.sydatro.android.util.WNModalLoader
import jp.sydatro.android.util.WNSharedPreferences
import jp.sydatro.android.util.addMonth
import jp.sydatro.android.util.day
import jp.sydatro.android.util.month
import jp.sydatro.android.util.tracker.StoreCalendarTracker
import jp.sydatro.android.view.store.AddresseeListView
import jp.sydatro.android.view.store.CalendarPreView
import retrofit2.Call
import retrofit2.Response
import java.util.Calendar

class PhotoCalendarTopFragment : Fragment() {
    /**
     * Calendar being shown; null means no calendar is known yet, which hides the preview and makes
     * updateCalendar show a loading dialog.
     */
    var photoCalendarModel: jp.sydatro.android.model.store.PhotoCalendar? = null
    /**
     * Null or non-activated order selects the address-registration layout in setCalendarTop;
     * otherwise the order-status layout is used.
     */
    var order: Order? = null
    /**
     * Full destination list; activateViewSetup filters it by the order's destination ids, and the
     * whole list is passed to the order status screen.
     */
    var destinations: List<Destination>? = null
    /**
     * Holds a loader only while updateCalendar is waiting with no cached calendar; it is null
     * otherwise, so each hide call is a no-op in that case.
     */
    var modal: jp.sydatro.android.util.WNModalLoader? = null
    /**
     * Assigned only in onCreateView and only when a cached calendar exists; otherwise it stays
     * null.
     */
    private var calendarPreView: CalendarPreView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_photo_calendar_top, container, false)


        // The cached values are read before any view setup, so the first layout reflects the last
        // saved server state without waiting for the network.
        destinations = jp.sydatro.android.model.store.Destination.getLocal(view.context)

        order = jp.sydatro.android.model.store.Order.getLocal(view.context)


        val local = PhotoCalendar.getLocal(view.context)
        if (local != null) {
            calendarPreView = view.findViewById(R.id.calendar_preview)
        }

        // The model must be assigned before setVisiblePreview and createView, because both branch
        // on it.
        photoCalendarModel = local
        setVisiblePreview(view)
        createView(view)
        setLpPageListener(view)
        setQAPageListener(view)
        return view
    }

    /**
     * ストアにおける初回編集時の案内吹き出しを施す
     *
     */
    private fun feedInFirstEditAnnounceBalloon(view: View) {

        // These read the preview's size and are null when calendarPreView was never assigned.
        val width = calendarPreView?.width
        val height = calendarPreView?.height

        val balloonText = view.findViewById<View>(R.id.balloon_text)

        /**
         * Touchイベントが達したら非表示に
         */
        balloonText.setOnClickListener { _ ->
            ViewCompat.animate(balloonText)
                    .setDuration(300)
                    .alpha(0f)
                    .setInterpolator(AccelerateDecelerateInterpolator()).start()
        }

        // Fades the balloon in over 583 ms while moving it 20 dp down; tapping it only animates
        // the alpha back to 0, so the view stays in the layout.
        ViewCompat.animate(balloonText)
                .setDuration(583)
                .alpha(1f)
                .translationY(WNCommonUtil.convertDpToPixel(context, 20f))
                .setInterpolator(AccelerateDecelerateInterpolator()).start()
    }

    /**
     * Lp
     */
    private fun setLpPageListener(view: View) {
        // The image and the text open the same landing page and differ only in the tracking event
        // they send.
        view.findViewById<View>(R.id.lp_image_view)?.setOnClickListener {
            // Track
            StoreCalendarTracker.trackPhotoCalendarAboutPageImageTap()

            // LP 画面へ
            val lpIntent = Intent(view.context, StorePhotoCalendarLpActivity::class.java)
            startActivity(lpIntent)
        }

        view.findViewById<View>(R.id.lp_text_view)?.setOnClickListener {
            // Track
            StoreCalendarTracker.trackPhotoCalendarAboutPageTextTap()

            // LP 画面へ
            val lpIntent = Intent(view.context, StorePhotoCalendarLpActivity::class.java)
            startActivity(lpIntent)
        }
    }

    private fun setQAPageListener(view: View) {
        // The three Q&A entries each open the landing page in QA mode, each with its own anchor:
        // change order, cancel order, subscription.
        view.findViewById<View>(R.id.storeQAChangeOrder)?.setOnClickListener {
            // LP 画面へ
            val qaIntent = Intent(view.context, StorePhotoCalendarLpActivity::class.java)
            qaIntent.putExtra(StorePhotoCalendarLpActivity.Key.Type.key, StorePhotoCalendarLpActivity.Type.QA.name)
            qaIntent.putExtra(StorePhotoCalendarLpActivity.Key.Anchor.key, StorePhotoCalendarLpActivity.QAAnchor.ChangeOrder.tag)
            startActivity(qaIntent)
        }

        view.findViewById<View>(R.id.storeQACancel)?.setOnClickListener {
            // LP 画面へ
            val qaIntent = Intent(view.context, StorePhotoCalendarLpActivity::class.java)
            qaIntent.putExtra(StorePhotoCalendarLpActivity.Key.Type.key, StorePhotoCalendarLpActivity.Type.QA.name)
            qaIntent.putExtra(StorePhotoCalendarLpActivity.Key.Anchor.key, StorePhotoCalendarLpActivity.QAAnchor.CancelOrder.tag)
            startActivity(qaIntent)
        }

        view.findViewById<View>(R.id.storeQASubscription)?.setOnClickListener {
            // LP 画面へ
            val qaIntent = Intent(view.context, StorePhotoCalendarLpActivity::class.java)
            qaIntent.putExtra(StorePhotoCalendarLpActivity.Key.Type.key, StorePhotoCalendarLpActivity.Type.QA.name)
            qaIntent.putExtra(StorePhotoCalendarLpActivity.Key.Anchor.key, StorePhotoCalendarLpActivity.QAAnchor.Subscription.tag)
            startActivity(qaIntent)
        }
    }

    fun setVisiblePreview(view: View) {
        val preview = view.findViewById<CalendarPreView>(R.id.calendar_preview)

        // プレビューのVisibilityの設定
        preview.visibility = if (photoCalendarModel == null) {
            View.INVISIBLE
        } else {

            context?.let {
                /**
                 * 初回起動の場合に一度だけ、初回編集ボタンを強調させる
                 */
                if (!WNSharedPreferences.isFlagUp(it, "isStoreFirstUser")) {
                    WNSharedPreferences.flagUp(it, "isStoreFirstUser")
                    feedInFirstEditAnnounceBalloon(view)
                }
            }

            View.VISIBLE
        }
    }

    /**
     * Called again after restored state and after each calendar refresh; each call replaces the
     * click listeners instead of adding to them, so repeated calls do not stack handlers.
     */
    fun createView(view: View) {
        //カレンダープレビューのセットアップ
        setCalendarPreview(view)

        setCalendarTop(view)
    }

    private fun setCalendarTop(view: View) {
        // A fresh Calendar is created on every call, so the month advance here and the one in
        // activateViewSetup never carry over to a later refresh.
        val targetDate = Calendar.getInstance()
        // After the switching day of the month, the order limit and delivery texts refer to the
        // next month. For example, on the 25th of March with an earlier switching day, both texts
        // use April; on or before that day they use March.
        if (targetDate.day > GlobalVars.PHOTO_CALENDAR_SWITCHING_DATE) {
            targetDate.addMonth(1)
        }

        val orderLimitText = view.findViewById<TextView>(R.id.order_state_limit_text_suffix)
        orderLimitText.text = SydatroApplication.instance.getString(R.string.store_top_order_limit_suffix, targetDate.month)

        val orderStateDeliveryText = view.findViewById<TextView>(R.id.order_state_delivery_text_suffix)
        orderStateDeliveryText.text = SydatroApplication.instance.getString(R.string.store_top_delivery_date_suffix, targetDate.month)

        // A missing order and a non-activated order both lead to the deactivated layout.
        order?.let {
            if (it.activated) {
                activateViewSetup(view, targetDate)
            } else {
                deactivateViewSetup(view)
            }
        } ?: run {
            deactivateViewSetup(view)
        }
    }

    private fun deactivateViewSetup(view: View?) {
        // Hides the status group, check mark and card button that the activated layout may have
        // shown earlier, so switching from activated back to deactivated leaves none of them
        // visible.
        if (view == null) return

        val orderState = view.findViewById<Group>(R.id.order_status)
        val checkImageView = view.findViewById<ImageView>(R.id.check_mark_image_view)
        val orderButton = view.findViewById<Button>(R.id.order_button)
        val cardRegistrationButton = view.findViewById<Button>(R.id.card_registration_button)

        cardRegistrationButton.visibility = View.GONE
        checkImageView.visibility = View.GONE
        orderState.visibility = View.GONE

        view.findViewById<TextView>(R.id.top_description_text).let {
            it.text = SydatroApplication.instance.getString(R.string.store_photo_calendar_title)

        }

        orderButton?.let {
            // In this state the main button starts destination selection, using the same request
            // code as the edit and order-status screens.
            it.text = SydatroApplication.instance.getString(R.string.store_top_registration_address)
            it.setOnClickListener {
                // track
                StoreCalendarTracker.trackPhotoCalendarAddressRegistrationButtonTap()

                val selectIntent = Intent(it.context, StoreSelectDestinationActivity::class.java)
                startActivityForResult(selectIntent, GlobalVars.ACTIVITY_RESULT_PHOTO_CALENDAR_TOP)
            }
        }
    }


    /**
     * Called only from setCalendarTop when order is non-null and activated, which is what the
     * non-null assertions below depend on. Note that it advances targetDate.
     */
    private fun activateViewSetup(view: View?, targetDate: Calendar) {
        if (view == null) return

        val orderState = view.findViewById<Group>(R.id.order_status)
        val checkImageView = view.findViewById<ImageView>(R.id.check_mark_image_view)
        val orderButton = view.findViewById<Button>(R.id.order_button)
        val cardRegistrationButton = view.findViewById<Button>(R.id.card_registration_button)

        orderState.visibility = View.VISIBLE

        // A card is needed only when there is something to pay, no card is on file and the order
        // is not the first one. For example, totalPrice 1000, no card and isFirst false shows the
        // card button and the check mark; the same order with isFirst true does not.
        val needCreditCard = order!!.totalPrice > 0 && order!!.creditCard == null && !order!!.isFirst

        // 決済状態に応じてメッセージ変える
        cardRegistrationButton.visibility = if (needCreditCard) View.VISIBLE else View.GONE
        // The listener is set even while the button is hidden, so it fires only once
        // needCreditCard makes the button visible.
        cardRegistrationButton.setOnClickListener {


            val creditIntent = Intent(cardRegistrationButton.context, StoreCalendarCreditInputActivity::class.java)
            startActivityForResult(creditIntent, GlobalVars.ACTIVITY_RESULT_PHOTO_CALENDAR_INPUT_CREDIT)

        }
        checkImageView.visibility = if (needCreditCard) View.VISIBLE else View.GONE

        view.findViewById<TextView>(R.id.top_description_text).let {
            val text = if (needCreditCard) {
                SydatroApplication.instance.getString(R.string.store_top_finish_suggestion)
            } else {
                // The current target month is kept before targetDate is moved forward one month,
                // and the string gets the new month first. For example, target April gives
                // arguments (May, April).
                val prev = targetDate.month
                targetDate.addMonth(1)
                SydatroApplication.instance.getString(R.string.store_top_change_order_description, targetDate.month, prev)
            }
            it.text = text
        }

        // 注文履歴
        view.findViewById<View>(R.id.order_history_layout)?.setOnClickListener {
            // track
            StoreCalendarTracker.trackPhotoCalendarOrderHistoryButtonTap()

            val historyIntent = Intent(view.context, StoreCalendarHistoryActivity::class.java)
            startActivity(historyIntent)
        }

        // クーポン設定
        view.findViewById<View>(R.id.coupon_layout)?.setOnClickListener {
            // track
            StoreCalendarTracker.trackPhotoCalendarCouponButtonTap()

            val inputCouponIntent = Intent(view.context, StoreInputCouponActivity::class.java)
            inputCouponIntent.putExtra(StoreInputCouponActivity.Key.From.key, StoreInputCouponActivity.From.Top.code)
            startActivity(inputCouponIntent)
        }


        // 住所リスト
        view.findViewById<AddresseeListView>(R.id.address_list)?.let { list ->
            list.visibility = View.VISIBLE

            destinations?.let { destinations ->
                destinations.filter { order?.destinationId?.contains(it.id) ?: false }?.let {
                    list.destinations(it)
                }
            }
        }

        // 注文状況
        orderButton?.let {
            it.text = SydatroApplication.instance.getString(R.string.store_order_state)
            it.setOnClickListener {
                // track
                StoreCalendarTracker.trackPhotoCalendarOrderStatusButtonTap()

                val selectIntent = Intent(it.context, StoreCalendarOrderStatusActivity::class.java)
                // Passes the order and destinations held at tap time; destinations may be null,
                // and then a null array is put into the extra.
                selectIntent.putExtra(Order.Key.Object.name, order)
                selectIntent.putExtra(jp.sydatro.android.model.store.Destination.Key.Object.key, destinations?.toTypedArray())
                startActivityForResult(selectIntent, GlobalVars.ACTIVITY_RESULT_PHOTO_CALENDAR_TOP)
            }
        }
    }

    private fun setCalendarPreview(view: View) {
        val preview = view.findViewById<CalendarPreView>(R.id.calendar_preview)
        // The preview is initialised only when a model exists, but both listeners are always
        // attached.
        photoCalendarModel?.let {
            preview.init(it, CalendarPreView.Type.TOP)
        }

        preview.startEditClickListener = View.OnClickListener {
            // track
            StoreCalendarTracker.trackPhotoCalendarEditButtonTap()

            val editIntent = Intent(preview.context, StoreCalendarEditActivity::class.java)
            startActivityForResult(editIntent, GlobalVars.ACTIVITY_RESULT_PHOTO_CALENDAR_TOP)
        }

        preview.setOnClickListener {
            // track
            StoreCalendarTracker.trackPhotoCalendarImageTap()

            val intent = Intent(preview.context, StoreCalendarPreview::class.java)
            // The lambda reads the property when tapped, so a calendar that arrives after setup is
            // what gets passed.
            intent.putExtra(jp.sydatro.android.model.store.PhotoCalendar.Key.Object.key, photoCalendarModel)
            startActivity(intent)
        }
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        savedInstanceState?.let {
            // Acts only when the restored bundle holds a calendar under this key. It adopts that
            // calendar, saves it locally and rebuilds the view, so the cache and the screen agree.
            it.getParcelable<jp.sydatro.android.model.store.PhotoCalendar>(jp.sydatro.android.model.store.PhotoCalendar.Key.Object.key)?.let {
                this.photoCalendarModel = it
                this.photoCalendarModel?.saveLocal(context)
                view?.let {
                    setVisiblePreview(it)
                    createView(it)
                }
            }
        }
    }

    /**
     * Refreshes from the server every time the fragment becomes visible, not just once after
     * creation.
     */
    override fun onStart() {
        super.onStart()

        view?.let {
            updateCalendar(it)
        }
    }

    private fun updateCalendar(view: View) {
        // Kept so the callback objects below can refer to the fragment's members explicitly.
        val fragment = this@PhotoCalendarTopFragment

        // ローカルにカレンダーが無い場合のみローディングを表示
        if (photoCalendarModel == null) {
            modal = WNModalLoader(view.context)
            modal!!.show()
        } else {
            modal = null
        }


        val calendarCallBack: WNAPICallback<CalendarResponse> = object : WNAPICallback<CalendarResponse>(view.context) {
            override fun onSuccess(body: CalendarResponse?) {
                body?.let {
                    if (it.data != null) {
                        // The server calendar replaces the cached one, and the visibility is
                        // re-evaluated against the fragment's current view, which is null if that
                        // view is gone.
                        fragment.photoCalendarModel = it.data!!.convert()

                        val v = fragment.view
                        if (v != null) {
                            fragment.setVisiblePreview(v)
                        }

                        fragment.photoCalendarModel?.saveLocal(context)
                    }
                }
                // This runs even when body or data is null, so updates made earlier in the chain
                // (order, destinations) are still drawn. It uses the view captured when
                // updateCalendar started.
                fragment.createView(view)
            }

            override fun onFailure(call: Call<CalendarResponse>, t: Throwable) {
                fragment.modal?.hide()
                super.onFailure(call, t)
            }
        }

        val destinationCallback: WNAPICallback<StoreCalendarService.Base<List<DestinationResponse>>> = object : WNAPICallback<StoreCalendarService.Base<List<DestinationResponse>>>(view.context) {
            override fun onSuccess(body: StoreCalendarService.Base<List<DestinationResponse>>?) {
                body?.let {
                    it.data?.let { data ->
                        fragment.destinations = data.map { it.convert() }
                        fragment.destinations?.saveLocal(context)
                    }
                }
                // The calendar request starts only after destinations succeed; a failure here ends
                // the chain, and the calendar keeps its cached value.
                StoreCalendarService.getInstance().getCalendar().enqueue(calendarCallBack)
            }

            override fun onResponse(call: Call<StoreCalendarService.Base<List<DestinationResponse>>>, response: Response<StoreCalendarService.Base<List<DestinationResponse>>>) {
                // Only a failed response hides the loader here; a successful one goes to the base
                // handler and the loader state is left unchanged.
                if (!response.isSuccessful) {
                    fragment.modal?.hide()
                }
                super.onResponse(call, response)
            }

            override fun onFailure(call: Call<StoreCalendarService.Base<List<DestinationResponse>>>, t: Throwable) {
                fragment.modal?.hide()
                super.onFailure(call, t)
            }
        }

        val orderCallBack: WNAPICallback<StoreCalendarService.Base<OrderResponse>> = object : WNAPICallback<StoreCalendarService.Base<OrderResponse>>(view.context) {
            override fun onSuccess(body: StoreCalendarService.Base<OrderResponse>?) {
                body?.let {
                    it.data?.let {
                        fragment.order = it.convert()
                        fragment.order?.saveLocal(context)
                    }
                }
                // Destinations are requested only after the order succeeds, so a failed order
                // response stops the whole refresh.
                StoreCalendarService.getInstance().getDestinations().enqueue(destinationCallback)
            }

            override fun onResponse(call: Call<StoreCalendarService.Base<OrderResponse>>, response: Response<StoreCalendarService.Base<OrderResponse>>) {
                // The loader is hidden as soon as the order response arrives, whether it succeeded
                // or not, so it does not stay up during the destinations and calendar requests.
                fragment.modal?.hide()
                if (response.isSuccessful) {
                    // A successful response is handed to onSuccess directly instead of through the
                    // base onResponse; other responses go to the base handler.
                    onSuccess(response.body())
                } else {
                    super.onResponse(call, response)
                }
            }

            override fun onFailure(call: Call<StoreCalendarService.Base<OrderResponse>>, t: Throwable) {
                fragment.modal?.hide()
                super.onFailure(call, t)
            }
        }

        // The order request is the first stage; all the later stages are started from the
        // callbacks above.
        StoreCalendarService.getInstance().getOrder().enqueue(orderCallBack)
    }
}
