/*
 * Carries an order price estimate: the total, the extra charge for one more package, and optional
 * per-destination prices.
 */
package jp.sydatro.android.network.store.response

import com.google.gson.annotations.SerializedName

class OrderEstimationResponse(
    @SerializedName("total_price")
    val totalPrice: Int,
    @SerializedName("extra_charge_on_next_package")
    val extraChargeOnNextPackage: Int,
    val destinations: List<DestinationEstimation>? = null
) {

    /**
     * One entry of the destinations list, with postage kept apart from price.
     */
    class DestinationEstimation(
        val id: Int,
        val price: Int,
        @SerializedName("postage_price")
        val postagePrice: Int
    )

}
