/*
 * Backs a list view with a caller-supplied list of health menu rows. Each row is inflated as a
 * menu row or, for TYPE_USER items, as a user row. The list is held by reference, so addToList and
 * removeFromList change what getCount and getView see at once. Neither method calls
 * notifyDataSetChanged, so the caller must do that.
 */
package jp.sydatro.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import jp.sydatro.android.R;
import jp.sydatro.android.lib.WNCircleFaceImageView;
import jp.sydatro.android.object.HealthMenuRow;

public class HealthMenuListAdapter extends BaseAdapter {

	private static final String TAG = HealthMenuListAdapter.class.getSimpleName();
	
	private Context mContext;

	private List<HealthMenuRow> mItems;

	public HealthMenuListAdapter(Context context, List<HealthMenuRow> items) {
		mContext = context;
		mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public HealthMenuRow getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		HealthMenuRow item = mItems.get(position);

		int layout = R.layout.row_health_menu_menu;
		// Only TYPE_USER switches to the user layout; any other type keeps the menu layout.
		if (item.type == HealthMenuRow.TYPE_USER) {
			layout = R.layout.row_health_menu_user;
		}

		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(layout, null);

		TextView txt = (TextView) view.findViewById(R.id.label);
		txt.setText(item.label);

		// Only user rows have the round face thumbnail, which is filled from the row's user_id.
		if (item.type == HealthMenuRow.TYPE_USER) {
			WNCircleFaceImageView iv = (WNCircleFaceImageView) view.findViewById(R.id.thumbImage);
			iv.setUser(item.user_id);
		}

		return view;
	}

	public void addToList(HealthMenuRow item) {
		mItems.add(item);
	}

	public void removeFromList(HealthMenuRow item) {
		mItems.remove(item);
	}

}
