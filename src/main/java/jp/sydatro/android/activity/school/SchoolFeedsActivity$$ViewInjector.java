/*
 * Binds SchoolFeedsActivity's list, empty-state panel, its message text and the reload button to
 * their fields by view id, failing with the quoted field name when a view is missing. It also
 * makes the button call reload through a debouncing click listener, and reset nulls the same four
 * fields.
 */
package jp.sydatro.android.activity.school;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import jp.sydatro.android.R;

public class SchoolFeedsActivity$$ViewInjector<T extends SchoolFeedsActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.feedList, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.feedList, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.layoutDataEmptyNotification, "field 'mLayoutDataEmpty'");
    target.mLayoutDataEmpty = finder.castView(view, R.id.layoutDataEmptyNotification, "field 'mLayoutDataEmpty'");
    view = finder.findRequiredView(source, R.id.textEmptyNotification, "field 'mTextEmptyNotification'");
    target.mTextEmptyNotification = finder.castView(view, R.id.textEmptyNotification, "field 'mTextEmptyNotification'");
    // One lookup serves both the field and the click binding, which is why the error text for a
    // missing view names both.
    view = finder.findRequiredView(source, R.id.btnReload, "field 'mBtnReload' and method 'reload'");
    target.mBtnReload = finder.castView(view, R.id.btnReload, "field 'mBtnReload'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.reload();
        }
      });
  }

  @Override public void reset(T target) {
    target.mListView = null;
    target.mLayoutDataEmpty = null;
    target.mTextEmptyNotification = null;
    target.mBtnReload = null;
  }
}
