/*
 * Runs the home feed screen: a pull-to-refresh list of posts and replies held in a
 * PostListAdapter, plus notice badges, family switching, tutorials and like, stamp and comment
 * replies. onCreateView builds the list and loads the first page. onResume starts a server update
 * check through the refresh spinner, and AsyncCheckUpdateTask handles the response on a background
 * thread: it saves posts, replies, notices, families and id cursors, then posts the list changes
 * back to the UI thread. Scrolling near the end runs AsyncReadMoreTask to fetch older posts, gated
 * by the shared isLoading and isNoMore flags. User replies and tweets are first shown as temporary
 * rows, then replaced by the server's copy on success or removed on failure.
 */
package jp.sydatro.android.fragment.living;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.sydatro.android.GlobalVars;
import jp.sydatro.android.R;
import jp.sydatro.android.SydatroApplication;
import jp.sydatro.android.activity.LivingCommentFormActivity;
import jp.sydatro.android.activity.LivingNoticeActivity;
import jp.sydatro.android.activity.config.ConfigRegistrationMailActivity;
import jp.sydatro.android.activity.config.ConfigTopActivity;
import jp.sydatro.android.activity.family.CreateFamilyActivity;
import jp.sydatro.android.activity.family.FamilyActivity;
import jp.sydatro.android.activity.post.EditFormActivity;
import jp.sydatro.android.adapter.FamilySelectionAdapter;
import jp.sydatro.android.adapter.PostListAdapter;
import jp.sydatro.android.event.EventFinishPost;
import jp.sydatro.android.event.EventOpenPasswordSettingPage;
import jp.sydatro.android.event.EventStartConfig;
import jp.sydatro.android.event.EventStartFamily;
import jp.sydatro.android.fragment.ContentTopLevelFragmentAbstract;
import jp.sydatro.android.lib.AlbumLoader;
import jp.sydatro.android.lib.Auth;
import jp.sydatro.android.lib.EventBusHolder;
import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.lib.FamilySwitch;
import jp.sydatro.android.lib.WNEventListener;
import jp.sydatro.android.lib.WNEventListenerInterface;
import jp.sydatro.android.model.Album;
import jp.sydatro.android.model.AppCacheControl;
import jp.sydatro.android.model.Command;
import jp.sydatro.android.model.Family;
import jp.sydatro.android.model.ModelBase;
import jp.sydatro.android.model.Notice;
import jp.sydatro.android.model.Photo;
import jp.sydatro.android.model.Stamp;
import jp.sydatro.android.model.StampGroup;
import jp.sydatro.android.model.TmpUser;
import jp.sydatro.android.model.TmpUserProfile;
import jp.sydatro.android.model.User;
import jp.sydatro.android.model.UserProfile;
import jp.sydatro.android.model.post.LivingLoadingRow;
import jp.sydatro.android.model.post.Post;
import jp.sydatro.android.model.post.Posts;
import jp.sydatro.android.model.post.Reply;
import jp.sydatro.android.model.post.ReplyComment;
import jp.sydatro.android.model.post.ReplyFactory;
import jp.sydatro.android.model.post.ReplyLike;
import jp.sydatro.android.model.post.ReplyOriginalStamp;
import jp.sydatro.android.model.post.ReplySmile;
import jp.sydatro.android.model.post.ReplyStamp;
import jp.sydatro.android.model.post.Suggestion;
import jp.sydatro.android.model.post.Tweet;
import jp.sydatro.android.model.post.TweetFactory;
import jp.sydatro.android.model.store.Destination;
import jp.sydatro.android.model.store.Order;
import jp.sydatro.android.model.store.PhotoCalendar;
import jp.sydatro.android.network.ApiCallback;
import jp.sydatro.android.network.OriginalStampReplyResponse;
import jp.sydatro.android.network.OriginalStampService;
import jp.sydatro.android.network.OriginalStampsResponse;
import jp.sydatro.android.network.StampService;
import jp.sydatro.android.network.SyncStampResponse;
import jp.sydatro.android.network.SydatroNetworkRequest;
import jp.sydatro.android.util.HttpDownloader;
import jp.sydatro.android.util.Information;
import jp.sydatro.android.util.LikeAnimator;
import jp.sydatro.android.util.LocalNotification;
import jp.sydatro.android.util.Me;
import jp.sydatro.android.util.Moment;
import jp.sydatro.android.util.VersionControl;
import jp.sydatro.android.util.WNAlertDialog;
import jp.sydatro.android.util.WNAnimation;
import jp.sydatro.android.util.WNCommonUtil;
import jp.sydatro.android.util.WNConfirmDialog;
import jp.sydatro.android.util.WNModalLoader;
import jp.sydatro.android.util.WNSharedPreferences;
import jp.sydatro.android.util.WNTracker;
import jp.sydatro.android.util.popup.PhotoDataPopup;
import jp.sydatro.android.util.popup.PopupController;
import jp.sydatro.android.util.puree.tracker.EventTracker;
import jp.sydatro.android.util.stamp.StampUtils;
import jp.sydatro.android.util.tracker.LivingTracker;
import jp.sydatro.android.util.tutorial.Animator;
import jp.sydatro.android.util.tutorial.Tutorial;
import jp.sydatro.android.util.tutorial.TutorialClickEvent;
import jp.sydatro.android.util.tutorial.TutorialClickListener;
import jp.sydatro.android.util.tutorial.TutorialHandler;
import jp.sydatro.android.util.tutorial.TutorialInterceptor;
import jp.sydatro.android.util.tutorial.TutorialInvitationLikeInterceptor;
import jp.sydatro.android.util.tutorial.content.FirstSchoolUserTutorialContent;
import jp.sydatro.android.util.tutorial.content.FirstUserTutorialContent;
import jp.sydatro.android.util.tutorial.content.InvitedUserTutorialContent;
import jp.sydatro.android.view.ReplyStampFormView;
import jp.sydatro.android.view.living.PostContentBaseView;
import jp.sydatro.android.view.living.PostTweetBaseView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The fragment is its own click, scroll and pull-to-refresh listener. A pull gesture and an update
 * check started in code both reach onRefresh, and scrolling reaches onScroll for paging.
 */
public class LivingFragment extends ContentTopLevelFragmentAbstract implements View.OnClickListener, AbsListView.OnScrollListener, PullToRefreshBase.OnRefreshListener<ListView> {

	private final String TAG = LivingFragment.class.getSimpleName();
	private View mView = null;
	private PostListAdapter mAdapter = null;
	/**
	 * A single footer row. setLoadingRow and removeLoadingRow both pass this same instance to the
	 * adapter, so removal finds the row that was added only while the object is kept.
	 */
	private LivingLoadingRow loadingRow = new LivingLoadingRow();
	/**
	 * Allows the interval-based update check in onResume. onCreate sets it, and
	 * showTutorialOnResume recomputes it on every resume, so it is false while the first-user or
	 * invited-user tutorial is running.
	 */
	private boolean withCheckUpdate = false;
	/**
	 * True while a page load or update is in flight, and onScroll starts no readMore while it is
	 * set. It is cleared by the getPosts callbacks, by the read-more callbacks and by
	 * processAfterComplete.
	 */
	private boolean isLoading = false;
	/**
	 * Set once a page comes back empty or the adapter is missing, after which onScroll never pages
	 * again. Only refreshListView resets it.
	 */
	private boolean isNoMore = false;
	private boolean isReplyStampView = false;
	private ListView mFamilySelectionList;
	/**
	 * The smallest tweet id shown, used as the cursor for the first page and for older pages. It
	 * starts at Integer.MAX_VALUE so that any real tweet id is smaller and replaces it.
	 */
	private int viewLastTweetId = Integer.MAX_VALUE;
	/**
	 * The largest tweet id shown. It starts at -1 so that the first tweet id seen replaces it.
	 */
	private int viewLatestTweetId = -1;
	private ReplyStampFormView stampView = null;
    /**
     * A list position to select on the next resume, set by addTemporaryPost. setScrollPosition
     * applies it once and resets it to -1, which means nothing is pending.
     */
    private int mIndexScrollTo = -1;
	/**
	 * Badge counts that onResume re-broadcasts. onClick also reads them so the tracker records
	 * whether a badge was showing when a button was tapped.
	 */
	public int noticeBadge = 0;
	public int familyNoticeBadge = 0;
	public int schoolBadge = 0;
	/**
	 * Read in onResume. When true, the growth-hack tutorial overlay is shown, and
	 * showGrowthhackTutorial01 clears it so the overlay appears once.
	 */
	public boolean doGrowthHackTutorial01 = false;
	FragmentManager mFragmentManager;
	ImageView familyAddTutorialIV;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        // Setting both flags makes the first onResume run an update check whatever the stored
        // lastCheckUpdate time is.
        withCheckUpdate = true;
        GlobalVars.isDoCheckUpdate = true;
        PopupController.INSTANCE.setIsPopup(false);
        super.onCreate(savedInstanceState);
        // The receiver is registered here and unregistered in onDestroy, so it lives for the
        // fragment's whole life rather than only while its view exists.
        setReceiver();
        // Stamp groups are fetched from the server only when some stored group has expired.
        if (StampGroup.hasExpiredStampGroups()) {
            refreshStampGroup();
        }
	}

    /**
     * Fetches stamp status for the current family, converts each returned group to a model and
     * hands the whole list to StampGroup.refresh. Failures are ignored.
     */
    private void refreshStampGroup() {
        StampService.getInstance().getStampStatus(Me.getFamilyId()).enqueue(new ApiCallback<SyncStampResponse>(getContext()) {
            @Override
            protected void onSuccess(@NonNull SyncStampResponse response) {

                SyncStampResponse.StampGroups stampGroups = response.getData();
                List<SyncStampResponse.StampGroup> retrieveListStampGroups = stampGroups.getStampGroups();
                // A null or empty list returns early, so local stamp groups are left as they are
                // instead of being refreshed with nothing.
                if (retrieveListStampGroups == null || retrieveListStampGroups.isEmpty()) return;

                List<StampGroup> retrieveStampGroups = new ArrayList<>();
                for (SyncStampResponse.StampGroup item : retrieveListStampGroups) {
                    retrieveStampGroups.add(item.toModel());
                }
                StampGroup.refresh(LivingFragment.this.getContext(), retrieveStampGroups);
            }

            @Override
            protected void onFailure() {

            }
        });
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The base class returns the outer view, and the feed layout is placed inside it. The
		// order below matters. The adapter must exist before setupListView attaches it. The navi
		// buttons must be inflated before setOnClickListener finds their ids. getPostsFirstTime
		// needs the adapter, because getPosts returns at once without one.
		mView = super.onCreateView(inflater, container, savedInstanceState);
		setTitle();
		setContentAsView(inflater.inflate(R.layout.fragment_living, null));
		createAdapterIfNecessary();
		setNaviButtons();
		setupListView();
		setOnClickListener();
		setOnScrollListener();
		getPostsFirstTime();
		setFamilySelection();
		mFragmentManager = getFragmentManager();
		this.removeLocalNotificationIfUnnecessary();

		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		setNoticeBadge(this.noticeBadge);
		setNewsBadge();
		setSchoolBadge(this.schoolBadge);
		setConfigBadge(Information.getBadgeNum());
		// This runs before the update condition so that withCheckUpdate already reflects the
		// current tutorial state.
		showTutorialOnResume();
		// An update check runs when the global flag is set, or when checks are allowed and the
		// last one is more than INTERVAL_FOR_CHECKUPDATE seconds old.
		if (GlobalVars.isDoCheckUpdate || (withCheckUpdate && (Moment.diffSecond(jp.sydatro.android.model.Status.load("lastCheckUpdate").val) > GlobalVars.INTERVAL_FOR_CHECKUPDATE))) {
			// checkUpdateTrigger only shows the refresh spinner, and the list then calls
			// onRefresh, which runs checkUpdate. Clearing the global flag leaves later resumes to
			// the interval test alone.
			PopupController.INSTANCE.countup("numCountResume");
			checkUpdateTrigger();
			GlobalVars.isDoCheckUpdate = false;
		}

        setScrollPosition();

		if (LivingFragment.this.doGrowthHackTutorial01) {
			showGrowthhackTutorial01();
		}
		trackSuggestions();

		// Registered here and unregistered in onPause, so the @Subscribe handlers run only while
		// the fragment is resumed.
		EventBusHolder.get().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.removeReceiver();
	}

	@Override
	public void onDestroyView() {
		// The list's adapter and scroll listener are detached before the view goes away. mAdapter
		// itself is kept, and createAdapterIfNecessary reuses it, posts included, when the view is
		// created again.
		PullToRefreshListView chainListView = (PullToRefreshListView) mView.findViewById(R.id.chainListView);
        chainListView.setAdapter(null);
		removeOnScrollListener();
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The family-add tutorial overlay sits on the activity's content root, so it is removed
		// here or it would stay over other screens.
		this.removeFamilyAddTutorialIV();
        EventBusHolder.get().unregister(this);
	}

    private void setTitle() {
        if (getActivity() == null) return;
        mView.findViewById(R.id.family_selection).setVisibility(View.VISIBLE);
        String buildTypeLabel = WNCommonUtil.getStringResource(getActivity(), "build_type_label");
        String homeTitle = getHomeTitle() + buildTypeLabel;
        // Shift_JIS のバイト数で全角・半角を考慮した表示幅を見積もり、文字サイズを決める
        Charset shiftJis = Charset.forName("Shift_JIS");
        int length = homeTitle.getBytes(shiftJis).length;
        // With Shift_JIS, a full-width character counts 2 bytes and an ASCII character counts 1.
        // For example, 8 full-width characters give 16 bytes (default size), 9 give 18 (small) and
        // 11 give 22 (tiny).
        int size = getFamilyNameSizeId(length);

        TextView textView = (TextView) mView.findViewById(R.id.family_name);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(size));
        textView.setText(homeTitle);
    }

    private String getHomeTitle() {
        String familyName = Family.getCurrentFamilyName();
        // A null or empty family name falls back to the living tab's string resource.
        if (!StringUtils.isNotEmpty(familyName)) {
            return getString(R.string.tab_living);
        }
        return familyName;
    }

    private void setScrollPosition() {
        if (mIndexScrollTo < 0) {
            return;
        } else {
            PullToRefreshListView listView = (PullToRefreshListView) mView.findViewById(R.id.chainListView);
            // Selection is set on the inner ListView, not on the pull-to-refresh wrapper.
            listView.getRefreshableView().setSelection(mIndexScrollTo);
            mIndexScrollTo = -1;
        }
    }

    private void showTutorialOnResume() {
        LivingFragment.this.showTutorial();
        // 初回・招待チュートリアル中は更新確認を行わない
        withCheckUpdate = (!TutorialHandler.isFinished() &&
            (TutorialHandler.currentTutorial() instanceof Tutorial.FirstUserTutorial
            || TutorialHandler.currentTutorial() instanceof Tutorial.InvitedUserTutorial))
            ? false : true;
    }

    private void showTutorial() {
        Context context = getContext();
        if (context != null) {
            // The fragment's simple class name is the screen tag, and the tutorial listener passes
            // the same tag to TutorialHandler.finish.
            TutorialHandler.show(context, this.getClass().getSimpleName(), OnClickTutorialListener(), this.getInterceptor());
        }
    }

    private void skipTutorial(int distance) {
        if (getActivity() == null) return;
        TutorialHandler.skip(distance);
    }

    /**
     * Records an impression for every Suggestion row currently in the adapter. It runs on each
     * resume, so one suggestion is tracked again each time the screen returns.
     */
    private void trackSuggestions() {
        if (mAdapter != null) {
            int count = mAdapter.getCount();
            for (int i = 0; i < count; i++) {
                Post post = mAdapter.getItem(i);
                if (post instanceof Suggestion) {
                    ((Suggestion)post).trackImp();
                }
            }
        }
    }

	private void setNaviButtons() {
		FrameLayout NoticeButton = (FrameLayout) getActivity().getLayoutInflater().inflate(R.layout.parts_button_navi_notice, null);
		FrameLayout FamilyButton = (FrameLayout) getActivity().getLayoutInflater().inflate(R.layout.parts_button_navi_family, null);
		FrameLayout ConfigButton = (FrameLayout) getActivity().getLayoutInflater().inflate(R.layout.parts_button_navi_config, null);
		// The notice button goes in the first group, and the family and config buttons go in the
		// second. Their ids are then looked up in setOnClickListener.
		this.setNaviButtons(new View[] { NoticeButton }, new View[] { FamilyButton, ConfigButton }, null, 3);
	}

	private void setOnClickListener() {
		mView.findViewById(R.id.naviNoticeButton).setOnClickListener(this);
		mView.findViewById(R.id.naviFamilyButton).setOnClickListener(this);
		mView.findViewById(R.id.naviConfigButton).setOnClickListener(this);
		mView.findViewById(R.id.family_selection).setOnClickListener(this);
		// Tapping the dimmed wrapper around the family list toggles it, which closes it, because
		// the wrapper is visible only while the list is open.
		mView.findViewById(R.id.family_selection_list_wrapper).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.naviNoticeButton) {
			this.hideFamilySelection();
			startActivityForResult(new Intent(getActivity(), LivingNoticeActivity.class), GlobalVars.ACTIVITY_RESULT_TAP_LIVING_NOTICE_ITEM);
		} else if (v.getId() == R.id.naviFamilyButton) {
			this.onTapFamily();
			// The tracker records On when the family notice badge is non-zero. For the config
			// button it checks the sum of the notice and school badges instead.
			LivingTracker.trackTapFamilyButton(familyNoticeBadge == 0 ? LivingTracker.WithBadge.Off : LivingTracker.WithBadge.On);
		} else if (v.getId() == R.id.naviConfigButton) {
			this.onTapConfig();
			LivingTracker.trackTapMenuButton(noticeBadge + schoolBadge == 0 ? LivingTracker.WithBadge.Off : LivingTracker.WithBadge.On);
		} else if (v.getId() == R.id.family_selection) {
            (new EventTracker("livingTitleViewTap")).track();
			this.toggleFamilySelection();
		} else if (v.getId() == R.id.family_selection_list_wrapper) {
			this.toggleFamilySelection();
		} else if (v.getId() == R.id.stampShortcutCloseButton) {
			removeReplyStampForm();
		} else if (v.getId() == R.id.replyStampFormBackground) {
			removeReplyStampForm();
		}

	}

    private void onTapFamily() {
        this.hideFamilySelection();
        this.openFamily();
    }

    private void onTapConfig() {
        this.hideFamilySelection();
        startActivityForResult(new Intent(getActivity(), ConfigTopActivity.class), GlobalVars.ACTIVITY_RESULT_CONFIG_TOP_FINISHED);
    }

	/**
	 * Maps each tutorial click event, by name, to an action. Most branches finish the current step
	 * for this screen's tag and then call showTutorial to show the next step. For example, on
	 * REPLY, if the list is refreshing or no tweet row exists, two steps are skipped before the
	 * next one is shown.
	 */
	private TutorialClickListener OnClickTutorialListener() {
		return (View v, TutorialClickEvent event) -> {
            if (getActivity() == null || getContext() == null) return;
            Context context = getContext();
            String viewTag = getClass().getSimpleName();
            if (event.getName().equals(FirstUserTutorialContent.ClickEvent.FIRST.name())) {
                // FIRST opens the post tab by simulating a tap on the bottom tab button. POSTED
                // does the same with the family button, which may be absent, hence its null check.
                View tabTweetButton = getActivity().findViewById(R.id.tabPostButton);
                tabTweetButton.performClick();
                TutorialHandler.finish(context, viewTag);
            } else if (event.getName().equals(FirstUserTutorialContent.ClickEvent.POSTED.name())) {
                View tabFamilyButton = getActivity().findViewById(R.id.naviFamilyButton);
                if (tabFamilyButton != null) tabFamilyButton.performClick();
                TutorialHandler.finish(context, viewTag);
            } else if (event.getName().equals(FirstUserTutorialContent.ClickEvent.LAST.name())) {
                TutorialHandler.finish(getActivity(), viewTag);
            } else if (event.getName().equals(InvitedUserTutorialContent.ClickEvent.FAMILY_TWEET.name())) {
                TutorialHandler.finish(context, viewTag);
                this.showTutorial();
            } else if (event.getName().equals(FirstUserTutorialContent.ClickEvent.CLICK.name())) {
                TutorialHandler.finish(context, viewTag);
                this.showTutorial();
            } else if (event.getName().equals(InvitedUserTutorialContent.ClickEvent.LIKE.name())) {
                View tweet = this.getFirstTweet();
                // LIKE taps the first tweet's like button for the user, which runs toggleLike
                // through the adapter callback.
                if (tweet != null) tweet.findViewById(R.id.reactionLikeButton).performClick();
                TutorialHandler.finish(context, viewTag);
                this.showTutorial();
            } else if (event.getName().equals(InvitedUserTutorialContent.ClickEvent.FUN.name())) {
                TutorialHandler.finish(context, viewTag);
                // For FUN, a registered user skips one more step and continues. Otherwise the mail
                // registration screen opens, and the tutorial is not shown again here.
                if (Me.isRegistered(getActivity())) {
                    this.skipTutorial(1);
                    this.showTutorial();
                } else {
                    startActivity(new Intent(getActivity(), ConfigRegistrationMailActivity.class));
                }
            } else if (event.getName().equals(FirstSchoolUserTutorialContent.ClickEvent.SHOW_CONFIG.name())) {
                TutorialHandler.finish(context, viewTag);
                startActivityForResult(new Intent(getActivity(), ConfigTopActivity.class), GlobalVars.ACTIVITY_RESULT_CONFIG_TOP_FINISHED);
            } else if (event.getName().equals(InvitedUserTutorialContent.ClickEvent.REPLY.name())) {
                TutorialHandler.finish(context, viewTag);
                if (this.isRefreshing() || this.getFirstTweet() == null) {
                    TutorialHandler.skip(2);
                }
                this.showTutorial();
            }
		};
	}

	private boolean isRefreshing() {
        PullToRefreshListView listView = (PullToRefreshListView) mView.findViewById(R.id.chainListView);
		// The view may be missing once the layout is gone, so a null list counts as not
		// refreshing.
		return listView != null && listView.isRefreshing();
	}

	private TutorialInterceptor getInterceptor() {
		Tutorial tutorial = TutorialHandler.currentTutorial();
		// An interceptor is built only when there is no tutorial, when its next content is
		// missing, or when the next content is the invitation-like layout. Any other next step
		// gets null.
		if (tutorial != null && tutorial.nextContent() != null && tutorial.nextContent().getSecond().getId() != R.layout.view_tutorial_invitation_like)
			return null;

		// The interceptor is tied to the first tweet row and the bottom tab, and its callback
		// skips two tutorial steps.
		return new TutorialInvitationLikeInterceptor(getActivity(), getFirstTweet(),
				getActivity().findViewById(R.id.bottom_tab),
				() -> TutorialHandler.skip(2)
		);
	}

	/**
	 * ファミリー画面へ
	 */
	private void openFamily() {
		startActivity(new Intent(getActivity(), FamilyActivity.class));
	}

	private PostTweetBaseView getFirstTweet() {
		// findViewById returns the first matching view in the activity's hierarchy, so this is the
		// parent of the first row frame found. It is returned only if that parent is a tweet view,
		// and null means no tweet row is on screen.
		if (getActivity().findViewById(R.id.living_row_frame) != null) {
			View view = (View)getActivity().findViewById(R.id.living_row_frame).getParent();
			if (view instanceof PostTweetBaseView) {
				return (PostTweetBaseView) view;
			}
		}
		return null;
	}

	private void createAdapterIfNecessary() {
		if (mAdapter == null) {
			// One callback serves the buttons of every row and dispatches on the clicked child's
			// id. The reaction branches cast to PostTweetBaseView, because those buttons are on
			// tweet rows.
			mAdapter = new PostListAdapter(getActivity(), new ArrayList<>(), (PostContentBaseView view, View v) -> {
                // Blocks a second tap on the same button while this one is handled.
                WNCommonUtil.banDoubleTap(v);
				if (v.getId() == R.id.deleteButton) {
                    Post targetPost = view.getPost();
					// An editable post gets a two-item menu, where index 0 edits and index 1
					// deletes, handled by EditDialogListener. Any other post goes straight to the
					// delete confirmation.
					if (targetPost.isEditable()) {
                        CharSequence[] items = {"メッセージを編集", "削除"};
                        EditDialogListener dlgListener = new EditDialogListener();
                        dlgListener.setPost(targetPost);

						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
						alertDialogBuilder.setItems(items, dlgListener)
					    	.setCancelable(true);
						AlertDialog alertDialog = alertDialogBuilder.create();
					    alertDialog.show();
				    } else {
				    	showDeletePostDialog(targetPost);
				    }
				} else if (v.getId() == R.id.reactionCommentButton) {
					openCommentForm(((PostTweetBaseView) view).getTweetId());
                } else if (v.getId() == R.id.reactionStampButton) {
                	showReplyStampForm(((PostTweetBaseView) view).getObjectId());
                } else if (v.getId() == R.id.reactionLikeButton) {
                	toggleLike((PostTweetBaseView) view, v);
                } else if (v.getId() == R.id.suggestion_close) {
                    deleteSuggestion((Suggestion)view.getPost());
				}
			});
		}
	}
    private void showDeletePostDialog(Post targetPost) {
        // The post is deleted only when the user confirms. Cancelling leads to the empty onError
        // and changes nothing.
        WNConfirmDialog.show(getActivity(), null, "この投稿を削除してよろしいですか？", new WNEventListener(
                getActivity(), new WNEventListenerInterface() {
            @Override
            public void onSuccess(Object data) {
                deletePost(targetPost);
            }

            @Override
            public void onError(String errorMessage, Object errorData) {
            }
        }));
    }

	private void setupListView() {
		PullToRefreshListView chainListView = (PullToRefreshListView) mView.findViewById(R.id.chainListView);
		// Scrolling cache is turned off on the inner ListView, and rows fade in through the layout
		// animation.
		chainListView.getRefreshableView().setScrollingCacheEnabled(false);
		chainListView.setAdapter(mAdapter);
		chainListView.setLayoutAnimation(WNAnimation.getFadeInAnimationController(getActivity()));
		chainListView.setOnRefreshListener(this);
	}

	/**
	 * A post with a stored dummy original stamp, or a dummy tweet stamp from the current cursor
	 * on, forces a full refresh instead of a local load. During the first-user tutorial nothing is
	 * loaded. Setting isLoading first keeps onScroll from starting readMore while the refresh
	 * runs.
	 */
	private void getPostsFirstTime() {
		if (Posts.hasDummyOriginalStamp()) {
			isLoading = true;
			this.refreshLivingAndAlbum();
		} else if (Posts.hasDummyTweetStamp(viewLastTweetId)) {
			isLoading = true;
			this.refreshLivingAndAlbum();
		} else if (!TutorialHandler.isFinished() && Tutorial.FirstUserTutorial.INSTANCE.equals(TutorialHandler.currentTutorial())) {
		} else {
			getPosts();
		}
	}

    /**
     * The adapter is rebuilt from Family.loadAll on each call, which is why it runs again after
     * family changes. Index 0 is the current family, and positions from familyList.size() onward
     * are the add row. For example, with 3 families, index 1 or 2 switches family and index 3
     * opens family creation.
     */
    private void setFamilySelection() {
        if (getActivity() == null) return;
        // ListViewをセット
        List<Family> familyList = Family.loadAll();
        mFamilySelectionList = (ListView) mView.findViewById(R.id.family_selection_list);
        FamilySelectionAdapter adapter = new FamilySelectionAdapter(getActivity(), familyList);
        mFamilySelectionList.setAdapter(adapter);
        mFamilySelectionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int index, long arg3) {
                LivingFragment.this.hideFamilySelection();
                // 現在のファミリーを選択した場合は切り替えない
                if (index == 0) {
                    return;
                }
                // ファミリー数以上の位置（追加ボタン）を選択した場合は「ファミリー登録」を開く
                if (LivingFragment.this.getContext() == null) return;
                if (index < familyList.size()) {
                    // ファミリーの切り替え処理
                    LivingFragment.this.switchFamily(adapter.getItem(index).getFamilyId());
                } else {
                    startActivityForResult(new Intent(LivingFragment.this.getContext(), CreateFamilyActivity.class), GlobalVars.ACTIVITY_RESULT_CREATE_FAMILY);
                }
            }
        });
    }

    /**
     * Familyの切り替え
     *
     * @param familyId
     */
    private void switchFamily(final String familyId) {
        if (Family.getCurrentFamily() == null) return;
        if (getContext() == null) return;
        final WNModalLoader loader = new WNModalLoader(getContext());
        loader.show(getString(R.string.switch_loader_no_name), false);
        FamilySwitch.switchFamilies(getContext(), familyId, new WNEventListener(
            getContext(), new WNEventListenerInterface() {
            @Override
            public void onSuccess(Object data) {
                loader.hide();
                // livingを再度読み込み
                LivingFragment.this.refreshLivingAndAlbum();
                PhotoCalendar.Companion.resetLocal(LivingFragment.this.getContext());
                Order.Companion.resetLocal(LivingFragment.this.getContext());
                Destination.Companion.resetLocal(LivingFragment.this.getContext());
            }

            @Override
            public void onError(String errorMessage, Object errorData) {
                loader.hide();
            }
        }));
    }

	private void getPosts() {
		// Loads only into an existing, empty adapter, so a second call never adds the first page
		// twice.
		if (mAdapter == null || mAdapter.getCount() != 0) {
			return;
		}
		Posts.getPostsFirstTime(getActivity(), viewLastTweetId, new WNEventListener(getActivity(), new WNEventListenerInterface() {
			@Override
			public void onSuccess(Object data) {
				isLoading = false;
				// Null data means there is nothing to show, and setVacantHome then shows the empty
				// placeholder.
				if (data == null) {
					LivingFragment.this.setVacantHome();
					return;
				}
				Posts posts = (Posts) data;
				LivingFragment.this.addPosts(posts);
				// The footer row is appended after the posts and stays last until the next page
				// replaces it.
				LivingFragment.this.setLoadingRow();
				LivingFragment.this.sendNotifyToAdapter();
				LivingFragment.this.setVacantHome();

				PullToRefreshListView chainListView = (PullToRefreshListView) mView.findViewById(R.id.chainListView);
				// If a refresh spinner was already showing, the update check runs now that the
				// first page is in place.
				if (chainListView.isRefreshing()) {
					LivingFragment.this.checkUpdate();
				}
			}

			@Override
			public void onError(String errorMessage, Object errorData) {
				isLoading = false;
			}
		}));
	}

	private void setOnScrollListener() {
		PullToRefreshListView chainListView = (PullToRefreshListView) mView.findViewById(R.id.chainListView);
		chainListView.setOnScrollListener(this);
	}

	private void removeOnScrollListener() {
		PullToRefreshListView chainListView = (PullToRefreshListView) mView.findViewById(R.id.chainListView);
		chainListView.setOnScrollListener(null);
	}

	private void readMore() {
		// isLoading is set before the task starts, so further onScroll calls do not start a second
		// read.
		isLoading = true;
		new AsyncReadMoreTask(getActivity()).execute();
	}

	/**
	 * Wraps one post in a Posts so it goes through the same add path and cursor update as a full
	 * page.
	 */
	public void addPost(Post post) {
		List<Post> postList = new ArrayList<Post>();
		postList.add(post);
		this.addPosts(new Posts(postList));
	}

	private int addPosts(Posts posts) {
		// An empty page or a missing adapter sets isNoMore and returns 0. The update task calls
		// this only with a non-empty list, so it does not stop paging.
		if (mAdapter == null || posts.postList.size() == 0) {
			isNoMore = true;
			return 0;
		}
		for (int i=0; i<posts.postList.size(); i++) {
			mAdapter.addToList(posts.postList.get(i));
		}
		this.setLastAndLatestViewTweetId(posts);
		return posts.postList.size();
	}

	/**
	 * Same as addPosts, but it appends through addToListToBottom. It is used for older pages, and
	 * its return value tells the read-more callback whether anything came back.
	 */
	private int addPostsToBottom(Posts posts) {
		if (mAdapter == null || posts.postList.size() == 0) {
			isNoMore = true;
			return 0;
		}
		for (int i=0; i<posts.postList.size(); i++) {
			mAdapter.addToListToBottom(posts.postList.get(i));
		}
		this.setLastAndLatestViewTweetId(posts);
		return posts.postList.size();
	}

	public interface ViewClickListener {
		/**
		 * A callback shape of the row view together with the child view that was tapped inside it.
		 */
		public void viewOnClick(PostContentBaseView targetView, View targetX);
	}
	
	public void addTemporaryPost(Post post) {
		if (mAdapter == null) {
			return;
		}
		// The post is flagged as posting and inserted at the index the adapter picks. Index 0 is
		// only remembered for the next resume. Any other index also smooth-scrolls to one past it
		// now.
		post.isPosting = true;
		int index = mAdapter.addTemporaryPost(post);
		this.sendNotifyToAdapter();
		this.setVacantHome();
		PullToRefreshListView chainListView = (PullToRefreshListView) mView.findViewById(R.id.chainListView);
		ListView listView = chainListView.getRefreshableView();
		if (index == 0) {
            mIndexScrollTo = 0;
		} else {
			listView.smoothScrollToPosition(index + 1);
            mIndexScrollTo = index + 1;
		}
	}
	
	public void changeTemporaryPostToRealPost(Post novel) {
		if (mAdapter == null) {
			return;
		}
		// The adapter swaps the temporary row for the saved server post. A post that already went
		// through removeTemporaryPost is no longer there to swap.
		mAdapter.changeTemporaryPostToRealPost(novel);
		this.sendNotifyToAdapter();
	}

	public void changeUpdatedTweet(Tweet tweet) {
		if (mAdapter == null) {
			return;
		}
		mAdapter.changeUpdatedTweet(tweet);
		this.sendNotifyToAdapter();
	}

	private void setLoadingRow() {
		if (mAdapter == null) {
			return;
		}
		// The shared footer instance is added as an ordinary list item.
		mAdapter.addToList(loadingRow);
	}
	
	private void removeLoadingRow() {
		if (mAdapter == null) {
			return;
		}
		mAdapter.removeFromList(loadingRow);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (isNoMore) {
			return;
		}
		if (isLoading) {
			return;
		}
		// Paging starts when the last visible row is within three rows of the end. For example,
		// first 10, visible 8 and total 20 gives 18 > 17, so readMore runs, while total 22 gives
		// 18 > 19, which is false.
		if (firstVisibleItem + visibleItemCount > totalItemCount - 3) {
			readMore();
		}
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Both the user's pull gesture and checkUpdateTrigger arrive here.
		checkUpdate();
	}
	
	/**
	 * Widens the shown tweet-id range with each Tweet in the page and skips replies. The ids are
	 * strings parsed with Integer.valueOf, so a non-numeric id throws. For example, ids 120, 95
	 * and 130 with the starting values give a last id of 95 and a latest id of 130.
	 */
	private void setLastAndLatestViewTweetId(Posts posts) {
		for (Post post : posts.postList) {
			if (!(post instanceof Tweet)) {
				continue;
			}
			String tweetId = ((Tweet)post).tweet_id;
			if (viewLastTweetId == -1 || viewLastTweetId > Integer.valueOf(tweetId)) {
				viewLastTweetId = Integer.valueOf(tweetId);
			}
			if (viewLatestTweetId == -1 || viewLatestTweetId < Integer.valueOf(tweetId)) {
				viewLatestTweetId = Integer.valueOf(tweetId);
			}
		}
	}

	private void sendNotifyToAdapter() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	private void setVacantHome() {
		Activity activity = getActivity();
		if (activity == null)
			return;
		// With rows present, a visible placeholder is hidden. Because && binds tighter than ||,
		// the else branch shows it whenever the adapter is null, and otherwise only when the list
		// is empty and the first-user tutorial is not running.
		if (mAdapter != null && mAdapter.getCount() > 0) {
			View vacantHome = activity.findViewById(R.id.vacant_home);
			if (vacantHome != null && vacantHome.getVisibility() == View.VISIBLE) {
				vacantHome.setVisibility(View.GONE);
			}
		} else if (mAdapter == null || mAdapter.getCount() == 0 && !(TutorialHandler.currentTutorial() instanceof Tutorial.FirstUserTutorial)) {
            View vacantHome = activity.findViewById(R.id.vacant_home);
            if (vacantHome != null) {
                vacantHome.setVisibility(View.VISIBLE);
            } else {
                // On first use the placeholder does not exist yet, so it is inflated into
                // vacant_content. Later calls only toggle its visibility.
                LayoutInflater inflater = LayoutInflater.from(activity);
                inflater.inflate(R.layout.view_vacant_home, (ViewGroup)getActivity().findViewById(R.id.vacant_content));
            }
		}
	}
	
	@Override
	public boolean onBackKeyDown() {
		if (isReplyStampView) {
			removeReplyStampForm();
			return true;
		}
		if (PopupController.INSTANCE.isPopup()) {
			PopupController.INSTANCE.hidePopup();
			return true;
		}

		Tutorial tutorial = TutorialHandler.currentTutorial();
		if (tutorial instanceof Tutorial.FirstUserTutorial || tutorial instanceof Tutorial.InvitedUserTutorial)
			return true;
		if(duringFamilyAddTutorialIV()){
			removeFamilyAddTutorialIV();
			return true;
		}
		View listWrapper = (mView != null) ? mView.findViewById(R.id.family_selection_list_wrapper) : null;
		if (listWrapper != null && listWrapper.getVisibility() == View.VISIBLE) {
			hideFamilySelection();
			return true;
		}
		return false;
	}
	
	private void openCommentForm(String tweetId) {
        Intent intent = new Intent(getActivity(), LivingCommentFormActivity.class);
        intent.putExtra("tweet_id", tweetId);
		// The tweet id goes in as the tweet_id extra, and the result comes back under
		// ACTIVITY_RESULT_POST_REPLY_COMMENT.
		openCommentForm(intent);
	}
	
	private void openCommentForm(Intent intent) {
		startActivityForResult(intent, GlobalVars.ACTIVITY_RESULT_POST_REPLY_COMMENT);
	}

	/**
	 * Liking is optimistic. Unliking flips the button at once, and liking flips it when the circle
	 * animation ends. The server reply says whether a like was deleted or created, and the tweet's
	 * like list and the database are updated to match. On error the button is flipped back.
	 */
	private void toggleLike(final PostTweetBaseView tweetView, final View view) {
        if (view.isSelected()) {
            // そのまま外観を変化させる
            view.setSelected(!view.isSelected());
        } else {
            // いいねアニメーション開始
            LikeAnimator.animateCircle(getContext(), tweetView.findViewById(R.id.like_circle), new Function0<Unit>() {
                @Override
                // いいねアニメーション終了時
                public Unit invoke() {
                    view.setSelected(!view.isSelected());
                    return null;
                }
            });
        }
        ReplyLike like = new ReplyLike();
		like.object_id = tweetView.getObjectId();
		like.post(getActivity(), new WNEventListener(getActivity(), new WNEventListenerInterface() {
			@Override
			public void onSuccess(Object data) {
                JSONObject response = (JSONObject) data;
                try {
                    boolean isLikeDeleted = response.getJSONObject("data").getBoolean("deleted");
                    if (isLikeDeleted) {
                        User me = User.me();
                        // Removes the first like by the current user. The loop breaks right after
                        // removing, because continuing a for-each over a list that was just
                        // changed would throw.
                        for (ReplyLike rl : tweetView.tweet.likes) {
                            if (me != null && rl.user_id.equals(me.user_id)) {

                                Reply.deleteByReplyIdAndClassName(rl.reply_id, ReplyLike.class);
                                tweetView.tweet.likes.remove(rl);
                                break;
                            }
                        }
                    } else {
                        // A new like is built from the reply JSON, saved, and attached to the
                        // tweet before the row's like state is redrawn.
                        ReplyLike addedLike = (ReplyLike)ReplyFactory.createByType(response.getJSONObject("data").getJSONObject("reply"));
                        addedLike.save();
                        tweetView.tweet.likes.add(addedLike);
                    }
                    tweetView.updateLikeStatus(true);
                } catch (JSONException e) {
                    ExceptionReport.log(e);
                }
			}

			@Override
			public void onError(String errorMessage, Object errorData) {
                view.setSelected(!view.isSelected());
				FragmentActivity activity = LivingFragment.this.getActivity();
				if (activity != null)
					Toast.makeText(activity, "いいね！の送信に失敗しました", Toast.LENGTH_SHORT).show();
			}
		}));
	}
	
	private void deletePost(final Post post) {
		// The post is deleted on the server first. Only on success is the local record deleted,
		// through the no-argument delete, and then the row.
		post.delete(getActivity(), new WNEventListener(getActivity(), new WNEventListenerInterface() {
			@Override
			public void onSuccess(Object data) {
				post.delete();
				if (mAdapter != null) {
					mAdapter.delete(post);
					sendNotifyToAdapter();
				}
				setVacantHome();
				Toast.makeText(getActivity(), "投稿を削除しました", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError(String errorMessage, Object errorData) {
				WNAlertDialog.show(getActivity(), "削除エラー", "投稿の削除に失敗しました。しばらく時間をおいて再度お試しください。");
			}
		}));
	}

	private void deleteSuggestion(Suggestion suggestion) {
		if (mAdapter != null) {
		    mAdapter.removeSuggestionPost(suggestion);
		    this.sendNotifyToAdapter();
        }
		// The suggestion is disabled even when no adapter exists to remove its row from.
		suggestion.disable();
	}

    private void toggleFamilySelection() {
        // The family list is built lazily. The wrapper's visibility then decides whether to show
        // or hide it.
        if (mFamilySelectionList == null) setFamilySelection();
        if (mView.findViewById(R.id.family_selection_list_wrapper).getVisibility() == View.GONE) {
            showFamilySelection();
        } else {
            hideFamilySelection();
        }
    }

    private void showFamilySelection() {
        if (mFamilySelectionList != null) {
            View view = mView.findViewById(R.id.family_selection_list_wrapper);
            ImageView arrow = (ImageView) mView.findViewById(R.id.family_selection_arrow);
            view.setVisibility(View.VISIBLE);
            arrow.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_familyswitch_arrow_down, null));
            mFamilySelectionList.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_top));
        }
    }

    /**
     * The wrapper is set to GONE only when the slide-out animation ends, so the slide stays
     * visible. Until then it still reads as visible, and a toggle in that window hides it again.
     */
    private void hideFamilySelection() {
        if (mFamilySelectionList != null) {
            final View view = mView.findViewById(R.id.family_selection_list_wrapper);
            ImageView arrow = (ImageView) mView.findViewById(R.id.family_selection_arrow);
            arrow.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_familyswitch_arrow, null));
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_to_top);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.GONE);
                }
            });
            mFamilySelectionList.startAnimation(animation);
        }
    }

	private void showReplyStampForm(String object_id) {
		// The form is added over the activity's content root, not inside the fragment.
		// isReplyStampView lets onBackKeyDown close it first.
		stampView = new ReplyStampFormView(this, object_id);
		((ViewGroup)getActivity().findViewById(android.R.id.content)).addView(stampView);
		isReplyStampView = true;
	}
	
	private void removeReplyStampForm() {
		if (stampView != null) {
			((ViewGroup)getActivity().findViewById(android.R.id.content)).removeView(stampView);
			stampView = null;
		}
		isReplyStampView = false;
	}
	
	public void postReplyStamp(Stamp stamp, String object_id) {
		
		// The form is closed and a temporary reply row is shown before the request. Original
		// stamps go through the original-stamp service, and others through the common reply post.
		this.removeReplyStampForm();
		Reply replyStamp = this.createTemporaryReplyStamp(stamp, object_id);
		addTemporaryPost(replyStamp);
		sendNotifyToAdapter();
		if (stamp.isOriginal()) {
			this.postOriginalStampReply(object_id, stamp);
		} else {
			postReply(replyStamp);
		}
	}
	
	/**
	 * The reply's data JSON carries the stamp key and value, and an original stamp also gets its
	 * latest image URL. class_name is set to the matching class's simple name, and the current
	 * user and timestamp are filled in so the temporary row can render.
	 */
	private Reply createTemporaryReplyStamp(Stamp stamp, String object_id) {
		Reply replyStamp = null;
		JSONObject dataJson = new JSONObject();
		try {
			dataJson.put("stamp_key", stamp.getStampKey());
			dataJson.put("value", stamp.stamp_value);
			if (stamp.isOriginal()) {
				dataJson.put("image_url", StampUtils.getLatestOriginalStampURL(getContext(), stamp));
				replyStamp = new ReplyOriginalStamp();
				replyStamp.class_name = ReplyOriginalStamp.class.getSimpleName();
			} else {
				replyStamp = new ReplyStamp();
				replyStamp.class_name = ReplyStamp.class.getSimpleName();
			}
		} catch (JSONException e) {
			ExceptionReport.log(e);
		}
		
		replyStamp.object_id = object_id;
		replyStamp.data_json = dataJson.toString();
		replyStamp.user_id = User.load().user_id;
		replyStamp.post_date = Moment.getFormattedCurrentTimestamp();
		
		return replyStamp;
	}

	// アクティビティ終了時のコールバック
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// For request code 600 with the stamp form open, a result with all three extras reopens
		// the stamp grid and preselects that stamp.
		if (resultCode == Activity.RESULT_OK
				&& requestCode == 600
				&& stampView != null) {

			String key = intent.getStringExtra("stamp_group_name");
			String value = intent.getStringExtra("value");

			// オリジナルスタンプ
			String path = intent.getStringExtra("directory");

            if (key != null && value != null && path != null) {
                stampView.showStamps();
                stampView.setSelectedStamp(Stamp.getInstance(key, value, path));
            }
        }
		// Creating a family reloads everything and returns before the intent is read, so a
		// null intent is fine here.
		if (resultCode == Activity.RESULT_OK && requestCode == GlobalVars.ACTIVITY_RESULT_CREATE_FAMILY) {
			this.refreshLivingAndAlbum();
			return;
		} else if (requestCode == 600 && stampView != null) {
			stampView.showStamps();
		}
		
		// The branches below read extras, so a missing intent ends here, and for
		// ACTIVITY_RESULT_CONFIG_TOP_FINISHED this also means no popup.
		if (intent == null) {
			return;
		}

		// The reply comment made by the comment form is shown as a temporary row first, then
		// posted.
		if (requestCode == GlobalVars.ACTIVITY_RESULT_POST_REPLY_COMMENT) {
			ReplyComment replyComment = (ReplyComment)intent.getSerializableExtra("reply");
			this.addTemporaryPost(replyComment);
			this.sendNotifyToAdapter();
			this.postReply(replyComment);
		} else if (requestCode == GlobalVars.ACTIVITY_RESULT_TAP_LIVING_NOTICE_ITEM && intent != null) {
			// The intent from a tapped notice is passed straight on to the comment form.
			this.openCommentForm(intent);
		}

		if (requestCode == GlobalVars.ACTIVITY_RESULT_CONFIG_TOP_FINISHED) {
			boolean showPhotoDataPopup = intent.getBooleanExtra("showPhotoDataPopup", false);
			Context context = getContext();
			// PopupController is marked so that the back key closes this popup first.
			if (showPhotoDataPopup && context != null) {
				new PhotoDataPopup(context, () -> {}).show();
				PopupController.INSTANCE.setIsPopup(true);
			}
		}
	}
	
	/**
	 * The temporary row goes in first, and the upload reports progress into tweet.progress. On
	 * success the server tweet is saved, it replaces the temporary row, and EventFinishPost goes
	 * on the event bus. On error the server's message, or a default, is shown and the temporary
	 * row is removed.
	 */
	public void postTweet(final Tweet tweet) {
		addTemporaryPost(tweet);

		tweet.post(getActivity(),
			new WNEventListener(getActivity(), new WNEventListenerInterface() {
				@Override
				public void onSuccess(Object data) {
					JSONObject response = (JSONObject)data;
					try {
						Tweet newTweet;
						newTweet = TweetFactory.createByType(response.getJSONObject("data").getJSONObject("tweet"));
						newTweet.save();
						changeTemporaryPostToRealPost(newTweet);
						EventBusHolder.get().post(new EventFinishPost());
					} catch (JSONException e) {
						ExceptionReport.log(e);
					}
				}

				@Override
				public void onError(String errorMessage, Object errorData) {
					String message = WNCommonUtil.getMessage(errorData,
                            "投稿に失敗しました。しばらく時間をおいて再度お試しください。");
					WNAlertDialog.show(getActivity(), "投稿エラー", message);
					if (mAdapter != null) {
						mAdapter.removeTemporaryPost(tweet);
						sendNotifyToAdapter();
					}
				}
			}), (long totalSize, long bytesWritten) -> {
					// Progress is a percentage capped at 100. For example, 512 of 2048 bytes gives
					// 25.
					tweet.progress = Math.min((int)((double)bytesWritten / (double)totalSize * 100), 100);
			}
		);
	}

	public void updateTweet(final Tweet tweet) {
		tweet.update(getActivity(), new WNEventListener(getActivity(), new WNEventListenerInterface() {
			@Override
			public void onSuccess(Object data) {
				// Only the message text of the stored tweet is replaced with the server's. The row
				// is then refreshed through changeUpdatedTweet.
				if (data == null) return;
				JSONObject response = (JSONObject) data;
				try {
					JSONObject tweetJson = response.getJSONObject("data").getJSONObject("tweet");
					String tweetId = tweetJson.getString("tweet_id");
					String tweetMessage = tweetJson.getString("tweet");
					Tweet target = Tweet.getTweetByTweetId(tweetId);
					target.tweet = tweetMessage;
					target.save();
					changeUpdatedTweet(target);
				} catch (JSONException e) {
					ExceptionReport.log(e);
				}
			}

			@Override
			public void onError(String errorMessage, Object errorData) {
				WNAlertDialog.show(getActivity(), "編集エラー", "編集に失敗しました。しばらく時間をおいて再度お試しください。");
			}
		}));
	}


	/**
	 * Follows the same temporary-row pattern as postTweet. A NullPointerException while reading
	 * the response is also caught and only logged.
	 */
	private void postReply(final Reply reply) {
		reply.post(getActivity(), new WNEventListener(getActivity(), new WNEventListenerInterface() {
			@Override
			public void onSuccess(Object data) {
				JSONObject response = (JSONObject)data;
				try {
					Reply newReply;
					newReply = ReplyFactory.createByType(response.getJSONObject("data").getJSONObject("reply"));
					newReply.save();
					changeTemporaryPostToRealPost(newReply);
				} catch (JSONException e) {
					ExceptionReport.log(e);
				} catch (NullPointerException e) {
					ExceptionReport.log(e);
				}
			}

			@Override
			public void onError(String errorMessage, Object errorData) {
				WNAlertDialog.show(getActivity(), "投稿エラー", "投稿に失敗しました。しばらく時間をおいて再度お試しください。");
				if (mAdapter != null) {
					mAdapter.removeTemporaryPost(reply);
					sendNotifyToAdapter();
				}
			}
		}));
	}
	
	/**
	 * Posts through the Retrofit original-stamp service instead of the common reply path. A
	 * successful body with data is turned into a saved ReplyOriginalStamp that replaces the
	 * temporary row.
	 */
	private void postOriginalStampReply(String object_id, Stamp stamp) {
		OriginalStampService.getInstance().postOriginalStampReply(object_id, StampUtils.getLatestOriginalStampURL(getContext(), stamp)).enqueue(new retrofit2.Callback<OriginalStampReplyResponse>() {
			@Override
			public void onResponse(retrofit2.Call<OriginalStampReplyResponse> call, Response<OriginalStampReplyResponse> response) {
				if (response.isSuccessful()) {
					ReplyOriginalStamp newReply = new ReplyOriginalStamp();
					OriginalStampReplyResponse body = response.body();
					if (body.getData() != null) {
						OriginalStampReplyResponse.Reply reply = body.getData().getReply();

						newReply.class_name = ReplyOriginalStamp.class.getName();
						newReply.object_id = reply.getObject_id();
						newReply.user_id = reply.getUser_id();
						newReply.last_update = reply.getLast_update();
						newReply.post_date = reply.getPost_date();
						// reply_id is given the original stamp reply id, as AsyncCheckUpdateTask
						// also does, so both paths store these replies under the same id.
						newReply.reply_id = reply.getOriginal_stamp_reply_id();
						newReply.original_stamp_reply_id = reply.getOriginal_stamp_reply_id();

						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("image_url", reply.getImage_url());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						newReply.data_json = jsonObject.toString();
						newReply.save();
						changeTemporaryPostToRealPost(newReply);

					}
				}
			}
			@Override
			public void onFailure(retrofit2.Call<OriginalStampReplyResponse> call, Throwable t) {
				Toast.makeText(getContext(), R.string.network_error_alert_message, Toast.LENGTH_LONG).show();
			}
		});
	}

	private void checkUpdateTrigger() {
		PullToRefreshListView listView = (PullToRefreshListView) mView.findViewById(R.id.chainListView);
		// Shows the spinner programmatically. The list then reports a refresh through onRefresh,
		// which is what runs checkUpdate.
		listView.setRefreshing();
	}
	
	/**
	 * Sends the stored latest-id cursors and last-read times so the server returns only what
	 * changed. Partner tweet ids are sent only when the user has a partner, and school ids only
	 * for school users.
	 */
	private void checkUpdate() {
		User user = User.me();
		// Without a current user the problem is reported with the next tutorial content, and the
		// spinner is ended so it does not stay on.
		if (user == null) {
			Tutorial tutorial = TutorialHandler.currentTutorial();
			Object tutorialContent = tutorial != null ? tutorial.nextContent() : "";
			WNTracker.sendException("User.me() is NULL in checkUpdate(). TutorialNo: " + tutorialContent);
			processAfterComplete();
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("latestTweetId", jp.sydatro.android.model.Status.load("latestTweetId").val);
		params.put("latestCommentId", jp.sydatro.android.model.Status.load("latestCommentId").val);
		params.put("latestStampId", jp.sydatro.android.model.Status.load("latestStampId").val);
		params.put("latestSmileId", jp.sydatro.android.model.Status.load("latestSmileId").val);
		params.put("latestLikeId", jp.sydatro.android.model.Status.load("latestLikeId").val);
		params.put("latestOriginalStampReplyId", jp.sydatro.android.model.Status.load("latestOriginalStampReplyId").val);

		if (User.me().partner_id != null && !"".equals(User.me().partner_id)) {
			params.put("latestPartnerTweetId", jp.sydatro.android.model.Status.load("latestPartnerTweetId").val);
		}
		if (User.me().isSchool()) {
			params.put("latestSchoolTweetId", jp.sydatro.android.model.Status.load("latestSchoolTweetId").val);
			params.put("latestSchoolFeedId", jp.sydatro.android.model.Status.load("latestSchoolFeedId").val);
		}
		params.put("cc_lastread:post", jp.sydatro.android.model.Status.load("cc_lastread:post").val);
        params.put("latestReadInformationId", Information.getLastReadInformationId());
		String family = jp.sydatro.android.model.Status.load("cc_lastread:family").val;
		// An empty family last-read time is replaced by a fixed early timestamp.
		params.put("cc_lastread:family", "".equals(family) ? "2000-01-01 00:00:00" : family);
        if (Family.getFamilyCount() == 0) {
            // With no local families, family_complement=1 is sent. The response may then carry
            // complemented_families, which the update task falls back to.
            params.put("family_complement", "1");
        }
        // A missing preference reads as 0, which formats as the epoch date.
        params.put("lastReadNews", Moment.stringFromDate(new Date(WNSharedPreferences.INSTANCE.getLong(getContext(), "last_time_of_getting_articles", 0L))));
		SydatroNetworkRequest.getInstance().get(getActivity(), "checkUpdate", params,
			new WNEventListener(getActivity(), new WNEventListenerInterface() {
				@Override
				public void onSuccess(Object data) {
					JSONObject response = (JSONObject)data;
					try {
						onCheckUpdateSuccess(response.getJSONObject("data"));
					} catch (JSONException e) {
						ExceptionReport.log(e);
						// A parse failure never reaches the background task, so the spinner is
						// ended here on the main thread.
						new Handler(Looper.getMainLooper()).post(LivingFragment.this::processAfterComplete);
					} catch(NullPointerException e) {
						ExceptionReport.log(e);
						new Handler(Looper.getMainLooper()).post(LivingFragment.this::processAfterComplete);
					}
				}

				@Override
				public void onError(String errorMessage, Object errorData) {
					
					// Failures end the spinner after a 100 ms delay, not at once.
					new Handler(Looper.getMainLooper()).postDelayed(
						new Runnable() {
							public void run() {
								LivingFragment.this.processAfterComplete();
							}
						},
					100);
				}
			}));
	}
	
	/**
	 * Ends the spinner and clears isLoading. Both the task's onPostExecute and every failure path
	 * of checkUpdate end here.
	 */
	private void processAfterComplete() {
		if (mView != null) {
			PullToRefreshListView chainListView = (PullToRefreshListView) mView.findViewById(R.id.chainListView);
			if (chainListView != null) chainListView.onRefreshComplete();
		}
		isLoading = false;
	}

	private void onCheckUpdateSuccess(JSONObject data) {
		new AsyncCheckUpdateTask(getActivity()).execute(data);
	}


	/**
	 * doInBackground does the database work off the main thread and sends adapter changes back
	 * through mActivity.runOnUiThread. onPostExecute then runs on the main thread.
	 */
	class AsyncCheckUpdateTask extends AsyncTask<JSONObject, Void, Void> {

		Activity mActivity;
		public AsyncCheckUpdateTask(Activity activity) {
			mActivity = activity;
		}

		@Override
		protected Void doInBackground(JSONObject... dataJson) {
			
			JSONObject data = dataJson[0];
			
			try {
				// Tracks the highest like reply id, defaulting to "0". For example, a stored "40"
				// and incoming likes 38 and 45 give "45". An empty stored value skips the
				// comparison.
				jp.sydatro.android.model.Status latestLikeId = jp.sydatro.android.model.Status.load("latestLikeId", "0");
				Posts posts = Posts.createPostsByJson(data.getJSONArray("tweets"));
				
				// replyの処理
				Posts replies = Posts.createRepliesByJson(data.getJSONArray("replies"));

				List<Post> postList = new ArrayList<>();
				postList.addAll(posts.postList);

				// Likes are split off: each is saved and added to the adapter directly. Every
				// other reply joins the tweets in postList so they are saved together.
				for (Post reply : replies.postList) {
					if (reply instanceof ReplyLike) {
						reply.save();
						if (mAdapter != null && mActivity != null) {
							final ReplyLike like = (ReplyLike) reply;
							mActivity.runOnUiThread(() -> {
								if (mAdapter != null) {
									mAdapter.addLike(like);
								}
							});
						}
						if (!"".equals(latestLikeId.val) &&
							(Integer.valueOf(((ReplyLike)reply).reply_id) > Integer.valueOf(latestLikeId.val))) {
							latestLikeId.val = ((ReplyLike)reply).reply_id;
						}
					} else {
						postList.add(reply);
					}
					// This runs after the reply is already in postList. The list holds the same
					// object, so the copied id is in place before saveAll.
					if (reply instanceof ReplyOriginalStamp) {
						((ReplyOriginalStamp) reply).reply_id = ((ReplyOriginalStamp)reply).original_stamp_reply_id;
					}
				}
				latestLikeId.save();

				Posts mPosts = new Posts(postList);
				mPosts.saveAll(getActivity());
				// saveAll stores every post, and saveLastAndLatestIds advances the stored cursors
				// sent by the next checkUpdate.
				mPosts.saveLastAndLatestIds();

				// 未読記事フラグ
				Context context = getContext();
				if (context != null) {
					// optInt returns 0 for a missing key, so an absent field clears the
					// unread-articles flag.
					if (data.optInt("has_unread_articles") == 1) {
						WNSharedPreferences.INSTANCE.flagUp(context, "has_unread_articles");
					} else {
						WNSharedPreferences.INSTANCE.remove(context, "has_unread_articles");
					}
					setNewsBadge();
				}

				// 学校用フィードバッジ
				if (data.has("n_new_school_feeds")) {
					LivingFragment.this.setSchoolBadge(data.getInt("n_new_school_feeds"));
				}

				// お知らせ情報バッジ
				if (data.has("n_new_information_count")) {
					Information.setBadgeNum(data.getInt("n_new_information_count"));
					LivingFragment.this.setConfigBadge(data.getInt("n_new_information_count"));
				}

				// notice
				List<Notice> mNotices = Notice.createNoticesByJson(data.getJSONArray("notices"));
				for (Notice notice : mNotices) {
					notice.save();
				}
				// The badge is counted after the new notices are saved, so it includes them.
				LivingFragment.this.setNoticeBadge(Notice.getNewNoticeCount());

				Notice.setFamilyNotices(data.optJSONObject("familyNotices"));
				LivingFragment.this.setFamilyNoticeBadge(Notice.getFamilyNoticeSum());

				// A non-null, non-empty campaign is stored as JSON. Otherwise the stored campaign
				// is cleared and an in-app message may fire.
				if (data.has("campaign") && data.get("campaign") != JSONObject.NULL && !"".equals(data.getString("campaign"))) {
					JSONObject campaignJson = data.getJSONObject("campaign");
					if (campaignJson != null) {
						jp.sydatro.android.model.Status.setVal("campaign", campaignJson.toString());
					}
				} else {
					jp.sydatro.android.model.Status.setVal("campaign", "");

					// 新バージョンの告知が未表示なら、アプリ内メッセージを発火する
					Boolean isNewReleaseShown = VersionControl.isNewReleaseShown(context);
					if (context != null) {
						// Fires only when the new-release notice is known to be unshown. A pending
						// pop command fires first, and the generic in-app message is logged only
						// if none fired and tutorials are finished.
						if (isNewReleaseShown != null && !isNewReleaseShown) {
							if (!this.firePopCommandIfNeeded(Command.Companion.getPopUpCommand()) && TutorialHandler.isFinished()) {
								Bundle firebaseParams = new Bundle();
								SydatroApplication.firebaseAnalytics.logEvent(SydatroApplication.instance.getString(R.string.in_app_message_fire_key), firebaseParams);
							}
						}
					}
				}

				JSONObject userJson = (data.has("user") && !data.isNull("user")) ? data.getJSONObject("user") : null;
				JSONArray familyData = (data.has("family") && !data.isNull("family")) ? data.getJSONArray("family") : null;
				// Uses families when present, otherwise complemented_families, which checkUpdate
				// asks for when no family is stored.
				JSONArray familiesData = (data.has("families") && !data.isNull("families")) ? data.getJSONArray("families") : (data.has("complemented_families") && !data.isNull("complemented_families")) ? data.getJSONArray("complemented_families") : null;
				// A full account refresh needs user, family and family list data, plus a user_id
				// or at least one family. The current password is read before the user tables are
				// wiped, so it can be saved with the new account. Family list data on its own only
				// replaces the family table.
				if (userJson != null && familyData != null && familiesData != null && (userJson.has("user_id") || familyData.length() > 0)) {
					String password = User.me().user_login_pw;
					ModelBase.deleteAll(User.class);
					ModelBase.deleteAll(UserProfile.class);
					ModelBase.deleteAll(TmpUser.class);
					ModelBase.deleteAll(TmpUserProfile.class);
					ModelBase.deleteAll(Family.class);
					Auth.saveMyAccount(password, userJson);
					Auth.saveFamilyData(familyData, familiesData);
				} else if (familiesData != null) {
					ModelBase.deleteAll(Family.class);
					Auth.saveFamilyData(null, familiesData);
				}
				if (data.has("isWpps")) {
					setIsWpps(data.getString("isWpps"));
				}
				if (data.has("passNewsGuidance")) {
					jp.sydatro.android.model.Status.setVal("passNewsGuidance", String.valueOf(data.getInt("passNewsGuidance")));
				}

				if (data.has("suggestions")) {
					Gson gson = new Gson();
					// Suggestions are parsed from the JSON array with Gson and stored through
					// create. The UI block below reads them back through
					// Suggestion.getSuggestions.
					List<Suggestion> suggestions = gson.fromJson(data.getJSONArray("suggestions").toString(),new TypeToken<List<Suggestion>>(){}.getType());
					for (Suggestion suggestion : suggestions) {
						suggestion.create();
					}
				}

				// These flags are computed here and captured by the UI lambda, which decides from
				// them whether to notify and whether to rebuild the title and family list.
				final boolean hasPost = mPosts.postList.size() > 0;
				final boolean hasUserOrFamily = (userJson != null || familyData != null || data.has("post_cache_controlls") && !data.isNull("post_cache_controlls"));
				final boolean hasFamilies = (familiesData != null);

				if (mActivity != null) {
					mActivity.runOnUiThread(() -> {
						if (mPosts.postList.size() > 0) {
							LivingFragment.this.addPosts(mPosts);
						}

						if (mAdapter != null) {
                            List<Suggestion> suggestions = Suggestion.getSuggestions();
							if (!suggestions.isEmpty()) {
								mAdapter.addSuggestionPost(suggestions);
								LivingFragment.this.sendNotifyToAdapter();
								for (Suggestion suggestion : suggestions) {
									suggestion.trackImp();
								}
							}
						}

						if (hasPost || hasUserOrFamily) {
							LivingFragment.this.sendNotifyToAdapter();
						}

						// New family data can change the name, colour and list, so all three are
						// rebuilt.
						if (hasFamilies) {
                            LivingFragment.this.setTitle();
                            LivingFragment.this.setFamilyColor();
                            LivingFragment.this.setFamilySelection();
						}
					});
				}

				if (mActivity != null) {
					mActivity.runOnUiThread(() -> {
						// Cache controls run on the UI thread, because handleCacheControl changes
						// the adapter and may reset the whole list.
						if (data.has("post_cache_controlls") && !data.isNull("post_cache_controlls")) {
							JSONObject postCacheControls;
							try {
								postCacheControls = data.getJSONObject("post_cache_controlls");
								if (postCacheControls != null) {
									handleCacheControl(postCacheControls.getJSONArray("values"));
								}
							} catch (JSONException e) {
								ExceptionReport.log(e);
							}
						}
					});
				}
				
				// The server timestamp becomes the last-read mark and the lastCheckUpdate time.
				// onResume measures its update interval from it. A missing timestamp throws, so
				// none of these are set and the album is not loaded.
				jp.sydatro.android.model.Status.setVal("cc_lastread:family", data.getString("timestamp"));
				jp.sydatro.android.model.Status.setVal("lastCheckUpdate", data.getString("timestamp"));
				jp.sydatro.android.model.Status.setVal("cc_lastread:post", data.getString("timestamp"));

				// アルバムの情報を取得し、データベースへ登録する
				getAlbumFirstTime();

			} catch (JSONException e) {
				ExceptionReport.log(e);
			} catch (SQLException e) {
				ExceptionReport.log(e);
			}

			return null;
		}

		/**
		 * Returns true only when a command exists, carries a view parameter, and that parameter
		 * allows firing. fire then logs its event and deletes the command, so it fires once.
		 */
		private Boolean firePopCommandIfNeeded(Command command) {
			if (command == null) return false;
			Command.Parameter parameter = command.getParameter();
			if (!(parameter instanceof Command.Parameter.ViewParameter)) return false;
			Command.Parameter.ViewParameter viewParameter = (Command.Parameter.ViewParameter) parameter;
			Boolean canFire = viewParameter.canFire(getContext());
			if (!canFire) return false;
			fire(command, viewParameter);
			return true;
		}

		private void fire(Command command, Command.Parameter.ViewParameter viewParameter) {
			if (getContext() == null) return;
			Bundle firebaseParams = new Bundle();
			SydatroApplication.firebaseAnalytics.logEvent(viewParameter.getEventName(), firebaseParams);
			command.delete();
		}

		@Override
		protected void onPostExecute(Void result) {
			// The popup is shown only when the task's activity and the fragment's activity are
			// both present. The spinner is ended either way.
			if (this.mActivity != null && LivingFragment.this.getActivity() != null) PopupController.INSTANCE.showPopup(LivingFragment.this.getActivity());
			processAfterComplete();
		}
	}

	/**
	 * Album refreshes are applied first, in their own pass, for every entry. The second pass goes
	 * in order: a post refresh resets the whole list and returns, an original-stamp refresh
	 * refreshes each listed group and returns, and other entries update or delete one local
	 * record. For example, a tweet delete followed by a post refresh deletes that tweet, then
	 * resets the list.
	 */
	private boolean handleCacheControl(JSONArray values) throws JSONException {
		if (values == null) {
			return false;
		}

		// まず album のキャッシュクリア
		for (int i = 0; i < values.length(); i++) {
			AppCacheControl cacheControl = new AppCacheControl(values.getJSONObject(i));
			if (cacheControl.screen.equals("album") && "refresh".equals(cacheControl.name)) {
				Album.deleteAlbumDataAll();
			}
		}
		
		for (int i = 0; i < values.length(); i++) {
			AppCacheControl cacheControl = new AppCacheControl(values.getJSONObject(i));
			if (cacheControl.screen.equals("post") && "refresh".equals(cacheControl.name)) {
				refreshListView();
				return true; // この時点でループを抜ける
			}
			if (cacheControl.screen.equals("original_stamp") && "refresh".equals(cacheControl.name)) {
				JSONArray jsonArray = cacheControl.datas.getJSONArray("stamp_group_names");
				for (int j = 0; j < jsonArray.length(); j++) {
					refreshOriginalStamp(jsonArray.getString(j));
				}
				return true;
			}
			// The screen value picks the model that the id is loaded as. Only tweets support
			// update, while any of these kinds can be deleted.
			Post post = null;
			if (cacheControl.datas != null) {
				String dataId = cacheControl.datas.getString("id");
				if (cacheControl.screen.equals("tweet")) {
					post = Tweet.loadById(Tweet.class, dataId);
				}
				if (cacheControl.screen.equals("comment")) {
					post = Reply.loadById(new ReplyComment(), dataId);
				}
				if (cacheControl.screen.equals("stamp")) {
					post = Reply.loadById(new ReplyStamp(), dataId);
				}
				if (cacheControl.screen.equals("smile")) {
					post = Reply.loadById(new ReplySmile(), dataId);
				}
				if (cacheControl.screen.equals("like")) {
					post = Reply.loadById(new ReplyLike(), dataId);
				}
				if (cacheControl.screen.equals("original_stamp_reply")) {
					post = Reply.loadById(new ReplyOriginalStamp(), dataId);
				}
				if (post != null) {
					
					// 更新
					if ("update".equals(cacheControl.name) && cacheControl.screen.equals("tweet")) {
						((Tweet)post).tweet = cacheControl.datas.getString("tweet");
						post.save();
						if (mAdapter != null) {
							mAdapter.changeUpdatedTweet((Tweet)post);
						}
					// 削除
					} else if ("delete".equals(cacheControl.name)) {
						post.delete();
						if (mAdapter != null) {
							mAdapter.deleteByAppCacheControl(cacheControl);
						}
					}
					
				}
			}
		}
		// Reached only when no refresh entry returned early. refreshListView notifies the adapter
		// on its own.
		sendNotifyToAdapter();
		return false;
	}
	
	/**
	 * Clears the rows and the stored tweets and replies, then resets the cursors and isNoMore.
	 * Clearing the adapter first is what lets getPosts load, since it loads only into an empty
	 * adapter.
	 */
	private void refreshListView() {
		if (mAdapter != null) {
			mAdapter.deleteAll();
			sendNotifyToAdapter();
		}
		ModelBase.deleteAll(Tweet.class);
		ModelBase.deleteAll(Reply.class);
		viewLastTweetId = Integer.MAX_VALUE;
		viewLatestTweetId = -1;
		isNoMore = false;
		this.getPosts();
	}

	/**
	 * Badges are sent as local broadcasts with the count in the number extra. The receivers are
	 * outside this class.
	 */
	private void setNoticeBadge(int num) {
		Intent intent = new Intent();
		intent.putExtra("number", num);
		intent.setAction("jp.sydatro.android.SET_NOTICE_BADGE");
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
	}

	private void setFamilyNoticeBadge(int num) {
		Intent intent = new Intent();
		intent.putExtra("number", num);
		intent.setAction("jp.sydatro.android.SET_FAMILY_NOTICE_BADGE");
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
	}

	/**
	 * The news badge broadcast carries no count.
	 */
	private void setNewsBadge() {
		LocalBroadcastManager
			.getInstance(getActivity())
			.sendBroadcast(new Intent("jp.sydatro.android.SET_NEWS_BADGE"));
	}

	private void setSchoolBadge(int num) {
		Intent intent = new Intent();
		intent.putExtra("number", num);
		intent.setAction("jp.sydatro.android.SET_SCHOOL_BADGE");
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
	}

	private void setConfigBadge(int num) {
		Intent intent = new Intent();
		intent.putExtra("number", num);
		intent.setAction("jp.sydatro.android.SET_CONFIG_BADGE");
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
	}
	
	/**
	 * doInBackground only starts the request, and its results arrive in the listener. The adapter
	 * notify and the isLoading reset are posted to the UI thread.
	 */
	class AsyncReadMoreTask extends AsyncTask<Void, Void, Void> {
		Activity mActivity;
		private AsyncReadMoreTask(Activity activity) {
			mActivity = activity;
		}

		@Override
		protected Void doInBackground(Void... params) {
			Posts.getPostsMore(getActivity(), viewLastTweetId, new WNEventListener(getActivity(), new WNEventListenerInterface() {
				@Override
				public void onSuccess(Object data) {
					removeLoadingRow();
					Posts posts = (Posts) data;
					int addedSize = addPostsToBottom(posts);
					
					// Any rows added move the stored cursors and bring the footer back. An empty
					// page leaves the footer off and stops paging.
					if (addedSize != 0) {
						posts.saveLastAndLatestIds();
						setLoadingRow();

					} else {
						isNoMore = true;
					}

					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							sendNotifyToAdapter();
							isLoading = false;
						}
					});
				}

				@Override
				public void onError(String errorMessage, Object errorData) {
					isLoading = false;
				}
			}));

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		}
	}
	
	@Override
	public void onStart() {
		// Refreshes the rows each time the fragment starts, before the base class's onStart.
		this.sendNotifyToAdapter();
		super.onStart();
	}
	
	/**
	 * ユーザーが削除されたことをLivingに反映します
	 * @param userId
	 */
	public void userDeleted(String userId) {
		if (mAdapter != null) {
			// The adapter reports how many rows it removed, and the list is redrawn only if that
			// number is above zero.
			int count = mAdapter.deleteByUserId(userId);
			if (count > 0) {
				sendNotifyToAdapter();
			}
		}
	}

	private BroadcastReceiver mReceiver;
	private void setReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("jp.sydatro.android.STAMP_MODIFIED");
		filter.addAction("jp.sydatro.android.STAMP_SHOW");
		filter.addAction("jp.sydatro.android.REFRESH_LIVING_AND_ALBUM");
		filter.addAction("jp.sydatro.android.CHANGE_FAMILY_NAME");
		filter.addAction("jp.sydatro.android.START_FAMILY_ADD_TUTORIAL");
		filter.addAction("jp.sydatro.android.CHECK_UPDATE");
		filter.addAction("jp.sydatro.android.SHOW_TUTORIAL_INVITATION");


		// Maps each local broadcast action to its action here. Other screens use these to close
		// the stamp form, reopen the stamp grid, reload the feed, rename the family, start the
		// family-add tutorial, run an update check or show the tutorial.
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if ("jp.sydatro.android.STAMP_MODIFIED".equals(intent.getAction())) {
					removeReplyStampForm();
				} else if ("jp.sydatro.android.STAMP_SHOW".equals(intent.getAction())) {
					if (stampView instanceof ReplyStampFormView) {
						stampView.showStamps();
					}
				} else if ("jp.sydatro.android.REFRESH_LIVING_AND_ALBUM".equals(intent.getAction())) {
					refreshLivingAndAlbum();
				} else if ("jp.sydatro.android.CHANGE_FAMILY_NAME".equals(intent.getAction())) {
                    setTitle();
                    setFamilySelection();
				} else if ("jp.sydatro.android.START_FAMILY_ADD_TUTORIAL".equals(intent.getAction())){
					startFamilyAddTutorial();
				} else if ("jp.sydatro.android.CHECK_UPDATE".equals(intent.getAction())) {
					checkUpdate();
				} else if ("jp.sydatro.android.SHOW_TUTORIAL_INVITATION".equals(intent.getAction())) {
					showTutorial();
				}
			}
		};
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, filter);
	}
	
	private void removeReceiver() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
	}
	
	/**
	 * The title, family colour, family list and album are reset even without an adapter. Resetting
	 * the list and checking for updates happen only with one.
	 */
	public void refreshLivingAndAlbum() {
        setTitle();
		setFamilyColor();
		setFamilySelection();
        Album.deleteAlbumDataAll();
        if (mAdapter == null) return;
        refreshListView();
		this.checkUpdate();
    }

	private void setIsWpps(String isWpps) {
		jp.sydatro.android.model.Status.setVal("isWpps", isWpps);
	}
	
	/**
	 * A preference flag marks the tutorial as running, and an image overlay is added to the
	 * content root. Tapping it opens the family screen and tracks the tap. onPause and the back
	 * key remove it.
	 */
	private void startFamilyAddTutorial() {
		//チュートリアルが開始される合図のフラグを立てる
		WNSharedPreferences.INSTANCE.flagUp(getActivity(), "duringFamilyAddTutorial");
		familyAddTutorialIV = createFamilyAddTutorialIV();
		familyAddTutorialIV.setOnClickListener((View v) -> {
			this.openFamily();
			WNTracker.sendRawEvent("Popup", "FamilyAddPopup", "tap1stTutorial");
		});

		((ViewGroup)getActivity().findViewById(android.R.id.content)).addView(familyAddTutorialIV);
	}

	private ImageView createFamilyAddTutorialIV(){
		ImageView image = new ImageView (getActivity());
		image.setImageResource(R.drawable.img_tutorial_family_add01);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.WRAP_CONTENT,
			FrameLayout.LayoutParams.WRAP_CONTENT);
		// The negative top margin shifts the image 12dp up, and it is anchored top-right.
		params.topMargin =  WNCommonUtil.convertDpToPixel(getActivity(), -12);
		params.rightMargin =  WNCommonUtil.convertDpToPixel(getActivity(),10);
		params.gravity = Gravity.TOP | Gravity.RIGHT;
		image.setLayoutParams(params);
		image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		return image;
	}

	/**
	 * The overlay counts as showing only while it is attached to a parent.
	 */
	private boolean duringFamilyAddTutorialIV(){
		if(familyAddTutorialIV == null)
			return false;
		ViewGroup parentView = (ViewGroup) familyAddTutorialIV.getParent();
		return (parentView != null) ? true : false;
	}

	private void removeFamilyAddTutorialIV(){
		if(!duringFamilyAddTutorialIV())
			return;
		ViewGroup parent = (ViewGroup)familyAddTutorialIV.getParent();
		if(parent != null){
			// The field is cleared only after a detach, so a later check reports the overlay as
			// gone.
			parent.removeView(familyAddTutorialIV);
			familyAddTutorialIV = null;
		}
	}

	/**
	 * The byte count from setTitle picks the size. Under 17 is default, 17 to 20 is small, and 21
	 * or more is tiny.
	 */
	private int getFamilyNameSizeId(int length) {
		if (length < 17) {
			return R.dimen.family_name_size_default;
		} else if (length < 21) {
			return R.dimen.family_name_size_small;
		} else {
			return R.dimen.family_name_size_tiny;
		}
	}

	private void removeLocalNotificationIfUnnecessary() {
		// Once the family has any active users, the three local notifications about registration,
		// invitation and missing family are cancelled.
		if (Family.getActiveFamilyUsers().size() > 0) {
			LocalNotification.Kind.NotRegistered.remove(getContext());
			LocalNotification.Kind.NotInvited.remove(getContext());
			LocalNotification.Kind.InvitedButNotHasFamily.remove(getContext());
		}
	}

	/**
	 * Skipped during the first-user tutorial. Otherwise an overlay is added that opens the family
	 * screen and removes itself when tapped, and its balloon is animated.
	 */
	public void showGrowthhackTutorial01() {
		if (TutorialHandler.currentTutorial() instanceof Tutorial.FirstUserTutorial) return;

		final ViewGroup content = (ViewGroup) getActivity().findViewById(android.R.id.content);
		final View tutorialRegistrationPosted = getActivity().getLayoutInflater().inflate(R.layout.view_tutorial_growthhack_01, null);

		tutorialRegistrationPosted.findViewById(R.id.tutorial_registration_posted_clickable).setOnClickListener((View clickedViews) -> {
			openFamily();
			if (content != null && tutorialRegistrationPosted != null) {
				content.removeView(tutorialRegistrationPosted);
			}
		});

		content.addView(tutorialRegistrationPosted);

		Animator animator = new Animator(R.id.tutorial_registration_posted_balloon, R.anim.move_3times_to_up);
		animator.animate(getActivity(), tutorialRegistrationPosted);

		doGrowthHackTutorial01 = false;
	}

	/**
	 * Updates the group's path, then starts a download for each stamp image not yet on disk. The
	 * file name is the URL tail from the group name onward, so a URL ending in /grp/1.png with
	 * group grp gives grp/1.png. The stored status is "0" when no resource is composited and "1"
	 * otherwise. It does not wait for the downloads.
	 */
	public void refreshOriginalStamp(String stampName) {
		OriginalStampService.getInstance().getOriginalStamps(stampName).enqueue(new retrofit2.Callback<OriginalStampsResponse>() {
			@Override
			public void onResponse(Call<OriginalStampsResponse> call, Response<OriginalStampsResponse> response) {
				if (response.body() != null) {
					List<OriginalStampsResponse.Stamp> stampResources = response.body().getData().getStamps();
					String path = response.body().getData().getDir_path();
					StampGroup.updateOriginalStampPath(stampName, path);

					boolean isAllDownloaded = true;
					for (OriginalStampsResponse.Stamp stampResource : stampResources) {
						String stampUrl = stampResource.getImage_url();
                        String fileName = stampUrl.substring(stampUrl.indexOf(stampName));
						Context context = getContext();
						if(context != null) {
                            File imageFile = new File(StampUtils.getStampDir(context)+ "/" + fileName);
                            if (!imageFile.exists()) {
                                HttpDownloader downloader = new HttpDownloader(stampUrl, imageFile) {
                                };
                                downloader.execute();
                            }
                            if (stampResource.getComposited()) {
                                isAllDownloaded = false;
                            }
                        }
					}
					StampGroup stampGroup = StampGroup.loadById(StampGroup.class, stampName);
					if (stampGroup != null) {
						if (isAllDownloaded) {
							stampGroup.status = "0";
						} else {
							stampGroup.status = "1";
						}
						stampGroup.save();
					}
				}
			}

			@Override
			public void onFailure(Call<OriginalStampsResponse> call, Throwable t) {
				Toast.makeText(getContext(), R.string.network_error_alert_message, Toast.LENGTH_LONG).show();
			}
		});
	}

	@Subscribe
	public void eventFamily(EventStartFamily event) {
		// Event-bus requests to open the family or config screen use the same paths as the navi
		// buttons, which also close the family list.
		this.onTapFamily();
	}

	@Subscribe
	public void eventConfig(EventStartConfig event) {
		this.onTapConfig();
	}

	@Subscribe
	public void openPasswordSetting(EventOpenPasswordSettingPage event) {
		// The mail registration screen opens only for users who are not yet registered.
		Context context = getContext();
		if (context != null && !Me.isRegistered(context)) {
			startActivity(new Intent(context, ConfigRegistrationMailActivity.class));
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Request code 130 is forwarded to the open stamp form's permission handler, and is
		// dropped if no form is open.
		if (requestCode == 130) {
			if (stampView != null) {
				stampView.permissionHandler.onRequestPermissionResult(requestCode, grantResults);
			}
		}
	}

	/**
	 * アルバムの取得処理
	 */
	private void getAlbumFirstTime() {
		Context context = getContext();
		if (context == null) return;
		long count = ModelBase.countAll(Photo.class);
		if (count == 0L || !WNSharedPreferences.INSTANCE.isFlagUp(context, "album_photo_loaded")) {
			WNSharedPreferences.INSTANCE.remove(context, "album_photo_loaded");
			AlbumLoader loader = new AlbumLoader();
			loader.getAlbumFirstTime(context, () -> {
				AlbumLoader subLoader = new AlbumLoader();
				subLoader.getAlbumsAndPhotos(context, () -> {
					return null;
				});
				return null;
			});
		}
	}

	/**
	 * Handles the edit menu built in the adapter callback. setPost must be called before the
	 * dialog is shown. Item 0 opens the edit form with the post cast to Tweet, and item 1 goes to
	 * the delete confirmation.
	 */
	public class EditDialogListener implements DialogInterface.OnClickListener {
		Post targetPost;

		public void setPost(Post targetPost) {
			this.targetPost = targetPost;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == 0) {
				// メッセージを編集
				Intent intent = new Intent(LivingFragment.this.getActivity(), EditFormActivity.class);
				intent.putExtra("tweet", (Tweet) targetPost);
				LivingFragment.this.getActivity().startActivity(intent);
			} else if (which == 1) {
				// 削除
				LivingFragment.this.showDeletePostDialog(targetPost);
			}
		}
	}
}
