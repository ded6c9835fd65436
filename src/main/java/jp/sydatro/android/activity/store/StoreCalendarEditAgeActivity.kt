/*
 * Lets the user step a child's age up or down in years and months, starting from an Age passed in
 * the launching intent, then posts the chosen age to the server and hands it back to the caller.
 * The current year and month are locals shared by the save, increase and decrease click handlers,
 * so save always sends whatever the counters show at the moment of the tap. A modal loader covers
 * the request: on success the activity returns RESULT_OK with the new Age and finishes, while a
 * failure only hides the loader and leaves the screen open for another try.
 */
package jp.sydatro.android.activity.store

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import jp.sydatro.android.R
import jp.sydatro.android.activity.WithBarActivity
import jp.sydatro.android.lib.WNImageButton
import jp.sydatro.android.model.store.Age
import jp.sydatro.android.model.store.PhotoCalendar
import jp.sydatro.android.network.StoreCalendarService
import jp.sydatro.android.network.store.response.ChildResponse
import jp.sydatro.android.util.WNAPICallback
import jp.sydatro.android.util.WNModalLoader
import jp.sydatro.android.util.tracker.StoreCalendarTracker

import retrofit2.Call
import retrofit2.Response

class StoreCalendarEditAgeActivity : WithBarActivity() {

    private val yearView by lazy {findViewById<TextView>(R.id.store_edit_age_year_text)}
    private val monthView by lazy {findViewById<TextView>(R.id.store_edit_age_month_text)}
    /**
     * Age read from the intent, or null when the extra is absent; it is only used to tell the
     * tracker whether the saved age differs from the starting one.
     */
    private var profile: Age? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent(R.layout.activity_store_calendar_edit_age)
        setTitleLabel(getString(R.string.stoe_age_edit_title))
        setAgeEditView()
        setNaviButtons()
    }

    private fun setAgeEditView() {
        profile = intent.getParcelableExtra(StoreCalendarSelectPhoto.IntentKey.PROFILE.name)
        // A missing profile, or a missing field in it, starts the counters at 0 years 0 months.
        var month = profile?.month?:0
        var year = profile?.year?:0
        updateText(year, month)

        findViewById<Button>(R.id.store_save_age_button).setOnClickListener {
            save(year, month)
        }

        findViewById<ImageView>(R.id.store_age_increase_button).setOnClickListener {
            // Months wrap within 0..11, so 1y 11m plus one becomes month 12, which rolls over to
            // 2y 0m; the year has no upper limit.
            month += 1
            if (month == 12) {
                year += 1
                month = 0
            }
            updateText(year, month)
        }
        findViewById<ImageView>(R.id.store_decrease_button).setOnClickListener {
            // 0y 0m is the floor, so the age can never go negative; 1y 0m minus one gives month
            // -1, which wraps to 0y 11m.
            if (month == 0 && year == 0) return@setOnClickListener
            month -= 1
            if (month == -1) {
                year -= 1
                month = 11
            }
            updateText(year, month)
        }
    }

    private fun setNaviButtons() {
        val cancelButton = layoutInflater.inflate(R.layout.parts_button_navi_cancel, null) as WNImageButton
        cancelButton.setOnClickListener {finish()}
        super.setNaviButtons(arrayOf(cancelButton), null, null)
    }

    override fun onStart() {
        super.onStart()
        StoreCalendarTracker.trackScreenPhotoCalendarEditAgePage()
    }

    private fun save(year: Int, month: Int) {
        val loader = WNModalLoader(this)
        loader.show()
        // NoChange is reported only when a profile existed and both values match it, so a screen
        // opened without a profile always counts as Change.
        val edited = if (profile != null && profile?.month == month && profile?.year == year) StoreCalendarTracker.Edited.NoChange else StoreCalendarTracker.Edited.Change
        StoreCalendarTracker.trackPhotoCalendarAgeSaveButtonTap(edited)

        val age = ChildResponse.AgeResponse(year, month)
        val request = StoreCalendarService.AgeRequest(age)
        StoreCalendarService.getInstance().postAge(request).enqueue(object : WNAPICallback<StoreCalendarService.Base<Any?>>(this){
            override fun onFailure(call: Call<StoreCalendarService.Base<Any?>>, t: Throwable) {
                loader.hide()
            }

            // Returns the age that was just sent to the caller under the PhotoCalendar age key,
            // then closes the screen.
            override fun onSuccess(result: StoreCalendarService.Base<Any?>?) {
                val intent = Intent()
                intent.putExtra(PhotoCalendar.Key.Age.key, Age(year, month) as Parcelable)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }

            override fun onResponse(call: Call<StoreCalendarService.Base<Any?>>, response: Response<StoreCalendarService.Base<Any?>>) {
                // The loader is hidden after the superclass has handled every response that
                // arrives; onFailure hides it for calls that got no response.
                super.onResponse(call, response)
                loader.hide()
            }

        })
    }

    private fun updateText(year: Int, month: Int) {
        // Both views show bare numbers, with no units or formatting.
        monthView.text = month.toString()
        yearView.text = year.toString()
    }

}
