/*
 * Shows a list of OriginalStampImage items in a RecyclerView, sizing each cell to a quarter of the
 * list's measured width and passing taps to an optional listener. The list is captured in
 * onAttachedToRecyclerView, so onCreateViewHolder can read its width and onBindViewHolder can wire
 * taps; holders made while it is unset keep their inflated layout sizes.
 */
package jp.sydatro.android.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView

import jp.sydatro.android.R

/**
 * ステッカー選択画面で使うアダプター
 */
class SelectPhotoAdapter(
    val context: Context,
    var photoList: List<OriginalStampImage>,
    val onClickListener: SelectPhotoTabPager.OnClickListener?
) : RecyclerView.Adapter<SelectPhotoHolder>() {

    /**
     * Stays null until the adapter is attached, and while null both cell sizing and tap wiring are
     * skipped.
     */
    var recyclerView: RecyclerView? = null
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onBindViewHolder(holder: SelectPhotoHolder, position: Int) {
        holder.bind(photoList[position])
        // タップリスナを設定
        recyclerView?.apply {
            holder.imageView?.setOnClickListener {
                onClickListener?.onClick(photoList[position])
            }
        }
    }

    override fun getItemCount(): Int {
        return photoList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectPhotoHolder {

        // Example: a measured width of 400 gives 400 / 4 = 100, a cell side of 95 and a margin of
        // 2 (2.5 truncated), so the margins are left 2, top 4, right 2 and bottom 0.
        val holder = SelectPhotoHolder(context, inflater.inflate(R.layout.parts_stamp_list_item, parent, false)).apply {
            recyclerView?.let { recyclerView ->
                val wh = recyclerView.let {
                    (it.measuredWidth / 4).toDouble() * 0.95
                }
                val maximumMargin = recyclerView.let {
                    (it.measuredWidth / 4).toDouble() * 0.025
                }.toInt()

                imageView?.let { imageView ->
                    imageView.layoutParams.width = wh.toInt()
                    imageView.layoutParams.height = wh.toInt()

                    (imageView.layoutParams as? FrameLayout.LayoutParams)?.let { params ->
                        params.setMargins(maximumMargin, maximumMargin * 2, maximumMargin, 0)
                    }
                    // Reassigning the same params asks the view for a new layout, so the edited
                    // size and margins take effect.
                    imageView.layoutParams = imageView.layoutParams
                }
            }
            downloadDelegate = SelectPhotoHolder.DownloadDelegate(imageView, context)
        }

        return holder
    }
}
