/*
 * Maps one order line from the display_* JSON keys into an OrderDetail.
 */
package jp.sydatro.android.network.store.response

import com.google.gson.annotations.SerializedName
import jp.sydatro.android.model.store.OrderDetail
import kotlin.text.toIntOrNull

data class OrderDetailResponse(
    @SerializedName("display_amount")
    val amount: String,
    @SerializedName("display_name")
    val name: String,
    @SerializedName("display_price")
    val price: Int
) {

    /**
     * The amount arrives as a string: "3" becomes 3, while blank or non-numeric text such as "abc"
     * becomes 0 instead of throwing.
     */
    fun convert(): OrderDetail {
        return OrderDetail(
            this.amount.toIntOrNull() ?: 0,
            this.name,
            this.price
        )
    }

}
