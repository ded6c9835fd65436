/*
 * Backs a RecyclerView that lists reacted news articles under a fixed header row at position 0,
 * followed either by one row per article or by a single empty-state row when the list is empty.
 * Binding and click handling both map an adapter position to a list index by subtracting one for
 * the header. The adapter keeps the RecyclerView it is attached to, so a click can turn the tapped
 * view back into a position. A click then records a page view and opens one of two web view
 * activities, depending on whether the article is official.
 */
package jp.sydatro.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.news.NewsArticleOfficialWebViewActivity;
import jp.sydatro.android.activity.news.NewsArticleWebViewActivity;
import jp.sydatro.android.lib.RoundedTransform;
import jp.sydatro.android.model.news.NewsItem;
import jp.sydatro.android.model.news.ReactedNewsArticle;
import jp.sydatro.android.util.news.NewsTracker;

import org.apache.commons.lang3.StringUtils;

public class NewsFavoritesAdapter extends RecyclerView.Adapter<NewsFavoritesAdapter.NewsFavoriteViewHolder> {
    /**
     * View type codes returned by getItemViewType and turned into layouts by getViewLayout; only
     * the normal type gets data bound.
     */
    private static final int TYPE_NORMAL = 1;
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_EMPTY = 2;

    private Context mContext;
    /**
     * Set while attached and cleared on detach; the click listener reads it to find the tapped
     * row's position.
     */
    private RecyclerView mRecyclerView;
    /**
     * Kept as passed in; the article at index i is shown at adapter position i + 1.
     */
    private List<ReactedNewsArticle> mFavorites;

    public NewsFavoritesAdapter(Context context, List<ReactedNewsArticle> favorites) {
        mContext = context;
        mFavorites = favorites;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        mRecyclerView = null;
    }

    @NonNull
    @Override
    public NewsFavoriteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View content = LayoutInflater.from(parent.getContext())
                .inflate(getViewLayout(viewType), parent, false);
        return new NewsFavoriteViewHolder(content);
    }

    /**
     * Any type other than header or empty, including TYPE_NORMAL, falls through to the news item
     * row layout.
     */
    private int getViewLayout(int viewType) {
        if (viewType == TYPE_HEADER) {
            return R.layout.row_news_favorite_header;
        } else if (viewType == TYPE_EMPTY) {
            return R.layout.row_no_reaction_news;
        } else {
            return R.layout.row_news_item;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull NewsFavoriteViewHolder holder, int position) {
        // Header and empty-state rows use static layouts, so there is nothing to bind for them.
        if (isHeader(position) || mFavorites.size() == 0) {
            return;
        }

        // The index is shifted past the header, so position 3 binds the article at index 2; the
        // bounds check skips positions beyond the list.
        int idx = position - 1;
        if (idx < mFavorites.size()) {
            ReactedNewsArticle favorite = mFavorites.get(idx);

            // The listener looks up the position when the click happens instead of capturing idx,
            // so it follows the row if items shift.
            holder.row.setOnClickListener(onItemClick());

            String thumbUrl = favorite.getThumbnailUrl();
            if (StringUtils.isNotEmpty(thumbUrl)) {
                // getDimension returns pixels as a float, and the cast truncates it to the
                // whole-pixel radius the transform takes.
                int reduce_radius = (int) mContext.getResources().getDimension(R.dimen.news_image_radius);
                Picasso.get()
                        .load(thumbUrl)
                        .transform(new RoundedTransform(reduce_radius, 0))
                        .fit()
                        .centerCrop()
                        .into(holder.image);
                holder.image.setVisibility(View.VISIBLE);
            } else {
                // Visibility is set in both branches because a recycled holder may still show an
                // image from an earlier row.
                holder.image.setVisibility(View.GONE);
            }

            holder.title.setText(favorite.getTitle());
            holder.displayName.setText(favorite.getDisplayName());
            holder.reaction.setImageDrawable(ResourcesCompat.getDrawable(
                    mContext.getResources(),
                    favorite.getReactionImageId(),
                    null));
            // The PR icon is shown only for official articles, and it is reset on every bind for
            // the same recycling reason.
            holder.pr.setVisibility(
                    favorite.isOfficial() ? View.VISIBLE : View.GONE);
        }
    }

    private View.OnClickListener onItemClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One is subtracted below because adapter position 0 is the header.
                int position = mRecyclerView.getChildAdapterPosition(view);
                NewsItem newsItem = new NewsItem(mFavorites.get(position - 1));
                NewsTracker.INSTANCE.trackArticlePvWithoutTab(newsItem.getId(),
                        newsItem.getType());

                // 公式ニュースはオフィシャルフォーマットで表示
                Intent intent = new Intent(mContext,
                        newsItem.isOfficial() ? NewsArticleOfficialWebViewActivity.class : NewsArticleWebViewActivity.class);
                // The cast selects the Parcelable overload of putExtra, so the activity receives
                // the item under the "item" key.
                intent.putExtra("item", (Parcelable) newsItem);
                mContext.startActivity(intent);
            }
        };
    }

    @Override
    public int getItemCount() {
        // One header row plus one row per article, or header plus the empty row: 0 favorites give
        // 2 rows and 3 favorites give 4.
        int itemCount = mFavorites.size() + 1;
        if (mFavorites.size() == 0) {
            itemCount++;
        }
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // The header and the empty-state row each have their own type, so their holders are never
        // reused for item rows.
        if (isHeader(position)) {
            return TYPE_HEADER;
        }
        // When the list is empty, getItemCount is 2, so only position 1 gets TYPE_EMPTY.
        return mFavorites.size() == 0 ? TYPE_EMPTY : TYPE_NORMAL;
    }

    /**
     * One holder class serves all three layouts; views missing from the header or empty layouts
     * come back null, which is safe only because onBindViewHolder returns before using them for
     * those rows.
     */
    class NewsFavoriteViewHolder extends RecyclerView.ViewHolder {
        View row;
        ImageView image;
        TextView title;
        TextView displayName;
        ImageView reaction;
        View pr;

        private NewsFavoriteViewHolder(@NonNull View itemView) {
            super(itemView);
            row = itemView.findViewById(R.id.news_item_row);
            image = itemView.findViewById(R.id.news_item_image);
            title = itemView.findViewById(R.id.news_item_title);
            displayName = itemView.findViewById(R.id.news_item_display_name);
            reaction = itemView.findViewById(R.id.news_item_reaction);
            pr = itemView.findViewById(R.id.news_item_pr_icon_favorite);
            // The loading row exists only in some layouts; INVISIBLE hides it while keeping its
            // space in the layout.
            View loadingRow = itemView.findViewById(R.id.loading_row);
            if (loadingRow != null) {
                loadingRow.setVisibility(View.INVISIBLE);
            }
        }
    }

    private boolean isHeader(int position) {
        return position == 0;
    }
}
