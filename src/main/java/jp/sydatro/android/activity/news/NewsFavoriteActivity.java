/*
 * Lists the user's favorite news articles in a RecyclerView under the shared news bar. The adapter
 * is rebuilt from ReactedNewsArticle.getFavorites() on every resume, so changes made elsewhere
 * show on return. Back presses are recorded before the screen closes.
 */
package jp.sydatro.android.activity.news;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import jp.sydatro.android.R;
import jp.sydatro.android.adapter.NewsFavoritesAdapter;
import jp.sydatro.android.model.news.ReactedNewsArticle;
import jp.sydatro.android.util.news.NewsTracker;

public class NewsFavoriteActivity extends NewsWithBarActivity implements View.OnClickListener {

    private static final String TAG = "NewsFavoriteActivity";

    @InjectView(R.id.news_favorite_articles)
    @Optional
    RecyclerView mFavoritesView;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.activity_news_favorite);
        // This injection binds mFavoritesView, which did not exist yet when super.onCreate
        // injected before setContent.
        ButterKnife.inject(this);

        setTitleLabel(getString(R.string.news_config_item_favorite));
    }

    @Override
    public void onResume() {
        super.onResume();
        setList();
    }

    private void setList() {
        mFavoritesView.setAdapter(new NewsFavoritesAdapter(this, ReactedNewsArticle.getFavorites()));
    }

    @Override
    public void onBackPressed() {
        NewsTracker.INSTANCE.trackBackNewsFavorite();
        super.onBackPressed();
    }
}
