/*
 * Turns every case-insensitive occurrence of each given title in a text into a tappable link that
 * opens WebViewActivity with that title and URL. exec builds the spanned text through
 * createLinkText, then installs LinkMovementMethod, without which the spans would be drawn but
 * would not react to taps.
 */
package jp.sydatro.android.util

import android.content.Context
import android.content.Intent
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

import java.util.regex.Pattern

import jp.sydatro.android.activity.WebViewActivity

class TextClickable {
    /**
     * Each tap launches WebViewActivity, passing the title under "pageTitle" and the address under
     * "url".
     */
    private class UrlClickableSpan(val context: Context, val title: String, val url: String) : ClickableSpan() {

        override fun onClick(widget: View?) {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("pageTitle", title)
            intent.putExtra("url", url)
            context.startActivity(intent)
        }
    }

    data class Params(val title: String, val url: String)

    companion object {
        @JvmStatic fun exec(context: Context, view: TextView, text: String, paramsAry: Array<Params>) {
            view.text = TextClickable.createLinkText(context, text, paramsAry)
            view.movementMethod = LinkMovementMethod.getInstance()
        }

        private fun createLinkText(context: Context, text: String, paramsAry: Array<Params>): SpannableString {
            val spannableString = SpannableString(text)

            for(params in paramsAry) {
                // Matching ignores case, so the title "help" also links "Help" and "HELP".
                val pattern = Pattern.compile(params.title, Pattern.CASE_INSENSITIVE)
                val matcher = pattern.matcher(text)

                while (matcher.find()) {
                    // Every match gets its own span, and the exclusive-exclusive bounds keep text
                    // inserted at either edge outside the link.
                    spannableString.setSpan(UrlClickableSpan(context, params.title, params.url), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }

            return spannableString
        }
    }
}
