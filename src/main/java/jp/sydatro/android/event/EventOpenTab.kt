/*
 * Event whose only data is an integer tab id for its subscribers.
 */
package jp.sydatro.android.event

class EventOpenTab(val tabId:Int)
