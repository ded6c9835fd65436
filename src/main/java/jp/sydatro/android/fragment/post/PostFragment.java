/*
 * Serves as the entry screen for posting: it titles itself with the current family name and wires
 * six buttons. The photo and movie buttons each go through a lazily built PermissionHandler asking
 * for storage write access before launching a selection screen for a result. The message and stamp
 * buttons open PostFormActivity with a "mode" extra, one banner opens the original stamp web view
 * for a result and the other posts a bottom-tab event. onActivityResult turns selection results
 * into a PostFormActivity intent with mode "photo" or "movie", or starts the intent returned by
 * the web view unchanged.
 */
package jp.sydatro.android.fragment.post;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.sydatro.android.GlobalVars;
import jp.sydatro.android.R;
import jp.sydatro.android.activity.originalStamp.OriginalStampWebView;
import jp.sydatro.android.activity.post.PostFormActivity;
import jp.sydatro.android.activity.post.SelectBucketActivity;
import jp.sydatro.android.activity.post.SelectMovieActivity;
import jp.sydatro.android.event.EventSelectBottomTab;
import jp.sydatro.android.fragment.ContentTopLevelFragmentAbstract;
import jp.sydatro.android.lib.EventBusHolder;
import jp.sydatro.android.model.Family;
import jp.sydatro.android.util.PermissionHandler;
import jp.sydatro.android.util.stamp.OriginalStampTracker;
import jp.sydatro.android.util.tutorial.TutorialClickListener;
import jp.sydatro.android.util.tutorial.TutorialHandler;

import org.apache.commons.lang3.StringUtils;

/**
 * PostFragment class.
 */
public class PostFragment extends ContentTopLevelFragmentAbstract implements View.OnClickListener {
   /**
    * TAGタグ名.
    */
   private final String TAG = getClass().getSimpleName();

   /** mView. */
   private View mView;


   @Override
   public void onCreate(Bundle bundle) {
      super.onCreate(bundle);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // The root comes from the superclass; the post layout goes to setContentAsView, and
      // setOnClickListener then finds the buttons under mView, so they must be reachable from it.
      mView = super.onCreateView(inflater, container, savedInstanceState);
      setTitleLabel(getTitle());

      setContentAsView(inflater.inflate(R.layout.fragment_post, null));
      // ボタンにリスナーをセットする
      setOnClickListener();

      return mView;
   }

   @Override
   public void onResume() {
      super.onResume();
      // Runs on every resume, keyed by this class's simple name; TutorialHandler decides what is
      // shown.
      this.setTutorial();
   }

   private void setTutorial() {
      TutorialHandler.show(getActivity(), getClass().getSimpleName(), onClickTutorialListener());
   }

   private TutorialClickListener onClickTutorialListener() {
      // A tap on the tutorial finishes it under the same key, then clicks the photo button found
      // through the activity, so the normal onClick and permission path runs.
      return (view, event) -> {
         TutorialHandler.finish(getActivity(), PostFragment.this.getClass().getSimpleName());
         this.getActivity().findViewById(R.id.postMenuPhotoButton).performClick();
      };
   }

   /**
    * getTitle.
    */
   private String getTitle() {
      String familyName = Family.getCurrentFamilyName();
      // StringUtils.isEmpty is true for null and "", both giving lead_post_top; a name such as
      // "Tanaka" is formatted into post_form_title.
      return StringUtils.isEmpty(familyName) ? getString(R.string.lead_post_top) : getString(R.string.post_form_title, familyName);
   }

   /**
    * setOnClickListener.
    */
   private void setOnClickListener() {
      mView.findViewById(R.id.postMenuPhotoButton).setOnClickListener(this);
      mView.findViewById(R.id.postMenuMovieButton).setOnClickListener(this);
      mView.findViewById(R.id.postMenuMessageButton).setOnClickListener(this);
      mView.findViewById(R.id.postMenuStampButton).setOnClickListener(this);
      mView.findViewById(R.id.originalStampAboutWebView).setOnClickListener(this);
      mView.findViewById(R.id.photocalendarWebView).setOnClickListener(this);
   }

   @Override
   public void onClick(View v) {
      super.onClick(v);

      if (v.getId() == R.id.postMenuPhotoButton) {
         startSelectPhotosWithPermission();
      } else if (v.getId() == R.id.postMenuMovieButton) {
         this.startSelectMovieWithPermission();
      } else if (v.getId() == R.id.postMenuMessageButton) {
         Intent intent = getPostFormIntent();
         intent.putExtra("mode", "message");
         startActivity(intent);
      } else if (v.getId() == R.id.postMenuStampButton) {
         Intent intent = getPostFormIntent();
         intent.putExtra("mode", "stamp");
         startActivity(intent);
      } else if (v.getId() == R.id.originalStampAboutWebView) {
         OriginalStampTracker.trackPostStartBannerTap();
         Intent intent = new Intent(this.getContext(), OriginalStampWebView.class);
         intent.putExtra("mode", OriginalStampWebView.MODE.WITH_BUTTON);
         // Request 600 is handled in onActivityResult by starting the returned intent directly.
         this.startActivityForResult(intent, 600);
      } else if (v.getId() == R.id.photocalendarWebView) {
         // No screen is started here; the event on the bus asks for the store tab to be selected.
         EventBusHolder.get().post(new EventSelectBottomTab(R.id.tabStoreButton));
      }
   }

   /** 権限を取得して、写真を選択する画面を起動する */
   private void startSelectPhotosWithPermission() {
      // Built once and reused on later taps, so onRequestPermissionsResult can reach it; process()
      // starts photo selection.
      if (this.mPhotoPermHandler == null) {
         this.mPhotoPermHandler = new PermissionHandler(this, this.getActivity(), GlobalVars.PERMISSION_REQUEST_PHOTO_STORAGE) {
            @Override
            protected void process() {
               PostFragment.this.startSelectPhotos();
            }
         }.necessaryPerm("android.permission.WRITE_EXTERNAL_STORAGE").deniedMessageId(R.string.message_select_photo_permission_denied);
      }
      this.mPhotoPermHandler.exec();
   }

   private PermissionHandler mPhotoPermHandler;

   /** 権限を取得してムービーを選択する画面を起動する */
   private void startSelectMovieWithPermission() {
      // Same lazy pattern as photos, with the movie request code and denial message.
      if (this.mMoviePermHandler == null) {
         this.mMoviePermHandler = new PermissionHandler(this, this.getActivity(), GlobalVars.PERMISSION_REQUEST_MOVIE_STORAGE) {
            @Override
            protected void process() {
               PostFragment.this.startSelectMovie();
            }
         }.necessaryPerm("android.permission.WRITE_EXTERNAL_STORAGE").deniedMessageId(R.string.message_select_movie_permission_denied);
      }
      this.mMoviePermHandler.exec();
   }

   private PermissionHandler mMoviePermHandler;
   private PermissionHandler mStampPermHandler;

   @Override
   public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
      // Every result goes to each handler created so far, with its requestCode; each handler was
      // built with its own GlobalVars request code.
      if (this.mMoviePermHandler != null) {
         this.mMoviePermHandler.onRequestPermissionResult(requestCode, grantResults);
      }
      if (this.mPhotoPermHandler != null) {
         this.mPhotoPermHandler.onRequestPermissionResult(requestCode, grantResults);
      }
   }

   /** 動画選択の画面を起動する。 */
   private void startSelectMovie() {
      Intent intent = new Intent(getActivity(), SelectMovieActivity.class);
      startActivityForResult(intent, GlobalVars.ACTIVITY_RESULT_SELECT_MOVIE);
   }

   /** 写真選択の画面を起動する。 */
   private void startSelectPhotos() {
      Intent intent = new Intent(getActivity(), SelectBucketActivity.class);
      startActivityForResult(intent, GlobalVars.ACTIVITY_RESULT_SELECT_PHOTO);
   }

   /**
    * 投稿フォーム画面のIntentを作成する。
    */
   private Intent getPostFormIntent() {
      return new Intent(getActivity(), PostFormActivity.class);
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
      super.onActivityResult(requestCode, resultCode, resultIntent);

      // 結果がない場合は何もしない
      if (null == resultIntent) {
         return;
      }

      // Built ahead for the photo and movie branches; any other request code that returns data
      // falls through and starts PostFormActivity with no extras.
      Intent intent = new Intent(getActivity(), PostFormActivity.class);
      if (requestCode == 600) {
         startActivity(resultIntent);
         return;
      } else if (requestCode == GlobalVars.ACTIVITY_RESULT_SELECT_PHOTO) {
         // The photo branch does not check resultCode, so any non-null result is passed on with
         // its image ids, album id and date.
         intent.putExtra("selectedImageIds", resultIntent.getLongArrayExtra("selectedImageIds"));
         intent.putExtra("albumId", resultIntent.getStringExtra("albumId"));
         intent.putExtra("dataDate", resultIntent.getStringExtra("dataDate"));
         intent.putExtra("mode", "photo");
      } else if (requestCode == GlobalVars.ACTIVITY_RESULT_SELECT_MOVIE) {
         // A cancelled movie selection opens nothing; a missing id is passed as -1.
         if (resultCode == Activity.RESULT_CANCELED) {
            return;
         }
         intent.putExtra("selectedMovieId", resultIntent.getLongExtra("selectedMovieId", -1L));
         intent.putExtra("mode", "movie");
      }
      startActivity(intent);
   }

   /** イベント: 戻るボタンを押した。 */
   @Override
   public boolean onBackKeyDown() {
      return false;
   }
}
