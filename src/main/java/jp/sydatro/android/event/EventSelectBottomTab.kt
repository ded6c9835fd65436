package jp.sydatro.android.event

/**
 * BottomNavigation のタブを選択するイベント。
 */
class EventSelectBottomTab(val id: Int)
