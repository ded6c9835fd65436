/*
 * Shows a horizontal progress bar that always animates indeterminately, tinted with the app's
 * posting progress colour. The constructor passes the platform horizontal progress style as the
 * default style attribute.
 */
package jp.sydatro.android.view

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.widget.ProgressBar
import androidx.core.content.res.ResourcesCompat
import jp.sydatro.android.R
import kotlin.jvm.JvmOverloads

/**
 * プログレスバーのカスタマイズを行うView
 * プログレスバーの色変えはアプリ特有のもの
 */

class PostingProgressBar @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
        defStyleRes: Int = 0) : ProgressBar(context, attrs, android.R.attr.progressBarStyleHorizontal, defStyleRes) {

    init {
        this.isIndeterminate = true
        // SRC_IN keeps the drawable's shape and alpha but replaces its colour, and the null theme
        // means the colour resolves without theme attributes.
        indeterminateDrawable.setColorFilter(ResourcesCompat.getColor(resources, R.color.posting_progress_bar, null), PorterDuff.Mode.SRC_IN)
    }
}
