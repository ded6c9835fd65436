/*
 * Holds one tutorial step: its ignitionTarget list, view type, id, mutable click-event list,
 * optional Animator, and a clickable flag that defaults to true.
 */
package jp.sydatro.android.util.tutorial

data class TutorialContent(val ignitionTarget: List<String>,
                      val viewType: TutorialViewType,
                      val id: Int,
                      var clickEvents:ArrayList<TutorialClickEvent> = arrayListOf(),
                      val animator: Animator? = null,
                      val clickable: Boolean = true)
