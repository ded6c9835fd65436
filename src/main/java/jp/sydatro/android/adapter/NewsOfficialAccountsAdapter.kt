/*
 * Shows an official account's news as a list in which position 0 is the account header and every
 * later position is an article shifted down by one. getItemViewType chooses a header, large or
 * normal row, and onCreateViewHolder inflates the matching layout. bindView fills the header
 * itself and hands article rows to the parent adapter with the index reduced by one. The click
 * handlers undo the same offset before reporting an article. The public isFollowing and
 * isFollowPressed flags decide which follow button the header shows the next time it is bound.
 */
package jp.sydatro.android.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import jp.sydatro.android.R
import jp.sydatro.android.lib.NewsArticleClickListenerInterface
import jp.sydatro.android.model.news.NewsItem
import jp.sydatro.android.model.news.OfficialAccount
import org.apache.commons.lang3.StringUtils

internal class NewsOfficialAccountsAdapter(
    mContext: Context,
    mItemList: List<NewsItem>,
    val mArticleListener: NewsArticleClickListenerInterface,
    private val mFollowListener: View.OnClickListener,
    internal val officialAccount: OfficialAccount,
    isFollowing: Boolean,
    displayWidth: Int = 0
) :
        NewsItemsAdapter(mContext, mItemList.toMutableList(), -1, true, mArticleListener, displayWidth) {
    /**
     * Changing this only shows after the header row is bound again, for example through a notify
     * call.
     */
    var isFollowing: Boolean
    /**
     * Together with isFollowing, this chooses between the filled and the plain unfollow button.
     */
    var isFollowPressed = false

    init {
        this.isFollowing = isFollowing
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(getViewLayout(viewType), parent, false)
        // Large and normal rows share NewsItemViewHolder and differ only in the layout inflated.
        return if (viewType == TYPE_HEADER) {
            OfficialAccountHeaderViewHolder(view)
        } else {
            NewsItemsAdapter.NewsItemViewHolder(view)
        }
    }

    private fun getViewLayout(viewType: Int): Int {
        return when (viewType) {
            TYPE_HEADER -> R.layout.row_news_official_account_header
            TYPE_LARGE -> R.layout.row_news_item_large
            TYPE_NORMAL -> R.layout.row_news_item
            else -> R.layout.row_news_item
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindView(holder, position)
    }

    override fun bindView(holder: RecyclerView.ViewHolder?, position: Int) {
        if (isHeader(position)) {
            // This cast relies on position 0 always getting TYPE_HEADER from getItemViewType,
            // which uses the same isHeader check.
            val item = holder as OfficialAccountHeaderViewHolder

            // ロゴの画像設定
            val logoUrl = officialAccount.logoUrl
            // StringUtils.isNotEmpty is false for null or "", and in that case the logo view is
            // left unchanged.
            if (StringUtils.isNotEmpty(logoUrl)) {
                Picasso.get().load(logoUrl).fit().centerInside().into(item.mLogo)
            }

            // 名前
            item.mName?.text = officialAccount.name

            // 説明文
            item.mDescription?.text = officialAccount.description

            // "最新記事"の直後に出す名前
            item.mBarText?.text = mContext.getString(R.string.news_channel_latest_article, officialAccount.name)

            // フォローボタン(フォロー出来る時だけ表示)
            item.mFollowButton?.setOnClickListener(mFollowListener)

            // フォロー解除ボタン
            item.mUnfollowButton?.setOnClickListener(mFollowListener)

            // フォローしていたがフォロー解除ボタンを押した場合のフォロー解除ボタン
            item.mUnfollowButtonFilled?.setOnClickListener(mFollowListener)

            // フォロー出来るのにフォロー解除ボタンが表示されないようにする
            item.mFollowButton?.visibility = if (isFollowing) View.GONE else View.VISIBLE
            // Exactly one button is visible. When not following, only Follow shows. When following
            // and not pressed, the plain Unfollow shows. When following and pressed, the filled
            // Unfollow shows.
            item.mUnfollowButton?.visibility = if (isFollowing && !isFollowPressed) View.VISIBLE else View.GONE
            item.mUnfollowButtonFilled?.visibility = if (isFollowing && isFollowPressed) View.VISIBLE else View.GONE
        } else {
            // Converts the adapter position to a list index: adapter position 3 binds
            // mItemList[2].
            super.bindView(holder, position - 1)
        }
    }

    override fun getItemCount(): Int {
        // An empty article list still gives 1, so the header always shows.
        return mItemList.size + 1 // ヘッダ + 記事数
    }

    override fun getItemViewType(position: Int): Int {
        return if (isHeader(position)) {
            TYPE_HEADER
        } else {
            if (isLarge(position)) {
                TYPE_LARGE
            } else {
                TYPE_NORMAL
            }
        }
    }

    fun addItems(items: List<NewsItem>) {
        // notifyDataSetChanged rebinds every row, the header included.
        mItemList.addAll(items)
        notifyDataSetChanged()
    }

    private fun isHeader(position: Int): Boolean {
        return position == 0
    }

    /**
     * Positions here are adapter positions, so position 1 is mItemList[0]. Position 2 exists only
     * when the list has at least 2 items, so mItemList[0] is always present when it is read.
     */
    private fun isLarge(position: Int): Boolean {
        return if (position == 1) {
            true // 先頭は大きく
        } else if (position == 2 && mItemList[0].isPureAd) {
            true // 先頭が広告なら、次も大きく
        } else false
    }


    override fun onListItemClick(): View.OnClickListener {
        return object : View.OnClickListener {
            override fun onClick(view: View) {
                mRecyclerView?.let {
                    // ヘッダーがある分の1を減らす
                    val position = it.getChildAdapterPosition(view) - 1
                    mArticleListener.onClick(-1, position, mItemList[position])
                }
            }
        }
    }

    override fun onHeadItemClick(): View.OnClickListener {
        return object : View.OnClickListener {
            override fun onClick(view: View) {
                mRecyclerView?.let {
                    // ヘッダーがある分の1を減らす
                    val position = it.getChildAdapterPosition(view.parent as View) - 1
                    mArticleListener.onClick(-1, position, mItemList[position])
                }
            }
        }
    }

    internal class OfficialAccountHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mLogo: ImageView?
        val mName: TextView?
        val mDescription: TextView?
        val mBarText: TextView?
        val mFollowButton: LinearLayout?
        val mUnfollowButtonFilled: LinearLayout?
        val mUnfollowButton: LinearLayout?

        init {
            mLogo = itemView.findViewById(R.id.news_official_account_logo)
            mName = itemView.findViewById(R.id.news_official_account_name)
            mDescription = itemView.findViewById(R.id.news_official_account_description)
            mBarText = itemView.findViewById(R.id.news_official_account_bar_text)
            mFollowButton = itemView.findViewById(R.id.news_official_account_follow_button)
            mUnfollowButtonFilled = itemView.findViewById(R.id.news_official_account_unfollow_filled_button)
            mUnfollowButton = itemView.findViewById(R.id.news_official_account_unfollow_button)
        }
    }

    companion object {
        /**
         * TYPE_HEADER is the only type with its own holder, and any unknown type falls back to the
         * normal article layout.
         */
        private const val TYPE_HEADER = 0 // ヘッダークラスのviewtype
        private const val TYPE_LARGE = 1
        private const val TYPE_NORMAL = 2
    }
}
