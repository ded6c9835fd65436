/*
 * Pairs a view id with an event name, delivered to TutorialClickListener.
 */
package jp.sydatro.android.util.tutorial

data class TutorialClickEvent(val viewId: Int, val name: String)
