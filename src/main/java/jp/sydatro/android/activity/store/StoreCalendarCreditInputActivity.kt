/*
 * Collects a payment card (number, holder name, CVC, expiry month and year) and registers it
 * through StoreCalendarService. onCreate builds the spinners, text watchers, save handler and back
 * button. The watchers keep the save button enabled only while all three text fields are
 * non-empty, and they regroup the number into blocks of four. Tapping save builds a Stripe Card,
 * shows a modal loader and validates the card on a background thread with PostTask. Back on the
 * main thread it either shows an error alert or exchanges the card for a Stripe token and posts
 * the token id. A successful post returns RESULT_OK to the caller and closes the screen, and each
 * failure path shown hides the loader.
 */
package jp.sydatro.android.activity.store

import android.app.Activity
import android.os.AsyncTask
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner

import com.stripe.android.model.Card

import java.util.Calendar

import jp.sydatro.android.R
import jp.sydatro.android.activity.WithBarActivity
import jp.sydatro.android.lib.StripeUtil
import jp.sydatro.android.lib.WNImageButton
import jp.sydatro.android.network.StoreCalendarService
import jp.sydatro.android.util.WNAPICallback
import jp.sydatro.android.util.WNAlertDialog
import jp.sydatro.android.util.WNModalLoader
import jp.sydatro.android.util.month
import jp.sydatro.android.util.tracker.StoreCalendarTracker

import retrofit2.Call
import retrofit2.Response

class StoreCalendarCreditInputActivity : WithBarActivity() {

    /**
     * Assigned in setSpinner, which onCreate runs before the save listener can fire; the click
     * handler reads their selected values as the card's expiry.
     */
    private lateinit var monthSpinner: Spinner
    private lateinit var yearSpinner: Spinner

    /**
     * Assigned in setWatcher from the same views the watchers observe, and read as plain strings
     * when the card is built.
     */
    private lateinit var cardNumberText: EditText
    private lateinit var cardNameText: EditText
    private lateinit var cvcText: EditText

    /**
     * Resolved on first use in setClickListener, so setContent must already have run; setWatcher
     * looks up the same id separately.
     */
    private val saveButton by lazy {
        findViewById<Button>(R.id.saveButton)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent(R.layout.activity_photo_calendar_card_infomation)
        setTitleLabel(getString(R.string.store_order_card_info))
        // setContent must come first because every later step looks views up in that layout, and
        // setSpinner and setWatcher assign the lateinit fields the save handler reads.
        setSpinner()
        setWatcher()
        setClickListener()
        setNaviButtons()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so coming back to this screen from another activity is tracked
        // again.
        StoreCalendarTracker.trackScreenPhotoCalendarCreditCardPage()
    }

    private fun setWatcher() {
        val saveButton = findViewById<Button>(R.id.saveButton)

        // Flags shared by the three watchers through the closure; each watcher updates only its
        // own flag and recomputes the button from all three, so the button turns on only once
        // every field has at least one character.
        var cardNumberHasText = false
        var cardNameHasText   = false
        var cvcHasText        = false
        // Passed to the card number watcher, which calls it before reformatting; a null Editable
        // counts as empty.
        val updateStateButton = {text: Editable? ->
            cardNumberHasText = text?.isNotEmpty() ?: false
            saveButton.isEnabled = cardNumberHasText && cardNameHasText && cvcHasText
        }


        findViewById<EditText>(R.id.cardNumberTextView).apply {
            addTextChangedListener(cardNumberWatcher(this, updateStateButton))
            cardNumberText = this
        }

        findViewById<EditText>(R.id.cardNameInput).apply {
            addTextChangedListener(object: TextWatcher {
                override fun afterTextChanged(text: Editable?) {
                    cardNameHasText = text?.isNotEmpty() ?: false
                    saveButton.isEnabled = cardNumberHasText && cardNameHasText && cvcHasText
                }

                override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                }
            })
            cardNameText = this
        }

        findViewById<EditText>(R.id.cvcInput).apply {
            addTextChangedListener(object: TextWatcher {
                override fun afterTextChanged(text: Editable?) {
                    cvcHasText = text?.isNotEmpty() ?: false
                    saveButton.isEnabled = cardNumberHasText && cardNameHasText && cvcHasText
                }

                override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                }
            })
            cvcText = this

        }
    }

    private fun setClickListener() {
        saveButton?.setOnClickListener {
            // Expiry falls back to 0 when a spinner has no selected Int; the number is passed as
            // shown in the field, spaces included.
            val card = Card.Builder(cardNumberText.text.toString(),
                monthSpinner.selectedItem as? Int ?: 0,
                yearSpinner.selectedItem as? Int ?: 0,
                cvcText.text.toString())
                .apply() {
                    name(cardNameText.text.toString())
                }.build()
            // A new loader is created on each tap; every path below that does not finish the
            // activity hides it.
            val wnLoader = WNModalLoader(this)
            wnLoader.show()
            StoreCalendarTracker.trackPhotoCalendarCreditCardChangeButtonTap()

            // PostTask invokes this callback from onPostExecute, on the main thread, so the alert,
            // the Stripe call and the loader updates all happen there.
            PostTask {
                // False comes from PostTask when validateCard rejects the card or the argument
                // count is wrong; the loader is hidden and an alert asks the user to check the
                // input.
                if (it.not()) {
                    wnLoader.hide()
                    WNAlertDialog.show(this, getString(R.string.credit_card_is_incorrect), getString(R.string.confirm_input_message))

                } else {
                    // When no token comes back, only the loader is hidden and no alert is shown;
                    // otherwise just the token id is sent.
                    StripeUtil.getStripeCardToken(this, card)?.let {
                        StoreCalendarService.instance.postCreditCart(
                            StoreCalendarService.CreditCardRequest(it.id)
                        ).enqueue(object : WNAPICallback<StoreCalendarService.Base<Any>>(this) {
                            override fun onFailure(call: Call<StoreCalendarService.Base<Any>>, t: Throwable) {
                                wnLoader.hide()
                            }

                            // Tells the calling activity the card was saved and closes; the loader
                            // is not hidden here because the activity finishes.
                            override fun onSuccess(response: StoreCalendarService.Base<Any>?) {
                                setResult(Activity.RESULT_OK)
                                finish()
                            }

                            // After super.onResponse, an unsuccessful HTTP status hides the
                            // loader; transport errors reach onFailure instead.
                            override fun onResponse(call: Call<StoreCalendarService.Base<Any>>, response: Response<StoreCalendarService.Base<Any>>) {
                                super.onResponse(call, response)
                                if (!response.isSuccessful) {
                                    wnLoader.hide()
                                }
                            }
                        })
                    } ?: wnLoader.hide()
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, card)
        }
    }

    /**
     * Snapshots text and cursor before each edit, then rebuilds the number with a space after
     * every fourth digit while keeping the cursor beside the same digit. A backspace over a
     * separator also removes the digit before it.
     */
    private fun cardNumberWatcher(editText: EditText, updateStateButton: (Editable?)->Unit): TextWatcher {
        return object : TextWatcher {

            /**
             * Filled by beforeTextChanged; afterTextChanged compares against it to recognise a
             * single-character backspace.
             */
            private var beforeText           = ""
            private var beforeSelectionStart = 0
            private var beforeSelectionEnd   = 0
            val SEPARATOR                    = " "[0]

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
                beforeText           = text.toString()
                beforeSelectionStart = editText.selectionStart
                beforeSelectionEnd   = editText.selectionEnd
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            }

            /**
             * Runs once per edit and again after its own replace call; the second pass finds the
             * text already formatted and changes nothing.
             */
            override fun afterTextChanged(text: Editable?) {
                updateStateButton(text)
                val beforeRawLength  = beforeText.length
                val afterRawText     = StringBuilder(text)

                // A single backspace: nothing was selected, the cursor was past index 1 and is now
                // collapsed exactly one place left. separatorDeleted adds that the cursor was not
                // at the end and the removed character was a space.
                val noSelection      = beforeSelectionStart == beforeSelectionEnd
                val deleteKeyEntered = noSelection
                        && beforeSelectionStart > 1
                        && editText.selectionStart == beforeSelectionStart - 1
                        && editText.selectionStart == editText.selectionEnd
                val separatorDeleted = deleteKeyEntered
                        && beforeSelectionStart < beforeRawLength
                        && equalsChatAt(beforeText, beforeSelectionStart - 1, SEPARATOR)
                var selection = editText.selectionStart
                if (separatorDeleted) {
                    // Example: "1111 2222" with the cursor at 5 loses its space to backspace,
                    // leaving "11112222" at 4. beforeText[5] is '2', so index 3 is deleted too,
                    // giving "1112222" at 3, which the steps below turn into "1112 222" with the
                    // cursor at 3.
                    if (!equalsChatAt(beforeText, beforeSelectionStart, SEPARATOR)) {
                        // reset deletion cursor position for not separator deletion
                        // ex)
                        // actual:   1111_[2222]3333 -> input backspace key
                        // expected: 1111[_]22223333
                        afterRawText.deleteCharAt(editText.selectionStart - 1)
                        selection -= 1
                    }
                }

                // Stripping every space and reinserting them gives the same grouping after any
                // typing, paste or deletion; each step returns the cursor shifted by the
                // characters added or removed before it.
                selection = removeSeparators(afterRawText, selection)
                selection = insertSeparator(afterRawText, selection)

                // Replacing only when the result differs ends the recursion, because replace fires
                // this watcher again.
                if (!TextUtils.equals(text, afterRawText) && text != null) {
                    text.replace(0, text.length, afterRawText.toString())
                    // coerceIn keeps the restored cursor inside the new text.
                    editText.setSelection(selection.coerceIn(0, text.length))
                }
            }

            /**
             * Inserts at 4, 9, 14 and 19 of the growing builder, stepping past each inserted
             * space, and stops once the text is no longer than the next position, so no trailing
             * space appears. Example: "12345678" with cursor 6 becomes "1234 5678" with cursor 7,
             * then stops because length 9 is not above 9.
             */
            private fun insertSeparator(sb: StringBuilder, selectionIndex: Int): Int {
                var newSelectionIndex = selectionIndex
                var separateIndex     = 0
                val separatorIndexes  = listOf(4, 4, 4, 4)
                separatorIndexes.forEach {
                    separateIndex += it
                    if (sb.length <= separateIndex) {
                        return newSelectionIndex
                    }
                    sb.insert(separateIndex, SEPARATOR)
                    // A space inserted at or before the cursor pushes it one place right.
                    if (separateIndex <= newSelectionIndex) {
                        newSelectionIndex += 1
                    }
                    separateIndex += 1
                }
                return newSelectionIndex
            }

            private fun removeSeparators(s: String): String {
                return s.replace(oldValue = SEPARATOR.toString(), newValue =  "")
            }

            /**
             * Walks backward so deleting a space does not shift indexes not yet visited; each
             * space before the original cursor pulls the cursor back one. Example: "1234 5678"
             * with cursor 7 becomes "12345678" with cursor 6.
             */
            private fun removeSeparators(sb: StringBuilder, selectionIndex: Int): Int {
                var newSelection = selectionIndex
                for (i in sb.length - 1 downTo 0) {
                    if (sb[i] == SEPARATOR) {
                        sb.deleteCharAt(i)
                        if (i < selectionIndex) {
                            newSelection -= 1
                        }
                    }
                }
                return newSelection
            }

            /**
             * An index at or past the end returns false instead of throwing.
             */
            private fun equalsChatAt(s: CharSequence, index: Int, c: Char): Boolean {
                return index < s.length && s[index] == c
            }
        }
    }

    /**
     * The month spinner gets 1..12, and the year spinner gets the current year through ten years
     * later, 11 entries with the first selected by default. Both are stored in the lateinit
     * fields.
     */
    private fun setSpinner(): Pair<Spinner, Spinner> {
        findViewById<Spinner>(R.id.monthSpinner).apply {
            val data = (1..12).toList()
            adapter = ArrayAdapter<Int>(this@StoreCalendarCreditInputActivity, android.R.layout.simple_spinner_item, data).apply {
                setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            }
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(p0: AdapterView<*>?) {}
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                }
            }
            // Index month - 1 in the 1..12 list holds the value month, e.g. 3 selects index 2,
            // whose entry is 3.
            this.setSelection(Calendar.getInstance().month - 1)
            this@StoreCalendarCreditInputActivity.monthSpinner = this
        }
        findViewById<Spinner>(R.id.yearSpinner).apply {
            val data = Calendar.getInstance().get(Calendar.YEAR).let {
                (it..it + 10).toList()
            }
            adapter = ArrayAdapter<Int>(this@StoreCalendarCreditInputActivity, android.R.layout.simple_spinner_item, data).apply {

                setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

            }
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(p0: AdapterView<*>?) {}
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                }
            }
            this@StoreCalendarCreditInputActivity.yearSpinner = this
        }
        return monthSpinner to yearSpinner
    }


    /**
     * Puts a single back button on the left of the bar; it closes the screen without setting a
     * result.
     */
    private fun setNaviButtons() {
        val backBtn = layoutInflater.inflate(R.layout.parts_button_navi_back, null) as WNImageButton
        backBtn.setOnClickListener { finish() }
        val leftButtons = arrayOf<View>(backBtn)
        super.setNaviButtons(leftButtons, null, null)
    }

    /**
     * Runs validateCard off the main thread and hands the Boolean to callback from onPostExecute,
     * on the main thread.
     */
    class PostTask(val callback: (Boolean) -> Unit) : AsyncTask<Card, Unit, Boolean>() {

        /**
         * False when the argument count is not one or validateCard returns false for the card;
         * true otherwise.
         */
        override fun doInBackground(vararg params: Card?): Boolean {
            return if (params.size == 1) {
                val card = params[0]
                if (card != null && !card.validateCard()) {
                    false
                } else {
                    true
                }
            } else {
                false
            }
        }

        /**
         * A null result is treated as an invalid card.
         */
        override fun onPostExecute(result: Boolean?) {
            super.onPostExecute(result)
            callback(result ?: false)
        }
    }
}
