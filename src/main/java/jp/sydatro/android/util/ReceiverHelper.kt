/*
 * Turns the extras of an Intent received by a broadcast receiver into the Intent that opens the
 * app. If the extras name an activity class, that class is opened and the other extras are
 * ignored. Otherwise the result targets SydatroActivity, or RegistTopActivity for an invitation
 * guide with no signed-in user. Page, action, post-notification and tracking extras are then
 * copied across in that order, and the assembled Intent gets FLAG_ACTIVITY_CLEAR_TOP before a copy
 * is returned.
 */
package jp.sydatro.android.util

import android.content.Context
import android.content.Intent
import jp.sydatro.android.GlobalVars
import jp.sydatro.android.R
import jp.sydatro.android.activity.SydatroActivity
import jp.sydatro.android.activity.regist.RegistTopActivity
import jp.sydatro.android.lib.ExceptionReport
import jp.sydatro.android.model.User
import org.apache.commons.lang3.StringUtils

/**
 * Receiverから起動するための共通クラス
 */
object ReceiverHelper {

    /**
     * action用のIntentを取得する
     * @param context Context
     * @param intent Receiverに受け取ったIntent
     * @return Intent
     */
    fun getActionIntent(context: Context, intent: Intent): Intent {
        var actionIntent: Intent = Intent(context, SydatroActivity::class.java)

        // アクティビティを直接呼び出す場合はIntentを返して即返却
        val launchActivity: String? = intent.getStringExtra("launchActivity")
        // When launchActivity names a loadable class, the returned Intent carries no other extras
        // and no flags; an unknown class name is logged and falls through to the handling below.
        if (launchActivity != null && launchActivity != "") {
            try {
                val c: Class<*> = Class.forName(launchActivity)
                actionIntent = Intent(context, c)
                return Intent(actionIntent)
            } catch (e: ClassNotFoundException) {
                ExceptionReport.log(e)
            }
        }

        // page毎に存在するパラメーターの場合はそれに従う
        val launchPage: String? = intent.getStringExtra("launchPage")
        if (launchPage != null && launchPage != "") {
            if ("information" == launchPage) {
                val id: String? = intent.getStringExtra("id")
                val alone: String? = intent.getStringExtra("alone")
                actionIntent.putExtra("launchPage", launchPage)
                actionIntent.putExtra("pageTitle", context.getString(R.string.webview_title_information))
                // A missing id or alone extra is formatted as the text null in the query string.
                val s = String.format("%s://%s/information/?id=%s&alone=%s", GlobalVars.protocol, GlobalVars.host, id, alone)
                actionIntent.putExtra("url", s)
            }

            if ("guideForInvited" == launchPage) {
                if (User.me() == null) {
                    // With no signed-in user the guide opens on the registration screen instead,
                    // and the extras below are put on that Intent.
                    actionIntent = Intent(context, RegistTopActivity::class.java)
                }
                actionIntent.putExtra("launchPage", launchPage)
                actionIntent.putExtra("pageTitle", context.getString(R.string.webview_title_invitation_guide))
                actionIntent.putExtra("url", intent.getStringExtra("url"))
            }
        }

        // ActionType毎に存在するパラメーターを格納する
        val action: String? = intent.getStringExtra("action")
        if (action != null && action != "") {
            actionIntent.putExtra("action", action)
            actionIntent.putExtra("target", intent.getStringExtra("target"))
        }

        // 投稿通知系は返却値にパラメータを追加しておく
        val postNotification: String? = intent.getStringExtra("notification")
        // Only the exact value post passes; family_id is copied as it is, null included.
        if (StringUtils.isNotEmpty(postNotification) && postNotification == "post") {
            actionIntent.putExtra("notification", postNotification)
            actionIntent.putExtra("family_id", intent.getStringExtra("family_id"))
        }

        // トラッキングに関する情報はすべてのactionIntentに保持させるため
        val trackingKey: String? = intent.getStringExtra("trackingKey")
        if (StringUtils.isNotEmpty(trackingKey)) {
            actionIntent.putExtra("trackingKey", trackingKey)
        }

        // Assigning flags replaces any earlier flags instead of adding to them.
        actionIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        return Intent(actionIntent)
    }
}
