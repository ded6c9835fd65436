/*
 * Shows a date-ordered list of MonthlyImage rows in a RecyclerView, mixing photo cells and month
 * header bars. Each item's type becomes its view type, onCreateViewHolder turns that into an
 * ImageHolder or a MonthHolder, and onBindViewHolder hands the item, its position and the optional
 * listener to the holder's bind.
 */
package jp.sydatro.android.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import jp.sydatro.android.R
import jp.sydatro.android.struct.SelectableItem

/**
 * ステッカー選択画面で日付順画像を表示するために使うアダプター
 */
class SelectPhotoByDateAdapter(
    val context: Context,
    var monthLyImages: List<MonthlyImage>,
    val onClickListener: SelectPhotoByDatePager.OnClickListener?
) : RecyclerView.Adapter<MonthlyImageHolder>() {

    var recyclerView: RecyclerView? = null
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Each item's own type is used as the view type, so every position gets a holder built for it.
     */
    override fun getItemViewType(position: Int): Int {
        return monthLyImages[position].type
    }

    override fun getItemCount(): Int {
        return monthLyImages.size
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onBindViewHolder(pholder: MonthlyImageHolder, position: Int) {
        val monthlyImage = monthLyImages[position]
        pholder.bind(monthlyImage, position, onClickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MonthlyImageHolder {
        val view: MonthlyImageHolder
        // Only TYPE_PHOTO gets an image cell with a download delegate, and any other type value is
        // built as a month bar.
        if (viewType == SelectableItem.TYPE_PHOTO) {
            view =
                ImageHolder(
                    parent.context,
                    inflater.inflate(R.layout.view_select_photo_calendar_item, parent, false)
                ).apply {
                    downloadDelegate = ImageHolder.DownloadDelegate(imageView, context)
                }
        } else {
            view = MonthHolder(
                parent.context,
                inflater.inflate(R.layout.view_photo_calendar_month_bar, parent, false)
            )
        }
        return view
    }
}
