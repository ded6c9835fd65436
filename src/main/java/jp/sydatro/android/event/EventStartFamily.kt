package jp.sydatro.android.event

/**
 * 招待フラグを立てる用のイベント
 */
class EventStartFamily
