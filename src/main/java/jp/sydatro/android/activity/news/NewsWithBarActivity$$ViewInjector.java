/*
 * Binds the content container, bar background and title of every NewsWithBarActivity, and wires
 * the optional back and close buttons to the activity's handlers. Subclass injectors call inject
 * and reset here first, so these views are bound before their own. reset clears only the three
 * fields and leaves the click listeners on the views.
 */
package jp.sydatro.android.activity.news;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import jp.sydatro.android.R;

public class NewsWithBarActivity$$ViewInjector<T extends jp.sydatro.android.activity.news.NewsWithBarActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is missing, naming the field in its message, so these
    // three views must exist in every screen's layout.
    view = finder.findRequiredView(source, R.id.content, "field 'mContent'");
    target.mContent = finder.castView(view, R.id.content, "field 'mContent'");
    view = finder.findRequiredView(source, R.id.barBackgroundImage, "field 'mBarBackground'");
    target.mBarBackground = finder.castView(view, R.id.barBackgroundImage, "field 'mBarBackground'");
    view = finder.findRequiredView(source, R.id.naviTitleTextView, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.naviTitleTextView, "field 'mTitle'");
    view = finder.findOptionalView(source, R.id.naviBackButton, null);
    if (view != null) {
      // The debouncing listener ignores a click that arrives while an earlier one is still
      // pending. A quick double tap then cannot call onBackPressed twice.
      view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override public void doClick(
            View view
          ) {
            target.onBackButtonClick(
            );
          }
        });
    }
    view = finder.findOptionalView(source, R.id.naviCloseButton, null);
    if (view != null) {
      view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override public void doClick(
            View view
          ) {
            target.onCloseButtonClick(
            );
          }
        });
    }
  }

  @Override public void reset(T target) {
    target.mContent = null;
    target.mBarBackground = null;
    target.mTitle = null;
  }
}
