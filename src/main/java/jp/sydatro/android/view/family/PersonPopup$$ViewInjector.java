/*
 * Binds the nine view fields of PersonPopup to their views by id when ButterKnife.inject runs, and
 * clears them again on reset. Those fields are package-private, and this class can assign them
 * because it shares PersonPopup's package.
 */
package jp.sydatro.android.view.family;

import android.view.View;

import butterknife.ButterKnife;

import jp.sydatro.android.R;

public class PersonPopup$$ViewInjector<T extends jp.sydatro.android.view.family.PersonPopup> implements ButterKnife.Injector<T> {
  @Override
  public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the quoted field when the id is absent from the
    // source, so every one of these nine ids must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.popupCloseButton, "field 'mCloseButton'");
    target.mCloseButton = view;
    view = finder.findRequiredView(source, R.id.person_buttons, "field 'mPersonButtons'");
    target.mPersonButtons = view;
    view = finder.findRequiredView(source, R.id.personInviteButton, "field 'mPersonInviteButton'");
    target.mPersonInviteButton = view;
    view = finder.findRequiredView(source, R.id.personEditButton, "field 'mPersonEditButton'");
    target.mPersonEditButton = view;
    view = finder.findRequiredView(source, R.id.personEditButtonGray, "field 'mPersonEditButtonGray'");
    target.mPersonEditButtonGray = view;
    view = finder.findRequiredView(source, R.id.personInviteButtonLong, "field 'mPersonInviteButtonLong'");
    target.mPersonInviteButtonLong = view;
    view = finder.findRequiredView(source, R.id.personEditButtonLong, "field 'mPersonEditButtonLong'");
    target.mPersonEditButtonLong = view;
    view = finder.findRequiredView(source, R.id.personCreateChildButton, "field 'mPersonCreateChildButton'");
    target.mPersonCreateChildButton = view;
    view = finder.findRequiredView(source, R.id.personShareChildButton, "field 'mPersonShareChildButton'");
    target.mPersonShareChildButton = view;
  }

  @Override
  public void reset(T target) {
    // Nulling every bound field drops the popup's references to its views, so the target no longer
    // points at them after reset.
    target.mCloseButton = null;
    target.mPersonButtons = null;
    target.mPersonInviteButton = null;
    target.mPersonEditButton = null;
    target.mPersonEditButtonGray = null;
    target.mPersonInviteButtonLong = null;
    target.mPersonEditButtonLong = null;
    target.mPersonCreateChildButton = null;
    target.mPersonShareChildButton = null;
  }
}
