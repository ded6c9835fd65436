package jp.sydatro.android.event

//購入完了のイベント
class EventCompleteOrder
