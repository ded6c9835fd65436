/*
 * Overlays an animated progress indicator with a text label on the current activity's content
 * area. The view is inflated once, lazily, against the content root. Show sets and starts the
 * frame animation, fills the label from the Type and attaches the view, and hide stops the
 * animation and detaches it. Each show must be followed by a hide before the next show, because
 * adding a view that is still attached throws.
 */
package jp.sydatro.android.util

import android.app.Activity
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import jp.sydatro.android.R

class PhotoBookProgress(private val context: Context,
                        private val type: Type) {
    /**
     * The cast needs the context to be an Activity; any other context fails with a
     * ClassCastException the first time the view is shown or hidden.
     */
    private val base by lazy { (context as Activity).findViewById(android.R.id.content) as ViewGroup }
    private val view by lazy { LayoutInflater.from(context).inflate(R.layout.view_photo_book_progress, base, false) }
    private val progress by lazy { view.findViewById(R.id.photo_book_progress_image) as ImageView }

    sealed class Type {
        object Create : Type()
        class Select(val title: String) : Type()
        object Edit : Type()

        fun text(context: Context): String = when (this) {
            is Create -> context.getString(R.string.photo_book_progress_text_create)
            is Select -> context.getString(R.string.photo_book_progress_text_select, title)
            is Edit -> context.getString(R.string.photo_book_progress_text_edit)
        }
    }

    fun show() {
        progress.setBackgroundResource(R.drawable.photo_book_progress)
        (progress.background as AnimationDrawable).start()

        (view.findViewById(R.id.photo_book_progress_text) as TextView?)?.text = type.text(context)
        base.addView(view)
    }

    fun hide() {
        (progress.background as? AnimationDrawable)?.stop()
        base.removeView(view)
    }
}
