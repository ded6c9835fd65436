/*
 * Binds four views of SchoolHomeShareActivity by id: inject looks up each required view and casts
 * it into the matching field, and reset nulls those same fields. Butter Knife's findRequiredView
 * fails when an id is absent, naming the field in its message.
 */
package jp.sydatro.android.activity.school;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import jp.sydatro.android.R;

// Generated code from Butter Knife. Do not modify!
public class SchoolHomeShareActivity$$ViewInjector<T extends jp.sydatro.android.activity.school.SchoolHomeShareActivity> implements ButterKnife.Injector<T> {
  /**
   * Each lookup searches the given source for the id, and castView checks the type before the
   * field is assigned.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.image, "field 'mImageView'");
    target.mImageView = (ImageView) finder.castView(view, R.id.image, "field 'mImageView'");
    view = (View) finder.findRequiredView(source, R.id.txtTitle, "field 'mTextTitle'");
    target.mTextTitle = (TextView) finder.castView(view, R.id.txtTitle, "field 'mTextTitle'");
    view = (View) finder.findRequiredView(source, R.id.txtContent, "field 'mTextContent'");
    target.mTextContent = (TextView) finder.castView(view, R.id.txtContent, "field 'mTextContent'");
    view = (View) finder.findRequiredView(source, R.id.editMessage, "field 'mEditMessage'");
    target.mEditMessage = (EditText) finder.castView(view, R.id.editMessage, "field 'mEditMessage'");
  }

  /**
   * Clears the same four fields that inject assigns.
   */
  @Override public void reset(T target) {
    target.mImageView = null;
    target.mTextTitle = null;
    target.mTextContent = null;
    target.mEditMessage = null;
  }
}
