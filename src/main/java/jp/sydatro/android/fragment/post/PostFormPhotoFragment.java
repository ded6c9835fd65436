/*
 * The photo slot of the post form. It draws one ThumbPhotoView for each selected image id and
 * keeps the selected and not-selected indicators in step. setImageIds stores the list (null is
 * ignored), and onCreateView draws it through setThumbs. The add button is refused while a movie
 * (movieId other than -1) or a stamp is chosen. Otherwise it asks for storage permission and opens
 * the bucket picker with the current ids. Tapping a thumbnail opens PhotoViewerActivity over all
 * the ids at that position. Tapping a delete button removes that id and sends the shorter list
 * back to PostFormActivity.
 */
package jp.sydatro.android.fragment.post;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import jp.sydatro.android.GlobalVars;
import jp.sydatro.android.R;
import jp.sydatro.android.activity.PhotoViewerActivity;
import jp.sydatro.android.activity.post.PostFormActivity;
import jp.sydatro.android.activity.post.SelectBucketActivity;
import jp.sydatro.android.lib.WNImageButton;
import jp.sydatro.android.util.PermissionHandler;
import jp.sydatro.android.util.WNCommonUtil;
import jp.sydatro.android.view.ThumbPhotoView;

public class PostFormPhotoFragment extends PostFormBaseFragment implements
        View.OnClickListener {
	private final String TAG = getClass().getSimpleName();

	private final int MP = ViewGroup.LayoutParams.MATCH_PARENT;
	private final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;

	private View mView = null;

	/**
	 * Set to the very list object passed to setImageIds, so removals here change that same list.
	 */
	private List<Long> mIds = new ArrayList<>();

	public boolean isSelected = false;

	private PermissionHandler mPermHandler;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		mView = inflater
				.inflate(R.layout.fragment_post_photo, container, false);

		changeSelection();
		setThumbs();

		setOnClickListener();

		return mView;
	}

	/**
	 * A null list leaves the earlier ids and flag unchanged. An empty list still sets isSelected
	 * to true until setThumbs resets it.
	 */
	public void setImageIds(List<Long> imgIds) {
		if (imgIds == null)
			return;

		mIds = imgIds;
		isSelected = true;
	}

	private void changeSelection() {
		mView.findViewById(R.id.postPhotoSelected).setVisibility(
				isSelected ? View.VISIBLE : View.INVISIBLE);
		mView.findViewById(R.id.postPhotoNotSelected).setVisibility(
				isSelected ? View.INVISIBLE : View.VISIBLE);
	}

	public void setThumbs() {
		// まず既存のthumbを全て削除
		clearThumbs();

		ViewGroup vg = (ViewGroup) mView.findViewById(R.id.postFragment);
		// 選択された分だけthumbを表示
		if (mIds.size() != 0) {
			for (long id : mIds) {
				View v = new ThumbPhotoView(getActivity(), this, id);
				// Each thumbnail is as wide as its content and as tall as the container.
				vg.addView(v, WC, MP);
			}

			isSelected = true;
			changeSelection();
		}
	}

	private void clearThumbs() {
		ViewGroup vg = (ViewGroup) mView.findViewById(R.id.postFragment);
		if (vg.getChildCount() != 0) {
			// Removing from the last index downwards keeps the remaining indices valid while the
			// loop runs.
			for( int i = vg.getChildCount() - 1; i >= 0; i-- ) {
				vg.removeViewAt(i);
			}
		}
		isSelected = false;
		changeSelection();
	}

	public void setOnClickListener() {
		mView.findViewById(R.id.postAddPhotoButton).setOnClickListener(this);
	}

	public void onClick(View v) {
		super.onClick(v);

		if (v.getId() == R.id.postAddPhotoButton) {
			// 動画と画像は同時投稿しない
			if (mSelectedState.movieId != -1) {
				super.warn("動画と写真は同時に投稿できません。");
				return;
			}

			// スタンプと写真を同時に投稿しない。
			if (mSelectedState.stamp != null) {
				super.warn("スタンプと写真は同時に投稿できません。");
				return;
			}

			startSelectPhotoWithPermission();
		}
		// シングルタップ
		if (mIds.indexOf(v.getTag()) == -1)
			return;

		// 削除ボタンをクリックした場合は該当画像を削除
		if (v instanceof WNImageButton) {
			// タップしたView
			View targetView = mView.findViewWithTag(v.getTag());
			// postFragmentの子として登録されているViewを取得
			ViewGroup vg = (ViewGroup) mView
					.findViewById(R.id.postFragment);
			// Only views whose tag is present in mIds get this far. The view carrying that tag is
			// removed, and mIds.remove is then given the tag as an Object, so it removes by value,
			// not by index.
			vg.removeView(targetView);
			// Activity側の保持しているIDを削除
			mIds.remove(v.getTag());
			((PostFormActivity) getActivity()).setImageIds(mIds);
			// 写真が全て削除されたら選択状態も解除
			if(mIds.size() == 0) {
				// The indicators change only after the last photo has been removed.
				isSelected = false;
				changeSelection();
			}
		} else {
			// 引数をlong[]に変換
			long[] originalImageIds = new long[mIds.size()];
			// Ids are copied in order, so the viewer's position matches mIds.indexOf of the tapped
			// tag. For example, tapping the second of three photos sends position 1 along with all
			// three ids.
			if (mIds.size() != 0) {
				for (int i = 0; i < mIds.size(); i++)
					originalImageIds[i] = mIds.get(i);
			}

			// 画像表示領域をクリックした場合はフォトビューワーに画像群を渡す
			Intent intent = new Intent(getActivity(), PhotoViewerActivity.class);
			// Intentに写真のID群を書き込む
			intent.putExtra("position", mIds.indexOf(v.getTag()));
			// 投稿画面からのフォトビューワーでは写真ダウンロードを無効にする
			intent.putExtra("disableDownload", true);
			intent.putExtra("originalImageIds", originalImageIds);
			getActivity().startActivity(intent);
		}
	}

	private void startSelectPhotoWithPermission() {

		if (mPermHandler == null) {
			// Built once with the photo-storage request code and reused; process() opens the
			// bucket picker.
			mPermHandler = new PermissionHandler(this, getActivity(),
					GlobalVars.PERMISSION_REQUEST_PHOTO_STORAGE) {
				@Override
				protected void process() {
					startSelectPhoto();
				}
			}.necessaryPerm("android.permission.WRITE_EXTERNAL_STORAGE").deniedMessageId(
					R.string.message_select_photo_permission_denied);
		}
		mPermHandler.exec();
	}

	private void startSelectPhoto() {
		Intent intent = new Intent(getActivity(), SelectBucketActivity.class);
		intent.putExtra("selectedImageIds",
				WNCommonUtil.List2LongArray(mIds));
		// The picker is started from the activity, not the fragment, so the
		// ACTIVITY_RESULT_SELECT_PHOTO result arrives in the activity's onActivityResult. The
		// current ids go with it as a long[] under selectedImageIds.
		getActivity().startActivityForResult(intent, GlobalVars.ACTIVITY_RESULT_SELECT_PHOTO);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// Results are forwarded only if a handler exists, which happens once the add button has
		// been pressed in this instance.
		if (mPermHandler != null) {
			mPermHandler.onRequestPermissionResult(requestCode, grantResults);
		}
	}
}
