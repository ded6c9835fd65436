/*
 * Binds the three stamp-detail buttons to their layout views and clears them again. inject looks
 * up each id in the source through the finder, which fails when a required view is absent, and
 * casts it into the matching field on the target. reset nulls the same three fields so the
 * activity stops holding the views.
 */
package jp.sydatro.android.activity.stamp;

import android.view.View;

import butterknife.ButterKnife;

import jp.sydatro.android.R;

public class StampDetailActivity$$ViewInjector<T extends StampDetailActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.stamp_detail_download, "field 'btnDownload'");
    target.btnDownload = finder.castView(view, R.id.stamp_detail_download, "field 'btnDownload'");
    view = finder.findRequiredView(source, R.id.stamp_detail_downloaded, "field 'btnDownloaded'");
    target.btnDownloaded = finder.castView(view, R.id.stamp_detail_downloaded, "field 'btnDownloaded'");
    view = finder.findRequiredView(source, R.id.stamp_detail_invitation, "field 'btnInvitation'");
    target.btnInvitation = finder.castView(view, R.id.stamp_detail_invitation, "field 'btnInvitation'");
  }

  @Override public void reset(T target) {
    target.btnDownload = null;
    target.btnDownloaded = null;
    target.btnInvitation = null;
  }
}
