/*
 * Binds the list view and the about button of SchoolMoviePlusSettingActivity. inject looks up the
 * list and stores it in mListView, then sends taps on the about button to onClickAboutMoviePlus;
 * reset clears only the list reference.
 */
package jp.sydatro.android.activity.school;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import jp.sydatro.android.R;

public class SchoolMoviePlusSettingActivity$$ViewInjector<T extends SchoolMoviePlusSettingActivity>
    implements ButterKnife.Injector<T> {
  @Override
  public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.listView, "field 'mListView'");
    // The about button is required, so inject fails if the layout lacks it.
    // DebouncingOnClickListener filters out rapid repeated taps before calling the activity.
    view = finder.findRequiredView(source, R.id.btnAboutMoviePlus, "method 'onClickAboutMoviePlus'");
    view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override
          public void doClick(
              View view) {
            target.onClickAboutMoviePlus();
          }
        });
  }

  @Override
  public void reset(T target) {
    target.mListView = null;
  }
}
