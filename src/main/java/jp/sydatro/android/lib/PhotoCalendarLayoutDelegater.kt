/*
 * Declares two operations on a CalendarPreView and a PhotoCalendar: setVisible, which also
 * receives the view type, and setMargin.
 */
package jp.sydatro.android.lib

import jp.sydatro.android.model.store.PhotoCalendar
import jp.sydatro.android.view.store.CalendarPreView

interface PhotoCalendarLayoutDelegater {
    fun setVisible(view: CalendarPreView, photoCalendar: PhotoCalendar, viewType: CalendarPreView.Type)
    fun setMargin(view: CalendarPreView, photoCalendar: PhotoCalendar)
}
