/*
 * Shows the locally stored photo calendar in a preview view, with a close button that finishes the
 * activity.
 */
package jp.sydatro.android.activity.store

import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import jp.sydatro.android.R
import jp.sydatro.android.model.store.PhotoCalendar
import jp.sydatro.android.view.store.CalendarPreView

class StoreCalendarPreview : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.parts_photo_calendar_preview)

        this.findViewById<View>(R.id.close_button).setOnClickListener { this.finish() }
        // When no local calendar is found, the preview stays uninitialised. The safe call below
        // also skips the init if the layout lacks the preview view.
        PhotoCalendar.getLocal(this)?.let { calendar ->
            val preview = this.findViewById<CalendarPreView>(R.id.calendar_preview)
            preview?.init(calendar, CalendarPreView.Type.VIEW)
        }
    }
}
