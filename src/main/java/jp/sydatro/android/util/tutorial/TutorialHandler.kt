/*
 * Tracks the active tutorial by storing its key in Status and routes every operation to it. start
 * stores the key and exitTutorial clears it. show and finish first strip any overlay views tagged
 * VIEW_TAG from the activity's content root, then delegate to the current Tutorial.
 * currentTutorial rereads Status on each call, so each operation acts on whatever key was stored
 * last.
 */
package jp.sydatro.android.util.tutorial

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import jp.sydatro.android.model.Status

object TutorialHandler {
    private const val KEY_CURRENT_TUTORIAL = "current_tutorial"

    const val VIEW_TAG = "tutorial_view"
    const val KEY_TUTORIAL = "tutorial"

    @JvmStatic
    fun currentTutorial(): Tutorial? {
        val key = Status.getVal(KEY_CURRENT_TUTORIAL)
        return Tutorial.Id.get(key)
    }

    @JvmStatic
    fun start(status: Tutorial.Id) {
        Status.setVal(KEY_CURRENT_TUTORIAL, status.key)
    }

    @JvmStatic
    fun isFinished() = currentTutorial()?.isFinish() ?: true

    /**
     * 引数のnameに対応するチュートリアルを表示
     */
    @JvmStatic
    @JvmOverloads
    fun show(context: Context,
             name: String,
             listener: TutorialClickListener,
             interceptor: TutorialInterceptor? = null): TutorialContent? {
        remove(context)
        return currentTutorial()?.run {
            // Only the TutorialContent half of the pair from the tutorial's show is returned;
            // otherwise the result is null.
            show(context, name, listener, interceptor)?.second
        }
    }

    @JvmStatic
    fun finish(context: Context, name: String) {
        remove(context)

        currentTutorial()?.run {
            finish(name)
        }
    }

    @JvmStatic
    fun skip(count: Int = 1) {
        for(i in 0 until count) {
            // The current tutorial is looked up again on each pass.
            currentTutorial()?.skip()
        }
    }

    @JvmStatic
    fun remove(context: Context) {
        val parent = getBaseContent(context)
        // Collects the indices of the children tagged VIEW_TAG.
        val targetList = (0 until parent.childCount).filter { parent.getChildAt(it)?.tag == VIEW_TAG }
        // 後ろから削除してインデックスのずれを防ぐ
        targetList.asReversed().forEach { parent.removeViewAt(it) }
    }

    @JvmStatic
    fun exitTutorial() = Status.setVal(KEY_CURRENT_TUTORIAL, "")

    /**
     * The context must be an Activity, or the cast throws.
     */
    private fun getBaseContent(context: Context): ViewGroup = (context as Activity).findViewById(android.R.id.content) as ViewGroup
}
