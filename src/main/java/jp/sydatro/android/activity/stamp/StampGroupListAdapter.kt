/*
 * Adapts a replaceable list of StampGroup objects to a RecyclerView. Each row is inflated from
 * row_stamp, wrapped in a StampGroupListViewHolder and bound to the group at its position. Callers
 * assign stampGroupList and then call notifyDataSetChanged, because assigning the list alone
 * triggers no redraw.
 */
package jp.sydatro.android.activity.stamp

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import jp.sydatro.android.R
import jp.sydatro.android.model.StampGroup

class StampGroupListAdapter(
        val context: Context
): RecyclerView.Adapter<StampGroupListViewHolder>() {

    private val inflater = LayoutInflater.from(context)

    var stampGroupList = mutableListOf<StampGroup>()

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // A new LinearLayoutManager defaults to vertical, so dividers are drawn between stacked
        // rows. If the drawable is missing, the decoration keeps its default divider. Each attach
        // adds one more decoration.
        val decorator = DividerItemDecoration(context, LinearLayoutManager(context).orientation)
        val divider = ResourcesCompat.getDrawable(context.resources, R.drawable.divider_stamp_list, null)
        divider?.let { decorator.setDrawable(it) }
        recyclerView.addItemDecoration(decorator)
    }

    override fun onBindViewHolder(holder: StampGroupListViewHolder, position: Int) {
        holder.bind(stampGroupList[position])
    }

    override fun getItemCount(): Int = stampGroupList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewtype: Int): StampGroupListViewHolder {
        val view = inflater.inflate(R.layout.row_stamp, parent, false)
        return StampGroupListViewHolder(context, view)
    }
}
