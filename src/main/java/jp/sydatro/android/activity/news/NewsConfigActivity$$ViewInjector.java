/*
 * Binds the three optional buttons of the news settings screen to fields on the activity and
 * routes their taps to its handlers, after the parent binder has done its own binding. reset
 * clears the same fields.
 */
package jp.sydatro.android.activity.news;

import android.view.View;

import jp.sydatro.android.R;

public class NewsConfigActivity$$ViewInjector<T extends jp.sydatro.android.activity.news.NewsConfigActivity> extends jp.sydatro.android.activity.news.NewsWithBarActivity$$ViewInjector<T> {
  @Override public void inject(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    // Each button is looked up as optional, so a layout without it leaves the field null and gets
    // no listener, rather than failing. The debouncing listener swallows a second tap that arrives
    // before the first one's click has finished.
    view = finder.findOptionalView(source, R.id.news_config_edit_children_button, null);
    target.mChildrenButton = view;
    if (view != null) {
      view.setOnClickListener(
        new butterknife.internal.DebouncingOnClickListener() {
          @Override public void doClick(
            android.view.View p0
          ) {
            target.onEditChildrenClick();
          }
        });
    }
    view = finder.findOptionalView(source, R.id.news_config_tab_setting_button, null);
    target.mTabSettingButton = view;
    if (view != null) {
      view.setOnClickListener(
        new butterknife.internal.DebouncingOnClickListener() {
          @Override public void doClick(
            android.view.View p0
          ) {
            target.onTabSettingClick();
          }
        });
    }
    view = finder.findOptionalView(source, R.id.news_config_favorite_button, null);
    target.mFavoriteButton = view;
    if (view != null) {
      view.setOnClickListener(
        new butterknife.internal.DebouncingOnClickListener() {
          @Override public void doClick(
            android.view.View p0
          ) {
            target.onFavoriteClick();
          }
        });
    }
  }

  /**
   * Only the fields are nulled. Listeners already set on the views stay attached.
   */
  @Override public void reset(T target) {
    super.reset(target);

    target.mChildrenButton = null;
    target.mTabSettingButton = null;
    target.mFavoriteButton = null;
  }
}
