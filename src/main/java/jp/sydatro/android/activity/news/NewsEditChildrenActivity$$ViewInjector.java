/*
 * Binds NewsEditChildrenActivity's child list view and routes a finish-button click to
 * onSaveClick. The shared bar views are bound first by the parent injector; reset clears only the
 * list field here.
 */
package jp.sydatro.android.activity.news;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import jp.sydatro.android.R;

public class NewsEditChildrenActivity$$ViewInjector<T extends jp.sydatro.android.activity.news.NewsEditChildrenActivity> extends jp.sydatro.android.activity.news.NewsWithBarActivity$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    // An optional lookup returns null when the layout lacks this id, so mListView stays null
    // instead of failing. That is the case during the first injection, before the screen's layout
    // is added.
    view = finder.findOptionalView(source, R.id.news_edit_children_list, null);
    target.mListView = finder.castView(view, R.id.news_edit_children_list, "field 'mListView'");
    view = finder.findOptionalView(source, R.id.naviFinishButton, null);
    // The finish button only exists when hasFinishButton returns true, so the listener is attached
    // only if it was found.
    if (view != null) {
      view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override public void doClick(
            View view
          ) {
            target.onSaveClick(
            );
          }
        });
    }
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.mListView = null;
  }
}
