/*
 * Fits the like-button tutorial overlay to the first tweet's like button on screen. adjust reads
 * the screen tops of the button and the bottom bar. It throws InterceptException when no tweet is
 * given, when the button reports a top of 0, or when the button extends past the bar. Otherwise it
 * sizes the top shade to reach the button. onFailure forwards to the supplied listener.
 */
package jp.sydatro.android.util.tutorial

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.LinearLayout
import jp.sydatro.android.R
import jp.sydatro.android.lib.WNSimpleListener
import jp.sydatro.android.util.WNCommonUtil

class TutorialInvitationLikeInterceptor(val context: Context,
                                        val firstTweet: View?,
                                        val bottomBar: View,
                                        val failureListener: WNSimpleListener):TutorialInterceptor {

    override fun adjust(view: View) {
        if(firstTweet == null) {
            throw InterceptException()
        }
        val like = firstTweet.findViewById<View>(R.id.reactionLikeButton)
        // If the tweet has no like button, nothing is adjusted and no exception is thrown.
        like?.let {
            val likeViewTopLocation = IntArray(2).apply { it.getLocationOnScreen(this) }[1]
            val bottomBarViewTopLocation = IntArray(2).apply { bottomBar.getLocationOnScreen(this) }[1]

            // For example, a top of 1800 plus a height of 100 against a bar at 1850 is rejected.
            if(likeViewTopLocation == 0 || likeViewTopLocation + it.height > bottomBarViewTopLocation)
                throw InterceptException()

            // Screen coordinates include the status bar, so its height is subtracted to get the
            // shade height.
            view.findViewById<View>(R.id.tutorial_invitation_like_top_shade)?.layoutParams =
                    LinearLayout.LayoutParams(MATCH_PARENT,
                    likeViewTopLocation - WNCommonUtil.getStatusBarHeight(context as Activity))
        }
    }

    override fun onFailure() {
        failureListener.exec()
    }
}
