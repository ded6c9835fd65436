/*
 * Butter Knife binder that finds the required request button and routes its clicks to
 * onClickRequest. DebouncingOnClickListener ignores rapid repeat taps, so one burst sends one
 * call.
 */
package jp.sydatro.android.activity.school;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import jp.sydatro.android.R;

// Generated code from Butter Knife. Do not modify!
public class SchoolMoviePlusActivity$$ViewInjector<T extends jp.sydatro.android.activity.school.SchoolMoviePlusActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.btnRequestSchoolMoviePlus, "method 'onClickRequest'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onClickRequest();
      }
    });
  }

  /**
   * Nothing to clear, because no fields are bound.
   */
  @Override public void reset(T target) {
  }
}
