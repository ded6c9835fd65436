/*
 * Binds the history activity's mListView field to the view with id historyList, using
 * findRequiredView so a layout lacking it fails at bind time, and nulls the field again on reset.
 */
package jp.sydatro.android.activity.school;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import jp.sydatro.android.R;

public class SchoolShareHistoryActivity$$ViewInjector<T extends jp.sydatro.android.activity.school.SchoolShareHistoryActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.historyList, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.historyList, "field 'mListView'");
  }

  @Override public void reset(T target) {
    target.mListView = null;
  }
}
