/*
 * Holds a saved card's last four digits, expiry month and year, and brand from JSON, and convert()
 * copies them unchanged into a CreditCard.
 */
package jp.sydatro.android.network.store.response

import com.google.gson.annotations.SerializedName

import jp.sydatro.android.model.store.CreditCard

data class CreditResponse(
        val last4: String,
        @SerializedName("exp_month")
        val expMonth: Int,
        @SerializedName("exp_year")
        val expYear: Int,
        val brand: String) {

    /**
     * 内部Modelへ変換する
     */
    fun convert(): CreditCard {
        return CreditCard(last4, expMonth, expYear, brand)
    }
}
