/*
 * Wires suggestion clicks: a tap on the row calls tap, and the optional close button goes through
 * delete before notifying the fragment listener.
 */
package jp.sydatro.android.view.living

import android.content.Context
import android.view.View

import jp.sydatro.android.R
import jp.sydatro.android.fragment.living.LivingFragment

/**
 * おすすめ投稿の基底ビュー
 */
abstract class PostSuggestionBaseView(context: Context) : PostContentBaseView(context) {
    override fun setClickListener(listener: LivingFragment.ViewClickListener?) {
        setOnClickListener { tap(it) }

        findViewById<View?>(R.id.suggestion_close)
            ?.setOnClickListener { delete { listener?.viewOnClick(this, it) } }
    }

    protected abstract fun tap(v: View)

    /**
     * By default this deletes at once; subclasses may override it to confirm first.
     */
    protected open fun delete(listener: () -> Unit) {
        listener.invoke()
    }
}
