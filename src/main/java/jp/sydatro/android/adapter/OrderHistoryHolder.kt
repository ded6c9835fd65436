/*
 * Binds one cell of a monthly photo calendar: it picks a month icon from the position and has
 * Picasso load that month's photo into calendarImageView. Unlike the month image,
 * calendarImageView is public. Each bind either loads, shows a placeholder or clears, so a
 * recycled cell never keeps another month's picture.
 */
package jp.sydatro.android.adapter

import android.content.res.Resources
import android.view.View
import android.widget.ImageView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import jp.sydatro.android.R

class OrderHistoryHolder(view: View) : RecyclerView.ViewHolder(view) {
    /** 1ヶ月のイメージ  */
    private val monthImageView = view.findViewById<ImageView>(R.id.monthImageView)

    /** カレンダーのついたbutton  */
    val calendarImageView = view.findViewById<ImageView>(R.id.calendarImageView)

    /**
     * @param imagePath カレンダーに表示する写真のPATH
     * @param isThisMonth 当月ならtrue
     */
    fun bind(resources: Resources,position: Int, imagePath: String, isThisMonth: Boolean) {
        // Positions 0 to 11 map to the icons month1 to month12, so position 3 gives month4. Any
        // other position, such as 12 or -1, keeps this month1 default.
        var imageResourceId: Int = R.drawable.icon_photocarender_month1
        when (position) {
            0 -> imageResourceId = R.drawable.icon_photocarender_month1
            1 -> imageResourceId = R.drawable.icon_photocarender_month2
            2 -> imageResourceId = R.drawable.icon_photocarender_month3
            3 -> imageResourceId = R.drawable.icon_photocarender_month4
            4 -> imageResourceId = R.drawable.icon_photocarender_month5
            5 -> imageResourceId = R.drawable.icon_photocarender_month6
            6 -> imageResourceId = R.drawable.icon_photocarender_month7
            7 -> imageResourceId = R.drawable.icon_photocarender_month8
            8 -> imageResourceId = R.drawable.icon_photocarender_month9
            9 -> imageResourceId = R.drawable.icon_photocarender_month10
            10 -> imageResourceId = R.drawable.icon_photocarender_month11
            11 -> imageResourceId = R.drawable.icon_photocarender_month12
        }

        val drawable = ResourcesCompat.getDrawable(resources, imageResourceId, null)
        monthImageView.setImageDrawable(drawable)
        // An empty listener still makes the month image clickable, so it takes taps that would
        // otherwise go to the views under it.
        monthImageView.setOnClickListener { }

        // A whitespace-only path counts as no image. If the path is blank and it is not this
        // month, calendarImageView is cleared.
        if (!imagePath.isBlank()) {
            Picasso.get().load(imagePath).into(calendarImageView)
        } else if (isThisMonth) {
            // When the current month has no photo yet, a placeholder drawable is shown instead.
            Picasso.get().load(R.drawable.img_undecided).into(calendarImageView)
        } else {
            // Cancelling first stops an earlier request from a recycled cell from filling the
            // image after it has been cleared.
            Picasso.get().cancelRequest(calendarImageView)
            calendarImageView.setImageDrawable(null)
        }
    }
}
