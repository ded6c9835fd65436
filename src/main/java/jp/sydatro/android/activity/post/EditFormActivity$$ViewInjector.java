/*
 * Binds EditFormActivity's save button, cancel button and text field by view id. inject looks each
 * id up through the ButterKnife finder and casts the view into the matching package-private field,
 * and reset sets the same fields back to null.
 */
package jp.sydatro.android.activity.post;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import jp.sydatro.android.R;
import jp.sydatro.android.lib.WNImageButton;

public class EditFormActivity$$ViewInjector<T extends EditFormActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The field name string appears in the finder's error if the view is absent or of the wrong
    // type.
    view = finder.findRequiredView(source, R.id.naviSaveButton, "field 'mPostButton'");
    target.mPostButton = (WNImageButton) finder.castView(view, R.id.naviSaveButton, "field 'mPostButton'");
    view = finder.findRequiredView(source, R.id.naviCancelButton, "field 'mCancelButton'");
    target.mCancelButton = (WNImageButton) finder.castView(view, R.id.naviCancelButton, "field 'mCancelButton'");
    view = finder.findRequiredView(source, R.id.editText, "field 'mEditText'");
    target.mEditText = (EditText) finder.castView(view, R.id.editText, "field 'mEditText'");
  }

  @Override public void reset(T target) {
    target.mPostButton = null;
    target.mCancelButton = null;
    target.mEditText = null;
  }
}
