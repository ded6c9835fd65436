/*
 * Binds the parent-profile screen's views to fields of InputProfileActivity and wires its two
 * click handlers, after the parent injector's bindings. reset nulls the same fields. Every lookup
 * is required, so each listed id must exist in the layout or injection fails with the quoted
 * description.
 */
package jp.sydatro.android.activity.regist;

import android.view.View;

import butterknife.ButterKnife;

import jp.sydatro.android.R;

public class InputProfileActivity$$ViewInjector<T extends InputProfileActivity> extends RegistrationBaseActivity$$ViewInjector<T> {

    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        super.inject(finder, target, source);

        View view;
        view = finder.findRequiredView(source, R.id.registration_name_edit, "field 'mNameEdit'");
        target.mNameEdit = finder.castView(view, R.id.registration_name_edit, "field 'mNameEdit'");
        // The relationship label is stored as a field and also opens the picker when clicked.
        view = finder.findRequiredView(source, R.id.registration_relation_select, "field 'mRelationSelect' and method 'showRelationshipPicker'");
        target.mRelationSelect = finder.castView(view, R.id.registration_relation_select, "field 'mRelationSelect'");
        // The debouncing listener ignores a second click that arrives too soon, so a double tap
        // does not open two pickers.
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(android.view.View p0) {
                target.showRelationshipPicker();
            }
        });
        view = finder.findRequiredView(source, R.id.registration_permission_text, "field 'mPermissionText'");
        target.mPermissionText = finder.castView(view, R.id.registration_permission_text, "field 'mPermissionText'");
        view = finder.findRequiredView(source, R.id.registration_next_button, "field 'mNextButton' and method 'onClickNext'");
        // mNextButton is typed as View, so no cast is needed.
        target.mNextButton = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(android.view.View p0) {
                target.onClickNext();
            }
        });
        // mOuterContent has no listener; the activity uses it as the parent for an extra login
        // button.
        view = finder.findRequiredView(source, R.id.outer_content, "field 'mOuterContent'");
        target.mOuterContent = finder.castView(view, R.id.outer_content, "field 'mOuterContent'");
    }

    @Override 
    public void reset(T target) {
        // Parent fields are cleared by the parent; only this screen's fields are nulled here.
        super.reset(target);

        target.mNameEdit = null;
        target.mRelationSelect = null;
        target.mPermissionText = null;
        target.mNextButton = null;
        target.mOuterContent = null;
    }
}
