/*
 * Holds one order as decoded from a JSON response and turns it into the app's Order model. Gson
 * fills the properties, using each @SerializedName value as the JSON key, or the property name
 * where there is none. convert() then copies the fields across and converts the nested credit card
 * and detail responses through their own convert() methods.
 */
package jp.sydatro.android.network.store.response

import com.google.gson.annotations.SerializedName

import jp.sydatro.android.model.store.Order

data class OrderResponse(
        val id: Int,
        @SerializedName("commodity_price")
        val commodityPrice: Int,
        @SerializedName("total_price")
        val totalPrice: Int,
        @SerializedName("discount_price")
        val discountPrice: Int,
        @SerializedName("destination_ids")
        val destinationId: List<Int>,
        @SerializedName("order_number")
        val orderNumber: String,
        val uuid: String,
        @SerializedName("billing_date")
        val billingDate: String,
        @SerializedName("charged_at")
        val chargedAt: String? = "",
        @SerializedName("consumption_tax")
        val consumptionTax: Int,
        @SerializedName("credit_card")
        val creditCard: CreditResponse?,
        val details: List<OrderDetailResponse>,
        @SerializedName("postage_price")
        val postagePrice: Int,
        @SerializedName("monthly_price")
        val monthlyPrice: Int,
        @SerializedName("coupon_code")
        val couponCode: String = "",
        @SerializedName("is_first")
        val isFirst: Boolean = true,
        val activated: Boolean) {

    /**
     * Builds an Order from these fields. A null chargedAt becomes an empty string and a null
     * creditCard stays null. Each detail is converted in list order, so an empty details list
     * gives an empty list.
     */
    fun convert(): Order {
        return Order(
                id = id,
                commodityPrice = commodityPrice,
                totalPrice = totalPrice,
                discountPrice = discountPrice,
                destinationId = destinationId,
                billingDate = billingDate,
                chargedAt = chargedAt ?: "",
                consumptionTax = consumptionTax,
                creditCard = creditCard?.convert(),
                details = details.map { it.convert() },
                postagePrice = postagePrice,
                monthlyPrice = monthlyPrice,
                couponCode = couponCode,
                isFirst = isFirst,
                activated = activated)
    }
}
