/*
 * Event whose only data is a tab button id, with nothing else.
 */
package jp.sydatro.android.event

class EventResetFragments(val tabButtonId:Int)
