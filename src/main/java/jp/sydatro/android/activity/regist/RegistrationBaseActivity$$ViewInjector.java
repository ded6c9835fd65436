/*
 * Butter Knife injector that binds clicks on the required naviBackButton view to target.back(),
 * through a debouncing listener; findRequiredView fails when the view is missing, and reset does
 * nothing.
 */
package jp.sydatro.android.activity.regist;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import jp.sydatro.android.R;

public class RegistrationBaseActivity$$ViewInjector<T extends RegistrationBaseActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.naviBackButton, "method 'back'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.back();
        }
      });
  }

  @Override public void reset(T target) {
  }
}
