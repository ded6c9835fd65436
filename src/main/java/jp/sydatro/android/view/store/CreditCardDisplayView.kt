/*
 * Shows the credit card state on the store screen: a text line plus one button whose label, colour
 * and background switch between a change style and a register style. creditCard picks one of three
 * states from the card and the total price, and onButtonListener forwards the caller's click
 * handler to that button. The layout is inflated at construction, and both child views are found
 * lazily after that.
 */
package jp.sydatro.android.view.store

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import jp.sydatro.android.R
import jp.sydatro.android.model.store.CreditCard

class CreditCardDisplayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val displayTextView by lazy {
        findViewById<TextView>(R.id.creditText)
    }

    private val displayButton by lazy {
        findViewById<Button>(R.id.creditButton)
    }


    init {
        LayoutInflater.from(context).inflate(R.layout.store_credit_card_desplay, this)
    }

    /**
     * The setter passes the listener straight to the button before storing it, so each assignment
     * replaces the previous handler; the initial null is stored without running the setter.
     */
    var onButtonListener: View.OnClickListener? = null
        set(value) {
            displayButton.setOnClickListener(value)
            field = value
        }

    /**
     * クレジットカードのViewを構成します
     */
    fun creditCard(creditCard: CreditCard?, isActive: Boolean = true, totalPrice: Int = -1) {
        // A registered card takes priority over the price check, so the change button shows even
        // when totalPrice is 0.
        if (creditCard != null) {
            //クレジットカード登録済みの場合
            displayTextView.text = context.getString(R.string.masked_card_number, creditCard.last4)

            displayButton.apply {
                visibility = View.VISIBLE
                setTextColor(ResourcesCompat.getColor(resources, R.color.store_credit_change_text, null))
                text = context.getString(R.string.change_text)
                background = ResourcesCompat.getDrawable(resources, R.drawable.store_credit_btn_change, null)
            }
        } else {
            // Only an exact 0 hides the button. The default -1 and every other value fall through
            // to the register state, so a caller that omits totalPrice sees the register button
            // whenever no card is set.
            if (totalPrice == 0) {
                //支払うものがない場合
                displayTextView.text = context.getString(R.string.store_calenadar_not_need_card)

                displayButton.apply {
                    visibility = View.GONE
                }
            } else {
                //クレジットカード未登録の場合
                displayTextView.text = context.getString(R.string.store_regist_card)

                displayButton.apply {
                    visibility = View.VISIBLE
                    setTextColor(ResourcesCompat.getColor(resources, R.color.store_credit_register_text, null))
                    text = context.getString(R.string.register_text)
                    background = ResourcesCompat.getDrawable(resources, R.drawable.store_credit_btn_register, null)
                }
            }
        }
    }

}
