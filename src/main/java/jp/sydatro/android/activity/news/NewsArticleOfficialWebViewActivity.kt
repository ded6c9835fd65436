/*
 * Shows an official news article on top of the parent web view screen, and adds an app bar that
 * fades in and out on scroll, a list of related articles fetched from the ad API, and a READ MORE
 * button that opens the article's external URL with an ACTION_VIEW intent. The view properties
 * call findViewById on every access instead of caching, so each use may return null.
 * Related-article rows keep their NewsItem in the view tag, and the click listener reads it back
 * to open another instance of this activity. The four event-bus handlers at the end only forward
 * to the superclass and carry their own @Subscribe annotations.
 */
package jp.sydatro.android.activity.news

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView

import com.squareup.otto.Subscribe
import com.squareup.picasso.Picasso

import jp.sydatro.android.GlobalVars
import jp.sydatro.android.R
import jp.sydatro.android.event.EventOpenPhotoDataDLPage
import jp.sydatro.android.event.EventOpenTab
import jp.sydatro.android.event.EventShowArticle
import jp.sydatro.android.event.EventShowOfficialAccount
import jp.sydatro.android.lib.RoundedTransform
import jp.sydatro.android.model.news.NewsItem
import jp.sydatro.android.model.retrofit.GetRelatedArticlesResponse
import jp.sydatro.android.network.AdApi
import jp.sydatro.android.network.ApiCallback
import jp.sydatro.android.util.news.NewsTracker

import org.apache.commons.lang3.StringUtils

/**
 * 公式お知らせ記事WEBビュー表示画面。
 */
class NewsArticleOfficialWebViewActivity : NewsArticleWebViewActivity() {
    /**
     * APPBAR_TOGGLE_POINT is compared with the ScrollView's scrollY in pixels, and
     * MAX_RELATED_ARTICLES_SIZE is sent as the requested count to the related-articles API.
     */
    companion object {
        /** アプリバーを表示するしきい値. */
        private var APPBAR_TOGGLE_POINT = 700
        /** 関連記事の最大件数. */
        private var MAX_RELATED_ARTICLES_SIZE = 5
    }

    /** ToolBar下部の影部分. */
    private val mShade: View?
        get() = findViewById(R.id.news_article_web_view_shade)

    /** ToolBar. */
    private val mAppbar: View?
        get() = findViewById(R.id.news_article_web_view_appbar)

    /** Scroll. */
    private val mScroll: ScrollView?
        get() = findViewById(R.id.news_article_web_view_scroll)

    /** 関連記事部分. */
    private val mRelatedArticles: ViewGroup?
        get() = findViewById(R.id.news_article_web_view_related_articles)

    /** READ MORE ボタン. */
    private val mReadMore: View?
        get() = findViewById(R.id.news_article_web_view_read_more)

    /** 画面下部機能の親Viewコンテナ. */
    private val mBottomComponents: View?
        get() = findViewById(R.id.news_article_web_view_bottom_components)

    /** コンテンツ部分のレイアウトIDを返す。 */
    override val contentLayout: Int
        get() = R.layout.activity_news_article_official_web_view

    override fun onCreate(savedInstanceState: Bundle?) {
        // The parent setup must run before loadRelatedArticles. If mItem is still null at that
        // point, no related articles are requested.
        super.onCreate(savedInstanceState)

        // 関連記事の表示
        loadRelatedArticles()

        mReadMore?.setOnClickListener{
            onReadMoreClick()
        }
    }

    /**
     * ToolBar
     */
    override fun setToolBar() {
        super.setToolBar()

        val back = findViewById<View>(R.id.news_article_web_view_back)
        back.setOnClickListener(onBack())
    }

    /**
     * スクロール時の挙動
     */
    override fun setScroll() {
        // The visibility checks make each fade run only once per crossing of the threshold, not on
        // every scroll event. For example, scrolling from 650 to 720 shows the app bar and hides
        // the shade, and going back to 690 reverses this. At exactly 700 neither branch matches
        // and nothing changes.
        mScroll?.viewTreeObserver?.addOnScrollChangedListener {
            // The getters look the views up again on every access, so null is checked here before
            // the !! uses below.
            mScroll ?: return@addOnScrollChangedListener
            mAppbar ?: return@addOnScrollChangedListener
            mShade ?: return@addOnScrollChangedListener

            val scrollY = mScroll!!.scrollY
            when {
                scrollY < APPBAR_TOGGLE_POINT && mAppbar!!.visibility == View.VISIBLE -> {
                    toggleView(mShade!!, true)
                    toggleView(mAppbar!!, false)
                }
                scrollY > APPBAR_TOGGLE_POINT && mAppbar!!.visibility == View.GONE -> {
                    toggleView(mShade!!, false)
                    toggleView(mAppbar!!, true)
                }
            }

            // This is the distance left to the bottom of the content. With a child height of 3000,
            // a ScrollView height of 1000 and scrollY 1800, toggleBalloon receives 200.
            toggleBalloon(mScroll!!.getChildAt(0).height - mScroll!!.height - mScroll!!.scrollY)
        }
    }

    /**
     * 記事表示の可否チェック時処理
     */
    override fun onCheckedBrowsable() {
        super.onCheckedBrowsable()

        // When the article is not browsable, the whole bottom container is hidden. The !! throws
        // if the layout has no such view.
        if (!mIsBrowsable) {
            mBottomComponents!!.visibility = View.GONE
        }
    }

    /**
     * アニメーションを伴った表示・非表示処理を行う。
     *
     * @param view 表示・非表示を行うView。
     * @param toVisible 表示変更する場合はtrue, 非表示変更する場合は、false。
     */
    private fun toggleView(view: View, toVisible: Boolean) {
        // The fade animation is chosen by direction, and the final visibility is set right away,
        // so later visibility checks in the scroll listener see the new state at once.
        val loadAnimation = AnimationUtils.loadAnimation(this, if (toVisible) R.anim.fade_in_short else R.anim.fade_out_short)
        view.startAnimation(loadAnimation)
        view.visibility = if (toVisible) View.VISIBLE else View.GONE
    }

    /**
     * 関連記事の読み込み
     */
    private fun loadRelatedArticles() {
        mItem?.let {
            val service = AdApi.createAdService()
            // onSuccess clears the container first, so a repeated load replaces the rows instead
            // of adding to them. Items are drawn in response order. On failure, the container
            // keeps whatever it already held.
            service.getRelatedArticles(it.id, MAX_RELATED_ARTICLES_SIZE).enqueue(object : ApiCallback<GetRelatedArticlesResponse>(this@NewsArticleOfficialWebViewActivity) {
                override fun onSuccess(response: GetRelatedArticlesResponse) {
                    mRelatedArticles!!.removeAllViews()

                    for (item in response.result.items) {
                        drawRelatedArticle(item)
                    }
                }

                override fun onFailure() {}
            })
        }
    }

    /**
     * 関連記事の描画
     */
    private fun drawRelatedArticle(item: NewsItem) {
        // An impression is tracked for each row that is drawn, before its view is built.
        NewsTracker.trackArticleImpFromRelated(item.id, item.type)

        val row = layoutInflater.inflate(R.layout.row_news_item, null)

        // サムネイル
        val imageUrl = item.thumbnailUrl
        val imageView = row.findViewById<View>(R.id.news_item_image) as ImageView

        // StringUtils.isNotEmpty is false for both null and "", so items without a thumbnail get
        // no image area at all.
        if (StringUtils.isNotEmpty(imageUrl)) {
            val radius = resources.getDimension(R.dimen.news_image_radius).toInt()

            Picasso.get()
                    .load(imageUrl)
                    .transform(RoundedTransform(radius, 0))
                    .fit()
                    .centerCrop()
                    .into(imageView)

            imageView.visibility = View.VISIBLE

        } else {
            imageView.visibility = View.GONE
        }

        // タイトル
        val textView = row.findViewById<View>(R.id.news_item_title) as TextView
        textView.text = item.title

        // 記事データ
        row.tag = item

        // The listener gets its article from the row's tag, which is set just above, so the tag
        // must stay a NewsItem.
        row.setOnClickListener(onClickRelatedArticle())

        mRelatedArticles!!.addView(row)
    }

    /**
     * 関連記事をクリックした場合の処理
     */
    private fun onClickRelatedArticle(): View.OnClickListener {
        return View.OnClickListener {
            // The related article opens in this same activity class, passed as a Parcelable under
            // the "item" key, and the result is awaited with ACTIVITY_RESULT_NEWS_ARTICLE.
            val intent = Intent(this@NewsArticleOfficialWebViewActivity, NewsArticleOfficialWebViewActivity::class.java)

            val item = it.tag as NewsItem
            intent.putExtra("item", item as Parcelable)

            NewsTracker.trackArticlePvWithoutTab(item.id, item.type)

            startActivityForResult(intent, GlobalVars.ACTIVITY_RESULT_NEWS_ARTICLE)
        }
    }

    /**
     * 「READ MORE」ボタンを押下した場合の処理
     */
    private fun onReadMoreClick() {
        mItem?.let {
            val href = it.externalUrl
            // Nothing happens when externalUrl is null or empty. The send is tracked only after
            // the view intent has been started.
            if (StringUtils.isNotEmpty(href)) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(href)))
                NewsTracker.trackArticleSendingFromArticle(it.id, it.type)
            }
        }
    }

    @Subscribe
    @Suppress("RedundantOverride")
    override fun showOfficialAccount(event: EventShowOfficialAccount) {
        super.showOfficialAccount(event)
    }

    @Subscribe
    @Suppress("RedundantOverride")
    override fun showArticle(event: EventShowArticle) {
        super.showArticle(event)
    }

    @Subscribe
    @Suppress("RedundantOverride")
    override fun openPhotoDataDLPage(event: EventOpenPhotoDataDLPage) {
        super.openPhotoDataDLPage(event)
    }

    @Subscribe
    @Suppress("RedundantOverride")
    override fun openTab(event: EventOpenTab) {
        super.openTab(event)
    }
}
