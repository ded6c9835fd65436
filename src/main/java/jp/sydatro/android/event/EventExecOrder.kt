package jp.sydatro.android.event

//購入処理を促すイベント
class EventExecOrder
