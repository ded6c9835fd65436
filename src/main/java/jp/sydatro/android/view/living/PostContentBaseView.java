/*
 * Shared base for living-timeline rows that show a Tweet or Reply. A subclass constructor first
 * inflates a row layout into this view, then may call setContentView to add its body inside the
 * content container. render fills the common header: face, screen name and relative post date. It
 * also restores the delete-button icon before subclasses adjust it.
 */
package jp.sydatro.android.view.living;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.sydatro.android.R;
import jp.sydatro.android.fragment.living.LivingFragment;
import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.lib.WNFaceImageView;
import jp.sydatro.android.model.User;
import jp.sydatro.android.model.post.Post;
import jp.sydatro.android.model.post.Reply;
import jp.sydatro.android.model.post.Tweet;
import jp.sydatro.android.util.Moment;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PostContentBaseView extends RelativeLayout implements PostContentViewInterface {
	private static final String TAG = PostContentBaseView.class.getSimpleName();

	/**
	 * Set by setNoReactionMode; nothing in these classes clears it. Subclasses read it to hide
	 * delete and reaction controls.
	 */
	protected boolean		isNoReactionMode = false;
	protected Context		mContext;
	/**
	 * Original delete-button icon, captured on the first render. An edit icon swapped in for an
	 * editable Tweet can then be undone when the view is reused for another post.
	 */
	private Drawable		mDeleteButtonDrawable;
	private boolean		mDeleteButtonDrawableSaved = false;

	public PostContentBaseView(Context context) {
		super(context);
		mContext = context;
	}

	protected void setContentView(int layoutId) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View v = inflater.inflate(layoutId, null);

		// R.id.content must already exist, so the subclass row layout has to be inflated before
		// this call. The body is inflated without a parent, so its root layout attributes are not
		// applied, and is then appended.
		ViewGroup vg = (ViewGroup) findViewById(R.id.content);
		vg.addView(v);
	}

	public void setNoReactionMode() {
		isNoReactionMode = true;
	}

	protected void showDeleteButtons() {
		findViewById(R.id.deleteButton).setVisibility(View.VISIBLE);
	}

	protected void hideDeleteButtons() {
		findViewById(R.id.deleteButton).setVisibility(View.GONE);
	}

	@Override
	public void reset() {
	}

	@Override
	public void render(Context context, Post post) {

		User user = null;
		String post_date = "";

		ImageView deleteButton = (ImageView) findViewById(R.id.deleteButton);
		if (!mDeleteButtonDrawableSaved) {
			mDeleteButtonDrawable = deleteButton.getDrawable();
			mDeleteButtonDrawableSaved = true;
		}
		deleteButton.setImageDrawable(mDeleteButtonDrawable);

		if (post instanceof Tweet) {
			user = User.loadOrCache(((Tweet) post).user_id);
			post_date = ((Tweet) post).post_date;

			// Swaps the delete icon for an edit icon; the icon is restored above on each render.
			if (((Tweet) post).isEditableType()) {
				((ImageView) findViewById(R.id.deleteButton)).setImageResource(R.drawable.selector_button_living_edit);
			}
		}

		if (post instanceof Reply) {
			user = User.loadOrCache(((Reply) post).user_id);
			post_date = ((Reply) post).post_date;
		}

		// Posts that are neither Tweet nor Reply, or whose user is not loaded, stop here. They
		// keep the face, name and date from any earlier render.
		if (user == null) {
			return;
		}

		((WNFaceImageView) findViewById(R.id.faceImageView)).setUser(user);

		((TextView) findViewById(R.id.screenNameTextView)).setText(user.name_screen);

		((TextView) findViewById(R.id.postDateTextView)).setText(Moment.dateIntervalForDisplay(post_date));

	}

	/**
	 * Parses the Reply's data_json and returns the string under key. A missing key or malformed
	 * JSON is logged and yields an empty string. The model must be a Reply.
	 */
	protected String getReplyMetaValueByKey(String key, Post model) {
		String value = "";
		try {
			JSONObject meta = new JSONObject(((Reply) model).data_json);
			value = meta.getString(key);
		} catch (JSONException e) {
			ExceptionReport.log(e);
		}
		return value;
	}

	public abstract Post getPost();

	public abstract void setClickListener(LivingFragment.ViewClickListener mLivingFragment);
}
