/*
 * Binds OneButtonFormActivity's mButton and mEdit to their layout views by id, and clears both on
 * reset. Each lookup is required, so binding fails when either view is absent.
 */
package jp.sydatro.android.activity;

import android.view.View;

import butterknife.ButterKnife;

import jp.sydatro.android.R;

public class OneButtonFormActivity$$ViewInjector<T extends jp.sydatro.android.activity.OneButtonFormActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.one_button_form_button, "field 'mButton'");
    target.mButton = finder.castView(view, R.id.one_button_form_button, "field 'mButton'");
    view = finder.findRequiredView(source, R.id.one_button_form_edit, "field 'mEdit'");
    target.mEdit = finder.castView(view, R.id.one_button_form_edit, "field 'mEdit'");
  }

  /**
   * Nulls both fields so the target no longer holds the views.
   */
  @Override public void reset(T target) {
    target.mButton = null;
    target.mEdit = null;
  }
}
