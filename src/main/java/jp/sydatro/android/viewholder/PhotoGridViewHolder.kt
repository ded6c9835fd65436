/*
 * Binds one grid cell that shows either a photo or, at the index just past the last photo, an add
 * button. The adapter can therefore have one more item than photos, and both kinds of cell pass
 * their position to onClick.
 */
package jp.sydatro.android.viewholder

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import jp.sydatro.android.R
import jp.sydatro.android.model.Photo

class PhotoGridViewHolder(val view: View, val size: Int) : RecyclerView.ViewHolder(view) {
    private val image = view.findViewById<ImageView>(R.id.photo_grid_cell_image)
    private val add = view.findViewById<View>(R.id.photo_grid_cell_add_button)
    private val play = view.findViewById<View>(R.id.photo_grid_cell_play_button)

    internal fun bind(photos: List<Photo>, position: Int, onClick: (Int) -> Unit) {
        if (isAddButton(photos, position)) {
            image.visibility = View.GONE
            play.visibility = View.GONE
            add.visibility = View.VISIBLE
            add.setOnClickListener { onClick(position) }
        } else {
            image.visibility = View.VISIBLE
            // Clearing first stops a recycled cell from showing the previous photo while the new
            // one loads, or when the URL is blank.
            image.setImageResource(android.R.color.transparent)
            image.setOnClickListener { onClick(position) }

            photos[position].getUrl("l").takeUnless { it.isBlank() }?.apply {
                Picasso.get().load(this).resize(size, size).centerCrop().into(image)
            }

            play.visibility = if (photos[position].isMovie) View.VISIBLE else View.GONE
            add.visibility = View.GONE
        }
    }

    /**
     * True only for the extra trailing item, for example position 5 when there are 5 photos.
     */
    private fun isAddButton(photos: List<Photo>, position: Int) = photos.size == position
}
