/*
 * Shows the order-complete screen for a photo calendar. It previews the calendar passed in the
 * intent, adds a close button, and turns words in two notice texts into tappable links. One link
 * opens a support mail through SupportMailOpener. The others start StorePhotoCalendarLpActivity in
 * QA mode with an anchor tag, which that screen appends to the FAQ URL. Each time the screen
 * starts, the view is reported to StoreCalendarTracker.
 */
package jp.sydatro.android.activity.store

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import jp.sydatro.android.R
import jp.sydatro.android.activity.WithBarActivity
import jp.sydatro.android.lib.WNImageButton
import jp.sydatro.android.model.store.PhotoCalendar
import jp.sydatro.android.util.SupportMailOpener
import jp.sydatro.android.util.tracker.StoreCalendarTracker
import jp.sydatro.android.view.store.CalendarPreView

class StoreOrderCompleteActivity : WithBarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent(R.layout.activity_store_order_complete)
        setTitleLabel(getString(R.string.store_calendar_order_finish_title))

        // The calendar is read under PhotoCalendar.Key.Object.key and handed to the preview, which
        // is initialized in VIEW mode.
        val photoCalendar = intent.getParcelableExtra<PhotoCalendar>(PhotoCalendar.Key.Object.key)

        findViewById<CalendarPreView>(R.id.calendar_preview)?.also {
            it.init(photoCalendar, CalendarPreView.Type.VIEW)
        }

        setNaviButtons()

        findViewById<TextView>(R.id.attention4)?.also { view ->
            val text = view.text.toString()
            val linkText = getString(R.string.store_support_mail_address)
            // Appending the view's own text copies it into a builder that can take spans; the
            // plain String copy is used only to find where the link word sits.
            val builder = SpannableStringBuilder().also {
                it.append(view.text)
            }
            // The span covers only the first place the support address string appears in the
            // notice.
            val linkIndex = text.indexOf(linkText)
            builder.setSpan(
                    object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            val address = getString(R.string.store_support_mail_address)
                            val body = getString(R.string.store_contact_description)
                            // Mails the support address with the contact description as the body,
                            // passes an empty string as the fourth argument, and marks the source
                            // as Other.
                            SupportMailOpener.exec(this@StoreOrderCompleteActivity, address, body, "", SupportMailOpener.From.Other)
                        }
                    },
                    linkIndex, linkIndex + linkText.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            view.text = builder
            // LinkMovementMethod lets the ClickableSpan receive taps; without it the text shows
            // but does not react.
            view.movementMethod = LinkMovementMethod.getInstance()
        }

        findViewById<TextView>(R.id.attention5)?.also { view ->
            val text = view.text.toString()
            val linkText = getString(R.string.store_calendar_link_word)
            val builder = SpannableStringBuilder().also {
                it.append(view.text)
            }
            val index1 = text.indexOf(linkText)
            builder.setWordLink(StorePhotoCalendarLpActivity.QAAnchor.Delivery, index1, linkText)

            // The next occurrence of the same word links to the stop-order answer
            val index2 = text.indexOf(linkText, linkText.length + index1)
            // If the word appears only once, only the delivery link is added.
            if (index2 >= 0) {
                builder.setWordLink(StorePhotoCalendarLpActivity.QAAnchor.StopOrder, index2, linkText)
            }

            view.text = builder
            view.movementMethod = LinkMovementMethod.getInstance()
        }

    }

    /**
     * Spans linkWord.length characters from firstIndex with a link that opens the QA page at the
     * given anchor. The anchor tag is read once, when the span is created.
     */
    private fun SpannableStringBuilder.setWordLink(anchor: StorePhotoCalendarLpActivity.QAAnchor, firstIndex: Int, linkWord: String) {
        val anchorText = anchor.tag
        setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(this@StoreOrderCompleteActivity, StorePhotoCalendarLpActivity::class.java)
                // The type is passed as the enum name, which StorePhotoCalendarLpActivity compares
                // with Type.QA.name to choose the FAQ URL.
                intent.putExtra(StorePhotoCalendarLpActivity.Key.Type.key, StorePhotoCalendarLpActivity.Type.QA.name)
                intent.putExtra(StorePhotoCalendarLpActivity.Key.Anchor.key, anchorText)
                startActivity(intent)
            }
        }, firstIndex, firstIndex + linkWord.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    override fun onStart() {
        super.onStart()
        // Placed in onStart so the screen is tracked whenever it becomes visible again, not only
        // on creation.
        StoreCalendarTracker.trackScreenPhotoCalendarOrderCompletePage()
    }

    private fun setNaviButtons() {
        val closeButton = (layoutInflater.inflate(R.layout.parts_button_navi_close, null) as WNImageButton).apply {
            setOnClickListener {
                // RESULT_OK tells a caller that started this screen for a result that it was
                // closed through the close button.
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
        // The close button is the only entry of the first array; the other two slots are null.
        super.setNaviButtons(arrayOf(closeButton), null, null)
    }

}
