package jp.sydatro.android.event

//アルバムのカレンダーの日付の写真を表示するイベント (position: その日の写真の何枚目か)
data class EventShowCalendarPhoto(val year: Int, val month: Int, val day: Int, val position: Int)
