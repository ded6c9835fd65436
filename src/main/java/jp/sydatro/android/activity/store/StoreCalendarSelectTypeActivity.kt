/*
 * Lets the user pick one of three photo calendar layouts and save it. The starting layout comes
 * from an int extra on the intent and marks its matching view as selected. Taps then move the
 * selection, so the views' isSelected flags are the only state the click listener and saveType
 * share. Saving posts the chosen layout code and, if that succeeds, fetches the calendar again and
 * returns it with RESULT_OK before finishing. One modal loader covers both requests and is hidden
 * when either step fails.
 */
package jp.sydatro.android.activity.store

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import jp.sydatro.android.R
import jp.sydatro.android.activity.WithBarActivity
import jp.sydatro.android.lib.WNImageButton
import jp.sydatro.android.model.store.LayoutType
import jp.sydatro.android.model.store.PhotoCalendar
import jp.sydatro.android.network.StoreCalendarService
import jp.sydatro.android.network.store.response.CalendarResponse
import jp.sydatro.android.util.WNAPICallback
import jp.sydatro.android.util.WNModalLoader
import jp.sydatro.android.util.tracker.StoreCalendarTracker
import retrofit2.Call
import retrofit2.Response

/**
 * フォトカレンダーのレイアウト選択
 */
class StoreCalendarSelectTypeActivity : WithBarActivity() {

    /**
     * The three layout views are looked up lazily, so they must not be read before setContent in
     * onCreate has inflated the layout.
     */
    private val simpleCalendarView by lazy { findViewById<View>(R.id.simple_calendar_layout) }
    private val letterCalendarView by lazy { findViewById<View>(R.id.letter_calendar_layout) }
    private val recordCalendarView by lazy { findViewById<View>(R.id.record_calendar_layout) }

    /**
     * Read once from the launching intent, with 0 when the extra is absent. It only sets the first
     * selection; saveType reads the current selection from the views instead.
     */
    private val layoutType by lazy { LayoutType.from(intent.getIntExtra(PhotoCalendar.Key.LayoutType.key, 0)) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitleLabel(getString(R.string.store_calendar_select_type_title))
        setContent(R.layout.activity_photo_calendar_select_type)

        setClickListener()

        // A type that matches none of the three falls to the empty branch and leaves no view
        // selected. Saving in that state gives Record, because both when expressions in saveType
        // end in else.
        when (layoutType) {
            LayoutType.Simple -> {
                simpleCalendarView.isSelected = true
            }
            LayoutType.Letter -> {
                letterCalendarView.isSelected = true
            }
            LayoutType.Record -> {
                recordCalendarView.isSelected = true
            }
            else -> {
            }
        }

        setNaviButtons()
    }

    /**
     * レイアウトクリックのリスナー設定
     */
    private fun setClickListener() {
        val listener = View.OnClickListener {
            // fromLayoutId returns null for a view id it does not know. In that case the tap is
            // not tracked, but it still changes the selection.
            StoreCalendarTracker.LayoutType.fromLayoutId(it.id)?.apply {
                StoreCalendarTracker.trackPhotoCalendarSelectLayoutType(this)
            }

            // Clearing all three before selecting the tapped view keeps at most one layout
            // selected. saveType relies on this when it checks the views in order.
            simpleCalendarView.isSelected = false
            letterCalendarView.isSelected = false
            recordCalendarView.isSelected = false

            it.isSelected = true
        }
        simpleCalendarView.setOnClickListener(listener)
        letterCalendarView.setOnClickListener(listener)
        recordCalendarView.setOnClickListener(listener)
    }

    override fun onStart() {
        super.onStart()
        StoreCalendarTracker.trackScreenPhotoCalendarSelectLayoutTypePage()
    }

    private fun setNaviButtons() {
        // キャンセルボタン
        val cancelButton = layoutInflater.inflate(R.layout.parts_button_navi_cancel, null) as WNImageButton
        // Cancel finishes without calling setResult, so the caller gets a canceled result and no
        // calendar.
        cancelButton.setOnClickListener { finish() }
        val leftItems = arrayOf(cancelButton as View)

        // 保存ボタン
        val saveButton = layoutInflater.inflate(R.layout.parts_button_navi_save, null) as WNImageButton
        saveButton.setOnClickListener { saveType() }
        val rightItems = arrayOf(saveButton as View)

        setNaviButtons(leftItems, rightItems, null)
    }

    /**
     * 選択したレイアウトを送信し保存する
     */
    private fun saveType() {
        val modalLoader = WNModalLoader(this)
        modalLoader.show()
        // This local shadows the layoutType property, so the current selection wins: opened with
        // Simple and then tapped on Letter, it saves Letter.
        val layoutType = when {
            simpleCalendarView.isSelected -> LayoutType.Simple
            letterCalendarView.isSelected -> LayoutType.Letter
            else -> LayoutType.Record
        }
        val tracker = when {
            simpleCalendarView.isSelected -> StoreCalendarTracker.LayoutType.Simple
            letterCalendarView.isSelected -> StoreCalendarTracker.LayoutType.Letter
            else -> StoreCalendarTracker.LayoutType.Record
        }
        StoreCalendarTracker.trackPhotoCalendarLayoutTypeSaveButtonTap(tracker)

        // Only the layout's code is sent. The reply body is not read, and the calendar is fetched
        // again to get its updated state.
        val request = StoreCalendarService.LayoutTypeRequest(layoutType.code)
        StoreCalendarService.getInstance().postLayoutType(request)
                .enqueue(object : WNAPICallback<StoreCalendarService.Base<Any>>(this) {
                    override fun onSuccess(response: StoreCalendarService.Base<Any>?) {
                        StoreCalendarService.getInstance().getCalendar()
                                .enqueue(object : WNAPICallback<CalendarResponse>(context) {
                                    override fun onSuccess(response: CalendarResponse?) {
                                        val intent = Intent()
                                        // If the response has no data, the intent is still
                                        // returned with RESULT_OK, but it carries no calendar
                                        // extra.
                                        response?.data?.run {
                                            intent.putExtra(PhotoCalendar.Key.Object.key, this.convert())
                                        }
                                        setResult(Activity.RESULT_OK, intent)
                                        finish()
                                    }

                                    override fun onFailure(call: Call<CalendarResponse>, t: Throwable) {
                                        modalLoader.hide()
                                    }

                                    override fun onResponse(call: Call<CalendarResponse>, response: Response<CalendarResponse>) {
                                        modalLoader.hide()
                                        super.onResponse(call, response)
                                    }
                                })
                    }

                    override fun onFailure(call: Call<StoreCalendarService.Base<Any>>, t: Throwable) {
                        modalLoader.hide()
                    }

                    // The loader stays up after a successful post so that it also covers the
                    // calendar fetch that follows. Here it is hidden only when the HTTP status is
                    // not successful.
                    override fun onResponse(call: Call<StoreCalendarService.Base<Any>>, response: Response<StoreCalendarService.Base<Any>>) {
                        super.onResponse(call, response)
                        if (!response.isSuccessful) {
                            modalLoader.hide()
                        }
                    }
                })
    }
}
