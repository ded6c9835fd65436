/*
 * Picks and shows at most one popup at a time from stored post and resume counters, days since
 * first login and tutorial state. showPopup bails out while a popup is up or a listed tutorial
 * still has content. Otherwise it takes the first match from popupDispatcher in a fixed order:
 * campaign, app review, friends, family add, mail registration. isPopup stays true until hidePopup
 * or setIsPopup(false), and countup raises the counters that showPopup reads.
 */
package jp.sydatro.android.util.popup

import android.app.Activity
import android.content.Context
import android.content.Intent
import jp.sydatro.android.activity.config.ConfigRegistrationMailActivity
import jp.sydatro.android.lib.MailRegistrationPrompt
import jp.sydatro.android.lib.WNSimpleListener
import jp.sydatro.android.model.Family
import jp.sydatro.android.model.Status
import jp.sydatro.android.`object`.Campaign
import jp.sydatro.android.util.FirstLoginDate
import jp.sydatro.android.util.Me
import jp.sydatro.android.util.tracker.RegistrationTracker
import jp.sydatro.android.util.tutorial.Tutorial
import jp.sydatro.android.util.tutorial.TutorialHandler

object PopupController {
    /**
     * While true, showPopup returns at once.
     */
    var isPopup: Boolean = false
    /**
     * Overwritten by every showPopup that passes its early return, with null when nothing matched.
     */
    private var mPopup: PopupInterface? = null

    private val TAG = PopupController::class.java.simpleName


    fun showPopup(context: Context) {
        // 確認: すでに表示ずみ

        // get tutorial state
        val tutorial = TutorialHandler.currentTutorial()
        // True only for the six tutorial types below; a null tutorial leaves it false.
        var b = false
        b = b || tutorial is Tutorial.FirstUserTutorial
        b = b || tutorial is Tutorial.FirstSchoolUserTutorial
        b = b || tutorial is Tutorial.InvitedUserTutorial
        b = b || tutorial is Tutorial.SchoolInviteUserTutorial
        b = b || tutorial is Tutorial.SchoolMultiFamilyShareTutorial
        b = b || tutorial is Tutorial.WaitForInvitedUserTutorial
        val withTutorial = b

        // A listed tutorial whose nextContent() is null does not block popups.
        if (isPopup || (withTutorial && tutorial?.nextContent() != null)) {
            return
        }

        val nPosts = getIntVal(KEY_COUNT_POST)
        val nResumes = getIntVal(KEY_COUNT_RESUME)
        val nDays = FirstLoginDate.getDays()

        mPopup = popupDispatcher(context, nPosts, nResumes, nDays)

        // 以下、出し分けの処理

        mPopup?.let {
            it.show()
            // Raised only when the dispatcher returned a popup.
            setIsPopup(true)
        }
    }

    fun hidePopup() {
        mPopup?.hide()
        setIsPopup(false)
    }

    fun setIsPopup(b: Boolean) {
        isPopup = b
    }

    private fun popupDispatcher(
        context: Context, nPosts: Int, nResumes: Int, nDays: Int
    ): PopupInterface? {
        var popup: PopupInterface? = null

        // Campaignがあれば表示する
        val campaign = Campaign(context)
        if (campaign.enable() && !campaign.isShown() && campaign.hasPopup()) {
            popup = campaign.createPopup()
            return popup
        }

        // Apprecommend reviewが表示可能かチェック
        if (AppReviewDialog.isReviewDialogShowable(nDays, nPosts)) {
            popup = AppReviewDialog(context, nPosts)
            return popup
        }

        // 表示済みかどうか
        val friend1 = Status.getVal(kEY_POPUP_FRIEND1)
        val hasShowFriend1 = friend1 == "1"
        // Inclusive thresholds: 20 days and 20 posts qualifies, while 19 days with 50 posts does
        // not; status "1" means already shown.
        if (!hasShowFriend1 && nDays >= 20 && nPosts >= 20) {
            popup = AppSocialFriendsDialog(context, kEY_POPUP_FRIEND1)
            return popup
        }


        val familyadd1st = Status.getVal(KEY_FAMILY_ADD1ST)
        val familyadd2nd = Status.getVal(KEY_FAMILY_ADD2ND)

        val hasNotAddedSecondFamily = !Family.hasMultiFamily() // 適用条件
        // Exact match only: 5 or 15 posts qualifies, 6 does not; a missing status value counts as
        // not shown.
        val isFamilyAdd1st = (
            nPosts == N_POSTS_FAMILY_ADD1ST &&
                familyadd1st != "1")
        val isFamilyAdd2nd = (
            nPosts == N_POSTS_FAMILY_ADD2ND &&
                familyadd2nd != "1")

        if (hasNotAddedSecondFamily && (isFamilyAdd1st || isFamilyAdd2nd)) {
            // Needs an Activity context; any other Context fails this cast with
            // ClassCastException.
            return FamilyAddPopup(context as Activity, nPosts)
        }

        // Registration Mail after some days from 1st login
        val promotion = MailRegistrationPrompt(context, nDays)
        // The impression is tracked here, when the popup is built, before show() runs.
        if (Me.isUuidUser() && promotion.url.isNotEmpty()) {
            RegistrationTracker.trackScreenMailRegistrationPromptPopup(
                promotion.param.first,
                promotion.param.second
            )
            return ImagePopup(
                context,
                promotion.url,
                object : WNSimpleListener {
                    // On tap, opens the mail registration screen and logs the tap with the
                    // impression's parameters.
                    override fun exec() {
                        context.startActivity(
                            Intent(context, ConfigRegistrationMailActivity::class.java)
                        )
                        RegistrationTracker.trackMailRegistrationPromptPopupTap(
                            promotion.param.first,
                            promotion.param.second
                        )
                    }
                }
            )
        }

        // まだなにもなければnull
        return null
    }


    /**
     * Any other key, a missing value or a blank value gives 0; a non-numeric value makes toInt
     * throw.
     */
    private fun getIntVal(key: String?): Int {
        if (key == KEY_COUNT_POST || key == KEY_COUNT_RESUME) {
            val cnt = Status.getVal(key)
            return if (cnt != null && !cnt.isBlank()) {
                cnt.toInt()
            } else {
                0
            }
        }

        return 0
    }

    /**
     * Missing or blank starts at "1"; a stored "4" becomes "5", which the next showPopup matches
     * against N_POSTS_FAMILY_ADD1ST. Null and other keys are ignored.
     */
    fun countup(key: String?) {
        if (key != null && (key == KEY_COUNT_POST || key
                == KEY_COUNT_RESUME)
        ) {
            val cnt_ = Status.getVal(key)
            if (cnt_ != null && !cnt_.isBlank()) {
                Status.setVal(key, (cnt_.toInt() + 1).toString())
            } else {
                Status.setVal(key, "1")
            }
        }
    }

    // 1. フレンズ申請ポップアップ
    const val kEY_POPUP_FRIEND1 = "popup:friend1"
    const val kEY_POPUP_FRIEND2 = "popup:friend2"

    // family add
    const val KEY_FAMILY_ADD1ST = "popup:familyadd1st"
    const val KEY_FAMILY_ADD2ND = "popup:familyadd2nd"

    // post count
    const val KEY_COUNT_POST = "numCountPost"
    const val KEY_COUNT_RESUME = "numCountResume"

    // 家族追加ポップアップを表示する投稿数
    const val N_POSTS_FAMILY_ADD1ST = 5
    const val N_POSTS_FAMILY_ADD2ND = 15

    // APP REVIEW
    const val KEY_POPUP_REVIEW1 = "popup:review1"
    const val KEY_POPUP_REVIEW2 = "popup:review2"
}
