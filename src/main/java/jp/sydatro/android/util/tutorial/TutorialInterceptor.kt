package jp.sydatro.android.util.tutorial

import android.view.View

interface TutorialInterceptor {
    /**
     * Throwing InterceptException signals that the overlay cannot be aligned to its target.
     */
    @Throws(InterceptException::class)
    fun adjust(view: View)
    fun onFailure()
}
