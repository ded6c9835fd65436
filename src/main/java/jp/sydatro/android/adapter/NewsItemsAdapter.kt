/*
 * Shows a mutable list of NewsItem as RecyclerView rows, choosing a large, normal or movie layout
 * from each item's position and type. At construction every AdGenerationAd item gets its own ADG
 * loader; its listener fills the item's title, name and thumbnail when a native ad arrives,
 * records the ad in adNativeItemList and asks for the row to be bound again, or drops the item on
 * some failures. Until its ad arrives, such a row shows a looping highlight animation. The movie
 * row hands its layout to NordeLinLoader and removes its item when that ad closes or fails. Clicks
 * on other rows are turned into a position through the attached RecyclerView and passed to
 * mListener with the tab id.
 */
package jp.sydatro.android.adapter

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.nordelin.ads.AdListener
import com.nordelin.ads.ErrorCode
import com.socdm.d.adgeneration.ADG
import com.socdm.d.adgeneration.ADGConsts
import com.socdm.d.adgeneration.ADGListener
import com.socdm.d.adgeneration.nativead.ADGNativeAd
import com.squareup.picasso.Picasso
import jp.sydatro.android.R
import jp.sydatro.android.lib.NewsArticleClickListenerInterface
import jp.sydatro.android.lib.RoundedTransform
import jp.sydatro.android.model.news.NewsItem
import jp.sydatro.android.util.NordeLinLoader
import org.apache.commons.lang3.StringUtils

open class NewsItemsAdapter(
    protected var mContext: Context,
    protected var mItemList: MutableList<NewsItem>,
    private val mTabId: Int,
    private val mIsOfficialTab: Boolean,
    private val mListener: NewsArticleClickListenerInterface,
    val displayWidth: Int = 0
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Set only while the adapter is attached; both click handlers need it to turn a clicked view
     * into an adapter position.
     */
    protected var mRecyclerView: RecyclerView? = null
    /**
     * Native ads that have arrived, each paired with the externalAdId of the item it fills. A row
     * whose id has no entry here is drawn as loading.
     */
    private var adNativeItemList = mutableListOf<Pair<Int, ADGNativeAd>>()
    /**
     * Built once, from the items present at construction. Each AdGenerationAd item gets its own
     * ADG, and its index among those ad items (not among all items) becomes its externalAdId. For
     * example, ad items at list positions 3 and 9 get ids 0 and 1. Keeping the list keeps every
     * loader referenced.
     */
    private var adGeneratorList = mItemList.filter { it.type == Article.AdGenerationAd.id }.mapIndexed { i, newsItem ->
        ADG(mContext).apply {
            setEnableTestMode(true)
            setLocationId(mContext.getString(R.string.adgeneration_ad_id))
            setAdFrameSize(ADG.AdFrameSize.RECT)
            setUsePartsResponse(true)
            setInformationIconViewDefault(false)
            // The id is set before the listener is attached and start() is called, so any callback
            // already sees it.
            newsItem.externalAdId = i
            setAdListener(ADGenetarionLisner(newsItem, this))
            setEnableTestMode("release" != "release")
            start()
        }
    }

    /**
     * getItemViewType returns these ids and getViewLayout maps them to layouts. TYPE_MOVIE also
     * makes onCreateViewHolder create a NewsHeaderView.
     */
    enum class ViewType(val id: Int) {
        TYPE_LARGE(0),
        TYPE_NORMAL(1),
        TYPE_MOVIE(2)
    }

    // アイテム種別 定義
    enum class Article(val id: Int) {
        Media(1),
        OfficialAccount(2),
        DirectLink(3),
        TieupAd(4),
        PureAd(5),
        NordeLinAd(6),
        AdGenerationAd(7),
    }

    /**
     * Every non-null field is assigned straight from findViewById, so those views must exist in
     * each layout getViewLayout can return. loading and shade are read only through safe calls.
     * animator lives on the holder, so a recycled row carries its running animation with it.
     */
    open class NewsItemViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        internal var loading: View? = itemView.findViewById(R.id.loading_row)
        internal var highLight: View = itemView.findViewById(R.id.highLight)
        internal var row: View = itemView.findViewById(R.id.news_item_row)
        internal var image: ImageView = itemView.findViewById(R.id.news_item_image)
        internal var title: TextView = itemView.findViewById(R.id.news_item_title)
        internal var displayName: TextView = itemView.findViewById(R.id.news_item_display_name)
        internal var pr: View = itemView.findViewById(R.id.news_item_pr_icon)
        internal var shade: View? = itemView.findViewById(R.id.news_item_large_shade)
        internal var animator: ObjectAnimator? = null
    }

    inner class NewsHeaderView(itemView: View) : NewsItemViewHolder(itemView) {
        internal var layout: FrameLayout = itemView.findViewById(R.id.row_movie_item)

        /**
         * NordeLinLoader.listener is a single shared property, so each new header holder replaces
         * the listener set by any earlier one.
         */
        init {
            NordeLinLoader.listener = object : AdListener {
                override fun onReadyToPlayAd() {
                }

                override fun onCloseAd() {
                    // The movie item is expected first, or second behind a leading pure ad. For
                    // [PureAd, NordeLinAd, …] this removes index 1. On close the loader is also
                    // cleared; on failure it is not.
                    val index = if (mItemList[0].getType() == Article.PureAd.id) 1 else 0
                    mItemList.removeAt(index)
                    notifyItemRemoved(index)
                    NordeLinLoader.clear()
                }

                override fun onPlayingAd() {
                }

                override fun onFailedToPlayAd(errorCode: ErrorCode) {
                    val index = if (mItemList[0].getType() == Article.PureAd.id) 1 else 0
                    mItemList.removeAt(index)
                    notifyItemRemoved(index)
                }

                override fun onCompletionAd() {
                }

                override fun onClickAd() {
                }

                override fun onUnmuteAd() {
                }

                override fun onMuteAd() {
                }

                override fun onReplayAd() {
                }
            }
            // The ad is placed into the layout when the holder is created, before any item is
            // bound to it.
            NordeLinLoader.show(mContext, layout)
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        mRecyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        mRecyclerView = null
    }

    /**
     * TYPE_MOVIE falls through to getViewLayout's else branch, so the header is inflated from
     * row_news_item_ad.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        //レイアウトファイルをviewオブジェクトとしてインスタンス化
        val layout = getViewLayout(viewType)
        val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)

        //viewを引数として、ユーザが定義したViewHolderのインスタンス化
        return when (viewType) {
            ViewType.TYPE_MOVIE.id -> NewsHeaderView(view)
            else -> NewsItemViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindView(holder, position)
    }

    private fun getViewLayout(type: Int): Int {
        return when (type) {
            ViewType.TYPE_LARGE.id -> {
                R.layout.row_news_item_large
            }
            ViewType.TYPE_NORMAL.id -> {
                R.layout.row_news_item
            }
            else -> {
                R.layout.row_news_item_ad
            }
        }
    }

    /**
     * NewsHeaderView is a NewsItemViewHolder, so a header gets both bindings in this order.
     * bindHeaderView runs last and overrides the click listener and visibility that
     * bindNewsItemView set.
     */
    internal open fun bindView(holder: RecyclerView.ViewHolder?, position: Int) {

        when (holder) {
            is NewsItemViewHolder -> bindNewsItemView(holder, position, holder)
        }
        when (holder) {
            is NewsHeaderView -> bindHeaderView(holder, position)
        }
    }

    private fun bindHeaderView(header: NewsHeaderView, position: Int) {
        val item = mItemList[position]
        // A movie ad shows only the player layout; the regular row is hidden and cannot be
        // clicked.
        if (item.type == Article.NordeLinAd.id) {
            header.row.setOnClickListener(null)
            header.layout.visibility = View.VISIBLE
            header.row.visibility = View.GONE
        } else {
            // onHeadItemClick takes the position from the row's parent, so the row must be a
            // direct child of the item view.
            header.row.setOnClickListener(onHeadItemClick())
            header.layout.visibility = View.GONE
            header.row.visibility = View.VISIBLE

            // 画像
            setThumbImage(position, item, header.image)

            // タイトル
            header.title.text = item.getTitle()

            // 表示名称
            header.displayName.text = item.displayName
            // Pure ads hide the display name here and the shade below.
            header.displayName.visibility = if (item.isPureAd) View.GONE else View.VISIBLE

            // プロモーション
            header.pr.visibility = if (!mIsOfficialTab && item.isPrItem) View.VISIBLE else View.GONE

            // 影
            header.shade?.visibility = if (item.isPureAd) View.GONE else View.VISIBLE
        }
    }

    /**
     * bindView passes the same holder as both itemHolder and holder.
     */
    private fun bindNewsItemView(
        itemHolder: NewsItemViewHolder,
        position: Int,
        holder: NewsItemViewHolder
    ) {
        val item = mItemList[position]
        if (item.type == Article.AdGenerationAd.id) {
            // タップさせない イベントを外す
            itemHolder.row.setOnClickListener(null)
            // No entry means this item's ad has not arrived yet. The row is shown as loading, and
            // the early return leaves its other views as they were.
            val find = adNativeItemList.find { it.first == item.externalAdId }
            if (find == null) {
                itemHolder.loading?.visibility = View.VISIBLE
                startLoadingAnimation(holder)
                return
            } else {
                // The native ad handles taps on the row itself, in place of the listener removed
                // above.
                find?.second?.setClickEvent(mContext, itemHolder.row, null)
            }
        } else {
            itemHolder.row.setOnClickListener(onListItemClick())
        }
        itemHolder.loading?.visibility = View.INVISIBLE
        // The row is no longer loading: its highlight animation stops, and a later loading bind starts a new one.
        holder.animator?.cancel()
        holder.animator = null

        // 画像
        setThumbImage(position, item, itemHolder.image)

        // タイトル
        itemHolder.title.text = item.getTitle()

        // 表示名称
        itemHolder.displayName.text = item.displayName
        itemHolder.displayName.visibility = if (item.isPureAd) View.GONE else View.VISIBLE

        // プロモーション
        itemHolder.pr.visibility = if (!mIsOfficialTab && item.isPrItem) View.VISIBLE else View.GONE

        // 影
        itemHolder.shade?.visibility = if (item.isPureAd) View.GONE else View.VISIBLE
    }

    /**
     * The guard stops a second animator from starting when a still-loading row is bound again. The
     * highlight slides its x to displayWidth over 1500 ms and restarts forever. With the default
     * displayWidth of 0, it moves toward x = 0.
     */
    private fun startLoadingAnimation(holder: NewsItemViewHolder) {
        if (holder.animator == null) {
            holder.animator = ObjectAnimator.ofFloat(holder.highLight, "x", displayWidth.toFloat()).apply {
                duration = 1500
                repeatMode = ValueAnimator.RESTART
                repeatCount = ObjectAnimator.INFINITE
                start()
            }
        }
    }

    private fun setThumbImage(position: Int, item: NewsItem, image: ImageView) {
        // Large positions prefer largeThumbnailUrl and fall back to thumbnailUrl when it is empty;
        // other positions always use thumbnailUrl.
        val url = if (isLarge(position)) {
            if (StringUtils.isEmpty(item.largeThumbnailUrl)) {
                item.thumbnailUrl
            } else {
                item.largeThumbnailUrl
            }
        } else {
            item.thumbnailUrl
        }
        if (StringUtils.isEmpty(url)) {
            // With no URL, a small row hides its image, while a large row leaves the image view's
            // visibility as it was.
            if (!isLarge(position)) {
                image.visibility = View.GONE
            }
            return
        }
        image.visibility = View.VISIBLE
        // Ad images are scaled to fit within the news image dimensions without cropping or
        // rounding. Large images are center-cropped, and small ones are center-cropped with
        // rounded corners.
        if (item.type == Article.AdGenerationAd.id) {
            Picasso.get()
                .load(url)
                .resizeDimen(R.dimen.news_image_width, R.dimen.news_image_height)
                .centerInside()
                .into(image)
            return
        }
        if (isLarge(position)) {
            Picasso.get().load(url).fit().centerCrop().into(image)
        } else {
            val radius = mContext.resources.getDimension(R.dimen.news_image_radius).toInt()
            val transform = RoundedTransform(radius, 0)
            Picasso.get().load(url).transform(transform).fit().centerCrop().into(image)
        }
    }

    open fun onListItemClick(): View.OnClickListener {
        return object : View.OnClickListener {
            override fun onClick(view: View) {
                // Clicks are ignored while the adapter is not attached to a RecyclerView, and on a
                // row with no position (being removed or laid out).
                val recyclerView = mRecyclerView ?: return
                val position = recyclerView.getChildAdapterPosition(view)
                if (position == RecyclerView.NO_POSITION) return
                mListener.onClick(mTabId, position, mItemList[position])
            }
        }
    }

    open fun onHeadItemClick(): View.OnClickListener {
        return object : View.OnClickListener {
            override fun onClick(view: View) {
                val recyclerView = mRecyclerView ?: return
                // The listener sits on header.row, so its parent, the item view, is what the
                // RecyclerView can resolve.
                val position = recyclerView.getChildAdapterPosition(view.parent as View)
                if (position == RecyclerView.NO_POSITION) return
                mListener.onClick(mTabId, position, mItemList[position])
            }
        }
    }

    override fun getItemCount(): Int {
        return mItemList.size
    }

    /**
     * A NordeLinAd item always gets the movie type, whatever its position; other items are large
     * or normal by isLarge.
     */
    override fun getItemViewType(position: Int): Int {
        if (mItemList[position].getType() == Article.NordeLinAd.id) {
            return ViewType.TYPE_MOVIE.id
        }

        return if (isLarge(position)) {
            ViewType.TYPE_LARGE.id
        } else {
            ViewType.TYPE_NORMAL.id
        }
    }

    private fun isLarge(position: Int): Boolean {
        // && binds tighter than ||, so position 0 is always large, and position 1 is large only
        // when item 0 is a pure ad. For example, [PureAd, Media, …] makes positions 0 and 1 large.
        return position == 0 || position == 1 && mItemList[0].isPureAd
    }

    /**
     * One listener per ADG, tied to the item that loader fills.
     */
    inner class ADGenetarionLisner(var newsItem: NewsItem, val adg: ADG) : ADGListener() {
        var adNativeAd: ADGNativeAd? = null

        override fun onClickAd() {
            super.onClickAd()
            adNativeAd?.callClickTracker()
        }

        override fun onFailedToReceiveAd(code: ADGConsts.ADGErrorCode?) {
            // For these three errors the item is removed, using the index looked up before
            // removal. Any other error restarts the same loader.
            when (code) {
                ADGConsts.ADGErrorCode.NEED_CONNECTION,
                ADGConsts.ADGErrorCode.NO_AD,
                ADGConsts.ADGErrorCode.EXCEED_LIMIT -> {
                    val index = mItemList.indexOf(newsItem)
                    mItemList.remove(newsItem)
                    notifyItemRemoved(index)
                    return
                }
                else -> {
                }
            }
            adg.start()
        }

        override fun onReceiveAd() {
        }

        override fun onReceiveAd(adObject: Any?) {
            // Only native ad responses are handled. Missing fields become empty strings, so an ad
            // without a main image reaches setThumbImage with an empty URL.
            if (adObject is ADGNativeAd) {
                newsItem.display_name = adObject.sponsored?.value ?: ""
                newsItem.title = adObject.title?.text ?: ""
                newsItem.thumbnail_url = adObject.mainImage?.url ?: ""
                // Keyed by externalAdId so bindNewsItemView can match the ad to its row, which is
                // bound again now that the ad is here.
                adNativeItemList.add(newsItem.externalAdId to adObject)
                notifyItemChanged(mItemList.indexOf(newsItem))
            }
        }
    }
}
