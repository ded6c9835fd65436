/*
 * Binds the child-form views to fields on the activity and attaches debounced click listeners that
 * call its handlers, after the parent binder runs. Every lookup is optional, so a missing view
 * yields a null field and no listener. Two clickable views have no field and only forward taps:
 * the date-picker image and the face area. reset nulls the seven fields it set.
 */
package jp.sydatro.android.activity.news;

import android.view.View;

import jp.sydatro.android.R;

public class NewsEditChildFormActivity$$ViewInjector<T extends jp.sydatro.android.activity.news.NewsEditChildFormActivity> extends jp.sydatro.android.activity.news.NewsWithBarActivity$$ViewInjector<T> {
  @Override public void inject(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    // castView converts the found view to the field's declared type. The quoted field name is only
    // used to describe the field if that conversion fails.
    view = finder.findOptionalView(source, R.id.news_edit_child_form_face_image, null);
    target.mChildFace = finder.castView(view, R.id.news_edit_child_form_face_image, "field 'mChildFace'");
    view = finder.findOptionalView(source, R.id.news_edit_child_form_family, null);
    target.mFamilyName = finder.castView(view, R.id.news_edit_child_form_family, "field 'mFamilyName'");
    view = finder.findOptionalView(source, R.id.child_name_screen, null);
    target.mChildName = finder.castView(view, R.id.child_name_screen, "field 'mChildName'");
    // The birthday text both fills mBirthday and opens the date picker when tapped. So does the
    // picker image bound further down.
    view = finder.findOptionalView(source, R.id.date_picker_edit, null);
    target.mBirthday = finder.castView(view, R.id.date_picker_edit, "field 'mBirthday'");
    if (view != null) {
      view.setOnClickListener(
        new butterknife.internal.DebouncingOnClickListener() {
          @Override public void doClick(
            android.view.View p0
          ) {
            target.onEditClick();
          }
        });
    }
    // The radio buttons get a click listener in addition to their normal checked toggling. This
    // lets the activity re-evaluate the save button after each choice.
    view = finder.findOptionalView(source, R.id.radio_child_male, null);
    target.mMale = finder.castView(view, R.id.radio_child_male, "field 'mMale'");
    if (view != null) {
      view.setOnClickListener(
        new butterknife.internal.DebouncingOnClickListener() {
          @Override public void doClick(
            android.view.View p0
          ) {
            target.onMaleClick();
          }
        });
    }
    view = finder.findOptionalView(source, R.id.radio_child_female, null);
    target.mFemale = finder.castView(view, R.id.radio_child_female, "field 'mFemale'");
    if (view != null) {
      view.setOnClickListener(
        new butterknife.internal.DebouncingOnClickListener() {
          @Override public void doClick(
            android.view.View p0
          ) {
            target.onFemaleClick();
          }
        });
    }
    view = finder.findOptionalView(source, R.id.news_edit_child_form_save, null);
    target.mSave = finder.castView(view, R.id.news_edit_child_form_save, "field 'mSave'");
    if (view != null) {
      view.setOnClickListener(
        new butterknife.internal.DebouncingOnClickListener() {
          @Override public void doClick(
            android.view.View p0
          ) {
            target.onSaveClick();
          }
        });
    }
    // Bound for clicks only, with no field, so reset has nothing to clear for this view or the
    // face area below.
    view = finder.findOptionalView(source, R.id.date_picker_image, null);
    if (view != null) {
      view.setOnClickListener(
        new butterknife.internal.DebouncingOnClickListener() {
          @Override public void doClick(
            android.view.View p0
          ) {
            target.onEditImageClick();
          }
        });
    }
    view = finder.findOptionalView(source, R.id.news_edit_child_form_face, null);
    if (view != null) {
      view.setOnClickListener(
        new butterknife.internal.DebouncingOnClickListener() {
          @Override public void doClick(
            android.view.View p0
          ) {
            target.onFaceClick();
          }
        });
    }
  }

  /**
   * Listeners remain on the views after reset. Only the field references are dropped.
   */
  @Override public void reset(T target) {
    super.reset(target);

    target.mChildFace = null;
    target.mFamilyName = null;
    target.mChildName = null;
    target.mBirthday = null;
    target.mMale = null;
    target.mFemale = null;
    target.mSave = null;
  }
}
