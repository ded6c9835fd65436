/*
 * Decides once per instance whether to show the mail-registration popup and which image to use. At
 * construction the url initializer checks for at least 30 stored photos and picks the first-user
 * or invited image by days. It also raises that stage's preference flag and sets param; otherwise
 * url stays empty.
 */
package jp.sydatro.android.lib

import android.content.Context

import jp.sydatro.android.GlobalVars
import jp.sydatro.android.model.Photo
import jp.sydatro.android.util.Me
import jp.sydatro.android.util.WNSharedPreferences

class MailRegistrationPrompt(val context: Context, days: Int) {

    /**
     * Declared before url because property initializers run in order and url reads these.
     */
    private val fUserUrl: String = "${GlobalVars.protocol}://${GlobalVars.host}" + "/popup/img_mail_registration_prompt_first02.png"
    private val iUserUrl: String = "${GlobalVars.protocol}://${GlobalVars.host}" + "/popup/img_mail_registration_prompt_invited.png"

    /**
     * Assigned only when url is non-empty; reading it after an empty url throws
     * UninitializedPropertyAccessException.
     */
    lateinit var param: Pair<Boolean, Int>

    val url = run {
        var ret = ""
        val photoCnt = Photo.countAll(Photo::class.java)
        if (photoCnt >= MIN_PHOTO_SIZE) {
            if (Me.isFirstUser()) {
                // The when takes the first match. A first user at day 25 with no flags up gets
                // stage one now, stage two on the next construction, and nothing after that.
                when {
                    isShowable(days, F_USER_DAY_1, KEY_DAY1) -> {
                        ret = fUserUrl
                        onShow(KEY_DAY1, true, SECOND_TIME)
                    }
                    isShowable(days, F_USER_DAY_2, KEY_DAY2) -> {
                        ret = fUserUrl
                        onShow(KEY_DAY2, true, THIRD_TIME)
                    }
                }
            } else {
                when {
                    isShowable(days, I_USER_DAY_1, KEY_DAY1) -> {
                        ret = iUserUrl
                        onShow(KEY_DAY1, false, SECOND_TIME)
                    }
                    isShowable(days, I_USER_DAY_2, KEY_DAY2) -> {
                        ret = iUserUrl
                        onShow(KEY_DAY2, false, THIRD_TIME)
                    }
                }
            }
        }
        ret
    }

    private fun isShowable(days: Int, baseDay: Int, key: String): Boolean = (days >= baseDay) && !WNSharedPreferences.isFlagUp(context, key)

    private fun onShow(key: String, isFirstUser: Boolean, popupCount: Int) {
        WNSharedPreferences.flagUp(context, key)
        param = isFirstUser to popupCount
    }

    companion object {
        private const val F_USER_DAY_1 = 7
        private const val F_USER_DAY_2 = 21
        private const val I_USER_DAY_1 = 3
        private const val I_USER_DAY_2 = 14
        private const val MIN_PHOTO_SIZE = 30
        private const val SECOND_TIME = 2
        private const val THIRD_TIME = 3
        /**
         * Both user kinds share these keys, so a flag raised as one kind also counts for the
         * other.
         */
        private const val KEY_DAY1 = "mail_prompt_popup_day1"
        private const val KEY_DAY2 = "mail_prompt_popup_day2"
    }
}
