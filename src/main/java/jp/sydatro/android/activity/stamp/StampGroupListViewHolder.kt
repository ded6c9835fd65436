/*
 * Binds one StampGroup to a list row. It toggles the new badge, loads the group's main stamp image
 * and fills the name, creator and type texts. It also shows the downloaded icon when the group's
 * files are present, and makes the row open StampDetailActivity for that group.
 */
package jp.sydatro.android.activity.stamp

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import jp.sydatro.android.R
import jp.sydatro.android.model.Stamp
import jp.sydatro.android.model.StampGroup
import jp.sydatro.android.util.stamp.StampConst
import jp.sydatro.android.util.stamp.StampUtils

class StampGroupListViewHolder (
        val context: Context,
        view: View
): RecyclerView.ViewHolder(view) {
    var badge = view.findViewById<ImageView>(R.id.stamp_new_badge)
    var image = view.findViewById<ImageView>(R.id.stamp_addition_image)
    var creator = view.findViewById<TextView>(R.id.stamp_creator)
    var type = view.findViewById<TextView>(R.id.stamp_type)
    var name = view.findViewById<TextView>(R.id.stamp_addition_name)
    val layout = view.findViewById<View>(R.id.stamp_row_layout)
    val downloedIcon = view.findViewById<ImageView>(R.id.downloaded_icon)

    /**
     * A null group leaves every view as it was, so a recycled row would keep the previous group's
     * contents.
     */
    internal fun bind(stampGroup: StampGroup?) {
        stampGroup?.also {
            // Only IS_NEW counts as new; any other value, including null, hides the badge.
            val isNewStamp = StampConst.IS_NEW == stampGroup.is_new
            badge.visibility = if (isNewStamp) View.VISIBLE else View.GONE

            // Original groups take their image from the tmp directory, and all others use an empty
            // directory name.
            val dir = if (stampGroup.isOriginal()) "tmp" else ""

            val stamp = Stamp.getInstance(it.stamp_group_name, "mainStamp", dir)
            StampUtils.setImage(context, image, stamp)

            name.text = it.display_name
            creator.text = it.creator
            type.text = StampUtils.convertType(context, it.stamp_type)

            // The icon is visible only when the download check for this group returns true;
            // otherwise GONE removes it from the layout.
            downloedIcon.visibility = if (StampUtils.checkDownloadedStampFile(downloedIcon.context, it.stamp_group_name, it.isOriginal())) {
                View.VISIBLE
            } else {
                View.GONE
            }

            // The listener is replaced on each bind, so a recycled row opens the group it
            // currently shows. Passing the group as an extra compiles only because StampGroup is
            // Serializable or Parcelable.
            layout.setOnClickListener {
                val intent = Intent(context, StampDetailActivity::class.java)
                intent.putExtra("stamp_group", stampGroup)
                context.startActivity(intent)
            }
        }
    }
}
