/*
 * Runs the view animations for the like feature. One is a single animation loaded from resources
 * over the like button. The others are show and hide resize animations for the likes panel, both
 * sized by the likes_height dimension. Each method sets visibility itself: the view is made
 * visible before animating, and where a method hides it, that happens in the animation end
 * listener.
 */
package jp.sydatro.android.util

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import jp.sydatro.android.R

object LikeAnimator {

    private const val DURATION = 200L

    /**
     * いいね送信時に，いいねボタン上で発生させる，いいねが飛んでいくアニメーションを行う．
     */
    @JvmStatic
    fun animateCircle(context: Context, view: View, callback: () -> Unit) {
        // The view must be visible for the animation to be seen. onAnimationEnd hides it again
        // before invoking callback, so callback always sees the view as GONE.
        view.visibility = View.VISIBLE
        AnimationUtils.loadAnimation(context, R.anim.like_circle).let {
            it.apply {
                setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation?) {
                    }

                    override fun onAnimationRepeat(animation: Animation?) {
                    }

                    override fun onAnimationEnd(animation: Animation?) {
                        view.visibility = View.GONE
                        callback.invoke()
                    }
                })
            }
            view.startAnimation(it)
        }
    }

    /**
     * いいね欄を表示するとき，下から上にゅるっとでてくるするアニメーションを行う．
     */
    @JvmStatic
    fun animateShowLikes(context: Context, likes: View) {
        // Returning when the panel is already visible keeps repeated show calls from restarting
        // the animation.
        if (likes.visibility == View.VISIBLE) {
            return
        }
        likes.visibility = View.VISIBLE

        ResizeAnimation(likes, getHeight(context), 0).apply {
            duration = DURATION
        }.let {
            likes.startAnimation(it)
        }
    }

    /**
     * いいね欄を非表示にするとき，上から下にするするとかくすアニメーションを行う．
     */
    @JvmStatic
    fun animateHideLikes(context: Context, likes: View) {
        // Uses the same pixel height as animateShowLikes, negated in the first argument. The panel
        // stays visible during the animation and becomes GONE only in onAnimationEnd.
        ResizeAnimation(likes, -getHeight(context), getHeight(context)).apply {
            duration = DURATION
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                }

                override fun onAnimationRepeat(animation: Animation?) {
                }

                override fun onAnimationEnd(animation: Animation?) {
                    likes.visibility = View.GONE
                }
            })
        }.let {
            likes.startAnimation(it)
        }
    }

    /**
     * getDimensionPixelSize converts the dimension to whole pixels for the current display.
     */
    private fun getHeight(context: Context): Int {
        return context.resources.getDimensionPixelSize(R.dimen.likes_height)
    }
}
