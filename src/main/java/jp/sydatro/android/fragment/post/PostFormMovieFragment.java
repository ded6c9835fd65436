/*
 * The movie slot of the post form. It shows at most one movie thumbnail and switches between the
 * selected and not-selected indicators. setMovieId only stores the id, with -1 meaning no movie;
 * setThumb draws it, and onCreateView calls setThumb. The change button is refused while photos or
 * a stamp are chosen; otherwise it asks for storage permission and opens the movie picker. A tap
 * on a view tagged with the current id either removes the movie, when the view is a WNImageButton,
 * or plays it in VideoPlayerActivity.
 */
package jp.sydatro.android.fragment.post;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.sydatro.android.GlobalVars;
import jp.sydatro.android.R;
import jp.sydatro.android.activity.VideoPlayerActivity;
import jp.sydatro.android.activity.post.PostFormActivity;
import jp.sydatro.android.activity.post.SelectMovieActivity;
import jp.sydatro.android.lib.WNImageButton;
import jp.sydatro.android.util.FileSystem;
import jp.sydatro.android.util.PermissionHandler;
import jp.sydatro.android.view.ThumbMovieView;

public class PostFormMovieFragment extends PostFormBaseFragment implements
		View.OnClickListener {
	private final String TAG = getClass().getSimpleName();

	private View mView = null;

	/**
	 * -1 stands for no movie; the same value is handed to PostFormActivity.setMovieId when the
	 * movie is removed.
	 */
	private long mId = -1;

	public boolean isSelected = false;

	private PermissionHandler mPermHandler;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater
				.inflate(R.layout.fragment_post_movie, container, false);

		setThumb();
		setOnClickListener();

		return mView;
	}

	/**
	 * Only records state; nothing is drawn until setThumb runs.
	 */
	public void setMovieId(long id) {
		mId = id;
		isSelected = true;
	}

	/**
	 * The two indicators are always opposite, and the hidden one is INVISIBLE rather than GONE, so
	 * it keeps its layout space.
	 */
	private void changeSelection() {
		mView.findViewById(R.id.postMovieSelected).setVisibility(
				isSelected ? View.VISIBLE : View.INVISIBLE);
		mView.findViewById(R.id.postMovieNotSelected).setVisibility(
				isSelected ? View.INVISIBLE : View.VISIBLE);
	}

	public void setThumb() {
		// まず既存のthumbを全て削除
		clearThumb();

		// clearThumb has just set isSelected to false, so only an id other than -1 turns it back
		// on.
		ViewGroup vg = (ViewGroup) mView.findViewById(R.id.postFragment);
		// thumb生成
		if (mId != -1) {
			View v = new ThumbMovieView(getActivity(), this, mId);
			vg.addView(v, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			isSelected = true;
			changeSelection();
		}
	}

	private void clearThumb() {
		ViewGroup vg = (ViewGroup) mView.findViewById(R.id.postFragment);
		// The one child is removed only when there is exactly one, in line with the single-movie
		// limit.
		if (vg.getChildCount() == 1)
			vg.removeViewAt(0);
		isSelected = false;
		changeSelection();
	}

	private void setOnClickListener() {
		mView.findViewById(R.id.postChangeMovieButton).setOnClickListener(this);
	}

	public void onClick(View v) {
		super.onClick(v);

		if (v.getId() == R.id.postChangeMovieButton) {
			// 動画と画像は同時投稿しない
			if (mSelectedState.imageIds.size() != 0) {
				super.warn("写真と動画は同時に投稿できません。");
				return;
			}

			// スタンプと動画を同時に投稿しない。
			if (mSelectedState.stamp != null) {
				super.warn("スタンプと動画は同時に投稿できません。");
				return;
			}

			startSelectMovieWithPermission();
		}
		// シングルタップ
		if (Long.valueOf(mId).equals(v.getTag())) {
			// 削除ボタンをクリックした場合には動画を削除
			if (v instanceof WNImageButton) {
				// タップしたView
				View targetView = mView.findViewWithTag(v.getTag());
				// postFragmentの子として登録されているViewを取得
				ViewGroup vg = (ViewGroup) mView
						.findViewById(R.id.postFragment);
				// Only views whose tag equals Long.valueOf(mId) reach this point. The view found
				// by that tag is removed, and afterwards mId is -1, so views still carrying the
				// old tag no longer match.
				vg.removeView(targetView);
				// Activity側の保持しているIDを削除
				mId = -1;
				( (PostFormActivity) getActivity() ).setMovieId( mId );
				// 現状動画アップロードは１つだけなのでこの動画を削除したら選択状態も解除
				isSelected = false;
				// With the only movie gone, the indicators switch back to not-selected.
				changeSelection();
			} else {
				// The media URI is built from the stored id and passed as a string extra, with the
				// launch marked as coming from posting.
				Uri uri = FileSystem.getMediaUriById(mId, FileSystem.MEDIA_TYPE_MOVIE);
				// 動画表示領域をクリックした場合は、動画プレイヤーにURIを渡す
				Intent intent = new Intent(getActivity(),
						VideoPlayerActivity.class);
				// Intentに動画のURIを書き込む
				intent.putExtra("movieUrl", uri.toString());
				// 投稿画面からの起動であることを渡す
				intent.putExtra("from", GlobalVars.From.POST);
				getActivity().startActivity(intent);
			}
		}
	}

	private void startSelectMovieWithPermission() {
		if (mPermHandler == null) {
			// The handler is built once and reused; its process() override opens the movie picker.
			mPermHandler = new PermissionHandler(this, getActivity(),
					110) {
				@Override
				protected void process() {
					startSelectMovie();
				}
			}.necessaryPerm("android.permission.WRITE_EXTERNAL_STORAGE").deniedMessageId(
					R.string.message_select_photo_permission_denied);
		}
		mPermHandler.exec();
	}

	private void startSelectMovie() {
		Intent intent = new Intent(getActivity(), SelectMovieActivity.class);
		// Started from the fragment, so the result comes back to this fragment's onActivityResult
		// (AbstractActivity), then to PostFormActivity's, which shows the movie.
		startActivityForResult(intent, GlobalVars.ACTIVITY_RESULT_SELECT_MOVIE);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// Results are forwarded only if a handler exists, which happens once the change button has
		// been pressed in this instance.
		if (mPermHandler != null) {
			mPermHandler.onRequestPermissionResult(requestCode, grantResults);
		}
	}

}
