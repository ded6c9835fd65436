package jp.sydatro.android.util.tutorial

/**
 * clickEvents is a var holding a mutable list, so it can be replaced or grown after creation.
 */
data class TutorialContent(val activityNames: List<String>,
                      val viewType: TutorialViewType,
                      val viewId: Int,
                      var clickEvents:ArrayList<TutorialClickEvent> = arrayListOf(),
                      val anim: Animator? = null,
                      val clickable: Boolean = true)
