/*
 * Binds the list view with id feedList into the activity's mListView field on inject and clears it
 * on reset; ButterKnife's required lookup fails if the layout lacks that view.
 */
package jp.sydatro.android.activity.school;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import jp.sydatro.android.R;

public class SchoolFeedOneActivity$$ViewInjector<T extends jp.sydatro.android.activity.school.SchoolFeedOneActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.feedList, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.feedList, "field 'mListView'");
  }

  @Override public void reset(T target) {
    target.mListView = null;
  }
}
