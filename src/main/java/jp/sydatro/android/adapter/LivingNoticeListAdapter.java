/*
 * Shows notices in a list, one freshly inflated row per notice. Each row looks up the sender by
 * from_user_id and fills the face image, the message and a display form of the creation time. The
 * list is held by reference and changed in place by addToList and removeFromList, neither of which
 * notifies the list view.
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
import jp.sydatro.android.lib.WNFaceImageView;
import jp.sydatro.android.model.Notice;
import jp.sydatro.android.model.User;
import jp.sydatro.android.util.Moment;

public class LivingNoticeListAdapter extends BaseAdapter {

	private static final String TAG = LivingNoticeListAdapter.class.getSimpleName();

	private Context mContext;

	private List<Notice> mItems;

	public LivingNoticeListAdapter(Context context, List<Notice> items) {
		mContext = context;
		mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Notice getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on each call, whatever convertView holds.
		View view = inflater.inflate(R.layout.row_living_notice, null);

		Notice notice = mItems.get(position);

		// When the sender cannot be loaded, none of the row's fields are set, so the message and
		// date also stay at the layout defaults.
		User user = User.load(notice.from_user_id);
		if (user != null) {
			WNFaceImageView faceImageView = (WNFaceImageView) view.findViewById(R.id.faceImageView);
			faceImageView.setUser(user);

			TextView message = (TextView) view.findViewById(R.id.message);
			message.setText(notice.message);

			TextView date = (TextView) view.findViewById(R.id.date);
			// The display text is measured from created_at, so it reflects the time at which the
			// row is bound.
			date.setText(Moment.dateIntervalForDisplay(notice.created_at));
		}

		return view;
	}

	public void addToList(Notice item) {
		mItems.add(item);
	}

	public void removeFromList(Notice item) {
		mItems.remove(item);
	}

}
