/*
 * Binds the child-profile screen's views to fields of InputChildProfileActivity and attaches its
 * click handlers, on top of whatever the parent injector binds first. inject is run once the
 * layout is set, and reset clears the same fields afterwards. Each lookup goes through
 * findRequiredView, which in ButterKnife fails with the quoted description when the id is missing
 * from the layout, so a layout change must keep every id listed here.
 */
package jp.sydatro.android.activity.regist;

import android.view.View;

import butterknife.ButterKnife;

import jp.sydatro.android.R;

public class InputChildProfileActivity$$ViewInjector<T extends InputChildProfileActivity> extends RegistrationBaseActivity$$ViewInjector<T> {

    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        // The parent's bindings are applied first so that base-class fields are ready before this
        // screen's fields.
        super.inject(finder, target, source);

        View view;
        view = finder.findRequiredView(source, R.id.registration_child_face, "field 'mChildFace'");
        target.mChildFace = finder.castView(view, R.id.registration_child_face, "field 'mChildFace'");
        view = finder.findRequiredView(source, R.id.registration_child_name, "field 'mChildName'");
        target.mChildName = finder.castView(view, R.id.registration_child_name, "field 'mChildName'");
        // The birthday label is both stored in a field and made clickable, so the one looked-up
        // view serves both purposes.
        view = finder.findRequiredView(source, R.id.registration_child_birthday, "field 'mBirthday' and method 'onPickerClick'");
        target.mBirthday = finder.castView(view, R.id.registration_child_birthday, "field 'mBirthday'");
        // DebouncingOnClickListener drops clicks that come too quickly after a previous one, so a
        // double tap opens the picker only once.
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(android.view.View p0) {
                target.onPickerClick();
            }
        });
        view = finder.findRequiredView(source, R.id.radio_child_male, "field 'mMale'");
        target.mMale = finder.castView(view, R.id.radio_child_male, "field 'mMale'");
        view = finder.findRequiredView(source, R.id.radio_child_female, "field 'mFemale'");
        target.mFemale = finder.castView(view, R.id.radio_child_female, "field 'mFemale'");
        view = finder.findRequiredView(source, R.id.registration_child_button, "field 'mButton' and method 'register'");
        // The field is declared as a plain View, so the found view is assigned without castView.
        target.mButton = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(android.view.View p0) {
                target.register();
            }
        });
        view = finder.findRequiredView(source, R.id.registration_child_link, "field 'mLink' and method 'onClickLink'");
        target.mLink = finder.castView(view, R.id.registration_child_link, "field 'mLink'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(android.view.View p0) {
                target.onClickLink();
            }
        });
        // The image view only gets a click handler and is not stored in any field, so reset has
        // nothing to clear for it.
        view = finder.findRequiredView(source, R.id.registration_child_image, "method 'selectFace'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(android.view.View p0) {
                target.selectFace();
            }
        });
    }

    @Override 
    public void reset(T target) {
        // Only the fields set in inject are nulled here; the parent clears its own.
        super.reset(target);

        target.mChildFace = null;
        target.mChildName = null;
        target.mBirthday = null;
        target.mMale = null;
        target.mFemale = null;
        target.mButton = null;
        target.mLink = null;
    }
}
