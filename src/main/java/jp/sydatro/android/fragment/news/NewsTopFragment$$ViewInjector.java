/*
 * Binds the views of the news top screen into the fragment's fields and wires its two click
 * handlers, in the form ButterKnife's generated injectors take. The fragment calls inject once
 * after inflating its layout, and reset clears the same fields. Each lookup uses findRequiredView,
 * so a missing id fails the inject call instead of leaving a null field.
 */
package jp.sydatro.android.fragment.news;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import jp.sydatro.android.R;

public class NewsTopFragment$$ViewInjector<T extends jp.sydatro.android.fragment.news.NewsTopFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted description only goes into the error message when the id is absent from the
    // inflated layout.
    view = finder.findRequiredView(source, R.id.news_app_bar, "field 'mAppBar'");
    target.mAppBar = finder.castView(view, R.id.news_app_bar, "field 'mAppBar'");
    view = finder.findRequiredView(source, R.id.news_swipe_to_refresh, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = finder.castView(view, R.id.news_swipe_to_refresh, "field 'mSwipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.news_progress_bar, "field 'mProgressBar'");
    // The field's declared type is plain View, so no cast step is needed here, unlike the typed
    // fields above.
    target.mProgressBar = view;
    view = finder.findRequiredView(source, R.id.news_children_scroll, "field 'mChildrenScroll'");
    target.mChildrenScroll = finder.castView(view, R.id.news_children_scroll, "field 'mChildrenScroll'");
    view = finder.findRequiredView(source, R.id.news_children_area, "field 'mChildrenArea'");
    target.mChildrenArea = finder.castView(view, R.id.news_children_area, "field 'mChildrenArea'");
    view = finder.findRequiredView(source, R.id.news_children_default, "field 'mChildrenDefault'");
    target.mChildrenDefault = view;
    view = finder.findRequiredView(source, R.id.news_viewpager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.news_viewpager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.news_tabs, "field 'mNewsTabs'");
    target.mNewsTabs = finder.castView(view, R.id.news_tabs, "field 'mNewsTabs'");
    view = finder.findRequiredView(source, R.id.news_tab_color_bar, "field 'mColorBar'");
    target.mColorBar = view;
    view = finder.findRequiredView(source, R.id.news_loading_text, "field 'mLoadingText'");
    target.mLoadingText = view;
    // This lookup binds a click handler, not a field, so no field receives the view and reset has
    // nothing to clear for it.
    view = finder.findRequiredView(source, R.id.news_children, "method 'onChildrenAreaClick'");
    // ButterKnife's debouncing listener drops a second click that arrives before the first one has
    // been handled, so a double tap opens only one screen.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onChildrenAreaClick();
        }
      });
    view = finder.findRequiredView(source, R.id.news_config_button, "method 'onConfigClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onConfigClick();
        }
      });
  }

  /**
   * Only the field references are cleared; the click listeners set in inject stay attached to
   * their views.
   */
  @Override public void reset(T target) {
    target.mAppBar = null;
    target.mSwipeRefreshLayout = null;
    target.mProgressBar = null;
    target.mChildrenScroll = null;
    target.mChildrenArea = null;
    target.mChildrenDefault = null;
    target.mViewPager = null;
    target.mNewsTabs = null;
    target.mColorBar = null;
    target.mLoadingText = null;
  }
}
