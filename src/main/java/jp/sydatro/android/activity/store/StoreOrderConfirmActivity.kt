/*
 * Shows a photo calendar order for confirmation, lets the user add a coupon or a card, and places
 * the order. The flow starts in setConfirmView, which gathers the destination ids and coupon.
 * initView then fetches the priced order and stores it in `order`. order() and onActivityResult
 * later read that field to send or reload the same ids and coupon. Coupon entry and card
 * registration come back through onActivityResult, which fetches the order again. Placing the
 * order posts it, fetches the resulting calendar, and hands that to the completion screen before
 * this one finishes.
 */
package jp.sydatro.android.activity.store

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import java.util.Calendar
import jp.sydatro.android.GlobalVars
import jp.sydatro.android.R
import jp.sydatro.android.activity.WebViewActivity
import jp.sydatro.android.activity.WithBarActivity
import jp.sydatro.android.lib.WNImageButton
import jp.sydatro.android.model.store.Destination
import jp.sydatro.android.model.store.Order
import jp.sydatro.android.model.store.PhotoCalendar
import jp.sydatro.android.network.StoreCalendarService
import jp.sydatro.android.network.store.response.CalendarResponse
import jp.sydatro.android.network.store.response.OrderResponse
import jp.sydatro.android.util.WNAPICallback
import jp.sydatro.android.util.WNAlertDialog
import jp.sydatro.android.util.WNModalLoader
import jp.sydatro.android.util.day
import jp.sydatro.android.util.month
import jp.sydatro.android.util.tracker.StoreCalendarTracker
import jp.sydatro.android.view.store.CreditCardDisplayView
import jp.sydatro.android.view.store.PaymentDetailView
import retrofit2.Call
import retrofit2.Response

class StoreOrderConfirmActivity : WithBarActivity() {

    /**
     * Request codes that let onActivityResult tell the coupon screen's result from the card
     * screen's. This screen starts both of those screens.
     */
    companion object {
        private const val requestCodeInputCoupon = 1070
        private const val requestCodeRegisterCreditCard = 1071
    }

    /**
     * Last order fetched from the server, or null until a load returns data. It is read when
     * ordering, when the card button is tapped, and to carry ids and a coupon into a reload.
     */
    private var order: Order? = null
    /**
     * Looked up on first use, so it must not be touched before setContent in onCreate has inflated
     * the layout.
     */
    private val cardDisplayView: CreditCardDisplayView by lazy {
        findViewById<CreditCardDisplayView>(R.id.order_confirm_credit_display_view)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Content must be set first, because every later step looks up views in this layout.
        this.setContent(R.layout.activity_store_order_confirm)
        setTitleLabel(getString(R.string.calendar_order_confirm_title))
        setConfirmView()
        setListener()
        setNaviButtons()
    }

    private fun setConfirmView() {

        // From the 16th onward the description names the following month; through the 15th it
        // names the current one. On day 20 with getMonth() at 4, it shows 5; in December, 1.
        val month = if (Calendar.getInstance().day > GlobalVars.PHOTO_CALENDAR_SWITCHING_DATE) Calendar.getInstance().month % 12 + 1 else Calendar.getInstance().month
        val description: TextView = findViewById<TextView>(R.id.description)
        // The computed month is passed as the format argument of the description string resource.
        description.text = getString(R.string.store_calendar_confirm_description, month)


        // Destinations passed in the intent take precedence over the locally saved order
        val destinationIds = intent.getIntArrayExtra(Destination.Key.Ids.name)?.toList()
                ?: Order.getLocal(this@StoreOrderConfirmActivity)?.destinationId ?: emptyList()

        // Without a coupon extra, an empty code is sent with the first order request.
        val couponCode = intent.getStringExtra(PhotoCalendar.Key.Coupon.key) ?: ""
        initView(destinationIds.toList(), couponCode)

    }

    private fun setListener() {
        // Coupon entry is started for a result, so an entered coupon returns through
        // onActivityResult and reloads the order.
        findViewById<View>(R.id.order_confirm_coupon_input_button)?.setOnClickListener {
            StoreCalendarTracker.trackPhotoCalendarCouponUseButtonTap()
            val intent = Intent(this@StoreOrderConfirmActivity, StoreInputCouponActivity::class.java)
            startActivityForResult(intent, requestCodeInputCoupon)
        }

        findViewById<View>(R.id.store_low_link)?.setOnClickListener {
            StoreCalendarTracker.trackPhotoCalendarTermsOfUseButtonTap()
            val intent = Intent(this@StoreOrderConfirmActivity, WebViewActivity::class.java)
            intent.apply {
                putExtra("url", GlobalVars.protocol + "://" + getString(R.string.host) + "/" + getString(R.string.photo_calendar_law_url))
                putExtra("pageTitle", getString(R.string.specified_commercial_transactions))
            }
            startActivity(intent)
        }

        // This and store_confirm_about_subscription both open the Q&A page at the subscription
        // anchor.
        findViewById<View>(R.id.about_subscription)?.setOnClickListener {
            val intent = Intent(this@StoreOrderConfirmActivity, StorePhotoCalendarLpActivity::class.java).apply {
                putExtra(StorePhotoCalendarLpActivity.Key.Type.key, StorePhotoCalendarLpActivity.Type.QA.name)
                putExtra(StorePhotoCalendarLpActivity.Key.Anchor.key, StorePhotoCalendarLpActivity.QAAnchor.Subscription.tag)
            }
            startActivity(intent)
        }

        findViewById<View>(R.id.agreement)?.setOnClickListener {
            StoreCalendarTracker.trackPhotoCalendarSpecifiedCommercialTransactionButtonTap()
            val intent = Intent(this@StoreOrderConfirmActivity, WebViewActivity::class.java)
            intent.apply {
                // Unlike the link above, the scheme and host here come from the store-specific
                // string resources.
                putExtra("url", getString(R.string.store_protocol) + "://" + getString(R.string.store_host) + "/" + getString(R.string.photo_calendar_terms_url))
                putExtra("pageTitle", getString(R.string.term_of_service))
            }
            startActivity(intent)
        }

        cardDisplayView?.apply {
            onButtonListener = View.OnClickListener {
                // Registration is tracked when no order is loaded or it has no card; change is
                // tracked when it already has one.
                if (order?.creditCard == null) {
                    StoreCalendarTracker.trackPhotoCalendarCardRegistrationButtonTap()
                } else {
                    StoreCalendarTracker.trackPhotoCalendarCardChangeButtonTap()
                }
                val intent = Intent(this@StoreOrderConfirmActivity, StoreCalendarCreditInputActivity::class.java)
                // The screen starts it: inside apply the view's own startActivityForResult would be
                // taken, and its result would never reach onActivityResult.
                this@StoreOrderConfirmActivity.startActivityForResult(intent, requestCodeRegisterCreditCard)
            }
        }

        findViewById<View>(R.id.store_order_confirm_order_button)?.setOnClickListener {
            order()
        }

        findViewById<View>(R.id.store_confirm_about_subscription)?.setOnClickListener {
            val intent = Intent(this@StoreOrderConfirmActivity, StorePhotoCalendarLpActivity::class.java).apply {
                putExtra(StorePhotoCalendarLpActivity.Key.Type.key, StorePhotoCalendarLpActivity.Type.QA.name)
                putExtra(StorePhotoCalendarLpActivity.Key.Anchor.key, StorePhotoCalendarLpActivity.QAAnchor.Subscription.tag)
            }
            startActivity(intent)
        }
    }

    /**
     * Places the order in two requests: the post, then a calendar fetch whose result goes to the
     * completion screen.
     */
    private fun order() {
        StoreCalendarTracker.trackPhotoCalendarOrderFinishButtonTap()
        val loader = WNModalLoader(this@StoreOrderConfirmActivity)
        loader.show()

        val nextIntent = Intent(this@StoreOrderConfirmActivity, StoreOrderCompleteActivity::class.java)

        // Ids and coupon come from the loaded order, so both are null if no order has loaded.
        val request = StoreCalendarService.OrderRequest(order?.destinationId, order?.couponCode)
        StoreCalendarService.getInstance().postOrder(request).enqueue(object : WNAPICallback<StoreCalendarService.Base<Any>>(this@StoreOrderConfirmActivity) {
            override fun onSuccess(response: StoreCalendarService.Base<Any>?) {
                // The loader from the post is still showing, so it also covers this second
                // request.
                StoreCalendarService.getInstance().getCalendar().enqueue(object : WNAPICallback<CalendarResponse>(context) {
                    override fun onSuccess(response: CalendarResponse?) {
                        // Without calendar data the screen stays open, and onResponse below still
                        // hides the loader.
                        response?.data?.let { calendarResponse ->
                            val calendar = calendarResponse.convert()
                            nextIntent.putExtra(PhotoCalendar.Key.Object.key, calendar)
                            // RESULT_OK is set before finish so the screen that opened this one
                            // receives it.
                            setResult(RESULT_OK)
                            startActivity(nextIntent)
                            finish()
                        }
                    }

                    override fun onFailure(call: Call<CalendarResponse>, t: Throwable) {
                        loader.hide()
                    }

                    override fun onResponse(call: Call<CalendarResponse>, response: Response<CalendarResponse>) {
                        super.onResponse(call, response)
                        loader.hide()
                    }
                })
            }

            override fun onFailure(call: Call<StoreCalendarService.Base<Any>>, t: Throwable) {
                loader.hide()
            }

            override fun onResponse(call: Call<StoreCalendarService.Base<Any>>, response: Response<StoreCalendarService.Base<Any>>) {
                super.onResponse(call, response)
                // After a successful post the loader stays up for the calendar request; here only
                // an error status hides it.
                if (!response.isSuccessful) {
                    loader.hide()
                }
            }
        })
    }

    /**
     * Runs on every start, so coming back from the coupon, card or web screens tracks the page
     * again.
     */
    override fun onStart() {
        super.onStart()
        StoreCalendarTracker.trackScreenPhotoCalendarOrderConfirmPage()
    }

    /**
     * Fetches the priced order for the given ids and coupon, stores it in `order`, and fills the
     * payment, card and destination-count views.
     */
    private fun initView(destinationIds: List<Int>, code: String? = null) {
        val loader = WNModalLoader(this)
        loader.show()

        findViewById<PaymentDetailView>(R.id.order_confirm_payment_detail_view)?.let { paymentView ->
            StoreCalendarService.getInstance().getOrder(destinationIds.toList(), code).enqueue(object : WNAPICallback<StoreCalendarService.Base<OrderResponse>>(this) {
                override fun onSuccess(response: StoreCalendarService.Base<OrderResponse>?) {
                    // A response without data leaves the previous order in place, so the views
                    // below redraw that one.
                    response?.data?.let { order = it.convert() }

                    order
                            ?.let {
                                paymentView.order(it)
                                cardDisplayView?.creditCard(it.creditCard, it.activated, it.totalPrice)
                                // Shows how many destinations the order covers; for ids [4, 9, 12]
                                // it shows 3.
                                findViewById<TextView>(R.id.amountText)?.text = it.destinationId.size.toString()
                            }

                    // This runs even when there is no order, and the card view then gets no card,
                    // not activated, and a total of -1.
                    cardDisplayView.creditCard(order?.creditCard, order?.activated ?: false, order?.totalPrice ?: -1)
                }

                override fun onFailure(call: Call<StoreCalendarService.Base<OrderResponse>>, t: Throwable) {
                    loader.hide()
                }

                // onResponse is overridden without calling super. A successful status goes
                // straight to onSuccess, anything else shows the fetch error, and the loader is
                // hidden either way.
                override fun onResponse(call: Call<StoreCalendarService.Base<OrderResponse>>, response: Response<StoreCalendarService.Base<OrderResponse>>) {
                    if (response.isSuccessful) {
                        onSuccess(response.body())
                    } else {
                        context?.let { context ->
                            WNAlertDialog.show(context, "", context.getString(R.string.store_error_get_order))
                        }
                    }

                    loader.hide()
                }
            })

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A coupon entry and a card registration both trigger an order reload. A result without a
        // coupon (the card's) reloads with the coupon of the order shown.
        if ((requestCode == requestCodeInputCoupon || requestCode == requestCodeRegisterCreditCard) && resultCode == Activity.RESULT_OK) {
            val loader = WNModalLoader(this@StoreOrderConfirmActivity)
            // Only a missing extra falls back to the shown order's coupon; an empty string from
            // the coupon screen is sent as is.
            val couponCode = data?.getStringExtra(PhotoCalendar.Key.Coupon.key) ?: order?.couponCode

            // Reuses the destination ids of the order shown, which are null if none has loaded.
            StoreCalendarService.getInstance().getOrder(order?.destinationId, couponCode).enqueue(object : WNAPICallback<StoreCalendarService.Base<OrderResponse>>(this@StoreOrderConfirmActivity) {
                override fun onSuccess(response: StoreCalendarService.Base<OrderResponse>?) {
                    response?.data?.convert()?.let {
                        order = it
                        // initView then makes its own order request with the same ids and coupon
                        // behind its own loader, refreshing the payment and count views.
                        initView(it.destinationId, couponCode)
                        cardDisplayView.creditCard(order?.creditCard, order?.activated ?: false, order?.totalPrice ?: -1)
                    }
                }

                override fun onFailure(call: Call<StoreCalendarService.Base<OrderResponse>>, t: Throwable) {
                    loader.hide()
                }

                override fun onResponse(call: Call<StoreCalendarService.Base<OrderResponse>>, response: Response<StoreCalendarService.Base<OrderResponse>>) {

                    // As in initView, super is skipped, so only this branch chooses between
                    // onSuccess and the error dialog.
                    if (response.isSuccessful) {
                        onSuccess(response.body())
                    } else {
                        context?.let { context ->
                            WNAlertDialog.show(context, "", context.getString(R.string.store_error_get_order))
                        }
                    }
                    loader.hide()
                }
            })
        }

        // Super runs for every result, including the two handled above.
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun setNaviButtons() {
        // Inflated without a parent, so layout params on the button's root are not applied.
        val backButton = layoutInflater.inflate(R.layout.parts_button_navi_back, null) as WNImageButton
        backButton.setOnClickListener {
            // Back only finishes without setting a result, so the caller gets RESULT_CANCELED.
            finish()
        }
        // The back button is passed as the only button in the first slot, and the other two slots
        // are null.
        setNaviButtons(arrayOf(backButton), null, null)
    }
}
