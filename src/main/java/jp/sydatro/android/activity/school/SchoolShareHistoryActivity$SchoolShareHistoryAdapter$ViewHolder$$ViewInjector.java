/*
 * Fills a history row's view holder with its five child views, found by id inside the row view
 * passed as source, and nulls all five on reset so the holder drops its view references. Each
 * lookup uses findRequiredView, so a row layout missing any of these ids fails during binding
 * rather than later in getView.
 */
package jp.sydatro.android.activity.school;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import jp.sydatro.android.R;

public class SchoolShareHistoryActivity$SchoolShareHistoryAdapter$ViewHolder$$ViewInjector<T extends jp.sydatro.android.activity.school.SchoolShareHistoryActivity.SchoolShareHistoryAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txtInfo, "field 'mTextInfo'");
    target.mTextInfo = finder.castView(view, R.id.txtInfo, "field 'mTextInfo'");
    view = finder.findRequiredView(source, R.id.txtMessage, "field 'mTextMessage'");
    target.mTextMessage = finder.castView(view, R.id.txtMessage, "field 'mTextMessage'");
    view = finder.findRequiredView(source, R.id.image, "field 'mImageView'");
    target.mImageView = finder.castView(view, R.id.image, "field 'mImageView'");
    view = finder.findRequiredView(source, R.id.txtTitle, "field 'mTextTitle'");
    target.mTextTitle = finder.castView(view, R.id.txtTitle, "field 'mTextTitle'");
    view = finder.findRequiredView(source, R.id.txtContent, "field 'mTextContent'");
    target.mTextContent = finder.castView(view, R.id.txtContent, "field 'mTextContent'");
  }

  /**
   * Clears the same set of fields that inject assigns; a field added to inject needs a matching
   * null here.
   */
  @Override public void reset(T target) {
    target.mTextInfo = null;
    target.mTextMessage = null;
    target.mImageView = null;
    target.mTextTitle = null;
    target.mTextContent = null;
  }
}
