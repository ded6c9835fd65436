package jp.sydatro.android.lib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * Shows items as a grid inside a ListView: each list row is a horizontal LinearLayout holding
 * numColumns cells of equal width, and each cell comes from getItemView(item position, ...).
 * getCount() is the number of rows.
 */
public abstract class ListAsGridBaseAdapter extends BaseAdapter {

    private final Context mContext;
    private int mNumColumns = 1;

    public ListAsGridBaseAdapter(Context context) {
        mContext = context;
    }

    public void setNumColumns(int numColumns) {
        mNumColumns = numColumns;
        notifyDataSetChanged();
    }

    /** Number of items (cells). */
    public abstract int getItemCount();

    /** The cell view for the item at position; convertView is the cell shown there before, or null (then the cell is made, and filled by a second call). */
    protected abstract View getItemView(int position, View convertView, ViewGroup parent);

    @Override
    public int getCount() {
        return (getItemCount() + mNumColumns - 1) / mNumColumns;
    }

    @Override
    public View getView(int rowPosition, View convertView, ViewGroup parent) {
        LinearLayout row;
        if (convertView instanceof LinearLayout) {
            row = (LinearLayout) convertView;
        } else {
            row = new LinearLayout(mContext);
            row.setOrientation(LinearLayout.HORIZONTAL);
        }
        for (int i = 0; i < mNumColumns; i++) {
            int position = rowPosition * mNumColumns + i;
            View oldCell = i < row.getChildCount() ? row.getChildAt(i) : null;
            // Cells after the last item keep their place in the row, so the others keep their width.
            View cell = position < getItemCount() ? getItemView(position, oldCell, row) : oldCell != null ? oldCell : new View(mContext);
            // A cell made anew comes back empty; it is filled by a second call with it as convertView.
            if (oldCell == null && position < getItemCount()) {
                cell = getItemView(position, cell, row);
            }
            cell.setVisibility(position < getItemCount() ? View.VISIBLE : View.INVISIBLE);
            if (cell != oldCell) {
                if (oldCell != null) {
                    row.removeViewAt(i);
                }
                row.addView(cell, i, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            }
        }
        return row;
    }
}
