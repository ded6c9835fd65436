/*
 * Hosts a web view without a bar and lays a close control over it that asks for confirmation
 * before finishing. Otto only registers @Subscribe methods declared on the concrete class, so the
 * four overrides exist just to carry the annotation and hand each event to the parent unchanged.
 */
package jp.sydatro.android.activity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import com.squareup.otto.Subscribe

import jp.sydatro.android.R
import jp.sydatro.android.event.EventOpenPhotoDataDLPage
import jp.sydatro.android.event.EventOpenTab
import jp.sydatro.android.event.EventShowArticle
import jp.sydatro.android.event.EventShowOfficialAccount
import jp.sydatro.android.util.WNConfirmDialog

class PhotoBookWebViewActivity : NoBarWebViewActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val baseLayout = findViewById<ViewGroup>(R.id.no_bar_web_view_base)
        // Inflated with attachToRoot false and then added, so it becomes the last child of the
        // base layout.
        val closeView = layoutInflater.inflate(R.layout.view_photo_book_web_view_close, baseLayout, false)
        closeView.setOnClickListener { close() }
        baseLayout.addView(closeView)
    }

    /**
     * Both the overlay and any call to close from the parent go through this dialog. It has an
     * empty title, and only its confirm action finishes the activity.
     */
    override fun close() {
        WNConfirmDialog.show(this,
                "",
                getString(R.string.confirm_photo_book_web_view_back),
                {
                    finish()
                })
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
}
