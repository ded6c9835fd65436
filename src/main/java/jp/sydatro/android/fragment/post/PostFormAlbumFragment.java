/*
 * The album picker of the post form. It builds one SelectAlbumView for each album other than the
 * default one, newest first. It keeps a single selection in step with PostFormActivity. mAlbums
 * and mViews are parallel lists: index i in each describes the same album, and setSelectedAlbum
 * depends on this. Tapping an unselected album selects only that one and passes the Album from its
 * tag to the activity. Tapping the selected album clears the selection and passes null.
 */
package jp.sydatro.android.fragment.post;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.post.PostFormActivity;
import jp.sydatro.android.model.Album;
import jp.sydatro.android.view.post.SelectAlbumView;

public class PostFormAlbumFragment extends PostFormBaseFragment implements
		View.OnClickListener {
	private final String TAG = getClass().getSimpleName();

	private View mView = null;

	private List<Album> mAlbums = new ArrayList<Album>();
	private List<SelectAlbumView> mViews = new ArrayList<>();

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_post_album, container, false);

		setListeners();
		renderAlbums();

		return mView;
	}

	private void renderAlbums() {
		 mAlbums = Album.findAllWithoutDefaultAlbum(Album.ORDER_CREATE_DATE_DESC);
		// mViews is cleared so its indices line up with the newly loaded mAlbums.
		mViews.clear();

		ViewGroup vg = (ViewGroup)mView.findViewById(R.id.postFragment);
		for (Album a : mAlbums) {
			SelectAlbumView view = new SelectAlbumView(this, a);
			mViews.add(view);

			// Activityのselectionと比較
			PostFormActivity.SelectedState ss = ((PostFormActivity) getActivity())
					.getSelectedState();
			// Albums are matched by album_id, not by object identity, so the activity's current
			// album still marks its row as selected.
			if (ss.album != null && ss.album.album_id.equals(a.album_id))
				view.setSelected(true);

			vg.addView(view);
		}
	}

	/**
	 * Clears every row, then selects each row whose album_id matches. album must not be null,
	 * since its album_id is read.
	 */
	public void setSelectedAlbum(Album album) {
		for (View v : mViews)
			v.setSelected(false);

		for (int i = 0; i < mAlbums.size(); i++)
			if (album.album_id.equals(mAlbums.get(i).album_id))
				mViews.get(i).setSelected(true);
	}

	private void setListeners() {
	}

	public void onClick(View v) {
		super.onClick(v);

		// The view's selected flag decides whether this tap selects or deselects, so at most one
		// album is ever selected.
		if (!v.isSelected()) {
			for (View view : mViews)
				view.setSelected(false);

			v.setSelected(true);
			((PostFormActivity) getActivity()).setAlbum((Album) v.getTag());
		} else {
			v.setSelected(false);
			((PostFormActivity) getActivity()).setAlbum(null);
		}
	}
}
