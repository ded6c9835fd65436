/*
 * Renders magazine timeline articles as TLArticleView rows and selects the reaction buttons for
 * likes stored against those articles. setList installs a new article list and looks up the likes
 * for exactly those articles. addList appends to whichever lists are current and adds the likes
 * for the new articles. The loading indicator on the first row stays visible until finishLoading
 * has been called and that row is bound again.
 */
package jp.sydatro.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.magazine.MagazineTLActivity;
import jp.sydatro.android.model.LikedArticle;
import jp.sydatro.android.model.TLArticle;
import jp.sydatro.android.view.magazine.TLArticleView;

/*
 * マガジンに紐づけられた記事の一覧リストを返す
 */

public class MagazineTLListAdapter extends BaseAdapter {
	
	private static final String TAG = MagazineTLListAdapter.class.getSimpleName();

	private Context mContext;
	private List<TLArticle> mArticles = new ArrayList<>();
	private List<LikedArticle> mLikedArticles = new ArrayList<>();
	/**
	 * Starts true and only finishLoading clears it; nothing sets it back.
	 */
	private boolean isLoading = true;
	private MagazineTLActivity.ViewClickListener mViewClickListener;

	public MagazineTLListAdapter(Context context, MagazineTLActivity.ViewClickListener viewClickListener) {
		this.mContext = context;
		mViewClickListener = viewClickListener;
	}

	public void setList(List<TLArticle> items){
		this.mArticles = items;
        // The likes are replaced, not merged, so likes belonging to the previous article list are
        // dropped.
        this.mLikedArticles = getLikedArtcles(items);
	}

	public void addList(List<TLArticle> items){
		for (TLArticle item : items) {
			this.mArticles.add(item);
		}
		// Only likes for the appended articles are fetched, so earlier likes are kept.
		this.mLikedArticles.addAll(getLikedArtcles(items));
	}

    /**
     * Gathers the tl_article_id of every article, in order, and fetches the likes for all of them
     * in a single query.
     */
    private List<LikedArticle> getLikedArtcles(List<TLArticle> items) {
        List<String> ids = new ArrayList<>();
        for (TLArticle article: items) {
            ids.add(article.tl_article_id);
        }
        return LikedArticle.findByTLArticleIds(ids);
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Position picks the cell shape. With 3 rows, positions 0, 1 and 2 become FIRST, MIDDLE
		// and LAST. A one-row list stays FIRST because the LAST check excludes position 0.
		int cellType = TLArticleView.ARTICLE_POSITION_MIDDLE;
		if (position == 0) {
			cellType = TLArticleView.ARTICLE_POSITION_FIRST;
		}

		if (position != 0 && position == getCount() -1) {
			cellType = TLArticleView.ARTICLE_POSITION_LAST;
		}

		// A recycled convertView is cast and reused, so it must be a TLArticleView built by this
		// adapter.
		TLArticleView view = (TLArticleView) convertView;
		if (view == null) {
			view = new TLArticleView(mContext, mViewClickListener);
		}
		final TLArticle article = mArticles.get(position);
		view.render(mContext, article, cellType);
		if (position == 0 && !isLoading) {
			view.hideLoading();
		}
		// Each like of this article selects its button. An article with several likes gets
		// several buttons selected.
		for (LikedArticle likedArticle:mLikedArticles) {
			if (article.tl_article_id.equals(likedArticle.tl_article_id)) {
				// The like type is compared with the four reaction constants; a like whose type
				// matches none of them selects no button.
				if(Integer.valueOf(likedArticle.like_type_id) == LikedArticle.REACTION_TYPE_CONCERN) {
					view.findViewById(R.id.magazineReactionConcernButton).setSelected(true);
				}
				if(Integer.valueOf(likedArticle.like_type_id) == LikedArticle.REACTION_TYPE_HEE) {
					view.findViewById(R.id.magazineReactionHeeButton).setSelected(true);
				};
				if(Integer.valueOf(likedArticle.like_type_id) == LikedArticle.REACTION_TYPE_LIKE) {
					view.findViewById(R.id.magazineReactionLikeButton).setSelected(true);
				};
				if(Integer.valueOf(likedArticle.like_type_id) == LikedArticle.REACTION_TYPE_WANT) {
					view.findViewById(R.id.magazineReactionWantButton).setSelected(true);
				};
			}
		}

		return view;
	}

	@Override
	public int getCount() {
		return mArticles.size();
	}

	@Override
	public Object getItem(int position) {
		return mArticles.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	public void finishLoading() {
		// Takes effect only when row 0 is next bound, for example after notifyDataSetChanged.
		isLoading = false;
	}

}
