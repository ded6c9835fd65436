/*
 * Binds one album tile in a RecyclerView. It sizes the tile from AlbumTileCalculator for its
 * position and loads that photo into the main ImageView with Picasso. When the calculator marks
 * the position as vertical, it also fills a second image with the next photo. Each bind runs
 * setTileSizes, render and setSecondImage in that order, and every click reports the list index of
 * the photo that was tapped.
 */
package jp.sydatro.android.viewholder

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import jp.sydatro.android.R
import jp.sydatro.android.model.Photo
import jp.sydatro.android.util.album.AlbumTileCalculator

class AlbumTileViewHolder(val context: Context, view: View) : RecyclerView.ViewHolder(view) {
    private val tile: View = view
    private val image = view.findViewById<ImageView>(R.id.album_tile_image)
    private val secondImage = view.findViewById<ImageView>(R.id.album_tile_image_second)
    private val play = view.findViewById<View>(R.id.album_tile_play_button)
    private val secondPlay = view.findViewById<View>(R.id.album_tile_play_button_second)
    private val secondWrapper = view.findViewById<View>(R.id.album_tile_second_wrapper)

    /**
     * Lazy, so the cast to Activity happens only on the first bind; a context that is not an
     * Activity throws ClassCastException there.
     */
    private val calculator by lazy {
        AlbumTileCalculator(context as Activity)
    }

    /**
     * The first value of the size pair is also the square edge used to resize both images, and the
     * second value sets only the tile height.
     */
    internal fun bind(photos: List<Photo>, position: Int, onClick: (Int) -> Unit) {
        // タイルのサイズのセット
        val sizes = calculator.calcTileSizes(position)
        setTileSizes(sizes)

        // 画像の描画
        render(image, photos[position], sizes.first, play) {
            onClick(position)
        }

        // 縦長の場合外側に2つ目の画像を描画
        setSecondImage(photos, position, sizes.first, onClick)
    }

    private fun setTileSizes(sizes: Pair<Int, Int>) {
        tile.layoutParams = tile.layoutParams.apply {
            width = sizes.first
            height = sizes.second
        }
    }

    /**
     * A size of zero or less skips all steps, so a recycled view keeps its old image, listener and
     * play button. A blank URL skips only the load, and the listener and play visibility are still
     * set.
     */
    private fun render(iv: ImageView, photo: Photo, size: Int, playButton: View, onClick: () -> Unit) {
        if (size > 0) {
            photo.getUrl("l").takeUnless { it.isBlank() }?.apply {
                Picasso.get().load(this).resize(size, size).centerCrop().into(iv)
            }
            iv.setOnClickListener { onClick() }
            playButton.visibility = if (photo.isMovie) View.VISIBLE else View.GONE
        }
    }

    private fun setSecondImage(photos: List<Photo>, position: Int, size: Int, onClick: (Int) -> Unit) {
        if (!calculator.isVertical(position)) {
            secondWrapper.visibility = View.GONE
        } else {
            val nextPosition = position + 1
            // When there is no next photo, for example at position 9 of a 10-photo list, the
            // second slot is hidden.
            if (nextPosition < photos.size) {
                render(secondImage, photos[nextPosition], size, secondPlay) {
                    onClick(nextPosition)
                }
                secondWrapper.visibility = View.VISIBLE
            } else {
                secondWrapper.visibility = View.GONE
            }
        }
    }
}
