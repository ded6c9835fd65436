/*
 * Shows a read-only preview of the PhotoCalendar passed in the intent, and its order button moves
 * the user on to choosing a delivery destination. The order path records a tracker event, guards
 * against double taps, opens StoreSelectDestinationActivity and finishes with RESULT_OK. The close
 * button finishes without setting a result, so the caller gets the default RESULT_CANCELED and can
 * tell the two exits apart.
 */
package jp.sydatro.android.activity.store

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button

import jp.sydatro.android.R
import jp.sydatro.android.activity.WithBarActivity
import jp.sydatro.android.lib.WNImageButton
import jp.sydatro.android.model.store.PhotoCalendar
import jp.sydatro.android.util.WNCommonUtil
import jp.sydatro.android.util.tracker.StoreCalendarTracker
import jp.sydatro.android.view.store.CalendarPreView

class StoreCalendarEditPreviewActivity : WithBarActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent(R.layout.activity_store_calendar_edit_preview)
        setTitleLabel(getString(R.string.store_calendar_edit_preview_title))
        StoreCalendarTracker.trackScreenPhotoCalendarConfirmPage()

        val calendarObject = intent.getParcelableExtra<PhotoCalendar>(PhotoCalendar.Key.Object.key)
        // The cast is to a nullable type, so if the layout lacks this view, init is skipped
        // instead of throwing.
        val preView = findViewById(R.id.calendar_preview) as CalendarPreView?
        preView?.init(calendarObject, CalendarPreView.Type.VIEW)
        val orderButton = findViewById(R.id.caledar_edit_preview_order_button) as Button?
        orderButton?.setOnClickListener { v ->
            StoreCalendarTracker.trackPhotoCalendarGoToOrderButtonTap()
            WNCommonUtil.banDoubleTap(v)
            val i = Intent(this, StoreSelectDestinationActivity::class.java)
            startActivity(i)
            // The result is set before finish so the caller learns that the user went on to order
            // rather than closing the preview.
            setResult(Activity.RESULT_OK)
            finish()
        }

        setNaviButtons()
    }

    private fun setNaviButtons() {
        val closeButton = layoutInflater.inflate(R.layout.parts_button_navi_close, null) as WNImageButton
        // No setResult here, so the caller receives RESULT_CANCELED.
        closeButton.setOnClickListener { finish() }
        super.setNaviButtons(arrayOf(closeButton), null, null)
    }
}
