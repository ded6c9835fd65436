/*
 * Binds NewsFavoriteActivity's favorites RecyclerView after the parent injector has bound the
 * shared bar views, and clears it on reset. The lookup is optional, so the field is left null when
 * the layout lacks that id.
 */
package jp.sydatro.android.activity.news;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import jp.sydatro.android.R;

public class NewsFavoriteActivity$$ViewInjector<T extends jp.sydatro.android.activity.news.NewsFavoriteActivity> extends jp.sydatro.android.activity.news.NewsWithBarActivity$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = finder.findOptionalView(source, R.id.news_favorite_articles, null);
    target.mFavoritesView = finder.castView(view, R.id.news_favorite_articles, "field 'mFavoritesView'");
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.mFavoritesView = null;
  }
}
