/*
 * Binds the children registration screen's views to the activity's fields and attaches click
 * handlers to two buttons, after the parent binder has bound the base screen's views. inject looks
 * up each view by id, casts it where the field is typed, and stores it on the target. The
 * add-child and register buttons get debounced listeners that call addChild and register. reset
 * clears the three fields set here, and the parent reset clears its own.
 */
package jp.sydatro.android.activity.regist;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import jp.sydatro.android.R;

public class RegistrationChildrenActivity$$ViewInjector<T extends jp.sydatro.android.activity.regist.RegistrationChildrenActivity> extends jp.sydatro.android.activity.regist.RegistrationBaseActivity$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    // The parent binder runs first, so the base screen's fields are set before this screen's
    // fields are added.
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.registration_children, "field 'mRegistrationChildren'");
    target.mRegistrationChildren = (ListView) finder.castView(view, R.id.registration_children, "field 'mRegistrationChildren'");
    view = finder.findRequiredView(source, R.id.registration_child_after, "field 'mChildAfter'");
    target.mChildAfter = view;
    // The same lookup feeds both the field and the click handler, so the button needs one find.
    view = finder.findRequiredView(source, R.id.add_child_button, "field 'mAddChildButton' and method 'addChild'");
    target.mAddChildButton = (TextView) finder.castView(view, R.id.add_child_button, "field 'mAddChildButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.addChild();
        }
      });
    // The register button is bound only to a method, so no field holds it and reset has nothing to
    // clear for it.
    view = finder.findRequiredView(source, R.id.register_button, "method 'register'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.register();
        }
      });
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.mRegistrationChildren = null;
    target.mChildAfter = null;
    target.mAddChildButton = null;
  }
}
