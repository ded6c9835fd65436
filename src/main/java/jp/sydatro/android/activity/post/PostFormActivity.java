/*
 * Drives the compose screen for a new post: a text field plus one of four attachment panels
 * (photo, movie, stamp, album) swapped into one container, or an empty fragment for text only.
 * Picks arrive from the launching intent, from onActivityResult, or from the panels calling the
 * public setters. Each setter writes into the shared SelectedState and pushes it to every panel.
 * Posting checks the form and global busy flags, builds a Tweet from JSON plus files, broadcasts
 * it locally, records stamp history and finishes. onCreate runs init and setHolder before
 * treatIntent because showing the first panel reads pages, the stamp height and the cached text
 * field.
 */
package jp.sydatro.android.activity.post;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethod;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

import jp.sydatro.android.GlobalVars;
import jp.sydatro.android.R;
import jp.sydatro.android.activity.WithBarActivity;
import jp.sydatro.android.fragment.post.PostFormAlbumFragment;
import jp.sydatro.android.fragment.post.PostFormBaseFragment;
import jp.sydatro.android.fragment.post.PostFormMovieFragment;
import jp.sydatro.android.fragment.post.PostFormPhotoFragment;
import jp.sydatro.android.fragment.post.PostFormStampFragment;
import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.lib.WNImageButton;
import jp.sydatro.android.model.Album;
import jp.sydatro.android.model.Family;
import jp.sydatro.android.model.Stamp;
import jp.sydatro.android.model.StampGroup;
import jp.sydatro.android.model.StampHistory;
import jp.sydatro.android.model.Status;
import jp.sydatro.android.model.User;
import jp.sydatro.android.model.post.Tweet;
import jp.sydatro.android.model.post.TweetFactory;
import jp.sydatro.android.util.FileSystem;
import jp.sydatro.android.util.FirstUpload;
import jp.sydatro.android.util.Moment;
import jp.sydatro.android.util.WNAlertDialog;
import jp.sydatro.android.util.WNCommonUtil;
import jp.sydatro.android.util.family.FamilyColor;
import jp.sydatro.android.util.puree.tracker.EventTracker;
import jp.sydatro.android.util.stamp.OriginalStampTracker;
import jp.sydatro.android.util.stamp.StampUtils;
import jp.sydatro.android.util.tutorial.TutorialClickEvent;
import jp.sydatro.android.util.tutorial.TutorialClickListener;
import jp.sydatro.android.util.tutorial.TutorialHandler;
import jp.sydatro.android.view.post.StampPreView;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click and focus listener for the navigation buttons, tab buttons and text field;
 * panel callbacks arrive through OnPostFormBaseListener.
 */
public class PostFormActivity extends WithBarActivity implements View.OnClickListener, View.OnFocusChangeListener, PostFormBaseFragment.OnPostFormBaseListener {


	private static final String TAG = "PostFormActivity";

	private FragmentManager mFragmentManager = getSupportFragmentManager();
	/**
	 * Panel now in postItemBase; changeFragment compares against it so the same panel is not shown
	 * twice.
	 */
	private Fragment mCurrentFragment;
	private ViewHolder mHolder;
	/**
	 * Sent back unchanged in the success broadcast; 0 when the intent omits it.
	 */
	private int mReturnFragmentIndex;
	/**
	 * Optional date from the intent; when set, createTweet overrides the tweet's date_as with it.
	 */
	private Date mDataDate = null;
	/**
	 * Empty fragment used for message-only mode; it is not in pages, so no tab shows as selected
	 * while it is current.
	 */
	private Fragment nullFragment = new Fragment();

    @Override
    public void onClickPostContent(View view) {

    }

    /**
     * Caches the two views that are touched repeatedly; filled by setHolder and read only after it
     * runs.
     */
    private class ViewHolder {

        FrameLayout postItemBase;
        EditText tweetEditText;
    }

	/**
	 * Maps each tab button id to its panel; used to route tab clicks, mark the selected tab and
	 * push SelectedState to all four panels.
	 */
	private Map<Integer, PostFormBaseFragment> pages = new HashMap<Integer, PostFormBaseFragment>();

	private PostFormPhotoFragment postPhotoFragment = new PostFormPhotoFragment();
	private PostFormMovieFragment postMovieFragment = new PostFormMovieFragment();
	private PostFormStampFragment postStampFragment = new PostFormStampFragment();
	private PostFormAlbumFragment postAlbumFragment = new PostFormAlbumFragment();

	private StampPreView stampPreView = null;

	/**
	 * Current picks, shared by reference with every panel; -1 for movieId and null for stamp or
	 * album mean nothing chosen, and an empty list means no images.
	 */
	public class SelectedState {
		public List<Long> imageIds = new ArrayList<Long>();
		public long movieId = -1;
		public Stamp stamp = null;
		public Album album = null;
	}

	public SelectedState selectedState = new SelectedState();

	/**
	 * Set just before a post from the navigation button so repeat taps return early; cleared only
	 * when createTweet fails, since success finishes the activity.
	 */
	private boolean isPosting = false;


    /**
     * Context value passed to every stamp tracking call from this screen.
     */
    private OriginalStampTracker.At at = OriginalStampTracker.At.INPUT;

    @Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		init();

		setTitleLabel(getString(R.string.lead_post_top));

		// The layout must be in place before setFamilyTo and setHolder look up views.
		setContent(R.layout.activity_post_form);

		setFamilyTo();
		setHolder();
        setNaviButtons();
		treatIntent();

		// The stamp preview is created last and overlays withBarLayout.
		setStampPreview();
	}

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Heights are zero until layout has run, so the preview is sized here once the text area
        // has a measured height.
        if (stampPreView.getHeight() == 0) {
            setPreviewHeight();
        }
    }

    /**
     * Sizes the stamp preview to the text area's height plus 50dp; e.g. a 300px text area at
     * density 2 gives 300 + 100 = 400px.
     */
    private void setPreviewHeight() {

        View editTextLayout = findViewById(R.id.text_edit);

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        int convertToPixel = WNCommonUtil.convertDpToPixel(this,50);
        int height = editTextLayout.getHeight() + convertToPixel;

        stampPreView.setHeight(height);
    }

    /**
     * Builds the overlay shown when a stamp is picked and routes its buttons: the two share
     * buttons and edit go to the stamp panel, cancel clears the pick, and both the post button and
     * the preview image post after canPost.
     */
    private void setStampPreview() {

        FrameLayout parentView = (FrameLayout) findViewById(R.id.withBarLayout);

        stampPreView = new StampPreView(this, (parentView), StampPreView.SUBMIT_BUTTON_TEXT.TO_HOME);

        stampPreView.setOnClickListener(
            new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    hideKeyboard();
                    StampGroup stampGroup;
                    switch (v.getId()) {
                        case R.id.postLine:
                            OriginalStampTracker.trackPreviewLineButtonTap(selectedState.stamp, at);
                            postStampFragment.postLine();
                            break;
                        case R.id.postInstagram:
                            OriginalStampTracker.trackPreviewInstagramButtonTap(selectedState.stamp, at);
                            postStampFragment.postInstagram();
                            break;
                        case R.id.calcelPost:
                            // These cases read selectedState.stamp, which setStamp sets before
                            // showing the preview, and look up its group to pass stamp_type to
                            // tracking.
                            stampGroup = StampGroup.loadById(StampGroup.class, selectedState.stamp.stamp_group_name);
                            OriginalStampTracker.trackPreviewCancelButtonTap(selectedState.stamp, at, Integer.valueOf(stampGroup.stamp_type));
                            stampPreView.remove();
                            // Clearing the pick means a later tap on the same stamp shows the
                            // preview again instead of posting.
                            selectedState.stamp = null;
                            break;
                        case R.id.editStamp:
                            OriginalStampTracker.trackPreviewEditButtonTap(selectedState.stamp, at);
                            postStampFragment.startEditStamp();
                            break;
                        case R.id.postHome:
                            stampGroup = StampGroup.loadById(StampGroup.class, selectedState.stamp.stamp_group_name);
                            OriginalStampTracker.trackPreviewPostButtonTap(selectedState.stamp, at, Integer.valueOf(stampGroup.stamp_type));
                            // Goes straight to canPost; a selected stamp already satisfies
                            // formValidation.
                            if (canPost()) post();
                            break;
                        case R.id.previewImage:
                            stampGroup = StampGroup.loadById(StampGroup.class, selectedState.stamp.stamp_group_name);
                            OriginalStampTracker.trackPreviewStampImageTap(selectedState.stamp, at, Integer.valueOf(stampGroup.stamp_type));
                            if (canPost()) post();
                            break;
                    }
                }
            }
        );
    }

    @Override
    public void onResume() {

        super.onResume();
        // The tutorial check and all listeners are set again on every resume.
        setTutorial();
		setListeners();
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	/**
	 * With a single family the recipient row is hidden; otherwise it shows the current family's
	 * color icon and display name.
	 */
	private void setFamilyTo() {

		if (!Family.hasMultiFamily()) {
			findViewById(R.id.family_to).setVisibility(View.GONE);
			return;
		}

		Family family = Family.getCurrentFamily();

        ImageView familyIcon = (ImageView)findViewById(R.id.family_icon);
        familyIcon.setImageResource(FamilyColor.getListIcon(family.getColor()));

		TextView nameText = (TextView)findViewById(R.id.family_name_to_post);
		nameText.setText(family.getFamilyNameOnDisplay(this));
	}

	private void setTutorial() {

		// The tutorial key is the class's simple name, the same key the tutorial listener uses to
		// finish it.
		TutorialHandler.show(this, this.getClass().getSimpleName(), OnClickTutorialListener());
	}

	private void setHolder() {

		mHolder = new ViewHolder();
		mHolder.postItemBase = (FrameLayout)findViewById(R.id.postItemBase);
		mHolder.tweetEditText = (EditText)findViewById(R.id.tweetEditText);
	}

	DisplayMetrics displayMetrics = null;
	int stampSize = 0;
	int height = 0;

    /**
     * Stamp panel height uses four columns across the width less 20dp, with two and a half rows
     * plus 81dp. E.g. 1080px wide at density 3: (1080 - 60) / 4 = 255, then 243 + 637.5 truncates
     * to 880px.
     */
    private void init() {

        displayMetrics = WNCommonUtil.getDisplayMetrics(this);
        stampSize = (displayMetrics.widthPixels - WNCommonUtil.convertDpToPixel(this, 20)) / 4;
        int diff = WNCommonUtil.convertDpToPixel(this, 81);
        height = (int)(diff + stampSize * 2.5);

		// Keys are tab button ids, so onClick can look up a panel straight from the clicked view's
		// id.
		pages.put(R.id.postTabPhotoButton, postPhotoFragment);
		pages.put(R.id.postTabMovieButton, postMovieFragment);
		pages.put(R.id.postTabStampButton, postStampFragment);
		pages.put(R.id.postTabAlbumButton, postAlbumFragment);
	}

	/**
	 * Picks the opening panel from the mode extra; a missing or unknown mode leaves postItemBase
	 * empty with no tab selected. The item extras are applied afterwards.
	 */
	private void treatIntent() {

		final Intent intent = getIntent();
		mReturnFragmentIndex = intent.getIntExtra("returnFragmentIndex", 0);
		String mode = intent.getStringExtra("mode");
		if (mode != null) {
			if ("photo".equals(mode)) { changeFragment(postPhotoFragment); }
			if ("movie".equals(mode)) { changeFragment(postMovieFragment); }
			if ("stamp".equals(mode)) { changeFragment(postStampFragment); }
			if ("album".equals(mode)) { changeFragment(postAlbumFragment); }
			if ("message".equals(mode)) { changeFragment(nullFragment); }
		}
		setSelectedItems(intent);
	}

	private void setSelectedItems(final Intent intent) {
        if (intent == null) return;
        setSelectedImages(intent);
        setSelectedMovie(intent);
		setSelectedStamp(intent);
		setSelectedAlbum(intent);
	}
    private void setSelectedStamp(final Intent intent) {
    }

    /**
     * setImageIds ignores a null list, so if the extra converts to null the earlier ids stay and
     * are handed to the photo panel again.
     */
    private void setSelectedImages(final Intent intent) {

        setImageIds(WNCommonUtil.LongArray2List(intent.getLongArrayExtra("selectedImageIds")));

        if (selectedState.imageIds == null) return;
        postPhotoFragment.setImageIds(selectedState.imageIds);
    }
    /**
     * A missing extra yields -1, which setMovieId stores, clearing any earlier movie; the movie
     * panel is told only about a real id.
     */
    private void setSelectedMovie(final Intent intent) {

		setMovieId(intent.getLongExtra("selectedMovieId", -1));

		if (selectedState.movieId == -1) return;
		postMovieFragment.setMovieId(selectedState.movieId);
	}
	/**
	 * Only a non-default album found by id is applied; dataDate is read whether or not an album
	 * was given and may be null.
	 */
	private void setSelectedAlbum(final Intent intent) {

		final String selectedAlbumId = intent.getStringExtra("selectedAlbumId");
		if (selectedAlbumId != null) {
			Album album = Album.findAlbumOrDefault(selectedAlbumId);
			if (album != null && !album.isDefaultAlbum()) {
				setAlbum(album);
			}
		}
		mDataDate = (Date)intent.getSerializableExtra("dataDate");
	}

	/**
	 * Back goes on the left and post on the right; their click listeners are attached by id in
	 * setListeners.
	 */
	private void setNaviButtons() {

		final WNImageButton backButton = (WNImageButton)getLayoutInflater().inflate(R.layout.parts_button_navi_back, null);
		final WNImageButton postButton = (WNImageButton)getLayoutInflater().inflate(R.layout.parts_button_navi_post, null);

		super.setNaviButtons(new WNImageButton[]{backButton} , new WNImageButton[]{postButton}, null);
	}

	/**
	 * Swaps the panel in postItemBase, marks the matching tab and sizes the container: the stamp
	 * panel gets init's height, message mode collapses to 0 and focuses the text field, other
	 * panels recompute the height from the current width.
	 */
	private void changeFragment(Fragment _fragment) {

		// The identity check keeps a second tap on the same tab from adding another transaction.
		if (mCurrentFragment == _fragment) return;
		mCurrentFragment = _fragment;

		FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();

		fragmentTransaction.replace(R.id.postItemBase, _fragment);
		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
		// Each swap goes onto the back stack, so Back steps through earlier panels before leaving.
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();

		for (Entry<Integer, PostFormBaseFragment> e: pages.entrySet()) {
			// nullFragment matches no entry, so every tab is deselected in message mode.
			boolean selected = (e.getValue() == _fragment);
			findViewById(e.getKey()).setSelected(selected);
		}

		if (_fragment == postStampFragment) {

			setPostItemBaseHeight(height);

			// Intentで指定されたスタンプグループを選択
            String artist_name = getIntent().getStringExtra("select_original_stamp_group");
            // The stamp group extra is read from the launching intent each time the stamp panel is
            // shown.
            if (artist_name != null) postStampFragment.setStampGroup(artist_name);

		} else if (_fragment == nullFragment) {
            postStampFragment.reset();
            setPostItemBaseHeight(0);
            mHolder.tweetEditText.requestFocus();
        } else {
			hideKeyboard();
			// Leaving the stamp panel resets it and restores the computed container height.
			postStampFragment.reset();
			setPostItemBaseHeight();
		}
	}

	/**
	 * Runs on every resume; setting a listener again replaces the earlier one on the same view.
	 */
	private void setListeners() {

		findViewById(R.id.naviBackButton).setOnClickListener(this);
		findViewById(R.id.naviPostButton).setOnClickListener(this);
		findViewById(R.id.tweetEditText).setOnClickListener(this);
		mHolder.tweetEditText.setOnFocusChangeListener(this);

		for (Entry<Integer, PostFormBaseFragment> e: pages.entrySet()) {
			findViewById(e.getKey()).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View _v) {

		super.onClick(_v);

		// The id checks are not exclusive: back and post taps also reach the last branch, where
		// the keyboard is hidden and no page matches.
		if (_v.getId() == R.id.naviBackButton) {
			finish();
		}

		if (_v.getId() == R.id.naviPostButton) {

			hideKeyboard();

			// Repeat taps stop here; formValidation and canPost each show their own dialog when
			// they fail.
			if (isPosting) return;

			if (formValidation()) {
				if (canPost()) {
					isPosting = true;
					System.gc();
					post();
				}
			}
		}

		// Tapping the text field collapses the panel container and switches to message mode.
		if (_v.getId() == R.id.tweetEditText) {
			mHolder.tweetEditText.requestFocus();
			postStampFragment.reset();
			setPostItemBaseHeight(0);
			changeFragment(nullFragment);
		} else {
			hideKeyboard();
			Fragment f = pages.get(_v.getId());
			if (f != null) changeFragment(f);
		}
	}

	/**
	 * When the tutorial is tapped away it is marked finished and the keyboard is opened on the
	 * text field.
	 */
	private TutorialClickListener OnClickTutorialListener() {

		return new TutorialClickListener() {

			@Override
			public void onClick(final View view, final TutorialClickEvent event) {

				TutorialHandler.finish(PostFormActivity.this, PostFormActivity.this.getClass().getSimpleName());

				mHolder.tweetEditText.requestFocus();
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.showSoftInput(mHolder.tweetEditText, InputMethod.SHOW_EXPLICIT);
			}
		};
	}

	/**
	 * Fails only when there are no images, no movie, no stamp and the text is empty; an album
	 * alone does not count, and whitespace-only text passes. Errors are joined with newlines into
	 * one dialog.
	 */
	private boolean formValidation() {
		boolean isValid = true;
		List<String> errors = new ArrayList<String>();

		String tweet = mHolder.tweetEditText.getText().toString();

		if (selectedState.imageIds.size() == 0 && selectedState.movieId == -1 && selectedState.stamp == null && tweet.equals("")) {
			errors.add("メッセージを入力してください");
			isValid = false;
		}


		if (!isValid) {
			String message = StringUtils.join(errors, "\n");
			WNAlertDialog.show(this, "入力エラー", message);
		}

		return isValid;
	}

	/**
	 * Checks in order for a post already sending, no current user, and a first upload still
	 * running; the first that holds shows its alert and blocks the post.
	 */
	private boolean canPost() {
		if (GlobalVars.isPostingTweet) {
			WNAlertDialog.show(this, "", getString(R.string.alert_on_post_sending));
			return false;
		} else if (User.me() == null) {
			WNAlertDialog.show(this, "", getString(R.string.alert_on_post_updating));
			return false;
		} else if (FirstUpload.isUploading(this)) {
			WNAlertDialog.show(this, "", getString(R.string.alert_on_post_uploading));
			return false;
		}
		return true;
	}

	/**
	 * Hands the tweet off through a local broadcast with the POST_SUCCESS action, then records
	 * stamp history and closes with RESULT_OK.
	 */
	private void post(){
		Tweet tweet = createTweet();
		if (tweet == null) {
			// A null tweet means a media path could not be resolved; the flag is cleared so the
			// user can try again.
			isPosting = false;
			return;
		}

		Intent postEventIntent = new Intent();
		postEventIntent.putExtra("tweet", tweet);
		postEventIntent.putExtra("returnFragmentIndex", mReturnFragmentIndex);
		postEventIntent.setAction("jp.sydatro.android.POST_SUCCESS");
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(postEventIntent);

		if (selectedState.stamp != null) {

			if (selectedState.stamp.isOriginal()) {
				// Original stamps are recorded with their latest revision appended, e.g. value abc
				// and revision 3 give abc_3.
				String revision = StampUtils.getLatestOriginalStampRevision(this, selectedState.stamp);
				StampHistory history = new StampHistory("tweet", selectedState.stamp.stamp_group_name, selectedState.stamp.stamp_value + "_" + revision);
				history.save();
			} else {
				StampHistory history = new StampHistory("tweet", selectedState.stamp.stamp_group_name, selectedState.stamp.stamp_value);
				history.save();
			}
		}

		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Builds the JSON the factory reads: user and family ids, text, the numeric type from
	 * detectTweetType, a timestamp, and a metas object serialised to a string. Media ids become
	 * File objects through FileSystem paths; a null path makes the File constructor throw
	 * NullPointerException, which is caught to show a toast and return null.
	 */
	private Tweet createTweet() {
		JSONObject jObject = new JSONObject();
		File[] postFiles = null;

		try {
			jObject.put("user_id", User.me().user_id);
			jObject.put("family_id", User.me().family_id);
			jObject.put("tweet", mHolder.tweetEditText.getText().toString());
			jObject.put("type", String.valueOf(detectTweetType()));
			jObject.put("post_date", Moment.getFormattedCurrentTimestamp());

			JSONObject metas = new JSONObject();
			if (selectedState.imageIds != null) {
				FileSystem fileSystem = new FileSystem(this);

				// The array is sized to the image count, so with no images postFiles is an empty
				// array rather than null.
				postFiles = new File[selectedState.imageIds.size()];

				for (int i = 0; i < selectedState.imageIds.size(); i++) {
					String uri = fileSystem.getMediaPathById(selectedState.imageIds.get(i), 1);

                    metas.put("asset_url", uri);

					try {
						postFiles[i] = new File(uri);
					} catch (NullPointerException e) {
                        new EventTracker("Crashlytics#1884").track();
						Toast.makeText(this, getString(R.string.alert_on_post_no_photo), Toast.LENGTH_SHORT).show();
						return null;
					}
				}
			}

			if (selectedState.movieId != -1) {
				FileSystem fileSystem = new FileSystem(this);

				// A movie replaces postFiles with one entry and also sends the media's date taken
				// as date_as.
				postFiles = new File[1];
				String uri = fileSystem.getMediaPathById(selectedState.movieId, 2);
				try {
					postFiles[0] = new File(uri);
				} catch (NullPointerException e) {
                    new EventTracker("Crashlytics#1915").track();
					Toast.makeText(this, getString(R.string.alert_on_post_no_video), Toast.LENGTH_SHORT).show();
					return null;
				}

                metas.put("asset_url", uri);
				Uri mediaUri = FileSystem.getMediaUriById(selectedState.movieId, 2);
				jObject.put("date_as", FileSystem.getDateTaken(this, mediaUri));
			}

			// Original stamps send their group and latest image URL; other stamps send the group's
			// stamp key and the value.
			if (selectedState.stamp != null) {

				if (selectedState.stamp.isOriginal()) {
					metas.put("group_name", selectedState.stamp.stamp_group_name);
					metas.put("image_url", StampUtils.getLatestOriginalStampURL(this, selectedState.stamp));
				} else {
					metas.put("stamp_key", StampGroup.getStampGroupName(selectedState.stamp.stamp_group_name));
					metas.put("value", selectedState.stamp.stamp_value);
				}
			}
			jObject.put("metas", metas.toString());

		} catch (JSONException e) {
			ExceptionReport.log(e);
		}

		Tweet tweet = TweetFactory.createByType(jObject);

		tweet.postFiles = postFiles;
		if (selectedState.album != null) {
			tweet.album_id = selectedState.album.album_id;
		}

		// The intent's date takes priority over a movie's date taken and is formatted as
		// year-month-day.
		if (mDataDate != null) {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN);
            tweet.date_as = df.format(mDataDate);
		}

		return tweet;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results without data are ignored entirely, including cancelled pickers.
		if (data == null)  return;

		// ORISINAL_STAMP_RESULT_CODE carries a stamp in its extras, whatever the request code.
		if (resultCode == GlobalVars.ORISINAL_STAMP_RESULT_CODE) {

			String stamp_group_name = data.getStringExtra("stamp_group_name");
			String stamp_value = data.getStringExtra("value");
			String directory = data.getStringExtra("directory");

			// Stored straight into selectedState, without the tab, preview or panel updates that
			// setStamp performs.
			selectedState.stamp = Stamp.getInstance(stamp_group_name, stamp_value, directory);
		}

		// Both photo request codes return photo ids. The movie request code returns a movie id.
		if (requestCode == GlobalVars.ACTIVITY_RESULT_SELECT_PHOTO || requestCode == GlobalVars.ACTIVITY_RESULT_POST_PHOTO_FROM_ALBUM) {
			setSelectedImages(data);
			postPhotoFragment.setThumbs();
		}

		if (requestCode == GlobalVars.ACTIVITY_RESULT_SELECT_MOVIE) {
			setSelectedMovie(data);
			postMovieFragment.setThumb();
		}
	}

	/**
	 * Public entry for the photo panel; null is ignored, an empty list unchecks the photo tab, and
	 * the new list is pushed to every panel.
	 */
	public void setImageIds(List<Long> imageIds) {

		if (imageIds == null) return;

		selectedState.imageIds = imageIds;
		((WNImageButton)findViewById(R.id.postTabPhotoButton)).setChecked(!(selectedState.imageIds.size() == 0));

		changeSelectedState();
	}

	/**
	 * Stores the id and checks the movie tab for any id but -1. On the first movie pick over a
	 * mobile network a one-time notice is shown; the flag is set only in that branch, so a first
	 * pick on another network leaves it unset.
	 */
	public void setMovieId(long id) {

		selectedState.movieId = id;
		((WNImageButton)findViewById(R.id.postTabMovieButton)).setChecked(selectedState.movieId != -1);

		changeSelectedState();

		// An empty stored value means the notice has not been shown yet.
		if (id != -1 && "".equals(Status.load("isPostMovieFirstTime").val)) {
			if (WNCommonUtil.getNetworkStatus(this).equals("mobile")) {
				WNAlertDialog.show(this, "動画投稿について", "3G回線での動画投稿は、時間がかかる場合がございます。Wi-Fiでの投稿をおすすめします。");
				Status.setVal("isPostMovieFirstTime", "1");
			}
		}
	}

	/**
	 * Null removes the preview but keeps the pick. Picking the already-selected instance again
	 * posts at once; comparison is by reference, so an equal but distinct Stamp object counts as a
	 * new pick, which is stored, checked on the tab, and shown in a resized preview.
	 */
	public void setStamp(final Stamp stamp) {

		if (stamp == null) {
			stampPreView.remove();
			return;
		}
		if (selectedState.stamp != null && (selectedState.stamp == stamp)) {
			// すでに選択済みのスタンプなら投稿する
			StampGroup stampGroup = StampGroup.loadById(StampGroup.class, stamp.stamp_group_name);
			OriginalStampTracker.trackSelectedStampTap(stamp, at, Integer.valueOf(stampGroup.stamp_type));
			post();
			return;
		}
		selectedState.stamp = stamp;

		// ActionBarのスタンプ選択アイコン更新
		((WNImageButton)findViewById(R.id.postTabStampButton)).setChecked(selectedState.stamp != null);

		if (stamp != null) {
            setPreviewHeight();
			stampPreView.show(stamp);
		}

		changeSelectedState();
	}

    /**
     * Null clears the album and unchecks its tab; either way the state is pushed to every panel.
     */
    public void setAlbum(Album album) {

		selectedState.album = album;

		// ActionBarのアルバム選択アイコン更新
		((WNImageButton)findViewById(R.id.postTabAlbumButton)).setChecked(selectedState.album != null);

		changeSelectedState();

	}

	/**
	 * Images take precedence, then movie, then stamp: one image gives 5, two or more give 10, a
	 * movie 9, an original stamp 14, any other stamp 8, and text only 0. E.g. one image plus a
	 * stamp still yields 5.
	 */
	private int detectTweetType() {
		if (selectedState.imageIds != null && selectedState.imageIds.size() == 1) 	return 5;
        if (selectedState.imageIds != null && selectedState.imageIds.size() > 1) 	return 10;
        if (selectedState.movieId != -1) 											return 9;
		if (selectedState.stamp != null) {
            if (selectedState.stamp.isOriginal()) {
                return 14;
            } else {
                return 8;
            }
        }
		return 0;
	}

    /**
     * Gaining focus on the text field switches to message mode; the focus is requested again after
     * the swap so it stays on the field.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {

        if (view.getId() == R.id.tweetEditText) {
            if (hasFocus) {
                changeFragment(nullFragment);
                view.requestFocus();
            }
        }
    }

	private void hideKeyboard() {

		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mHolder.tweetEditText.getWindowToken(), 0);
	}

    /**
     * Both orientation hooks recompute the container height from the new screen width.
     */
    @Override
    protected void onChangeOrientationToLandscape() {

		setPostItemBaseHeight();

    }
    @Override
    protected void onChangeOrientationToPortrait() {

		setPostItemBaseHeight();
    }

	/**
	 * Same formula as init but from current metrics, so it follows rotation; init's stored height
	 * keeps the width seen at creation.
	 */
	private void setPostItemBaseHeight() {

		int size = (WNCommonUtil.getDisplayMetrics(this).widthPixels - WNCommonUtil.convertDpToPixel(this, 20) ) / 4;

		ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams)mHolder.postItemBase.getLayoutParams();

		int diff = WNCommonUtil.convertDpToPixel(this, 81);
		lp.height = (int)(diff + size * 2.5);

		mHolder.postItemBase.setLayoutParams(lp);
	}

	/**
	 * Sets an explicit pixel height; 0 collapses the container.
	 */
	private void setPostItemBaseHeight(int height) {

		ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams)mHolder.postItemBase.getLayoutParams();
		lp.height = height;

		mHolder.postItemBase.setLayoutParams(lp);
	}

	/**
	 * Every panel receives the same SelectedState instance, so they all read one copy.
	 */
	private void changeSelectedState() {

		for (Entry<Integer, PostFormBaseFragment> e: pages.entrySet()) {
			e.getValue().setSelectedState(selectedState);
		}
	}

	public SelectedState getSelectedState() {
		return selectedState;
	}

    /**
     * Permission results are forwarded to the stamp panel whatever the request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        postStampFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
