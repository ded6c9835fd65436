/*
 * Lets the user edit a calendar message passed in through the intent, caps its length by layout
 * type, and posts it to the store calendar service. onCreate inflates the layout, adds the cancel
 * button, wires the editor and its counter, then binds save. A successful post returns the saved
 * text as the activity result and closes the screen.
 */
package jp.sydatro.android.activity.store

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import jp.sydatro.android.R
import jp.sydatro.android.activity.WithBarActivity
import jp.sydatro.android.lib.WNImageButton
import jp.sydatro.android.model.store.LayoutType
import jp.sydatro.android.model.store.PhotoCalendar
import jp.sydatro.android.network.StoreCalendarService
import jp.sydatro.android.util.WNAPICallback
import jp.sydatro.android.util.WNModalLoader
import jp.sydatro.android.util.tracker.StoreCalendarTracker

import retrofit2.Call
import retrofit2.Response

class StoreCalendarMessageEdit : WithBarActivity() {
    /**
     * Resolved on first use in setMessageView, which runs after setContent, so the view exists by
     * then.
     */
    private val editText by lazy {
        this.findViewById<EditText>(R.id.messageInputView)
    }
    private val message by lazy {
        // Falls back to an empty string when the caller passes no message extra.
        this.intent.getStringExtra(PhotoCalendar.Key.Message.key) ?: ""
    }
    private val layoutType by lazy {
        // Raw layout code from the intent, 0 when the extra is absent; setMessageView maps it
        // through LayoutType.from.
        this.intent.getIntExtra(PhotoCalendar.Key.LayoutType.key, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContent(R.layout.activity_store_calendar_message_edit)
        this.setNaviButtons()

        this.setMessageView()

        this.findViewById<Button>(R.id.store_message_save_button).setOnClickListener { this.save() }
    }

    private fun setMessageView() {
        val countTextView = this.findViewById<TextView>(R.id.messgeCountTextView)
        val layout = LayoutType.from(this.layoutType)
        // Record allows 40 characters and Letter 80. Any other layout gets 0, so the length filter
        // admits no typed characters.
        val payloadMaxLength = when (layout) {
            LayoutType.Record -> 40
            LayoutType.Letter -> 80
            else -> 0
        }

        // The watcher is registered before the initial text is set, so the counter is filled in
        // from the start. For example, a 12-character message under Letter shows 12 against 80.
        this.editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    val text = getString(R.string.store_edit_message_count, it.length, payloadMaxLength)
                    countTextView.text = text
                }
            }
        })
        // The text is set before the filter is installed. TextView applies its filters on setText,
        // so setting it afterwards would cut an over-long incoming message.
        this.editText.text = Editable.Factory.getInstance().newEditable(this.message)
        this.editText.filters = arrayOf(InputFilter.LengthFilter(payloadMaxLength))
    }

    private fun setNaviButtons() {
        // Inflated with no parent and handed to the bar as the only button in the first array.
        // Cancelling finishes without setting a result.
        val cancelButton = this.layoutInflater.inflate(R.layout.parts_button_navi_cancel, null) as WNImageButton
        cancelButton.setOnClickListener { this.finish() }
        super.setNaviButtons(arrayOf(cancelButton), null, null)
    }

    override fun onStart() {
        super.onStart()
        StoreCalendarTracker.trackScreenPhotoCalendarEditMessagePage()
    }

    private fun save() {
        val loader = WNModalLoader(this)
        loader.show()
        StoreCalendarTracker.trackPhotoCalendarMessageSaveButtonTap()
        // Line breaks are stripped before sending, so a break between "a" and "b" is posted and
        // returned as "ab".
        val message = this.editText.text.toString().replace("\n".toRegex(), "")
        val request = StoreCalendarService.MessageRequest(message)
        StoreCalendarService.getInstance().postMessage(request).enqueue(object : WNAPICallback<StoreCalendarService.Base<Any?>>(this) {
            override fun onSuccess(response: StoreCalendarService.Base<Any?>?) {
                // The caller gets the cleaned text back under the same key it used to pass the
                // original in.
                this@StoreCalendarMessageEdit.setResult(Activity.RESULT_OK, Intent().apply {
                    this.putExtra(PhotoCalendar.Key.Message.key, message)
                })
                this@StoreCalendarMessageEdit.finish()
            }

            override fun onFailure(call: Call<StoreCalendarService.Base<Any?>>, t: Throwable) {
                // Hidden here and in onResponse so the modal does not stay up once the call ends,
                // whichever path it takes.
                loader.hide()
            }

            override fun onResponse(call: Call<StoreCalendarService.Base<Any?>>, response: Response<StoreCalendarService.Base<Any?>>) {
                super.onResponse(call, response)
                loader.hide()
            }
        })
    }
}
