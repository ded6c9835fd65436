package jp.sydatro.android.event

/**
 * 写真をダブルタップしたときのイベント
 */
class EventTogglePhotoInfo
