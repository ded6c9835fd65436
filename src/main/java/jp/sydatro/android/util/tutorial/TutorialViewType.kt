/*
 * Selects how a TutorialContent's view is built: XML or IMAGE.
 */
package jp.sydatro.android.util.tutorial

enum class TutorialViewType {
    XML,
    IMAGE
}
