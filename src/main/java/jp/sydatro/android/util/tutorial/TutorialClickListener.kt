/*
 * Called by show with the tapped view and its tutorial event.
 */
package jp.sydatro.android.util.tutorial

import android.view.View

interface TutorialClickListener {
    fun onClick(view: View?, event: TutorialClickEvent)
}
