/*
 * Describes one past order as the server returns it and converts it into an OrderHistoryItem for
 * the app. The nested CreditResponse and DestinationResponse objects are converted through their
 * own convert methods, so one call maps the whole tree.
 */
package jp.sydatro.android.network.store.response

import com.google.gson.annotations.SerializedName
import jp.sydatro.android.model.store.OrderHistoryItem

data class OrderHistoryResponse(
    val id: Int,
    val year: Int,
    val month: Int,
    @SerializedName("order_number")
    val orderNumber: String,
    @SerializedName("charged_at")
    val chargedAt: String? = "",
    @SerializedName("payment_amount")
    val paymentAmount: Int,
    @SerializedName("payment_annotation")
    val paymentAnnotation: String,
    @SerializedName("credit_card")
    val creditCard: CreditResponse?,
    @SerializedName("discount_price")
    val discountPrice: Int,
    @SerializedName("destinations")
    val destinations: List<DestinationResponse>,
    @SerializedName("calendar_image_path")
    val imagePath: String?,
    @SerializedName("is_pending")
    val isPending: Boolean
) {
    /**
     * A null card stays null and a null image path becomes an empty string. Destinations are
     * converted in list order, and chargedAt is passed through unchanged, null included.
     */
    fun convert(): OrderHistoryItem {
        return OrderHistoryItem(
            id = this.id,
            year = this.year,
            month = this.month,
            orderNumber = this.orderNumber,
            chargedAt = this.chargedAt,
            paymentAmount = this.paymentAmount,
            paymentAnnotation = this.paymentAnnotation,
            creditCard = this.creditCard?.convert(),
            discountPrice = this.discountPrice,
            imagePath = this.imagePath ?: "",
            destinations = destinations.map { it.convert() },
            isPending = this.isPending
        )
    }
}
