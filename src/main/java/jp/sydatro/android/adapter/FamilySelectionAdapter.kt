/*
 * Lists the families from the base adapter and adds one trailing row for creating a family. The
 * family whose id matches the current user's family id gets a check mark. setTag builds a
 * FamilySelectionHolder for each inflated row and stores it as the view's tag. setFamilyRow casts
 * that tag back, so it needs a view that has already gone through setTag.
 */
package jp.sydatro.android.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import jp.sydatro.android.R
import jp.sydatro.android.model.Family
import jp.sydatro.android.util.Me

internal class FamilySelectionAdapter(val context: Context, familyList: List<Family>) : FamilyBasicListAdapter(context, familyList) {
    private val currentFamilyId: String?

    init {
        // The current family id is read once, when the adapter is built, so a later change only
        // shows in a new adapter.
        currentFamilyId = Me.getFamilyId()
    }

    override fun getCount(): Int {
        // Adds one extra row for creation: with 3 families the count is 4, and position 3 is the
        // creation row.
        return super.getCount() + 1
    }

    override fun getListLayout(): Int {
        return R.layout.row_family_selection
    }

    override fun setTag(view: View) {
        val holder = FamilySelectionHolder(
                view.findViewById(R.id.family_item),
                view.findViewById(R.id.family_check),
                view.findViewById(R.id.family_creation_row)
        )
        holder.init(view)
        view.tag = holder
    }

    override fun setFamilyRow(view: View, position: Int) {
        val holder = view.tag as FamilySelectionHolder
        // Only the last position (count - 1) is the creation row. Each branch sets the visibility
        // of both item and creation, so a view that last showed the other kind of row is switched
        // over fully.
        if (position < count - 1) {
            getItem(position)?.let {
                holder.icon.setBackgroundResource(getIcon(it.getColor()))
                holder.familyName.text = it.getFamilyNameOnDisplay(context)
                holder.check.visibility = when {
                    // Rows whose familyId does not equal the current id, including when that id is
                    // null, hide the check entirely with GONE.
                    it.familyId == currentFamilyId -> View.VISIBLE
                    else -> View.GONE
                }
                holder.item.visibility = View.VISIBLE
                holder.creation.visibility = View.GONE
            }
        } else {
            holder.item.visibility = View.GONE
            holder.creation.visibility = View.VISIBLE
        }
    }

    private inner class FamilySelectionHolder constructor(val item: View, val check: ImageView, val creation: View) : FamilyHolder()
}
