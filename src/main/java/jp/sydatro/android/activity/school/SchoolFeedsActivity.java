/*
 * Shows the school feed for either all classes or one chosen class, loading it page by page from
 * the school/getFeeds endpoint. resetFeeds starts every fresh load: it settles the class and
 * title, bumps the generation counter and calls getFeedsFirstTime, which replaces the adapter's
 * list or shows an empty or error panel. Scrolling near the end calls readMore, whose
 * AsyncReadMoreTask sends last_feed_id and appends the results; mIsLoading, mNoMoreFeeds and the
 * generation decide whether it runs and whether its result is used. The settings screen,
 * pull-to-refresh and the reload button all lead back to resetFeeds.
 */
package jp.sydatro.android.activity.school;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.sydatro.android.GlobalVars;
import jp.sydatro.android.R;
import jp.sydatro.android.activity.WithBarActivity;
import jp.sydatro.android.adapter.SchoolFeedsAdapter;
import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.lib.WNEventListener;
import jp.sydatro.android.lib.WNEventListenerInterface;
import jp.sydatro.android.lib.WNImageButton;
import jp.sydatro.android.model.Family;
import jp.sydatro.android.model.Status;
import jp.sydatro.android.model.User;
import jp.sydatro.android.model.post.LivingLoadingRow;
import jp.sydatro.android.model.school.SchoolCls;
import jp.sydatro.android.model.school.SchoolFeed;
import jp.sydatro.android.network.SydatroNetworkRequest;
import jp.sydatro.android.util.InvitationTutorialDialog;
import jp.sydatro.android.util.SchoolSharePromptDialog;
import jp.sydatro.android.util.ShareTutorialDialog;
import jp.sydatro.android.util.WNAlertDialog;
import jp.sydatro.android.util.WNCommonUtil;
import jp.sydatro.android.util.WNModalLoader;
import jp.sydatro.android.util.WNSharedPreferences;
import jp.sydatro.android.util.tutorial.Tutorial;
import jp.sydatro.android.util.tutorial.TutorialClickListener;
import jp.sydatro.android.util.tutorial.TutorialHandler;
import jp.sydatro.android.util.tutorial.content.FirstSchoolUserTutorialContent;
import jp.sydatro.android.util.tutorial.content.SchoolInviteUserTutorialContent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * スクールのフィードページ
 */
public class SchoolFeedsActivity extends WithBarActivity implements AbsListView.OnScrollListener {
    private static final String TAG = "SchoolFeedsActivity";

    @InjectView(R.id.feedList) ListView mListView;

    @InjectView(R.id.layoutDataEmptyNotification) LinearLayout mLayoutDataEmpty;
    @InjectView(R.id.textEmptyNotification) TextView mTextEmptyNotification;
    @InjectView(R.id.btnReload) Button mBtnReload;

    private SchoolFeedsAdapter mAdapter;

    /**
     * Class whose feeds are shown. It stays null until resetFeeds replaces null with an
     * all-classes SchoolCls, so later code reads is_all and id without a null check.
     */
    SchoolCls mSelectedCls = null;

    /**
     * Sent as last_feed_id by read-more. resetFeeds sets it back to Integer.MAX_VALUE, and each
     * loaded page sets it through SchoolFeed.getLastFeedId.
     */
    Integer mLastFeedId = Integer.MAX_VALUE;
    /**
     * True while a first load or read-more is in flight; onScroll starts no read-more while it is
     * set.
     */
    Boolean mIsLoading = false;
    /**
     * Taken from the response's no_more_feeds flag; once it is true, onScroll stops requesting
     * pages.
     */
    Boolean mNoMoreFeeds = false;
    /**
     * Bumped by resetFeeds, so a read-more started before a reset leaves the new list alone.
     */
    int mFeedsGeneration = 0;

    private LivingLoadingRow loadingRow = new LivingLoadingRow();

    /** スワイプリフレッシュ */
    private SwipeRefreshLayout mSwipeRefresh;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setSchoolBar();
        setTitleLabel("wellnoteスクール");

        setContent(R.layout.activity_school_feeds);

        // Must follow setContent, because the bound views are found in that layout, and must come
        // before every use of mListView or the empty-state views.
        ButterKnife.inject(this);

        setAdapter();

        // Reads the class before resetFeeds so the first request is limited to it; a missing extra
        // leaves null, which resetFeeds turns into all classes.
        treatIntent();
        clearSchoolBadge();
        finishOtherActivities();

        resetFeeds();
        setRefreshLayout();

        setNaviButtons();
        setOnClickListener();

        mListView.setOnScrollListener(this);

        setTutorialHeader();

        showSchoolSharePromptDialog();
        resetLastHomeSharedFamily();
    }

    @Override
    public void onResume() {
        super.onResume();

        showTutorial();
    }

    /**
     * Broadcasts a school badge count of 0 inside the app through LocalBroadcastManager.
     */
    private void clearSchoolBadge() {
        // バッジ更新
        Intent intent = new Intent();
        intent.putExtra("number", 0);
        intent.setAction("jp.sydatro.android.SET_SCHOOL_BADGE");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * The padding footer is added before the adapter and counts toward totalItemCount in onScroll;
     * the adapter starts empty and is filled by setList and appendToList.
     */
    private void setAdapter() {
        int paddingPx = WNCommonUtil.convertDpToPixel(this, 10);
        mListView.addFooterView(WNCommonUtil.generateBackgroundViewForAdsListView(this, paddingPx));
        mAdapter = new SchoolFeedsAdapter(this, 0);
        mListView.setAdapter(mAdapter);
    }

    private SwipeRefreshLayout.OnRefreshListener getOnRefreshListener() {
        // Pull-to-refresh does the same full reset as the reload button; finishRefreshing clears
        // the spinner when that load ends.
        return () -> resetFeeds();
    }

    private void setRefreshLayout() {
        mSwipeRefresh = findViewById(R.id.feedRefresh);
        mSwipeRefresh.setOnRefreshListener(getOnRefreshListener());
    }

    /**
     * Called on both success and error of the first load so the spinner is stopped; the
     * isRefreshing check makes it a no-op for loads not started by a pull.
     */
    private void finishRefreshing() {
        if (mSwipeRefresh.isRefreshing()) {
            mSwipeRefresh.setRefreshing(false);
        }
    }

    private void treatIntent() {
        // クラスの選択
        mSelectedCls = (SchoolCls)getIntent().getSerializableExtra("cls");
    }

    /**
     * Normalises a null class to all classes, updates the title, forgets the paging position and
     * bumps mFeedsGeneration before loading page one; used by onCreate, pull-to-refresh, reload
     * and onActivityResult.
     */
    private void resetFeeds() {
        if (mSelectedCls == null) {
            mSelectedCls = new SchoolCls(true);
        }

        if (mSelectedCls.is_all) {
            setTitleLabel("wellnoteスクール");
        } else {
            setTitleLabel(mSelectedCls.name);
        }

        mLastFeedId = Integer.MAX_VALUE;
        mFeedsGeneration++;
        getFeedsFirstTime();
    }

    /**
     * Loads the first page under a modal loader; the request carries cls_id only for a single
     * class and never sends last_feed_id, unlike read-more.
     */
    private void getFeedsFirstTime() {
        mIsLoading = true;

        Map<String, String> params = new HashMap<String, String>();
        if (!mSelectedCls.is_all) {
            params.put("cls_id", Integer.toString(mSelectedCls.id));
        }

        final SchoolFeedsActivity activity = this;

        final WNModalLoader loader = new WNModalLoader(this);
        loader.show();
        SydatroNetworkRequest.getInstance().get(this, "school/getFeeds", params, new WNEventListener(this, new WNEventListenerInterface() {
            @Override
            public void onSuccess(Object json) {
                try {
                    JSONObject data = ((JSONObject)json).getJSONObject("data");

                    JSONArray clses = data.getJSONArray("clses");
                    // Every response overwrites the app-wide class list, even when it has no
                    // feeds.
                    GlobalVars.currentSchoolClses = SchoolCls.newFromJsonArray(clses);

                    JSONArray schoolFeeds = data.getJSONArray("feeds");
                    ArrayList<SchoolFeed> feeds = SchoolFeed.newFromJsonArray(schoolFeeds);

                    boolean isEmpty = feeds.isEmpty();

                    // An empty first page shows the "no posts yet" panel without a reload button
                    // and clears what the adapter displays.
                    if (isEmpty) {
                        renderDataEmptyNotification();
                    } else {
                        // 取得できたらステータスに保存
                        mLayoutDataEmpty.setVisibility(View.GONE);
                        // ステータスは全クラスのみ
                        if (mSelectedCls.is_all) {
                            // Records the newest feed id only for the all-classes view, so a
                            // single-class view never moves that value.
                            Status.setVal("latestSchoolFeedId", SchoolFeed.getLatestFeedIdString(feeds));
                        }

                        mLastFeedId = SchoolFeed.getLastFeedId(feeds);
                        mNoMoreFeeds = data.getBoolean("no_more_feeds");
                        mAdapter.setList(feeds);
                    }

                    // The tutorial header is shown only when feeds came back; a JSON parse failure
                    // skips this step.
                    toggleTutorialHeader(isEmpty == false);
                } catch (JSONException e) {
                    ExceptionReport.log(e);
                }
                // These steps sit after the try so a parse failure still hides the loader, clears
                // mIsLoading and stops the spinner; without clearing mIsLoading, onScroll would
                // never page again.
                loader.hide();

                mIsLoading = false;
                finishRefreshing();
            }

            @Override
            public void onError(String error, Object response) {
                try {
                    if (!(response instanceof JSONObject)) {
                        WNAlertDialog.show(activity, "エラー", "送信内容のエラー");
                    } else if (((JSONObject) response).has("status")
                            && (((JSONObject) response).getString("status").equals("0")
                            || ((JSONObject) response).getString("status").equals("false"))) {

                        if (((JSONObject) response).has("error") && !((JSONObject) response).getString("error").isEmpty()) {
                            String errorText = ((JSONObject) response).getString("error");
                            WNAlertDialog.show(activity, "エラー", errorText);
                        } else {
                            WNAlertDialog.show(activity, "エラー", "送信内容のエラー");
                        }
                    }

                } catch (JSONException e) {
                    ExceptionReport.log(e);
                }

                // エラーの表示
                renderErrorNotification();

                loader.hide();

                mIsLoading = false;
                finishRefreshing();
            }
        }));
    }

    /**
     * Both panels reuse the same layout and text view; only the message and the reload button's
     * visibility differ, and both clear what the adapter displays.
     */
    private void renderDataEmptyNotification() {
        mLayoutDataEmpty.setVisibility(View.VISIBLE);
        mTextEmptyNotification.setText("まだ おたより がありません");
        mBtnReload.setVisibility(View.GONE);

        mAdapter.resetDisplay();
    }

    private void renderErrorNotification() {
        mLayoutDataEmpty.setVisibility(View.VISIBLE);
        mTextEmptyNotification.setText("読み込みに失敗しました");
        mBtnReload.setVisibility(View.VISIBLE);

        mAdapter.resetDisplay();
    }

    /**
     * Inflates the close and config buttons for the bar; onClick expects them under
     * naviCloseButton and naviConfigButton.
     */
    private void setNaviButtons() {
        WNImageButton leftBtn = (WNImageButton)getLayoutInflater().inflate(R.layout.parts_button_school_navi_close, null);
        WNImageButton[] lefts = {leftBtn};

        WNImageButton rightBtn = (WNImageButton)getLayoutInflater().inflate(R.layout.parts_button_school_navi_config, null);
        WNImageButton[] rights = {rightBtn};

        setNaviButtons(lefts, rights, null);
    }

    /**
     * Handles the bar buttons and the tutorial buttons. Config opens class settings with the
     * current class, close finishes the screen, and the invitation dialog's start action leads to
     * showInvitationTutorial.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);

        // ボタンが押されたときの処理
        switch (view.getId()) {
            case R.id.naviCloseButton:
                finish();
                break;
            case R.id.naviConfigButton:
                Intent intent = new Intent(SchoolFeedsActivity.this, SchoolSettingActivity.class);
                intent.putExtra("selectedCls", mSelectedCls);
                // The chosen class comes back through onActivityResult under this request code.
                startActivityForResult(intent, GlobalVars.ACTIVITY_RESULT_SCHOOL_SELECT_CLS);
                break;
            case R.id.invitation_tutorial_start_btn:
                new InvitationTutorialDialog(this) {
                    @Override
                    protected void startInviteTutorial() {
                        showInvitationTutorial();
                    }
                }.show();
                break;
            case R.id.share_tutorial_start_btn:
                (new ShareTutorialDialog(this)).show();
                break;
        }
    }

    /**
     * Both tutorial events end this screen's tutorial, keyed by the class's simple name, and the
     * invite event also finishes the activity; other event names are ignored.
     */
    private TutorialClickListener onClickTutorialListener() {
        return (view, event) -> {
            String FIRST_SCHOOL_USER = FirstSchoolUserTutorialContent.ClickEvent.CLICK.name();
            String INVITE = SchoolInviteUserTutorialContent.ClickEvent.INVITE.name();

            if (event.getName().equals(FIRST_SCHOOL_USER)) {
                TutorialHandler.finish(this, this.getClass().getSimpleName());
            } else if (event.getName().equals(INVITE)) {
                TutorialHandler.finish(this, this.getClass().getSimpleName());
                finish();
            }
        };
    }

    /**
     * Runs after setNaviButtons so these ids can be found; clicks go to onClick.
     */
    private void setOnClickListener() {
        findViewById(R.id.naviCloseButton).setOnClickListener(this);
        findViewById(R.id.naviConfigButton).setOnClickListener(this);
    }

    /**
     * Bound to the reload button on the error panel; it repeats a full reset.
     */
    @OnClick(R.id.btnReload)
    public void reload() {
        resetFeeds();
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
    }

    /**
     * Starts a read-more when the list has rows, more pages exist, nothing is loading and the
     * first visible position is within the last six items. totalItemCount includes the footer:
     * with 20 rows it is 21, so loading begins once firstVisibleItem reaches 16.
     */
    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        Boolean isNotEmpty = mAdapter.getCount() > 0;
        if (isNotEmpty && !mNoMoreFeeds && !mIsLoading && firstVisibleItem > totalItemCount - 6) {
            readMore();
        }
    }

    private void readMore() {
        // Set on the UI thread before the task starts, so scroll events that arrive in the
        // meantime do not start a second task.
        mIsLoading = true;
        new AsyncReadMoreTask(this).execute();
    }

    /**
     * 追加でデータを読み込む
     */
    class AsyncReadMoreTask extends AsyncTask<Void, Void, Void> {
        Activity mActivity;
        /**
         * Captured when readMore builds the task; on success it is compared with the current
         * counter so that a page requested before a reset is dropped instead of appended.
         */
        final int generation = mFeedsGeneration;

        AsyncReadMoreTask(Activity activity) {
            mActivity = activity;
        }

        /**
         * Only hands the request to SydatroNetworkRequest with a listener; results are handled in
         * that listener, and onPostExecute is empty.
         */
        @Override
        protected Void doInBackground(Void... params) {
            mIsLoading = true;

            Map<String, String> getParams = new HashMap<>();

            if (!mSelectedCls.is_all) {
                getParams.put("cls_id", Integer.toString(mSelectedCls.id));
            }
            // Tells the server where the previous page stopped, using the id stored by the last
            // successful page.
            getParams.put("last_feed_id", Integer.toString(mLastFeedId));

            SydatroNetworkRequest.getInstance().get(mActivity, "school/getFeeds", getParams, new WNEventListener(mActivity, new WNEventListenerInterface() {
                @Override
                public void onSuccess(Object json) {
                    try {
                        JSONObject data = ((JSONObject)json).getJSONObject("data");

                        JSONArray clses = data.getJSONArray("clses");
                        GlobalVars.currentSchoolClses = SchoolCls.newFromJsonArray(clses);

                        JSONArray schoolFeeds = data.getJSONArray("feeds");
                        ArrayList<SchoolFeed> feeds = SchoolFeed.newFromJsonArray(schoolFeeds);
                        // The check comes after parsing but before any state change, so a stale
                        // page still refreshes the class list but leaves mLastFeedId, mNoMoreFeeds
                        // and the adapter untouched.
                        if (generation != mFeedsGeneration) {
                            return;
                        }
                        mLastFeedId = SchoolFeed.getLastFeedId(feeds);

                        mNoMoreFeeds = data.getBoolean("no_more_feeds");
                        mAdapter.appendToList(feeds);

                        // The visibility change and notifyDataSetChanged touch views, so they are
                        // posted to the UI thread.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mLayoutDataEmpty.setVisibility(View.GONE);
                                mAdapter.notifyDataSetChanged();
                            }
                        });

                    } catch (JSONException e) {
                        ExceptionReport.log(e);
                    }

                    mIsLoading = false;
                }

                @Override
                public void onError(String error, Object response) {
                    try {
                        if (!(response instanceof JSONObject)) {
                            WNAlertDialog.show(mActivity, "エラー", "送信内容のエラー");
                        } else if (((JSONObject) response).has("status")
                                && (((JSONObject) response).getString("status").equals("0")
                                || ((JSONObject) response).getString("status").equals("false"))) {

                            if (((JSONObject) response).has("error") && !((JSONObject) response).getString("error").isEmpty()) {
                                String errorText = ((JSONObject) response).getString("error");
                                WNAlertDialog.show(mActivity, "エラー", errorText);
                            } else {
                                WNAlertDialog.show(mActivity, "エラー", "送信内容のエラー");
                            }
                        }

                    } catch (JSONException e) {
                        ExceptionReport.log(e);
                    }

                    mIsLoading = false;
                }
            }));

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }

    /**
     * Sends a local broadcast with only the SCHOOL_REGISTER_FINISH action and no extras.
     */
    public void finishOtherActivities() {
        Intent intent = new Intent();
        intent.setAction("jp.sydatro.android.SCHOOL_REGISTER_FINISH");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * A class-selection result applies with any result code as long as data is present, and a null
     * cls extra means all classes, because resetFeeds turns null into an all-classes SchoolCls.
     * The share and movie-plus results need RESULT_OK, and only movie-plus reloads the feed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == GlobalVars.ACTIVITY_RESULT_SCHOOL_SELECT_CLS && data != null){
            SchoolCls selectedCls = (SchoolCls)data.getSerializableExtra("cls");
            if (selectedCls != null) {
                mSelectedCls = selectedCls;
                resetFeeds();

            } else {
                mSelectedCls = null;
                resetFeeds();
            }

        } else if (requestCode == GlobalVars.ACTIVITY_RESULT_SCHOOL_POST_HOME_SHARE
                && resultCode == Activity.RESULT_OK) {
            WNAlertDialog.show(this, "", "おたよりをホームにシェアしました。");

        } else if (requestCode == GlobalVars.ACTIVITY_RESULT_SCHOOL_REGISTER_MOVIE_PLUS
                && resultCode == Activity.RESULT_OK) {
            String title = getString(R.string.school_dialog_registered_movie_plus_title);
            String message = getString(R.string.school_dialog_registered_movie_plus_message);
            WNAlertDialog.show(this, title, message);
            resetFeeds();
        }
    }

    /**
     * The invitation header is added only while the during_school_tutorial flag is up and the
     * family has no active users; its button is wired to onClick.
     */
    private void setTutorialHeader() {
        if (WNSharedPreferences.INSTANCE.isFlagUp(this, "during_school_tutorial")
                && Family.getActiveFamilyUsers().size() == 0) {
            mListView.addHeaderView(getLayoutInflater().inflate(R.layout.row_school_tutorial_invitation_header, null));
            findViewById(R.id.invitation_tutorial_start_btn).setOnClickListener(this);
        }
    }

    /**
     * Shown only when Family.hasMultiFamily is true and this user's seen counter is still 0.
     */
    private void showSchoolSharePromptDialog() {
        if (Family.hasMultiFamily()) {
            if (hasNeverSeenSchoolSharePrompt()) {
                (new SchoolSharePromptDialog(this)).show();
            }
        }
    }

    private void resetLastHomeSharedFamily() {
        // Stores "0" under lastHomeShareFamily each time the screen is created.
        Status.setVal("lastHomeShareFamily", String.valueOf(0));
    }

    private boolean hasNeverSeenSchoolSharePrompt() {
        // The key includes the user id, so each user is counted separately; an absent key reads as
        // 0, which means never seen.
        int count = WNSharedPreferences.INSTANCE.getInt(this, "seenSchoolSharePrompt" + User.me().getUserId(), 0);
        return (count == 0);
    }

    private void toggleTutorialHeader(boolean visibility) {
        // findViewById returns null when no such header is in the view hierarchy, and then the
        // call does nothing.
        View header = findViewById(R.id.school_tutorial_header);
        if (header != null) {
            header.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Clears the tutorial flag before starting the InviteSchool tutorial, then shows it at once
     * instead of waiting for onResume.
     */
    private void showInvitationTutorial() {
        WNSharedPreferences.INSTANCE.remove(this, "during_school_tutorial");
        TutorialHandler.start(Tutorial.Id.InviteSchool);
        SchoolFeedsActivity.this.showTutorial();
    }

    /**
     * Called on each onResume and right after the invite tutorial starts, keyed by this class's
     * simple name like the finish calls.
     */
    private void showTutorial() {
        TutorialHandler.show(this, this.getClass().getSimpleName(), onClickTutorialListener());
    }
}
