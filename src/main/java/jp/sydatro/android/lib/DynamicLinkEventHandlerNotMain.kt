/*
 * Default Otto subscriber methods that turn deep-link events into screen launches for any
 * implementer that supplies a weak context. Each handler first resolves weakContext and does
 * nothing if the context has been collected. Photo-data and tab events start an activity at once.
 * Article events launch only from an ArticleLoader success callback. Official-account events use
 * the channel carried by the event or fetch one by tab id, and both paths end in
 * startOfficialActivity.
 */
package jp.sydatro.android.lib

import android.content.Context
import android.content.Intent
import android.os.Parcelable

import com.squareup.otto.Subscribe

import java.lang.ref.WeakReference

import jp.sydatro.android.activity.SydatroActivity
import jp.sydatro.android.activity.news.NewsArticleOfficialWebViewActivity
import jp.sydatro.android.activity.news.NewsArticleWebViewActivity
import jp.sydatro.android.activity.news.NewsOfficialAccountActivity
import jp.sydatro.android.activity.photoData.PhotoDataWebActivity
import jp.sydatro.android.event.EventOpenPhotoDataDLPage
import jp.sydatro.android.event.EventOpenTab
import jp.sydatro.android.event.EventShowArticle
import jp.sydatro.android.event.EventShowOfficialAccount
import jp.sydatro.android.model.ModelBase
import jp.sydatro.android.model.news.NewsItem
import jp.sydatro.android.model.news.Tab
import jp.sydatro.android.network.AdApi
import jp.sydatro.android.struct.OfficialChannel

import jp.sydatro.android.network.ApiCallback

interface DynamicLinkEventHandlerNotMain : DynamicLinkEventInterface {
    /**
     * Held weakly so that a pending event or network callback does not keep the context alive; the
     * implementer supplies it.
     */
    val weakContext: WeakReference<Context>

    @Subscribe
    override fun openPhotoDataDLPage(event: EventOpenPhotoDataDLPage) {
        weakContext.get()?.let { context ->
            val intent = Intent(context, PhotoDataWebActivity::class.java)
            intent.putExtra(PhotoDataWebActivity.Key.OpenDLPage.name, true)
            context.startActivity(intent)
        }
    }

    @Subscribe
    override fun openTab(event: EventOpenTab) {
        weakContext.get()?.let { context ->
            val intent = Intent(context, SydatroActivity::class.java)
            intent.putExtra("tabId", event.tabId)
            context.startActivity(intent)
        }
    }

    @Subscribe
    override fun showArticle(event: EventShowArticle) {
        weakContext.get()?.let { context ->
            object : ArticleLoader() {
                override fun onFinishExecution() {}
                override fun onApiSuccess() {
                    val item = NewsItem.getItem(event.itemId, event.itemType)
                    // Invalid items open no screen.
                    if (item.isInvalid) return
                    // Official items open in the official web view and all others in the regular
                    // one.
                    val cls = if (item.isOfficial) {
                        NewsArticleOfficialWebViewActivity::class.java
                    } else {
                        NewsArticleWebViewActivity::class.java
                    }
                    val intent = Intent(context, cls)
                    intent.putExtra("item", item as Parcelable)
                    context.startActivity(intent)
                }

                override fun onRuntimeError() {
                }
            }.executeItem(context, event.itemId, event.itemType)
        }
    }

    @Subscribe
    override fun showOfficialAccount(event: EventShowOfficialAccount) {
        weakContext.get()?.let { context ->
            val channel = event.channel
            // Computed before any network call, so it reflects whether any Tab rows existed when
            // the event arrived; zero rows gives true.
            val isUnread = ModelBase.countAll(Tab::class.java) == 0L
            if (!channel.isEmpty) {
                startOfficialActivity(isUnread, channel)
            } else {
                // An empty channel is fetched by tab id instead. A null result, a null
                // official_account_tab or a failure opens nothing.
                val service = AdApi.createAdService()
                service.getOfficialAccountByTabId(event.tabId)
                    .enqueue(object : ApiCallback<jp.sydatro.android.model.retrofit.GetOfficialAccountResponse>(context) {
                        override fun onSuccess(response: jp.sydatro.android.model.retrofit.GetOfficialAccountResponse) {
                            val official = response.result?.official_account_tab ?: return
                            startOfficialActivity(isUnread, OfficialChannel(official))
                        }

                        override fun onFailure() {
                        }
                    })
            }
        }
    }

    /**
     * Re-reads weakContext instead of taking the caller's context, because it may run from the
     * async callback after that context has gone.
     */
    private fun startOfficialActivity(isUnread: Boolean, channel: OfficialChannel) {
        weakContext.get()?.let { context ->
            var intent = Intent(context, NewsOfficialAccountActivity::class.java)
            intent.putExtra("isUnread", isUnread)
            intent = channel.putChannelValuesToIntent(intent, true)
            context.startActivity(intent)
        }
    }
}
