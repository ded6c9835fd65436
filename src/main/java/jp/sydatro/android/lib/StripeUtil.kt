package jp.sydatro.android.lib

import android.content.Context
import android.os.AsyncTask

import com.stripe.android.Stripe
import com.stripe.android.exception.CardException
import com.stripe.android.model.Card
import com.stripe.android.model.Token

import java.util.concurrent.CountDownLatch

import jp.sydatro.android.R

object StripeUtil {
    /**
     * Blocks the calling thread until the task delivers a token; returns null if Stripe gives none
     * or the wait is interrupted first.
     */
    fun getStripeCardToken(context: Context, card: Card): Token? {
        var token: Token? = null
        var latch = CountDownLatch(1)

        StripeTokenTask(context, {
            token = it
            latch.countDown()
        }).execute(card)

        // Blocks until the background task delivers the token
        try {
            latch.await()
        } catch (e: Exception) {}
        return token
    }

    /**
     * The callback is invoked on the AsyncTask background thread.
     */
    private class StripeTokenTask(context: Context, val callback: (Token?) -> Unit) : AsyncTask<Card, Unit, Unit>() {
        val skKey = context.getString(R.string.stripe_key)
        val stripe = Stripe(context, skKey)

        override fun doInBackground(vararg params: Card) {
            // Only the first card passed to execute is used.
            val card = params[0]
            try {
                callback(stripe.createTokenSynchronous(card))
            } catch (e: Exception) {
                e.printStackTrace()
                callback(null)
            }
        }
    }
}
