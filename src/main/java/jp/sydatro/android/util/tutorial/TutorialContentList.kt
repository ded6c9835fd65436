/*
 * Resolves a Content by version, and each Content serves tutorial steps by index.
 */
package jp.sydatro.android.util.tutorial

interface TutorialContentList {
    interface Content {
        fun get(index: Int): TutorialContent?
        fun getTutorialContentList(): List<TutorialContent>
        /**
         * An empty list gives -1.
         */
        fun maxIndex():Int =  getTutorialContentList().size - 1
    }
    fun get(version: Int): Content?
}
