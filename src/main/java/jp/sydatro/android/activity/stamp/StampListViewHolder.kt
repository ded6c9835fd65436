/*
 * Holds one row of a stamp list: bind reloads the row's image for a stamp and, if a click listener
 * was given, tags the image with that stamp and attaches the listener.
 */
package jp.sydatro.android.activity.stamp

import android.content.Context
import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import jp.sydatro.android.R
import jp.sydatro.android.model.Stamp
import jp.sydatro.android.util.stamp.StampUtils

class StampListViewHolder(context: Context, view: View, clickListener: View.OnClickListener? = null) : RecyclerView.ViewHolder(view) {
    val context = context
    val view = view
    val clickListener = clickListener
    val imageView = view.findViewById<ImageView>(R.id.stamp_image)
    val layout = view.findViewById<ConstraintLayout>(R.id.stamp_content)
    internal fun bind(stamp: Stamp) {
        // Clears the drawable left from this recycled holder's previous stamp before
        // StampUtils.setImage fills the view.
        imageView.setImageDrawable(null)
        StampUtils.setImage(context, imageView, stamp)
        // Without a listener, the image is neither tagged nor given a click handler.
        if (clickListener != null) {
            // The listener reads the clicked stamp from the view's tag
            imageView.tag = stamp
            imageView.setOnClickListener(clickListener)
        }
    }
}
