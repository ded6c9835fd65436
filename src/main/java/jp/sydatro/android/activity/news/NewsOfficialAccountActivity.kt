/*
 * Shows the article list of one official news account, keyed by the "tabId" extra, and lets the
 * user open articles and follow or unfollow the account. onCreate builds the list from the cached
 * NewsItem.getNewsItems() map and calls ArticleLoader only when that cache has nothing for this
 * tab. The follow state lives in mAdapter.isFollowing. It can be set from the local Tab table, a
 * server check, the article screen's result or a ChannelSwitcher call, and the follow paths also
 * copy it into this activity's own intent, which is returned with RESULT_OK. A hint balloon and a
 * first-follow dialog are each shown once per user, gated by WNSharedPreferences flags.
 */
package jp.sydatro.android.activity.news

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import jp.sydatro.android.GlobalVars
import jp.sydatro.android.R
import jp.sydatro.android.adapter.NewsItemsAdapter
import jp.sydatro.android.adapter.NewsOfficialAccountsAdapter
import jp.sydatro.android.lib.ArticleLoader
import jp.sydatro.android.lib.ChannelSwitcher
import jp.sydatro.android.lib.NewsArticleClickListenerInterface
import jp.sydatro.android.lib.WNEventListener
import jp.sydatro.android.lib.WNEventListenerInterface
import jp.sydatro.android.model.User
import jp.sydatro.android.model.news.NewsItem
import jp.sydatro.android.model.news.OfficialAccount
import jp.sydatro.android.model.news.Tab
import jp.sydatro.android.model.retrofit.IsFollowingTabResponse
import jp.sydatro.android.network.AdApi
import jp.sydatro.android.network.ApiCallback
import jp.sydatro.android.struct.OfficialChannel
import jp.sydatro.android.util.NordeLinLoader
import jp.sydatro.android.util.WNCommonUtil
import jp.sydatro.android.util.WNConfirmDialog
import jp.sydatro.android.util.WNSharedPreferences
import jp.sydatro.android.util.news.NewsOfficialChannelFollowedDialog
import jp.sydatro.android.util.news.NewsTracker

import org.apache.commons.lang3.StringUtils

class NewsOfficialAccountActivity : NewsWithBarActivity(), View.OnClickListener {

    private val mItemsView: RecyclerView by lazy {
        findViewById<View>(R.id.news_official_account) as RecyclerView
    }

    private val mBalloonView: ImageView by lazy {
        findViewById<View>(R.id.official_add_info_balloon) as ImageView
    }

    private val mProgressBar: View by lazy {
        findViewById<View>(R.id.news_progress_bar)
    }

    /**
     * A missing "tabId" extra reads as 0. The id is used as the cache map key, as the Tab row id
     * and as the tab argument to ArticleLoader and isFollowingTab.
     */
    private val mId: Int by lazy {
        intent.getIntExtra("tabId", 0)
    }

    /**
     * Both onCreate and onApiSuccess replace this reference rather than mutating the list. The
     * adapter keeps only the list it captured on first access.
     */
    private var mItems = ArrayList<NewsItem>()

    /**
     * True between onResume and onPause. A load that finishes while the activity is paused skips
     * impression tracking, because the next onResume tracks mItems anyway.
     */
    private var mIsResumed = false

    /**
     * The item list is captured once, on first access, so mItems must already hold the cached
     * items by then. When NordeLinLoader isn't ready, NordeLin ad rows are dropped into a separate
     * filtered list. Later loads reach the adapter only through addItems.
     */
    private val mAdapter by lazy {
        // For example, if the cache holds 5 items and one is a NordeLin ad, the adapter gets a new
        // 4-item list while NordeLinLoader isn't ready. Once it is ready, the adapter gets the
        // mItems object itself.
        val items = if (!NordeLinLoader.ready) {
            mItems.filter { it.type != NewsItemsAdapter.Article.NordeLinAd.id }
        } else {
            mItems
        }
        NewsOfficialAccountsAdapter(this, items, getArticleListener(),
                getFollowListener(), OfficialAccount(intent), intent.getBooleanExtra("isFollowed", false),
                WNCommonUtil.getDisplayWidth(this))
    }

    override fun hasCloseButton(): Boolean {
        return hasCloseButtonInternal()
    }

    /**
     * Subclasses can override this to show a close button. The base activity never shows one.
     */
    internal open fun hasCloseButtonInternal(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent(R.layout.activity_news_official_account)
        setOnScrollListenerToItemsView()
        setTitleLabel(intent.getStringExtra("name"))
        // Must run before mItemsView.adapter = mAdapter, which first touches mAdapter.
        // Otherwise the adapter is built from the empty initial list.
        mItems = NewsItem.getNewsItems()[mId] ?: arrayListOf()
        mItemsView.adapter = mAdapter
        // The network load runs only when the cache had no entry or an empty list for this tab.
        if (mItems.isEmpty()) {
            loadItems()
        }
        setIsFollowing()
        showBalloonIfNeeded()
        // Reports 1 when the screen was opened from a deep link, otherwise 0.
        NewsTracker.trackScreenNewsOfficialAccountFollow(if (intent.getBooleanExtra("isFromDeepLink", false)) 1 else 0)
    }

    override fun onResume() {
        super.onResume()
        mIsResumed = true
        // Impressions for every item are logged again on each resume, including after returning
        // from an article.
        trackItemsImp(mItems)
    }

    override fun onPause() {
        super.onPause()
        mIsResumed = false
        hideBallonIfNeeded()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // ACTIVITY_RESULT_NEWS_ARTICLE is the request code used by showArticle.
        if (requestCode == GlobalVars.ACTIVITY_RESULT_NEWS_ARTICLE
                && resultCode == RESULT_OK && data != null) {
            // A missing extra reads as not following.
            setFollowButtonVisibility(data.getBooleanExtra("isFollowed", false))
            // setFollowButtonVisibility has just updated mAdapter.isFollowing, so the caller
            // receives the state returned by the article screen.
            intent.putExtra("isFollowed", mAdapter.isFollowing)
            setResult(Activity.RESULT_OK, intent)
        }
    }

    private fun loadItems() {
        showProgressBar()
        object : ArticleLoader() {
            // The loaded items are read back from the NewsItem.getNewsItems() map rather than
            // taken from the callback. They are then appended through addItems.
            public override fun onApiSuccess() {
                mItems = NewsItem.getNewsItems()[mId] ?: arrayListOf()
                insertToRecyclerView(mItems)
                if (mIsResumed) {
                    trackItemsImp(mItems)
                }
            }

            // Load errors are ignored here, and the progress bar is hidden in onFinishExecution.
            public override fun onRuntimeError() {
            }

            public override fun onFinishExecution() {
                hideProgressBar()
            }
        }.executeTab(this@NewsOfficialAccountActivity, mId)
    }

    private fun setIsFollowing() {
        // No stored Tab rows at all, or an unread account, sends the question to the server.
        // Otherwise a stored Tab row with id mId means following. For example, if rows exist but
        // none has id 12, tab 12 shows as not followed.
        val isInitialState = Tab.countAll(Tab::class.java).toInt() == 0
        val isUnread = intent.getBooleanExtra("isUnread", false)
        if (isInitialState || isUnread) {
            checkIsFollowingTab()
        } else {
            setFollowButtonVisibility(Tab.loadById(Tab::class.java, mId.toString()) != null)
        }
    }

    private fun setOnScrollListenerToItemsView() {
        // リストスクロール時にバルーンを非表示
        mItemsView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Any scroll state change, including the start of a drag, fades the balloon out.
                hideBallonIfNeeded()
                super.onScrollStateChanged(recyclerView, newState)
            }
        })
    }

    private fun showDialogIfNeeded() {
        // The flag is stored per user. 0 means the dialog was never shown, and it is set to 1
        // right after showing.
        if (hasNeverShownNewsOfficialAccountAddedDialog()) {
            NewsOfficialChannelFollowedDialog(this).show()
            setShownNewsOfficialAccountAddedDialog()
            NewsTracker.trackNewsOfficialAccountFollowedPopupImp()
        }
    }

    private fun showBalloonIfNeeded() {
        // The flag is written as soon as the balloon appears, not when it is dismissed, so it
        // shows at most once per user.
        if (hasNeverShownNewsOfficialAccountFollowBalloon()) {
            mBalloonView.visibility = View.VISIBLE
            val balloonLoop = AnimationUtils.loadAnimation(this,
                    R.anim.news_official_channel_add_balloon)
            mBalloonView.startAnimation(balloonLoop)
            mBalloonView.setOnClickListener { hideBallonIfNeeded() }
            setShownNewsOfficialAccountFollowBalloon()
        }
    }

    fun hideBallonIfNeeded() {
        // A balloon that is already GONE needs no fade. Otherwise the fade sets GONE when it ends.
        if (mBalloonView.visibility == View.GONE) {
            return
        }
        val fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out)
        fadeOut.apply {
            duration = 300
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {}
                override fun onAnimationRepeat(animation: Animation?) {}
                override fun onAnimationEnd(animation: Animation?) {
                    mBalloonView.clearAnimation()
                    mBalloonView.visibility = View.GONE
                }
            })
        }
        mBalloonView.startAnimation(fadeOut)
    }

    private fun getArticleListener(): NewsArticleClickListenerInterface {
        return object : NewsArticleClickListenerInterface {
            override fun onClick(tabId: Int, position: Int, item: NewsItem) {
                // The tab id is always passed as -1, the same value trackItemsImp uses.
                showArticle(-1, position, item)
            }
        }
    }

    private fun getFollowListener(): View.OnClickListener {
        return View.OnClickListener {
            // A fresh OfficialChannel is built on each tap. Unfollowing needs a confirmation,
            // while following proceeds directly. The balloon is hidden on every tap, even when the
            // dialog is then declined.
            val channel = OfficialChannel(mAdapter.officialAccount)
            if (channel.isFollowed) {
                WNConfirmDialog.show(this, mAdapter.officialAccount.name,
                        getString(R.string.news_channel_remove_dialog), WNEventListener(this,
                        object : WNEventListenerInterface {
                            override fun onSuccess(yesno: Any?) {
                                switchChannel(channel)
                            }

                            override fun onError(result: String?, content: Any?) {}
                        }))
            } else {
                switchChannel(channel)
            }
            hideBallonIfNeeded()
        }
    }

    private fun insertToRecyclerView(items: List<NewsItem>) {
        mAdapter.addItems(items)
    }

    private fun showArticle(tabId: Int, position: Int, item: NewsItem) {
        // Articles and tie-up ads open in an in-app web view, and official items use the official
        // variant. Other ads open their external URL with ACTION_VIEW, where a null URL becomes an
        // empty string.
        val intent = if (item.isArticle || item.isTieupAd) {
            Intent(this, if (item.isOfficial) {
                NewsArticleOfficialWebViewActivity::class.java
            } else {
                NewsArticleWebViewActivity::class.java
            }).apply { putExtra("item", item as Parcelable) }
        } else {
            //　その他広告
            Intent(Intent.ACTION_VIEW, Uri.parse(StringUtils.defaultString(item.externalUrl)))
        }
        // Tracking runs before the launch, so the tap is recorded even when no activity can handle
        // the intent and the exception is swallowed.
        track(tabId, position, item)
        try {
            startActivityForResult(intent, GlobalVars.ACTIVITY_RESULT_NEWS_ARTICLE)
        } catch (e: ActivityNotFoundException) {
        }
    }

    private fun track(tabId: Int, position: Int, item: NewsItem) {
        // Articles log a tap and a page view. Tie-up ads log an ad tap and a page view. Other ads
        // log an ad tap and an outbound send.
        if (item.isArticle) {
            NewsTracker.trackTapArticle(tabId, item.id, item.type, position)
            NewsTracker.trackArticlePv(tabId, item.id, item.type, position)
        } else {
            NewsTracker.trackTapAd(tabId, item.id, item.type, position)
            if (item.isTieupAd) {
                NewsTracker.trackArticlePv(tabId, item.id, item.type, position)
            } else {
                NewsTracker.trackArticleSending(tabId, item.id, item.type, position)
            }
        }
    }

    fun switchChannel(channel: OfficialChannel) {
        object : ChannelSwitcher() {
            override fun onApiSuccess() {
                // isFollowed is read only after reset(), so the tracking, the result extra and the
                // dialog all use the value that follows the switch.
                channel.reset()
                track(channel)
                intent.putExtra("isFollowed", channel.isFollowed)
                setResult(Activity.RESULT_OK, intent)
                if (channel.isFollowed) {
                    showDialogIfNeeded()
                    // Set only on a follow, never on an unfollow.
                    mAdapter.isFollowPressed = true
                }
            }

            override fun onRuntimeError() {
                Toast.makeText(this@NewsOfficialAccountActivity,
                        getString(R.string.news_channel_failure), Toast.LENGTH_SHORT).show()
            }

            override fun onFinishExecution() {
                mAdapter.notifyDataSetChanged()
                // On failure, reset() has not run, so the button shows the channel's value from
                // before the switch.
                setFollowButtonVisibility(channel.isFollowed)
            }
        }.execute(this@NewsOfficialAccountActivity, channel.id, mAdapter.isFollowing)
    }

    private fun track(channel: OfficialChannel) {
        if (channel.isFollowed) {
            // Follows and unfollows are logged as separate events, both keyed by channel id.
            NewsTracker.trackOfficialAccountFollow(channel.id)
        } else {
            NewsTracker.trackOfficialAccountUnfollow(channel.id)
        }
    }

    private fun checkIsFollowingTab() {
        // Without a signed-in user no request is made. The button then keeps the adapter's initial
        // value, taken from the "isFollowed" extra.
        User.me()?.let {
            AdApi.createAdService().isFollowingTab(it.user_id.toInt(), mId)
                    .enqueue(object : ApiCallback<IsFollowingTabResponse>(this) {
                        override fun onSuccess(response: IsFollowingTabResponse) {
                            // A missing result or field leaves the current state unchanged, as
                            // does a failure.
                            response.result?.is_following_tab?.let {
                                setFollowButtonVisibility(it)
                            }
                        }
                        override fun onFailure() {}
                    })
        }
    }

    private fun showProgressBar() {
        mProgressBar.visibility = View.VISIBLE
    }

    private fun hideProgressBar() {
        mProgressBar.visibility = View.GONE
    }


    fun setFollowButtonVisibility(isFollowing: Boolean) {
        // The follow button is drawn from this flag, so a full refresh is needed for it to change.
        mAdapter.isFollowing = isFollowing
        mAdapter.notifyDataSetChanged()
    }

    private fun hasNeverShownNewsOfficialAccountAddedDialog(): Boolean {
        // Both flags use getIntWithUserId and default to 0, so a new user sees the dialog and
        // balloon again.
        return WNSharedPreferences.getIntWithUserId(this,
                "shownNewsOfficialAccountAddedDialog", 0) == 0
    }

    private fun setShownNewsOfficialAccountAddedDialog() {
        WNSharedPreferences.putIntWithUserId(this,
                "shownNewsOfficialAccountAddedDialog", 1)
    }

    private fun hasNeverShownNewsOfficialAccountFollowBalloon(): Boolean {
        return WNSharedPreferences.getIntWithUserId(this, "newsOfficialAccountFollowBalloonShown", 0) == 0
    }

    private fun setShownNewsOfficialAccountFollowBalloon() {
        WNSharedPreferences.putIntWithUserId(this,
                "newsOfficialAccountFollowBalloonShown", 1)
    }

    private fun trackItemsImp(items: List<NewsItem>) {
        // Each item is logged with tab id -1, matching the id that the article clicks use.
        items.forEach { NewsTracker.trackArticleImp(-1, it.id, it.type) }
    }

}
