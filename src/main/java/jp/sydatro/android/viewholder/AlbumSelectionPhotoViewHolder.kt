/*
 * Binds one photo or video tile in the album selection grid. bind loads the thumbnail with
 * Picasso, mirrors the item's selected flag onto the selection marker and shows the play mark only
 * for videos. The tile tap forwards to onClick with an empty action, and the zoom button opens a
 * full-screen viewer. Positions that getPhoto does not resolve to a photo leave the views as they
 * were.
 */
package jp.sydatro.android.viewholder

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import com.squareup.picasso.Picasso
import jp.sydatro.android.R
import jp.sydatro.android.activity.PhotoViewerActivity
import jp.sydatro.android.activity.album.SimpleVideoPlayerActivity
import jp.sydatro.android.struct.SelectableItem
import jp.sydatro.android.struct.SelectablePhoto
import jp.sydatro.android.struct.getPhoto

class AlbumSelectionPhotoViewHolder(val context: Context, item: View)
    : AlbumSelectionViewHolder(item) {

    private val image = item.findViewById<ImageView>(R.id.album_selection_item_image)
    private val selected = itemView.findViewById<View>(R.id.album_selection_item_selected)
    private val zoom = itemView.findViewById<View>(R.id.album_selection_item_zoom)
    private val play = itemView.findViewById<View>(R.id.album_selection_item_play)

    override fun bind(
        items: List<SelectableItem>,
        position: Int,
        onClick: (View, () -> Unit) -> Unit?
    ) {
        val photo = items.getPhoto(position)

        if (photo != null) {

            // 画像をセット
            val url = photo.getUrl()
            Picasso.get().load(url).into(image)

            // 選択状態の反映
            selected.isSelected = photo.selected

            // タップ時は何もしないコールバックを渡す
            itemView.setOnClickListener { onClick(it, {}) }

            // ZOOM
            zoom.setOnClickListener { startZoomActivity(photo) }

            // 動画の場合は再生マークを表示
            play.visibility = if (photo.isVideo) View.VISIBLE else View.GONE
        }
    }

    private fun startZoomActivity(photo: SelectablePhoto) {
        // Videos go to the video player with the photo object as the "photo" extra. Images go to
        // the photo viewer with getUrl("l") as the single image URL and downloading disabled.
        if (photo.isVideo) {
            val intent = Intent(context, SimpleVideoPlayerActivity::class.java)
            intent.putExtra("photo", photo.photo)
            context.startActivity(intent)
        } else {
            val intent = Intent(context, PhotoViewerActivity::class.java)
            intent.putExtra("singleImageUrl", photo.getUrl("l"))
            intent.putExtra("disableDownload", true)
            context.startActivity(intent)
        }
    }
}
