/*
 * Shows a news article in a WebView and, for items the server still allows, reveals reaction
 * buttons and, for official or tie-up items, an official account panel. Three asynchronous signals
 * can arrive in any order: the page finishing (mIsFinished), the browsable check (mIsBrowsable)
 * and the official account load (mIsLoadedOfficialAccountData). Each callback re-tests the
 * combined condition, so whichever arrives last shows the views. Toggling a reaction posts a
 * tweet, stores the reaction locally and broadcasts the new post, while mIsPosting keeps reaction
 * requests from overlapping. The activity is on the event bus from onCreate to onDestroy, and a
 * bottom balloon fades in or out as scrolling nears the end.
 */
package jp.sydatro.android.activity.news

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.NestedScrollView
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.squareup.otto.Subscribe
import com.squareup.picasso.Picasso

import java.io.Serializable
import java.lang.ref.WeakReference

import jp.sydatro.android.GlobalVars
import jp.sydatro.android.R
import jp.sydatro.android.event.EventOpenPhotoDataDLPage
import jp.sydatro.android.event.EventOpenTab
import jp.sydatro.android.event.EventShowArticle
import jp.sydatro.android.event.EventShowOfficialAccount
import jp.sydatro.android.lib.ChannelLoader
import jp.sydatro.android.lib.DynamicLinkEventHandlerNotMain
import jp.sydatro.android.lib.EventBusHolder
import jp.sydatro.android.lib.ExceptionReport
import jp.sydatro.android.lib.WNEventListener
import jp.sydatro.android.lib.WNEventListenerInterface
import jp.sydatro.android.lib.handelDeepLink
import jp.sydatro.android.lib.isDeepLink
import jp.sydatro.android.model.ModelBase
import jp.sydatro.android.model.User
import jp.sydatro.android.model.news.NewsItem
import jp.sydatro.android.model.news.OfficialAccount
import jp.sydatro.android.model.news.ReactedNewsArticle
import jp.sydatro.android.model.news.Tab
import jp.sydatro.android.model.post.Tweet
import jp.sydatro.android.model.post.TweetFactory
import jp.sydatro.android.model.retrofit.IsBrowsableItemResponse
import jp.sydatro.android.network.AdApi
import jp.sydatro.android.network.ApiCallback
import jp.sydatro.android.network.CountingMultipartEntity
import jp.sydatro.android.struct.OfficialChannel
import jp.sydatro.android.util.Moment
import jp.sydatro.android.util.WNCommonUtil
import jp.sydatro.android.util.news.NewsTracker

import org.apache.commons.lang3.StringUtils
import org.json.JSONException
import org.json.JSONObject

open class NewsArticleWebViewActivity : AppCompatActivity(), DynamicLinkEventHandlerNotMain {

    /**
     * Read from the "item" intent extra; when it is null, most setup steps below return early and
     * the page loads nothing useful.
     */
    internal var mItem: NewsItem? = null
    /**
     * Stays false until checkBrowsable decides. Media items become true at once; if the API call
     * fails it stays false, so the reaction components never show.
     */
    internal var mIsBrowsable: Boolean = false
    /**
     * Read by the official account click listener, which does nothing until the loader has filled
     * this in.
     */
    internal var mOfficialAccount: OfficialAccount? = null
    private var mIsLoadedOfficialAccountData: Boolean = false

    /**
     * Set by onWebViewPageFinished; one of the three conditions gating the components and the
     * official panel.
     */
    private var mIsFinished: Boolean = false
    /**
     * Becomes true on the first touch of the WebView. Until then, http(s) navigations such as
     * redirects during load stay inside the WebView.
     */
    private var mTouched: Boolean = false
    /**
     * True from a reaction click until its handling ends. It is cleared by cancelReaction,
     * afterTweet, failureTweet or postTweet's exception handler.
     */
    private var mIsPosting: Boolean = false
    /**
     * True while a balloon fade runs, so scroll events during the animation cannot start a second
     * one.
     */
    private var mIsFading: Boolean = false

    /**
     * Required by DynamicLinkEventHandlerNotMain; assigned in onCreate before any event can
     * arrive.
     */
    override lateinit var weakContext: WeakReference<Context>

    /**
     * Subclasses may override this layout. The nullable getters below return null when the
     * inflated layout lacks that id.
     */
    internal open val contentLayout: Int get() = R.layout.activity_news_article_web_view
    /**
     * Each getter calls findViewById on every access. The non-null ones assume the layout always
     * contains the id.
     */
    private val mWebView: WebView get() = findViewById(R.id.news_article_web_view)
    private val mBackground: View get() = findViewById(R.id.news_article_web_view_background)
    private val mProgress: View get() = findViewById(R.id.news_article_web_view_progress_wrapper)
    private val mToolbar: Toolbar? get() = findViewById(R.id.news_article_web_view_toolbar)

    private val mScroll: NestedScrollView? get() = findViewById(R.id.news_article_web_view_nested_scroll)
    private val mComponents: View? get() = findViewById(R.id.news_article_web_view_components)
    private val mBalloon: View? get() = findViewById(R.id.news_article_reaction_balloon)
    private val mLike: CompoundButton get() = findViewById(R.id.news_article_reaction_like)
    private val mConcern: CompoundButton get() = findViewById(R.id.news_article_reaction_concern)
    private val mHee: CompoundButton get() = findViewById(R.id.news_article_reaction_hee)
    private val mWant: CompoundButton get() = findViewById(R.id.news_article_reaction_want)

    private val mOfficialAccountBase: View? get() = findViewById(R.id.news_article_official_base)
    private val mOfficialAccountButtonBase: View? get() = findViewById(R.id.news_article_official_button_base)
    private val mOfficialAccountLogo: ImageView? get() = findViewById(R.id.news_article_official_logo)
    private val mOfficialAccountName: TextView? get() = findViewById(R.id.news_article_official_name)
    private val mOfficialAccountDescription: TextView? get() = findViewById(R.id.news_article_official_description)
    private val mRightNaviButton: ImageButton? get() = findViewById(R.id.news_official_account_right_navi)

    /**
     * All three asynchronous results must be in. Each callback that sets one of these flags calls
     * this before showing the panel.
     */
    private fun isOfficialAccountViewDisplayable(): Boolean {
        return mIsFinished && mIsBrowsable && mIsLoadedOfficialAccountData
    }

    /**
     * Order matters: treatIntent fills mItem, which setWebView, checkBrowsable, setToolBar,
     * setReactions and the loader all read. setContentView must precede the first view getter,
     * here the click listeners.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        treatIntent()
        setContentView(contentLayout)
        weakContext = WeakReference(this)
        mLike.setOnClickListener { onLikeClick() }
        mConcern.setOnClickListener { onConcernClick() }
        mHee.setOnClickListener { onHeeClick() }
        mWant.setOnClickListener { onWantClick() }

        setWebView()
        checkBrowsable()
        setToolBar()
        setReactions()
        setScroll()
        // Official and tie-up items both load the same channel data; other items never show the
        // official panel.
        if (mItem?.isOfficial == true) {
            loadOfficialChannelData()
        } else if (mItem?.isTieupAd == true) {
            loadOfficialChannelData()
        }
        // Registered last, so bus events reach an activity whose views and listeners are already
        // set up.
        EventBusHolder.get().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHolder.get().unregister(this)
    }

    /**
     * ACTIVITY_RESULT_NEWS_OFFICIAL_CHANNEL is the request code used when opening the official
     * account screen. The follow result is passed on to this activity's caller by reusing its own
     * launch intent.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The activity is not finished here. The caller sees this result only when the user later
        // leaves the article. A RESULT_OK result is expected to carry data.
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == GlobalVars.ACTIVITY_RESULT_NEWS_ARTICLE || requestCode == GlobalVars.ACTIVITY_RESULT_NEWS_OFFICIAL_CHANNEL) {
            if (resultCode == Activity.RESULT_OK) {
                val isFollowed = data!!.getBooleanExtra("isFollowed", false)
                val intent = intent
                intent.putExtra("isFollowed", isFollowed)
                setResult(Activity.RESULT_OK, intent)
            }
        }
    }

    private fun treatIntent() {
        // getParcelableExtra returns null when the extra is absent.
        mItem = intent.getParcelableExtra("item")
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setWebView() {
        val webView = mWebView
        webView.webViewClient = NewsWebViewClient()
        webView.webChromeClient = WebChromeClient()
        webView.settings.javaScriptEnabled = true
        // Appends the app marker and version to the WebView's default user agent, so every page
        // request carries them.
        val agent = webView.settings.userAgentString
        webView.settings.userAgentString = "$agent sydatroApp/${GlobalVars.appVersion}"
        webView.loadUrl(mItem?.inappUrl)
        // Returning false lets the WebView still process the touch, so scrolling and taps keep
        // working.
        webView.setOnTouchListener { _, _ ->
            mTouched = true
            false
        }
        // From Lollipop on, WebView blocks http subresources on https pages by default. This lets
        // such article pages load their images, while http scripts stay blocked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
    }

    /**
     * Routes both shouldOverrideUrlLoading overloads to one decision and reports page completion
     * to the activity.
     */
    private inner class NewsWebViewClient : WebViewClient() {

        /**
         * Per client instance; set on the first finished page and never reset, so later pages
         * count as loaded.
         */
        private var mLoaded: Boolean = false

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            mLoaded = true

            // The progress overlay is hidden before the activity checks whether to reveal its
            // components.
            mProgress.visibility = View.GONE
            onWebViewPageFinished()
        }

        @TargetApi(Build.VERSION_CODES.N)
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            return shouldOverrideUrlLoadingInner(request.url.toString())
        }

        @Suppress("OverridingDeprecatedMember")
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            return shouldOverrideUrlLoadingInner(url)
        }

        // Web links tapped by the user after the page has loaded open in an external browser
        private fun shouldOverrideUrlLoadingInner(url: String?): Boolean {
            // A null URL returns true, which cancels the navigation.
            if (null == url) return true
            // Deep links are handed to the app and cancelled in the WebView whether or not the
            // page has loaded or been touched.
            if (url.isDeepLink()) {
                url.handelDeepLink()
                return true
            }

            // Returning false lets the WebView load the URL itself. Both the first load and a user
            // touch are needed before links leave the app.
            if (!mLoaded || !mTouched) return false

            val isHttp = url.startsWith("http://")
            val isHttps = url.startsWith("https://")

            // Non-web schemes stay with the WebView even after a touch.
            if (!isHttp && !isHttps) return false

            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            return true
        }
    }

    /**
     * Media items skip the network. Others ask AdApi, which keys the check on item id and type.
     */
    private fun checkBrowsable() {
        val item = mItem ?: return
        if (item.isMedia) {
            mIsBrowsable = true
            return
        }

        val service = AdApi.createAdService()
        service.isBrowsableItem(item.id, item.type)
                .enqueue(object : ApiCallback<IsBrowsableItemResponse>(this) {
                    override fun onSuccess(model: IsBrowsableItemResponse) {
                        mIsBrowsable = model.result.is_browsable
                        onCheckedBrowsable()
                    }

                    // On failure nothing runs: mIsBrowsable stays false and onCheckedBrowsable is
                    // never called, so the background keeps its default colour.
                    override fun onFailure() {
                    }
                })
    }

    /**
     * Counterpart to onWebViewPageFinished. If the page finished first with mIsBrowsable false,
     * nothing showed then; a later true response reveals the components here.
     */
    internal open fun onCheckedBrowsable() {
        if (mIsFinished && mIsBrowsable) {
            mComponents?.visibility = View.VISIBLE
        }
        if (isOfficialAccountViewDisplayable()) {
            mOfficialAccountBase?.visibility = View.VISIBLE
        }
        // Not browsable means expired: the background switches to the expired colour whether or
        // not the page has finished.
        if (!mIsBrowsable) {
            mBackground.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.news_web_view_expired_background, null))
        }
    }

    /**
     * Layouts without a toolbar skip this. The navigation icon behaves like the back button.
     */
    internal open fun setToolBar() {
        val toolbar = mToolbar ?: return
        toolbar.setTitleTextColor(ResourcesCompat.getColor(toolbar.resources, R.color.news_orange, null))
        toolbar.title = mItem?.displayName
        toolbar.setNavigationOnClickListener(onBack())
    }

    /**
     * Restores buttons for reactions stored locally for this article. It only checks buttons and
     * never unchecks any.
     */
    private fun setReactions() {
        val item = mItem ?: return
        val reactions = ReactedNewsArticle.getReactions(item.id)
        for (reaction in reactions) {
            getCheck(reaction.reactionType)?.isChecked = true
        }
    }

    internal open fun setScroll() {
        // restOfScroll is the distance in pixels to the bottom. With content 5000 tall, viewport
        // 1800 and scrollY 2500, it is 700, below 1000, so the balloon fades in.
        val scroll = mScroll ?: return
        scroll.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
            toggleBalloon(scroll.getChildAt(0).height - scroll.height - scrollY)
        })
    }

    /**
     * A value exactly equal to BALLOON_TOGGLE_POINT matches neither branch, so nothing changes. A
     * fade starts only when the current visibility differs from the target.
     */
    internal fun toggleBalloon(restOfScroll: Int) {
        if (mIsFading) return
        if (restOfScroll < BALLOON_TOGGLE_POINT && mBalloon!!.visibility == View.GONE) {
            toggleBalloon(true)
        } else if (restOfScroll > BALLOON_TOGGLE_POINT && mBalloon!!.visibility == View.VISIBLE) {
            toggleBalloon(false)
        }
    }

    private fun toggleBalloon(toVisible: Boolean) {
        // The flag is set before starting, and only onAnimationEnd clears it.
        mIsFading = true
        val anim = AnimationUtils.loadAnimation(this, if (toVisible) R.anim.fade_in else R.anim.fade_out)
        anim.setAnimationListener(onToggleBalloon(toVisible))
        mBalloon?.startAnimation(anim)
    }

    /**
     * A fade-in makes the balloon visible at start so the animation is seen. A fade-out hides it
     * only at the end, after it has faded.
     */
    private fun onToggleBalloon(toVisible: Boolean): Animation.AnimationListener {
        return object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                if (toVisible) mBalloon?.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animation) {
                if (!toVisible) mBalloon?.visibility = View.GONE
                mIsFading = false
            }

            override fun onAnimationRepeat(animation: Animation) {}
        }
    }

    internal fun onBack(): View.OnClickListener {
        return View.OnClickListener { onBackPressed() }
    }

    /**
     * Reaction codes 0 to 3 must match getCheck's mapping and the codes stored by
     * ReactedNewsArticle.
     */
    private fun onLikeClick() {
        onReactionClick(mLike, 0)
    }

    private fun onConcernClick() {
        onReactionClick(mConcern, 1)
    }

    private fun onHeeClick() {
        onReactionClick(mHee, 2)
    }

    private fun onWantClick() {
        onReactionClick(mWant, 3)
    }

    /**
     * A CompoundButton has already flipped its checked state when the click listener runs. Checked
     * means the user just turned the reaction on, so it is posted; unchecked means cancel. During
     * a post, the flip is reversed to undo the tap.
     */
    private fun onReactionClick(check: CompoundButton?, reactionType: Int) {
        if (mIsPosting) {
            check?.let {
                it.isChecked = !it.isChecked
            }
            return
        }
        mIsPosting = true

        if (check != null && check.isChecked) {
            doReaction(reactionType)
        } else {
            cancelReaction(reactionType)
        }
    }

    private fun doReaction(reactionType: Int) {
        postTweet(reactionType)
    }

    /**
     * Cancelling is local only: the stored reaction is deleted and the tracker notified, with no
     * network call here.
     */
    private fun cancelReaction(reactionType: Int) {
        mItem?.let {
            ReactedNewsArticle.deleteReaction(it.id, reactionType)
            NewsTracker.trackArticleShareOff(it.id, it.type, reactionType)
            mIsPosting = false
        }
    }

    /**
     * A null tweet from createTweet makes the !! throw a NullPointerException, and a missing user
     * throws from createTweet. Both are RuntimeExceptions, caught below, logged, and clear
     * mIsPosting.
     */
    private fun postTweet(reactionType: Int) {
        try {
            createTweet(reactionType)!!.post(this, WNEventListener(this, object : WNEventListenerInterface {
                override fun onSuccess(obj: Any?) {
                    (obj as? JSONObject)?.let {
                        afterTweet(it, reactionType)
                    }
                }

                // failureTweet runs only when the error carries an object.
                override fun onError(status: String?, obj: Any?) {
                    obj?.let {
                        failureTweet(reactionType, it)
                    }
                }
            }), CountingMultipartEntity.ProgressListener { _, _ ->
            })
        } catch (e: RuntimeException) {
            ExceptionReport.log(e)
            mIsPosting = false
        }
    }

    /**
     * The toast shows before the response is parsed. The finally block clears mIsPosting on every
     * path inside the let, including JSONException.
     */
    private fun afterTweet(json: JSONObject, reactionType: Int) {
        Toast.makeText(this,
                getString(R.string.news_reaction_tweet_toast, getString(ReactedNewsArticle.getReactionStringId(reactionType))),
                Toast.LENGTH_SHORT)
                .show()

        mItem?.let {
            NewsTracker.trackArticleShareOn(it.id, it.type, reactionType)
            try {
                // The created tweet is read from data.tweet in the response. A null tweet or a
                // parse error unchecks the button instead of recording the reaction.
                val tweet = TweetFactory.createByType(json.getJSONObject("data").getJSONObject("tweet"))
                if (tweet != null) {
                    tweet.save()

                    // Saves the tweet, broadcasts it inside the app under this action, then stores
                    // the reaction so setReactions restores it next time.
                    val intent = Intent("jp.sydatro.android.ADD_POST_TO_LIVING")
                    intent.putExtra("tweet", tweet as Serializable)
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent)

                    ReactedNewsArticle(it, reactionType).create()
                    getCheck(reactionType)?.isChecked = true
                } else {
                    getCheck(reactionType)?.isChecked = false
                }

            } catch (e: JSONException) {
                ExceptionReport.log(e)
                getCheck(reactionType)?.isChecked = false
            } finally {
                mIsPosting = false
            }
        }
    }

    /**
     * Unchecks the button to undo the user's toggle, then shows a message taken from the error
     * object, or the generic failure text.
     */
    private fun failureTweet(reactionType: Int, obj: Any) {
        getCheck(reactionType)?.isChecked = false

        Toast.makeText(this, WNCommonUtil.getMessage(obj, getString(R.string.news_reaction_tweet_failure)), Toast.LENGTH_SHORT).show()
        mIsPosting = false
    }

    /**
     * Any code other than 1, 2 or 3, including 0, maps to the like button.
     */
    private fun getCheck(reactionType: Int): CompoundButton? {
        when (reactionType) {
            1 -> return mConcern
            2 -> return mHee
            3 -> return mWant
            else -> return mLike
        }
    }

    /**
     * Builds the post parameters from the current user and the item. A missing user throws a
     * RuntimeException that the JSONException handler does not catch, so it reaches postTweet.
     * After a JSONException, the partly filled param still goes to TweetFactory.
     */
    private fun createTweet(reactionType: Int): Tweet? {
        val param = JSONObject()
        try {
            val me = User.me() ?: throw RuntimeException("user is null")
            param.put("user_id", me.userId)
            param.put("family_id", me.familyId)
            // The tweet text is formatted from the user's name and the reaction's label string.
            param.put("tweet", getString(R.string.news_reaction_tweet, me.name, getString(ReactedNewsArticle.getReactionStringId(reactionType))))
            // The type is sent as a string, not as a number.
            param.put("type", Tweet.TYPE_NEWS_REACTION.toString())
            param.put("post_date", Moment.getFormattedCurrentTimestamp())

            mItem?.let {
                // Article fields travel as metas so the post can link back to this article. When
                // mItem is null, metas is omitted.
                val metas = JSONObject()
                metas.put("article_id", it.id)
                metas.put("reaction_type", reactionType)
                metas.put("title", it.title)
                metas.put("display_name", it.displayName)
                metas.put("published", it.published)
                metas.put("article_type", it.type)
                metas.put("thumbnail_url", it.thumbnailUrl)
                metas.put("inapp_url", it.inappUrl)
                metas.put("external_url", it.externalUrl)
                // metas is stored as a serialized JSON string, not as a nested object.
                param.put("metas", metas.toString())
            }
        } catch (e: JSONException) {
            ExceptionReport.log(e)
        }

        return TweetFactory.createByType(param)
    }

    /**
     * Called from NewsWebViewClient on every finished page. Like onCheckedBrowsable, it re-checks
     * the gates, so whichever of the two runs last reveals the views.
     */
    internal fun onWebViewPageFinished() {
        mIsFinished = true
        if (mIsBrowsable) {
            mComponents?.visibility = View.VISIBLE
        }
        if (isOfficialAccountViewDisplayable()) {
            mOfficialAccountBase?.visibility = View.VISIBLE
        }
    }

    /**
     * Runtime errors are ignored, leaving mIsLoadedOfficialAccountData false and the official
     * panel hidden.
     */
    private fun loadOfficialChannelData() {
        val item = mItem ?: return

        object : ChannelLoader() {
            override fun onApiSuccess(officialAccount: OfficialAccount) {
                mIsLoadedOfficialAccountData = true
                mOfficialAccount = officialAccount
                setOfficialAccountData(officialAccount)
                // The page and the browsable check may already have completed, so this callback
                // can be the one that shows the panel.
                if (isOfficialAccountViewDisplayable()) {
                    mOfficialAccountBase?.visibility = View.VISIBLE
                }
            }

            override fun onRuntimeError() {}

            override fun onFinishExecution() {

            }
        }.executeWithItem(this, item.id, item.type)
    }

    /**
     * The name is made visible only if the panel is displayable at this moment; otherwise it keeps
     * the layout's visibility. The right navigation button is shown regardless of page or
     * browsable state.
     */
    protected fun setOfficialAccountData(officialAccount: OfficialAccount) {
        val url = officialAccount.logoUrl

        val nameView = mOfficialAccountName
        if (nameView != null) {
            if (isOfficialAccountViewDisplayable()) {
                nameView.visibility = View.VISIBLE
            }
            nameView.paintFlags = nameView.paintFlags or Paint.UNDERLINE_TEXT_FLAG
            nameView.text = officialAccount.name
        }
        mOfficialAccountDescription?.text = officialAccount.description
        mOfficialAccountButtonBase?.setOnClickListener(onClickOfficialView())

        mRightNaviButton?.visibility = View.VISIBLE
        mRightNaviButton?.setOnClickListener(onClickOfficialView())

        // The logo loads only for a non-empty URL; otherwise the view keeps what the layout gives
        // it.
        if (StringUtils.isNotEmpty(url)) {
            Picasso.get().load(url).fit().centerInside().into(mOfficialAccountLogo)
        }
    }

    /**
     * The panel button and the right navigation button each get their own instance. view.id tells
     * them apart for tracking.
     */
    private fun onClickOfficialView(): View.OnClickListener {
        return object : View.OnClickListener {
            override fun onClick(view: View) {
                val account = mOfficialAccount ?: return
                val channel = OfficialChannel(account)
                var intent = Intent(this@NewsArticleWebViewActivity, NewsOfficialAccountActivity::class.java)
                // isUnread is true when no Tab rows are stored locally.
                intent.putExtra("isUnread", ModelBase.countAll(Tab::class.java) == 0L)
                intent = channel.putChannelValuesToIntent(intent, false)
                // The follow result comes back through onActivityResult with this request code.
                startActivityForResult(intent, GlobalVars.ACTIVITY_RESULT_NEWS_OFFICIAL_CHANNEL)

                // Tracking runs after the new screen is launched and only when mItem is set.
                mItem?.let {
                    if (view.id == R.id.news_article_official_button_base) {
                        NewsTracker.trackNewsOpenOfficialAccountDetailViewTap(it.id, it.type)
                    } else if (view.id == R.id.news_official_account_right_navi) {
                        NewsTracker.trackNewsArticleRightNavToOfficialAccountTap(it.id, it.type)
                    }
                }
            }
        }
    }

    @Subscribe
    override fun showOfficialAccount(event: EventShowOfficialAccount) {
        super.showOfficialAccount(event)
    }

    @Subscribe
    override fun showArticle(event: EventShowArticle) {
        super.showArticle(event)
    }

    @Subscribe
    override fun openPhotoDataDLPage(event: EventOpenPhotoDataDLPage) {
        super.openPhotoDataDLPage(event)
    }

    @Subscribe
    override fun openTab(event: EventOpenTab) {
        super.openTab(event)
    }

    companion object {

        /**
         * Pixel distance from the scroll bottom at which the balloon toggles: below it the balloon
         * fades in, above it fades out.
         */
        private var BALLOON_TOGGLE_POINT = 1000
    }
}
