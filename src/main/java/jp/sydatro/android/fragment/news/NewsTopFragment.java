/*
 * Shows the news top screen: a tab bar and pager of article lists read from the local database,
 * plus a horizontal strip of child profiles fetched from the server. The inflated view is kept
 * across view recreations, so layout binding, listener setup and the first children load happen
 * once. On resume, articles are fetched when no tabs are stored, an hour has passed or preference
 * flags ask for it; each loader callback re-renders the tabs, colors and trackers. Pull-to-refresh
 * is enabled only while three offset flags all show the app bar, pager and horizontal scrolls at
 * rest. The fragment is subscribed to the event bus only between onResume and onPause.
 */
package jp.sydatro.android.fragment.news;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.android.material.appbar.AppBarLayout;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.sydatro.android.GlobalVars;
import jp.sydatro.android.R;
import jp.sydatro.android.activity.news.NewsConfigActivity;
import jp.sydatro.android.activity.news.NewsEditChildrenActivity;
import jp.sydatro.android.adapter.NewsTabAdapter;
import jp.sydatro.android.event.EventCloseProfilePromptDialog;
import jp.sydatro.android.event.EventExecOrder;
import jp.sydatro.android.event.EventHideLoader;
import jp.sydatro.android.event.EventReloadNewsContentsFromLocal;
import jp.sydatro.android.event.EventShowLoader;
import jp.sydatro.android.lib.ArticleLoader;
import jp.sydatro.android.lib.ChildrenRelatedNewsLoader;
import jp.sydatro.android.lib.EventBusHolder;
import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.lib.WNFragment;
import jp.sydatro.android.lib.WNSimpleListener;
import jp.sydatro.android.model.ModelBase;
import jp.sydatro.android.model.news.NewsItem;
import jp.sydatro.android.model.news.Tab;
import jp.sydatro.android.util.CircleTransform;
import jp.sydatro.android.util.Compat;
import jp.sydatro.android.util.Moment;
import jp.sydatro.android.util.ToastOnError;
import jp.sydatro.android.util.WNOnBackKeyListener;
import jp.sydatro.android.util.WNSharedPreferences;
import jp.sydatro.android.util.news.NewsProfileCondition;
import jp.sydatro.android.util.news.NewsProfilePromptDialog;
import jp.sydatro.android.util.news.NewsTabLayout;
import jp.sydatro.android.util.news.NewsTopTracker;
import jp.sydatro.android.util.news.NewsTracker;
import jp.sydatro.android.view.ClickableHorizontalScrollView;
import jp.sydatro.android.view.CompatHorizontalScrollView;
import jp.sydatro.android.view.CompatTabLayout;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsTopFragment extends WNFragment implements WNOnBackKeyListener {
    /**
     * One hour in milliseconds, used as the minimum gap between automatic article fetches.
     */
    private static final int MILLIS_ONE_HOUR = 1000 * 60 * 60;
    /**
     * Horizontal movement below this many pixels between two scroll callbacks still counts as
     * resting.
     */
    private static final int HORIZONTAL_SCROLL_OFFSET_DIFF = 2;
    private final String TAG = getClass().getSimpleName();

    /**
     * Tinted with the current tab's bar color by setColor on every page change.
     */
    @InjectView(R.id.news_tab_color_bar) View mColorBar;
    @InjectView(R.id.news_app_bar) AppBarLayout mAppBar;
    @InjectView(R.id.news_tabs) CompatTabLayout mNewsTabs;
    @InjectView(R.id.news_swipe_to_refresh) SwipeRefreshLayout mSwipeRefreshLayout;
    @InjectView(R.id.news_progress_bar) View mProgressBar;
    @InjectView(R.id.news_children_scroll) ClickableHorizontalScrollView mChildrenScroll;
    @InjectView(R.id.news_children_area) ViewGroup mChildrenArea;
    @InjectView(R.id.news_children_default) View mChildrenDefault;
    @InjectView(R.id.news_viewpager) ViewPager mViewPager;
    @InjectView(R.id.news_loading_text) View mLoadingText;

    /**
     * Kept for the fragment's lifetime so that later onCreateView calls reuse the same view tree
     * and bound fields.
     */
    private View mNewsTopView;
    private List<Tab> mTabs = new ArrayList<>();
    /**
     * Filled from NewsItem.getNewsItems on each render and passed to the tab adapter and
     * impression trackers.
     */
    private SparseArray<ArrayList<NewsItem>> mNewsItems = new SparseArray<>();

    /**
     * Pull-to-refresh is allowed only while this flag and the next two are all true; each starts
     * true and is reset to true after a render.
     */
    private boolean mIsNoAppBarOffset = true;
    private boolean mIsNoViewPagerOffset = true;
    private boolean mIsNoScrollOffset = true;
    private NewsProfilePromptDialog mProfilePromptDialog;
    /**
     * Set when a result comes back from the article or official channel screens, so the next
     * onResume skips impression tracking once.
     */
    private boolean mHasNewsOfficialAccountActivityResult = false;

    /**
     * When nonzero, every onCreateView selects the tab with this id through selectTabById.
     */
    public int seletTabId = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first creation inflates and binds; later calls return the kept view with its
        // state.
        if (mNewsTopView == null) {
            mNewsTopView = inflater.inflate(R.layout.fragment_news_top, container, false);
            ButterKnife.inject(this, mNewsTopView);

            setContents();
            setListeners();
            loadChildren();
        }
        // The kept view may still sit in the container of the previous creation.
        if (mNewsTopView.getParent() != null) ((ViewGroup) mNewsTopView.getParent()).removeView(mNewsTopView);
        // This runs on every creation, including reuse, so a tab requested before the view is
        // shown again is applied.
        if (seletTabId != 0) {
            selectTabById(seletTabId);
        }
        return mNewsTopView;
    }

    private void setContents() {
        // Linking must come before rendering, because setTabView reads the tab count that the
        // pager's adapter gives the tab layout.
        mNewsTabs.setupWithViewPager(mViewPager);
        renderNewsContents();
    }

    private void renderNewsContents() {
        // Reloads tabs and items from local storage; a pager adapter is only set when there are at
        // least two tabs, so with zero or one stored tab the pager keeps whatever it had.
        mTabs = Tab.getTopTabs();
        mNewsItems = NewsItem.getNewsItems();
        if (mTabs.size() > 1) {
            mViewPager.setAdapter(new NewsTabAdapter(getChildFragmentManager(), mTabs, mNewsItems));
            setTabView();
        }
    }

    private void setTabView() {
        // The tab count comes from the tab layout, which mirrors the adapter's pages, and index i
        // is used directly into mTabs, so the two lists must stay the same length and order.
        final int c = mNewsTabs.getTabCount();
        for (int i = 0; i < c; i++) {
            final View tabView = getActivity().getLayoutInflater().inflate(R.layout.view_news_tab, null);
            final TextView textView = (TextView) tabView.findViewById(R.id.news_tab_title);
            textView.setText(mTabs.get(i).getName());
            final View background = tabView.findViewById(R.id.news_tab_background);
            // The last tab gets the channel drawable variant; see isChannelTab.
            Compat.setBackGround(background, NewsTabLayout.getTabDrawable(getActivity(), i, isChannelTab(i)));
            mNewsTabs.getTabAt(i).setCustomView(tabView);
        }
        setTabComponents();
    }

    private boolean isChannelTab(int index) {
        // The last tab is treated as the channel tab; with five tabs only index 4 matches.
        return (index == (mNewsTabs.getTabCount() - 1));
    }

    private void setListeners() {
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @SuppressWarnings("ConstantConditions")
            @Override
            public void onRefresh() {
                // A pull refreshes both articles and the children strip; the spinner is stopped in
                // the article loader's onFinishExecution.
                loadArticles();
                loadChildren();
            }
        });
        mAppBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Refresh is allowed only when the app bar is fully expanded (offset 0); the
                // horizontal flag is reset because a vertical move ends any horizontal scroll
                // state.
                mIsNoAppBarOffset = verticalOffset == 0;
                mIsNoScrollOffset = true;
                setSwipeRefreshEnabled();
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Any partial swipe between pages, for example positionOffset 0.4, blocks
                // pull-to-refresh until the page settles at 0.
                mIsNoViewPagerOffset = (positionOffset == 0);
                setSwipeRefreshEnabled();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Restyles the tabs and recolors the bar and spinner before logging the page view
                // and item impressions for the new page.
                setTabComponents();
                NewsTopTracker.trackTabPV(mTabs, mViewPager.getCurrentItem());
                NewsTopTracker.trackItemsImp(mTabs, mViewPager.getCurrentItem(), mNewsItems);
            }
        });
        // Tapping the children strip opens the same edit screen as tapping the surrounding area.
        mChildrenScroll.setOnClickListener(getContext(), new WNSimpleListener() {
            @Override
            public void exec() {
                onChildrenClick();
            }
        });

        // Before API 23 View.setOnScrollChangeListener does not exist, so the custom views' compat
        // callbacks are used instead; both paths end in onScroll.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            setHorizontalScrollListenerCompat();
        } else {
            setHorizontalScrollListener();
        }
    }

    @TargetApi(23)
    private void setHorizontalScrollListener() {
        final View.OnScrollChangeListener listener = new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                onScroll(scrollX, oldScrollX);
            }
        };
        mChildrenScroll.setOnScrollChangeListener(listener);
        mNewsTabs.setOnScrollChangeListener(listener);
    }

    @SuppressWarnings("deprecation")
    private void setHorizontalScrollListenerCompat() {
        mChildrenScroll.setOnScrollChangeListenerCompat(new CompatHorizontalScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                onScroll(scrollX, oldScrollX);
            }
        });
        mNewsTabs.setOnScrollChangeListenerCompat(new CompatTabLayout.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                onScroll(scrollX, oldScrollX);
            }
        });
    }

    private void onScroll(int scrollX, int oldScrollX) {
        // Compares successive positions: scrollX 105 after 104 differs by 1, under 2, so it counts
        // as resting and refresh can be enabled; 110 after 104 blocks it.
        mIsNoScrollOffset = (Math.abs(scrollX - oldScrollX) < HORIZONTAL_SCROLL_OFFSET_DIFF);
        setSwipeRefreshEnabled();
    }

    private void setSwipeRefreshEnabled() {
        mSwipeRefreshLayout.setEnabled(mIsNoAppBarOffset && mIsNoViewPagerOffset && mIsNoScrollOffset);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registration here pairs with unregister in onPause, so bus events only reach this
        // fragment while it is resumed.
        EventBusHolder.get().register(this);
        EventBusHolder.get().post(new EventExecOrder());

        // With no tabs stored the default article set is fetched first so the screen has something
        // to show.
        if (isUnread()) {
            loadDefaultArticles();
        }

        // Independent of the check above: when no tabs are stored both the default fetch and the
        // full fetch run.
        if (isTimeToGetArticle()) {
            loadArticlesWithLoader();
        }

        // The flag is cleared by loadChildren's success callback, so a profile change triggers one
        // reload of the strip.
        if (WNSharedPreferences.INSTANCE.isFlagUp(getContext(), "profile_modified")) {
            loadChildren();
        }

        if (mHasNewsOfficialAccountActivityResult) {
            // onActivityResult から戻った直後はフラグのリセットのみ行う
            mHasNewsOfficialAccountActivityResult = false;
        } else {
            NewsTopTracker.trackTabsImp(mTabs);
            NewsTopTracker.trackItemsImp(mTabs, mViewPager.getCurrentItem(), mNewsItems);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBusHolder.get().unregister(this);
    }

    private void clearNewsBadge() {
        // Removing the unread flag and broadcasting lets whatever listens for the badge action
        // refresh it without the flag.
        WNSharedPreferences.INSTANCE.remove(getContext(), "has_unread_articles");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("jp.sydatro.android.SET_NEWS_BADGE"));
    }

    private boolean isTimeToGetArticle() {
        // True when the last fetch is over an hour old, or a flag asks for it, or no tabs are
        // stored. Example: last fetch at 10:00, now 10:30, so 10:00 plus one hour is 11:00, not
        // before 10:30, and the result rests on the other three checks. A missing timestamp
        // defaults to 0, so the first call is always true.
        return (WNSharedPreferences.INSTANCE.getLong(getContext(), "last_time_of_getting_articles", 0) + MILLIS_ONE_HOUR < System.currentTimeMillis())
                || WNSharedPreferences.INSTANCE.isFlagUp(getContext(), "has_unread_articles")
                || WNSharedPreferences.INSTANCE.isFlagUp(getContext(), "profile_modified")
                || isUnread();
    }

    private boolean isUnread() {
        // DBにタブのレコードがない場合は読み込みする
        return ModelBase.countAll(Tab.class) == 0;
    }

    /**
     * The full-screen progress bar is shown only on this path; pull-to-refresh calls loadArticles
     * directly and relies on the swipe spinner.
     */
    private void loadArticlesWithLoader() {
        showLoader();
        loadArticles();
    }

    private void loadArticles() {
        new ArticleLoader() {
            @Override
            public void onApiSuccess() {
                // The callback may arrive after the fragment has left its activity; returning
                // early skips preferences and views that need it.
                if (NewsTopFragment.this.getActivity() == null) {
                    return;
                }
                // Stored only on success, so a failed fetch leaves the one-hour timer running from
                // the last good fetch.
                WNSharedPreferences.INSTANCE.putLong(NewsTopFragment.this.getActivity(), "last_time_of_getting_articles", System.currentTimeMillis());
                clearNewsBadge();
                renderNews();

                NewsTopTracker.trackTabsImp(mTabs);
                NewsTopTracker.trackItemsImp(mTabs, mViewPager.getCurrentItem(), mNewsItems);
                NewsTopTracker.trackTabPV(mTabs, mViewPager.getCurrentItem());
            }

            @Override
            public void onFinishExecution() {
                // Clears both the progress bar and the swipe spinner, so whichever path started
                // the load, its indicator is stopped.
                hideLoader();
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onRuntimeError() {
                if (NewsTopFragment.this.getContext() == null) {
                    return;
                }
                Toast.makeText(NewsTopFragment.this.getContext(), NewsTopFragment.this.getContext().getString(R.string.news_failure_getting_article), Toast.LENGTH_SHORT).show();
            }
        }.execute(getActivity());
    }

    private void loadDefaultArticles() {
        // The loading text stays visible until this loader's onFinishExecution hides it; runtime
        // errors here show no message.
        mLoadingText.setVisibility(View.VISIBLE);

        new ArticleLoader() {
            @Override
            public void onApiSuccess() {
                if (NewsTopFragment.this.getActivity() != null) {
                    renderNews();
                }
            }

            @Override
            public void onFinishExecution() {
                mLoadingText.setVisibility(View.GONE);
            }

            @Override
            public void onRuntimeError() {
            }
        }.executeDefault(getActivity());
    }

    private void renderNews() {
        // Rendering rebuilds the adapter, then restyles tabs for the current page, then resets the
        // offset flags so refresh is not left blocked by stale values.
        renderNewsContents();
        setTabComponents();
        clearOffsetFlags();
    }

    private void clearOffsetFlags() {
        mIsNoAppBarOffset = true;
        mIsNoViewPagerOffset = true;
        mIsNoScrollOffset = true;
    }

    @SuppressWarnings("deprecation")
    private void loadChildren() {
        new ChildrenRelatedNewsLoader() {
            @Override
            public void onApiSuccess(JSONArray jsonArray) {
                if (NewsTopFragment.this.getActivity() == null) {
                    return;
                }
                // Clearing the flag here stops onResume from reloading the strip again until the
                // profile changes.
                WNSharedPreferences.INSTANCE.remove(NewsTopFragment.this.getActivity(), "profile_modified");
                drawChildrenView(jsonArray);
            }

            @Override
            public void onNetworkError() {
                ToastOnError.show(NewsTopFragment.this.getActivity(), null);
            }
        }.execute(getActivity());
    }

    private void drawChildrenView(JSONArray jsonArray) {
        // The check is reached when the callback arrives without bound views; it is reported to
        // the tracker and the strip is left as is.
        if (mChildrenArea == null) {
            NewsTracker.INSTANCE.trackChildrenAreaNullPointerException();
            return;
        }
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        int length = jsonArray.length();
        // An empty array hides the strip and shows the default placeholder; old child views are
        // not removed in that case, only hidden with the scroll view.
        if (length > 0) {
            mChildrenArea.removeAllViews();
            for (int i = 0; i < length; i++) {
                drawChildView(inflater, jsonArray, i);
            }
            // Gravity needs measured widths, which are only known at the next layout pass, so it
            // is set from a pre-draw callback.
            setChildrenAreaGravity();
            mChildrenScroll.setVisibility(View.VISIBLE);
            mChildrenDefault.setVisibility(View.GONE);
        } else {
            mChildrenScroll.setVisibility(View.GONE);
            mChildrenDefault.setVisibility(View.VISIBLE);
        }
    }

    private void setChildrenAreaGravity() {
        final ViewTreeObserver vto = mChildrenArea.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing itself first makes the callback run once per drawChildrenView call.
                mChildrenArea.getViewTreeObserver().removeOnPreDrawListener(this);

                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mChildrenArea.getLayoutParams();
                // When the children are wider than the scroll view they keep no gravity so they
                // can scroll from the start; otherwise they are centered.
                params.gravity = mChildrenScroll.getWidth() < mChildrenArea.getWidth() 
                        ? Gravity.NO_GRAVITY : Gravity.CENTER_HORIZONTAL;
                mChildrenArea.setLayoutParams(params);

                return true;
            }
        });
    }

    private void drawChildView(LayoutInflater inflater, JSONArray childrenJson, int index) {
        try {
            // A JSONException on any key skips addView, so a child with a missing name, birth or
            // image field is left out of the strip and logged.
            final View view = inflater.inflate(R.layout.view_news_top_child, null);
            if (childrenJson != null) {
                final JSONObject childJson = childrenJson.getJSONObject(index);
                view.findViewById(R.id.news_top_child_image_badge).setVisibility(View.GONE);
                ((TextView) view.findViewById(R.id.news_top_child_name))
                        .setText(childJson.getString("name_screen"));
                ((TextView) view.findViewById(R.id.news_top_child_age))
                        .setText(getString(R.string.news_top_child_age,
                                Moment.ageAndMonth(new Date(), Moment.dateFromString(childJson.getString("birth")))));
                String imageUrl = childJson.getString("face_image_url");

                // An empty image URL leaves the layout's own image in place instead of loading.
                if (StringUtils.isNotEmpty(imageUrl)) {
                    Picasso.get()
                            .load(imageUrl)
                            .transform(new CircleTransform())
                            .fit()
                            .into((ImageView) view.findViewById(R.id.news_top_child_image));
                }
            }
            mChildrenArea.addView(view);
        } catch (JSONException e) {
            ExceptionReport.log(e);
        }
    }

    @OnClick(R.id.news_children)
    void onChildrenAreaClick() {
        onChildrenClick();
    }

    private void onChildrenClick() {
        NewsTracker.INSTANCE.trackTapNewsChildren();
        startActivityForResult(new Intent(getActivity(), NewsEditChildrenActivity.class), GlobalVars.ACTIVITY_RESULT_NEWS_EDIT_CHILDREN);
    }

    @OnClick(R.id.news_config_button)
    void onConfigClick() {
        NewsTracker.INSTANCE.trackTapNewsConfigButton();
        startActivityForResult(new Intent(getActivity(), NewsConfigActivity.class), GlobalVars.ACTIVITY_RESULT_NEWS_CONFIG);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Config and children-edit results only trigger a re-render when the screen returned
        // RESULT_OK.
        switch (requestCode) {
        case GlobalVars.ACTIVITY_RESULT_NEWS_CONFIG:
        case GlobalVars.ACTIVITY_RESULT_NEWS_EDIT_CHILDREN:
            if (resultCode == Activity.RESULT_OK) {
                renderNewsContents();
            }
            break;
        case GlobalVars.ACTIVITY_RESULT_NEWS_ARTICLE:
            // No break after this call, so an article result then runs the official channel branch
            // below.
            mayShowProfilePromptDialog();
            // 続けて 370 と同じ処理を行う
        case GlobalVars.ACTIVITY_RESULT_NEWS_OFFICIAL_CHANNEL:
            if (resultCode == Activity.RESULT_OK) {
                // Tells the next onResume to reset this flag and skip impression tracking once.
                mHasNewsOfficialAccountActivityResult = true;
                renderNewsContents();

                Boolean isFollowed = data.getBooleanExtra("isFollowed", false);
                Integer tabId = data.getIntExtra("tabId", 0);

                // A followed account with a known tab id selects that tab; otherwise the pager
                // jumps to the last, channel tab.
                if (isFollowed && tabId != 0) {
                    Tab tab = Tab.loadById(Tab.class, String.valueOf(tabId));
                    Integer i = mTabs.indexOf(tab);
                    mViewPager.setCurrentItem(i);
                } else {
                    mViewPager.setCurrentItem(mNewsTabs.getTabCount() - 1);
                }
            }
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onBackKeyDown() {
        // Returning true consumes the back key; the close event reaches closePromptDialog only
        // while the fragment is registered on the bus.
        if (isShownDialog()) {
            EventBusHolder.get().post(new EventCloseProfilePromptDialog());
            return true;
        }
        return false;
    }

    private boolean isShownDialog() {
        // A dialog counts as shown when any direct child of the activity's content root has the
        // dialog background id.
        ViewGroup view = (ViewGroup) getActivity().findViewById(android.R.id.content);
        final int c = view.getChildCount();
        for (int i = 0; i < c; i++) {
            if (view.getChildAt(i).getId() == R.id.abstractDialogBackground) {
                return true;
            }
        }
        return false;
    }

    private void setTabComponents() {
        changeTabViewState();
        setColor();
    }

    private void changeTabViewState() {
        final int selectedItem = mViewPager.getCurrentItem();

        final int c = mNewsTabs.getTabCount();
        for (int i = 0; i < c; i++) {
            final View customView = mNewsTabs.getTabAt(i).getCustomView();
            // Stops at the first tab without a custom view, so later tabs are left unstyled.
            if (customView == null) {
                break;
            }
            NewsTabLayout.setTabViewLayoutOnTabSelected(getActivity(), customView, i, selectedItem);
        }
    }

    private void setColor() {
        // Both the bar color and the spinner colors follow the current page, with the last page
        // using the channel variant.
        int index = mViewPager.getCurrentItem();
        mColorBar.setBackgroundColor(
                NewsTabLayout.getBarColor(getActivity(), index, isChannelTab(index)));
        mSwipeRefreshLayout.setColorSchemeResources(
                NewsTabLayout.getColorIds(getContext(), index, isChannelTab(index)));
    }

    private void showLoader() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    private void hideLoader() {
        mProgressBar.setVisibility(View.GONE);
    }

    private void mayShowProfilePromptDialog() {
        // 1ユーザ1回しか表示しない
        if (WNSharedPreferences.INSTANCE.isFlagUpWithUserId(getContext(), "shown_profile_prompt_dialog")) {
            return;
        }
        String profileSatus = NewsProfileCondition.getStatus();
        // An empty status means nothing to prompt for, and the once-per-user flag stays unset so a
        // later result can still show it.
        if (!StringUtils.isEmpty(profileSatus)) {
            // The flag is raised before the dialog is shown, so it counts as shown even if closed
            // at once.
            WNSharedPreferences.INSTANCE.flagUpWithUserId(getContext(), "shown_profile_prompt_dialog");
            NewsTracker.INSTANCE.trackShowProfilePromptDialog(NewsProfileCondition.getTypeForTracker(profileSatus));

            mProfilePromptDialog = NewsProfilePromptDialog.getDialog(getContext(), profileSatus);
            mProfilePromptDialog.show();
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void reloadFromLocal(EventReloadNewsContentsFromLocal event) {
        renderNewsContents();

        // After reloading from local data the pager jumps to the last, channel tab.
        mViewPager.setCurrentItem(mNewsTabs.getTabCount() - 1);
    }

    @Subscribe
    public void showLoader(EventShowLoader event) {
        showLoader();
    }

    @Subscribe
    public void hideLoader(EventHideLoader event) {
        hideLoader();
    }

    @Subscribe
    public void closePromptDialog(EventCloseProfilePromptDialog event) {
        if (mProfilePromptDialog != null) {
            mProfilePromptDialog.close();
        }
    }

    @Subscribe
    public void selectTabById(int id) {
        // An id that matches no tab falls back to index 0, the first tab.
        int eventTabIndex = 0;
        for (int i = 0; i < mTabs.size(); i++) {
            Tab tab = mTabs.get(i);
            if (tab.id == id) {
                eventTabIndex = i;
                break;
            }
        }
        mViewPager.setCurrentItem(eventTabIndex);
    }
}
