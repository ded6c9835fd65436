/*
 * Shows the status of an existing photo calendar subscription order: its delivery destinations,
 * payment details, credit card and calendar amount. From here the user can change destinations or
 * the card, open the subscription Q&A, mail support or stop the order. onCreate takes the order
 * and destinations from intent extras before any set* method runs, since every one of them reads
 * those lateinit fields. After returning from the destination or card screen, onActivityResult
 * fetches the order and then the destinations, saves both locally and redraws the same views.
 */
package jp.sydatro.android.activity.store

import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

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
import jp.sydatro.android.model.store.saveLocal
import jp.sydatro.android.network.StoreCalendarService
import jp.sydatro.android.network.store.response.DestinationResponse
import jp.sydatro.android.network.store.response.OrderResponse
import jp.sydatro.android.util.SupportMailOpener
import jp.sydatro.android.util.WNAPICallback
import jp.sydatro.android.util.WNAlertDialog
import jp.sydatro.android.util.WNConfirmDialog
import jp.sydatro.android.util.WNModalLoader
import jp.sydatro.android.util.tracker.StoreCalendarTracker
import jp.sydatro.android.view.store.CreditCardDisplayView
import jp.sydatro.android.view.store.PaymentDetailView

import retrofit2.Call
import retrofit2.Response

class StoreCalendarOrderStatusActivity : WithBarActivity() {

    /**
     * Lazily looked up on first access, so these must not be read before setContent has inflated
     * the layout in onCreate.
     */
    private val paymentDetailView: PaymentDetailView? by lazy { findViewById<PaymentDetailView>(R.id.order_confirm_payment_detail_view) }
    private val creditCardDisplayView: CreditCardDisplayView? by lazy { findViewById<CreditCardDisplayView>(R.id.creditDisplayView) }
    private val recyclerView by lazy { findViewById<RecyclerView>(R.id.deliveryList) }

    /**
     * Assigned from the intent in onCreate and replaced after a refetch in onActivityResult; every
     * set* method reads it, so it must be assigned before they run.
     */
    lateinit var order: Order
    lateinit var destinations: List<Destination>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent(R.layout.activity_store_calendar_order_status)
        setTitleLabel(getString(R.string.sotre_monthly_status_title))
        findViewById<TextView>(R.id.store_calendar_next_anotation_text).text = getString(R.string.store_status_credit_caption)

        order = intent.getParcelableExtra(Order.Key.Object.name)
        // Each element of the parcelable array is cast to Destination, so the extra must contain
        // only Destination objects.
        destinations = intent.getParcelableArrayExtra(Destination.Key.Object.key).map { it as Destination }

        // Runs after both lateinit fields are set, because these methods read order and
        // destinations.
        setNaviButtons()
        setDeliveryList()
        setCalendarPreview()
        setListener()
        setCalendarAmount()

        paymentDetailView?.order(order)
    }

    private fun setListener() {
        findViewById<View>(R.id.orderChangeButton)?.setOnClickListener {
            StoreCalendarTracker.trackPhotoCalendarOrderStatusOrderChangeButtonTap()

            val orderChangeIntent = Intent(this, StoreSelectDestinationActivity::class.java)
            // The request code is what onActivityResult checks to decide whether to refetch the
            // order.
            startActivityForResult(orderChangeIntent, GlobalVars.ACTIVITY_RESULT_PHOTO_CALENDAR_CHANGE_ORDER)
        }

        findViewById<View>(R.id.store_low_link)?.setOnClickListener {
            stopOrder()
        }

        findViewById<View>(R.id.about_subscription)?.setOnClickListener {
            val subscriptionIntent = Intent(this, StorePhotoCalendarLpActivity::class.java).apply {
                putExtra(StorePhotoCalendarLpActivity.Key.Type.key, StorePhotoCalendarLpActivity.Type.QA.name)
                putExtra(StorePhotoCalendarLpActivity.Key.Anchor.key, StorePhotoCalendarLpActivity.QAAnchor.Subscription.tag)
            }
            startActivity(subscriptionIntent)
        }

        // Turns the support mail address inside this caption into a tappable link that opens a
        // support mail through SupportMailOpener.
        findViewById<TextView>(R.id.attension7)?.let { textView ->
            val originalText = textView.text.toString()
            val supportAddress = getString(R.string.store_support_mail_address)

            val spannableString = SpannableStringBuilder()
            spannableString.append(textView.text)

            val clickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val description = getString(R.string.store_contact_description)
                    SupportMailOpener.exec(this@StoreCalendarOrderStatusActivity, getString(R.string.store_support_mail_address), description, "", SupportMailOpener.From.Other)
                }
            }
            // The span covers the first occurrence of the address, so the caption text must
            // contain it. For example, an address found at index 10 with length 9 gives a span
            // from 10 to 19.
            spannableString.setSpan(clickableSpan, originalText.indexOf(supportAddress), originalText.indexOf(supportAddress) + supportAddress.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            textView.text = spannableString
            // ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
            textView.movementMethod = LinkMovementMethod.getInstance()
        }
    }

    private fun setCalendarPreview() {
        creditCardDisplayView?.let { creditCardView ->
            creditCardView.creditCard(order.creditCard, order.activated, order.totalPrice)
            creditCardView.onButtonListener = View.OnClickListener {
                // A null card is tracked as a registration tap, otherwise as a change tap; both
                // open the same credit input screen.
                if (order.creditCard == null) {
                    StoreCalendarTracker.trackPhotoCalendarOrderStatusCreditCardRegistrationButtonTap()
                } else {
                    StoreCalendarTracker.trackPhotoCalendarOrderStatusCreditCardChangeButtonTap()
                }

                val creditInput = Intent(this, StoreCalendarCreditInputActivity::class.java)
                startActivityForResult(creditInput, GlobalVars.ACTIVITY_RESULT_PHOTO_CALENDAR_INPUT_CREDIT)
            }
        }
    }

    private fun stopOrder() {
        StoreCalendarTracker.trackPhotoCalendarOrderStatusOrderStopButtonTap()

        // The confirm dialog's listener receives the user's choice; only onSuccess starts the
        // cancellation.
        WNConfirmDialog.show(this,
                "",
                getString(R.string.store_delete_order_title),
                getString(R.string.store_order_stop),
                getString(R.string.store_order_continue),
                WNEventListener(this, object : WNEventListenerInterface {
                    override fun onSuccess(result: Any?) {
                        val loader = WNModalLoader(this@StoreCalendarOrderStatusActivity)
                        loader.show()
                        // The loader is shown before the cancel request and hidden in both
                        // onResponse and onFailure, so it is dismissed whatever the outcome.
                        StoreCalendarService.getInstance().cancelCalendar().enqueue(object : WNAPICallback<StoreCalendarService.Base<Any>>(this@StoreCalendarOrderStatusActivity) {
                            override fun onSuccess(response: StoreCalendarService.Base<Any>?) {
                                // A successful cancellation closes this screen.
                                finish()
                            }

                            override fun onResponse(call: Call<StoreCalendarService.Base<Any>>, response: Response<StoreCalendarService.Base<Any>>) {
                                loader.hide()
                                super.onResponse(call, response)
                            }

                            override fun onFailure(call: Call<StoreCalendarService.Base<Any>>, t: Throwable) {
                                // A network failure only hides the loader; no message is shown and
                                // the screen stays open.
                                loader.hide()
                            }
                        })
                    }

                    // Declining the dialog does nothing, and the order continues.
                    override fun onError(status: String?, message: Any?) {
                    }

                }))
    }

    override fun onStart() {
        super.onStart()

        // Runs on every onStart, so returning from the child screens records the page view again.
        StoreCalendarTracker.trackScreenPhotoCalendarOrderStatusPage()
    }

    internal fun setDeliveryList() {
        // Keeps only the destinations whose id appears in order.destinationId and preserves their
        // list order. For example, ids 1, 2 and 3 with destinationId containing 1 and 3 give two
        // rows, 1 then 3. Each row is unselected and uses the STATE view type.
        fun makeCalendarListList(destinations: List<Destination>): List<StoreSelectAddressListRowItem> {
            return destinations.filter {
                order.destinationId.contains(it.id)
            }.map {
                StoreSelectAddressListRowItem(it, false, StoreSelectAddressListRowItem.ViewType.STATE)
            }
        }

        // A new adapter is built on each call, so calling this again after a refresh replaces the
        // whole list.
        recyclerView.adapter = StoreAddressAdapter(this, makeCalendarListList(destinations))
        recyclerView.layoutManager = LinearLayoutManager(this)
    }

    internal fun setCalendarAmount() {
        findViewById<TextView>(R.id.amountText)?.let {
            val productText = getString(R.string.store_photo_clalendar_item_name)
            // The inner it is a detail line. The first detail whose name equals the localized
            // product name supplies the amount; if there is no match or the amount is null, "0" is
            // shown.
            it.text = order.details.find { it.name == productText }?.amount?.toString() ?: "0"
        }
    }

    private fun setNaviButtons() {
        // Inflated without a parent and handed to the base class as the only navigation button;
        // tapping it closes the screen.
        val closeButton = layoutInflater.inflate(R.layout.parts_button_navi_close, null) as WNImageButton
        closeButton.setOnClickListener {
            finish()
        }

        super.setNaviButtons(arrayOf(closeButton), null, null)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only these two request codes trigger a refresh. resultCode is not checked, so returning
        // by cancel also refetches.
        if (requestCode == GlobalVars.ACTIVITY_RESULT_PHOTO_CALENDAR_CHANGE_ORDER || requestCode == GlobalVars.ACTIVITY_RESULT_PHOTO_CALENDAR_INPUT_CREDIT) {
            val activity = this
            val loader = WNModalLoader(this)
            loader.show()
            // Two requests run in a chain: destinations are fetched only from the order request's
            // onSuccess. The loader stays visible until the destinations response or failure hides
            // it.
            StoreCalendarService.getInstance().getOrder().enqueue(object : WNAPICallback<StoreCalendarService.Base<OrderResponse>>(this) {

                override fun onSuccess(response: StoreCalendarService.Base<OrderResponse>?) {
                    // If data is null, the previous order is kept, but the destinations are still
                    // fetched.
                    response?.data?.let { orderResponse ->
                        activity.order = orderResponse.convert()
                        activity.order.saveLocal(activity)
                    }

                    StoreCalendarService.getInstance().getDestinations().enqueue(object : WNAPICallback<StoreCalendarService.Base<List<DestinationResponse>>>(context) {
                        override fun onSuccess(response: StoreCalendarService.Base<List<DestinationResponse>>?) {
                            response?.data?.let { list ->
                                activity.destinations = list.map { it.convert() }
                                activity.destinations.saveLocal(activity)

                                // Everything is redrawn only when destination data is present,
                                // using the order assigned above.
                                activity.setDeliveryList()
                                activity.paymentDetailView?.order(activity.order)
                                activity.creditCardDisplayView!!.creditCard(activity.order.creditCard, activity.order.activated, activity.order.totalPrice)

                                activity.setCalendarAmount()
                            }
                        }

                        // The loader is hidden after the base handling of the destinations
                        // response.
                        override fun onResponse(call: Call<StoreCalendarService.Base<List<DestinationResponse>>>, response: Response<StoreCalendarService.Base<List<DestinationResponse>>>) {
                            super.onResponse(call, response)
                            loader.hide()
                        }

                        override fun onFailure(call: Call<StoreCalendarService.Base<List<DestinationResponse>>>, t: Throwable) {
                            // A destinations failure only hides the loader, and the views keep
                            // showing their previous content.
                            loader.hide()
                        }
                    })
                }

                override fun onFailure(call: Call<StoreCalendarService.Base<OrderResponse>>, t: Throwable) {
                    // An order request failure hides the loader with no message, and no
                    // destinations request is made.
                    loader.hide()
                }

                // Overrides the base handling. A successful HTTP response passes the body straight
                // to onSuccess and leaves the loader up for the chained request. Any other status
                // hides the loader and shows an order-error alert when a context is available.
                override fun onResponse(call: Call<StoreCalendarService.Base<OrderResponse>>, response: Response<StoreCalendarService.Base<OrderResponse>>) {
                    if (response.isSuccessful) {
                        onSuccess(response.body())
                    } else {
                        loader.hide()
                        context?.let {
                            WNAlertDialog.show(it, "",
                                    it.getString(R.string.store_error_get_order))
                        }
                    }
                }
            })
        }
    }
}
