/*
 * Binds the list view with id listClses from the given source into the activity's mClsList field
 * on inject, and clears that field again on reset.
 */
package jp.sydatro.android.activity.school;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import jp.sydatro.android.R;

public class SchoolAttendSelectClsActivity$$ViewInjector<T extends jp.sydatro.android.activity.school.SchoolAttendSelectClsActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listClses, "field 'mClsList'");
    target.mClsList = finder.castView(view, R.id.listClses, "field 'mClsList'");
  }

  /**
   * Nulling the reference lets the list view be released after unbinding.
   */
  @Override public void reset(T target) {
    target.mClsList = null;
  }
}
