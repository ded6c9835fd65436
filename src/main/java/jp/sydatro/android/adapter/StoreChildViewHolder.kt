/*
 * Fills one row of a child-selection list from a StoreChildListRowItem: a CHILD row shows the
 * child's icon, name and an age-and-gender line, a NOTHING row shows a fixed no-child icon and
 * texts, and the check mark follows isSelected. The four views are looked up once in the
 * constructor and reused on every bind, so a view a branch does not set keeps what an earlier bind
 * wrote.
 */
package jp.sydatro.android.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import jp.sydatro.android.R
import jp.sydatro.android.SydatroApplication
import jp.sydatro.android.util.CircleTransform

class StoreChildViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

    private val faceImageView: ImageView = view.findViewById(R.id.store_face_image_view)
    private val nameTextView: TextView = view.findViewById(R.id.store_child_name_text)
    private val statusTextView: TextView = view.findViewById(R.id.store_child_profile_view)
    private val checkImageView: ImageView = view.findViewById(R.id.store_child_check_image_view)

    fun bind(rowItem: StoreChildListRowItem) {
        when (rowItem.viewType) {
            StoreChildListRowItem.ViewType.CHILD -> bindChildRow(rowItem)
            StoreChildListRowItem.ViewType.NOTHING -> bindNothingRow()
            else -> { }
        }
        // Set after the when so the check mark is updated for every view type, including ones
        // neither branch handles.
        checkImageView.visibility = if (rowItem.isSelected) ImageView.VISIBLE else ImageView.GONE
    }

    private fun bindNothingRow() {
        AppCompatResources.getDrawable(view.context, R.drawable.icon_no_child_selected)?.let { faceImageView.setImageDrawable(it) }
        nameTextView.text = SydatroApplication.instance.getString(R.string.child_not_select)
        statusTextView.text = SydatroApplication.instance.getString(R.string.store_clendar_no_child_anotation)
    }

    private fun bindChildRow(rowItem: StoreChildListRowItem) {
        // A CHILD row whose child is null leaves the face, name and status views unchanged.
        rowItem.child?.let { child ->
            val iconPath = child.iconPath.takeIf { it.isNotEmpty() }
            if (iconPath != null) {
                Picasso.get().load(iconPath).transform(CircleTransform()).into(faceImageView)
            } else {
                faceImageView.setImageResource(R.drawable.icon_relationship_circle8)
            }

            nameTextView.text = child.name
            // Gender 1 gets the boy text; any other value gets the girl text.
            val genderText = if (child.gender == 1) {
                SydatroApplication.instance.getString(R.string.boy_text)
            } else {
                SydatroApplication.instance.getString(R.string.girl_text)
            }
            statusTextView.text = SydatroApplication.instance.getString(R.string.store_child_row_profile, child.age.year, child.age.month, genderText)
        }
    }
}
