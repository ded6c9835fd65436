/*
 * Shows a grid of children followed by one trailing cell for adding a child. The item count is the
 * child count plus one. The final position gets TYPE_ADD_CHILD and the add layout. Each earlier
 * position shows the child at the same index, with its name and a gender-specific string filled
 * with the age in years and months from the birthday. The children list is held by reference and
 * changed in place by addToList and removeFromList, which do not notify the grid.
 */
package jp.sydatro.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Date;
import java.util.List;

import jp.sydatro.android.R;
import jp.sydatro.android.struct.NewsChild;
import jp.sydatro.android.util.Moment;

public class NewsChildrenGridAdapter extends RecyclerView.Adapter<NewsChildrenGridAdapter.NewsChildrenViewHolder> {

    private static final String TAG = NewsChildrenGridAdapter.class.getSimpleName();

    /**
     * Has to stay different from 0, the view type used for child cells.
     */
    private static final int TYPE_ADD_CHILD = 9;

    private Context mContext;

    private List<NewsChild> mChildren;

    private View.OnClickListener mOnAddClick;

    public NewsChildrenGridAdapter(Context context, List<NewsChild> children, View.OnClickListener onAddClicked) {
        mContext = context;
        mChildren = children;
        mOnAddClick = onAddClicked;
    }

    public void addToList(NewsChild child) {
        mChildren.add(child);
    }

    public void removeFromList(NewsChild child) {
        mChildren.remove(child);
    }

    @Override
    public int getItemCount() {
        return mChildren.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        // Every cell reports id 0.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // With 2 children the count is 3: positions 0 and 1 are children and position 2 is the add
        // cell. With no children, position 0 is the add cell.
        return isLast(position) ? TYPE_ADD_CHILD : 0;
    }

    private boolean isLast(int position) {
        // Derived from getItemCount, so the add cell moves as soon as the list changes size.
        return position == getItemCount() - 1;
    }

    @Override
    public NewsChildrenViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int resource_id = viewType == TYPE_ADD_CHILD ? R.layout.grid_item_news_add_child : R.layout.grid_item_news_child;
        View view = LayoutInflater.from(parent.getContext()).inflate(resource_id, parent, false);
        // The same mOnAddClick listener goes on every cell, child cells included, so it fires for
        // taps on children as well as on the add cell.
        view.setOnClickListener(mOnAddClick);
        return new NewsChildrenViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NewsChildrenViewHolder holder, int position) {
        // 追加じゃなかったら
        if(!isLast(position)) {
            NewsChild child = mChildren.get(position);
            holder.name_screen.setText(child.getName());
            // The age is worked out against the current date at bind time and passed as the single
            // format argument of the gender string resource.
            holder.sub_property.setText(mContext.getString(child.getGenderStringId(), Moment.ageAndMonth(new Date(), Moment.dateFromString(child.getBirthday()))));
        }
    }

    class NewsChildrenViewHolder extends RecyclerView.ViewHolder {
        TextView name_screen;
        TextView sub_property;

        NewsChildrenViewHolder(View itemView) {
            super(itemView);
            name_screen = itemView.findViewById(R.id.name);
            sub_property = itemView.findViewById(R.id.sub);
        }
    }
}
