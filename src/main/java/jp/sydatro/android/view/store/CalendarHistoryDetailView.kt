/*
 * Shows the details of one photo calendar order history entry as an overlay inflated from
 * store_calendar_history_detail_layout. show wires the close button to remove the overlay, fills
 * the calendar, order and destination sections from the given OrderHistoryItem, and only then
 * makes the overlay visible. Each section looks up its views with safe calls, so a view absent
 * from the layout is skipped rather than failing. A pending order changes several texts: the
 * calendar image falls back to an undecided picture, the order date gets a suffix and the payment
 * label becomes the scheduled-amount text.
 */
package jp.sydatro.android.view.store

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import java.text.SimpleDateFormat
import java.util.Locale
import jp.sydatro.android.R
import jp.sydatro.android.SydatroApplication
import jp.sydatro.android.adapter.StoreAddressAdapter
import jp.sydatro.android.adapter.StoreSelectAddressListRowItem
import jp.sydatro.android.model.store.OrderHistoryItem
import jp.sydatro.android.view.OverLayView

@SuppressLint("ViewConstructor")
class CalendarHistoryDetailView(
    activity: Activity,
    parent: ViewGroup
) : OverLayView(activity, parent, R.layout.store_calendar_history_detail_layout) {

    /**
     * 詳細を表示します
     *
     * @param orderHistoryItem : 注文履歴
     */
    fun show(orderHistoryItem: OrderHistoryItem) {

        // The close button removes the overlay rather than merely hiding it.
        view.findViewById<View>(R.id.history_detail_close_button)?.let {
            it.setOnClickListener { remove() }
        }
        setCalendarData(orderHistoryItem)
        setDetailData(orderHistoryItem)
        setAddressList(orderHistoryItem)

        // Calls the inherited no-argument show after every section is bound, so the overlay is
        // made visible only once its data is in place.
        this.show()
    }

    /**
     * カレンダーのデータを設定します
     */
    private fun setCalendarData(orderHistoryItem: OrderHistoryItem) {
        // 対象月
        view.findViewById<TextView>(R.id.target_date_text_view)?.let {
            val wrappedMonth = orderHistoryItem.month
            val wrappedYear = orderHistoryItem.year

            // year_month is formatted with the year as its first argument and the month as its
            // second.
            it.text =
                SydatroApplication.instance.getString(R.string.year_month, wrappedYear, wrappedMonth)
        }


        // カレンダー画像
        view.findViewById<ImageView>(R.id.history_calendar_image_view)?.let { imageView ->
            val placeHolder =
                ResourcesCompat.getDrawable(activity.resources, R.drawable.icon_photocarender_future, null) ?: return@let
            // If the placeholder drawable cannot be loaded, the lambda returns before any image
            // request. A non-blank imagePath is loaded from that path; otherwise only a pending
            // order gets the undecided picture, and a settled order without a path leaves the
            // ImageView unchanged.
            if (orderHistoryItem.imagePath.isNotBlank()) {
                Picasso.get()
                    .load(orderHistoryItem.imagePath)
                    .placeholder(placeHolder)
                    .into(imageView)
            } else if (orderHistoryItem.isPending) {
                Picasso.get()
                    .load(R.drawable.img_undecided)
                    .placeholder(placeHolder)
                    .into(imageView)
            }
        }
    }

    /**
     * 詳細のデータを設定します
     */
    private fun setDetailData(orderHistoryItem: OrderHistoryItem) {
        // 注文番号
        view.findViewById<TextView>(R.id.order_number_text)?.let {
            it.text = orderHistoryItem.orderNumber
        }

        // 注文日
        view.findViewById<TextView>(R.id.order_date_text)?.let {
            val format = "yyyy-MM-dd HH:mm:ss"
            // chargedAt must match yyyy-MM-dd HH:mm:ss; a string that does not parse makes
            // SimpleDateFormat throw ParseException.
            val chargedDate = SimpleDateFormat(format, Locale.JAPAN).parse(orderHistoryItem.chargedAt)

            // Reformats the date as month and day without leading zeros, each followed by its
            // Japanese character, dropping the year and time.
            val wrappedDateString = SimpleDateFormat("M月d日", Locale.JAPAN).format(chargedDate)

            // Pending orders get the to_be_determined text appended directly after the date.
            it.text = if (orderHistoryItem.isPending) {
                wrappedDateString + SydatroApplication.instance.getString(R.string.to_be_determined)
            } else {
                wrappedDateString
            }
        }

        // 合計金額
        view.findViewById<TextView>(R.id.calendar_history_total_price_text)?.let {
            // yen is formatted with paymentAmount as its only argument.
            it.text = SydatroApplication.instance.getString(R.string.yen, orderHistoryItem.paymentAmount)
        }

        // 支払い金額備考
        view.findViewById<TextView>(R.id.order_history_payment_annotation_text)?.let {
            val wrappedPaymentAnnotation = orderHistoryItem.paymentAnnotation
            // A null or empty annotation sets the text view to GONE so it takes no space;
            // otherwise the view is shown with the annotation.
            if (wrappedPaymentAnnotation?.isNotEmpty() == true) {
                it.visibility = View.VISIBLE
                it.text = orderHistoryItem.paymentAnnotation
            } else {
                it.visibility = View.GONE
            }
        }

        // カード下4桁
        view.findViewById<TextView>(R.id.order_history_credit_number_text)?.let {
            // With a card on file, its last four digits fill masked_card_number; with no card, the
            // empty_card_number text is shown instead.
            val creditString = orderHistoryItem.creditCard?.let { wrappedCreditCard ->
                SydatroApplication.instance.getString(R.string.masked_card_number, wrappedCreditCard.last4)
            } ?: SydatroApplication.instance.getString(R.string.empty_card_number)

            it.text = creditString
        }

        // 未確定の場合は支払い欄の表記を決済予定金額にする
        if (orderHistoryItem.isPending) {
            // A settled order leaves paymentArea with whatever text the layout gives it.
            view.findViewById<TextView>(R.id.paymentArea)?.let { wrappedPaymentArea ->
                wrappedPaymentArea.text =
                    SydatroApplication.instance.getString(R.string.payment_schedule_amount)
            }
        }
    }

    /**
     * 宛先リストを設定します
     */
    private fun setAddressList(orderHistoryItem: OrderHistoryItem) {
        // A fresh layout manager and adapter are set on every call; destinations appear as
        // unselected EDITABLE rows, unlike the selected ADDRESSEE rows built by AddresseeListView.
        view.findViewById<RecyclerView>(R.id.order_history_address_list)?.let { wrappedRecyclerView ->
            wrappedRecyclerView.layoutManager = LinearLayoutManager(activity)
            wrappedRecyclerView.adapter = StoreAddressAdapter(
                activity,
                orderHistoryItem.destinations.map {
                    StoreSelectAddressListRowItem(it, isSelected = false, viewType = StoreSelectAddressListRowItem.ViewType.EDITABLE)
                }
            )
        }
    }
}
