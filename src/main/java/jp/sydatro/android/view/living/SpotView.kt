/*
 * Renders a spot suggestion card with an optional Picasso-loaded image, a title and a text, and
 * opens its target when tapped. render stores the post in suggestion, which getPost and tap read,
 * so render must first run with a SuggestionSpot. Tapping picks one target by priority and may
 * record the tap, while deleting goes through a confirmation dialog.
 */
package jp.sydatro.android.view.living

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.squareup.picasso.Picasso

import jp.sydatro.android.R
import jp.sydatro.android.lib.handelDeepLink
import jp.sydatro.android.lib.isDeepLink
import jp.sydatro.android.model.post.Post
import jp.sydatro.android.model.post.SuggestionSpot
import jp.sydatro.android.util.HomeAction
import jp.sydatro.android.util.WNConfirmDialog

class SpotView(context: Context) : PostSuggestionBaseView(context) {
    lateinit var suggestion: SuggestionSpot

    init {
        LayoutInflater.from(context).inflate(R.layout.row_living_spot, this)
    }

    /**
     * Safe cast: a null or non-SuggestionSpot post is ignored and leaves suggestion unchanged.
     */
    override fun render(context: Context, post: Post?) {
        (post as? SuggestionSpot)?.let { suggestion ->
            this.suggestion = suggestion

            findViewById<ImageView?>(R.id.spot_image)?.let {
                render(it, this.suggestion.imageUrl)
            }

            // The image is set before this check, so it still shows when both texts are empty and
            // the text area is hidden.
            if (suggestion.title.isEmpty() && (suggestion.text.isEmpty())) {
                findViewById<View?>(R.id.spot_text_area)?.visibility = View.GONE
                return
            }
            // This check uses isEmpty, while the helper uses isNotBlank, so a title of only spaces
            // keeps the area visible but hides the title view.
            findViewById<View?>(R.id.spot_text_area)?.visibility = View.VISIBLE

            findViewById<TextView?>(R.id.spot_title)?.let {
                render(it, suggestion.title)
            }

            findViewById<TextView?>(R.id.spot_text)?.let {
                render(it, suggestion.text)
            }
        }
    }

    private fun render(view: TextView, text: String) {
        if (text.isNotBlank()) {
            view.visibility = View.VISIBLE
            view.text = text
        } else {
            view.visibility = View.GONE
        }
    }

    private fun render(view: ImageView, url: String) {
        if (url.isNotBlank()) {
            view.visibility = View.VISIBLE
            Picasso.get()
                .load(url)
                .into(view)
        } else {
            view.visibility = View.GONE
        }
    }

    override fun getPost(): Post {
        return suggestion
    }

    /**
     * Order of targets: a deep link first, then any other non-blank url as an ACTION_VIEW intent,
     * and only with a blank url the action's exec.
     */
    override fun tap(v: View) {
        if (suggestion.url.isDeepLink()) {
            suggestion.url.handelDeepLink()
        } else {
            if (suggestion.url.isNotBlank()) {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(suggestion.url)))
            } else {
                suggestion.action.exec()
            }
        }

        // For example, a blank url with HomeAction.Nothing runs exec but records no tap, while any
        // non-blank url is always tracked.
        if (!suggestion.url.isBlank() || suggestion.action !is HomeAction.Nothing) {
            suggestion.trackTap()
        }
    }

    override fun delete(listener: () -> Unit) {
        WNConfirmDialog.show(
            context,
            "",
            context.getString(R.string.confirm_delete),
            { listener() }
        )
    }

    enum class Action(val key: String) {
        OPEN_NEWS_ITEM("open_news_item"),
        OPEN_NEWS_TAB_FOLLOW_PAGE("open_news_tab_follow_page"),
        OPEN_PHOTO_DATE_DL_PAGE("open_photo_data_dl_page")
    }
}
