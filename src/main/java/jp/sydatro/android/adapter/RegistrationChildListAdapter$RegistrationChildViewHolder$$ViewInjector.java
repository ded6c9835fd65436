/*
 * Binds the three views of a registration-child row to the holder's fields, and clears them again
 * on reset.
 */
package jp.sydatro.android.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import jp.sydatro.android.R;
import jp.sydatro.android.lib.WNCircleFaceImageView;

public class RegistrationChildListAdapter$RegistrationChildViewHolder$$ViewInjector<T extends RegistrationChildListAdapter.RegistrationChildViewHolder> implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, T target, Object source) {
        View view;
        // findRequiredView throws if no view with this id exists, naming the field in the message;
        // castView fails the same way if the view is not of the field's type.
        view = (View) finder.findRequiredView(source, R.id.registration_child_image, "field 'mChildImage'");
        target.mChildImage = (WNCircleFaceImageView) finder.castView(view, R.id.registration_child_image, "field 'mChildImage'");
        view = (View) finder.findRequiredView(source, R.id.registration_child_name, "field 'mChildName'");
        target.mChildName = (TextView) finder.castView(view, R.id.registration_child_name, "field 'mChildName'");
        view = (View) finder.findRequiredView(source, R.id.registration_child_detail, "field 'mChildDetail'");
        target.mChildDetail = (TextView) finder.castView(view, R.id.registration_child_detail, "field 'mChildDetail'");
    }

    @Override
    public void reset(T target) {
        // Clearing the fields releases the holder's references to the row views.
        target.mChildImage = null;
        target.mChildName = null;
        target.mChildDetail = null;
    }
}
