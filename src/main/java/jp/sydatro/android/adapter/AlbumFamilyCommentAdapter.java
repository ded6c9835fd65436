/*
 * Fills one row per reply in a slideshow comment list. Each row shows the poster's name, the time
 * since posting, a face image, and either a stamp image or the comment text. The poster is read
 * from local storage, and rows are reused through a ViewHolder kept in the view's tag.
 */
package jp.sydatro.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import jp.sydatro.android.R;
import jp.sydatro.android.lib.WNFaceImageView;
import jp.sydatro.android.lib.WNImageView;
import jp.sydatro.android.model.Stamp;
import jp.sydatro.android.model.User;
import jp.sydatro.android.model.post.Reply;
import jp.sydatro.android.util.Moment;

public class AlbumFamilyCommentAdapter extends ArrayAdapter<Reply> {

	private static final String TAG = AlbumFamilyCommentAdapter.class.getSimpleName();
	private Context mContext;

	public AlbumFamilyCommentAdapter(Context context, List<Reply> objects) {
		// Passes resource id 0 because getView inflates its own row layout and never uses the
		// ArrayAdapter default.
		super(context, 0, 0, objects);
		mContext = context;
	}
	
	@NonNull
	@Override
	public View getView(int position, View thisView, @NonNull ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		if (thisView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			thisView = inflater.inflate(R.layout.row_slideshow_comment, null);
			
			holder.txtName = (TextView) thisView.findViewById(R.id.txtName);
			holder.txtTweet = (TextView) thisView.findViewById(R.id.txtTweet);
			holder.txtPostedTime = (TextView) thisView.findViewById(R.id.txtPostedTime);
			holder.imgFace = (WNFaceImageView) thisView.findViewById(R.id.imgFace);
			holder.imgStamp = (WNImageView) thisView.findViewById(R.id.imgStamp);

			thisView.setTag(holder);
		} else {
			holder = (ViewHolder) thisView.getTag();
		}

		Reply reply = getItem(position);
		// When the reply is null, or its user is not found locally, the row is returned without
		// binding any data.
		if (reply == null) {
			return thisView;
		}
		User user = User.load(reply.user_id);
		if (user == null) {
			return thisView;
		}

		holder.txtName.setText(user.name_screen);
		holder.txtPostedTime.setText(Moment.dateIntervalForDisplay(reply.post_date));
		holder.imgFace.setUser(user);
		setTweetContent(holder, reply);
		return thisView;
	}

	private void setTweetContent(ViewHolder holder, Reply reply) {
		// Clears the previous stamp drawable first, so a reused row does not briefly show another
		// reply's stamp while the new one loads.
		holder.imgStamp.setImageDrawable(null);
		// Plain and original stamps are both drawn from the key and value, then the text view is
		// hidden. Comments do the opposite and hide the stamp view.
		if (reply.isStamp() || reply.isOriginalStamp()) {
			String stamp_key = reply.getStampKey();
			String stamp_id = reply.getValue();
			Stamp stamp = Stamp.getInstance(stamp_key, stamp_id);
			Stamp.setStampImage(mContext, stamp, holder.imgStamp);
			holder.imgStamp.setVisibility(View.VISIBLE);
			holder.txtTweet.setVisibility(View.GONE);
		} else if (reply.isComment()) {
			holder.txtTweet.setText(reply.getComment());
			holder.txtTweet.setVisibility(View.VISIBLE);
			holder.imgStamp.setVisibility(View.GONE);
		}
	}

	class ViewHolder {
		TextView txtName;
		TextView txtTweet;
		TextView txtPostedTime;
		WNFaceImageView imgFace;
		WNImageView imgStamp;
	}
}
