package jp.sydatro.android.event

//アルバムのカレンダーの日付に写真を追加するイベント
data class EventAddPhotoToCalendar(val year: Int, val month: Int, val day: Int)
