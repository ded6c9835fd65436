/*
 * Opens a mail composer addressed to support and appends user and device details to the body. exec
 * fills an omitted recipient or subject from string resources and an omitted body with an empty
 * default, then hands the result to MailOpener.
 */
package jp.sydatro.android.util

import android.content.Context
import android.os.Build
import jp.sydatro.android.R
import kotlin.jvm.JvmStatic

object SupportMailOpener {
    enum class From {
        Other,
    }

    /** サポートにメール送信画面を開く */
    @JvmStatic
    fun exec(context: Context,
             to: String = context.getString(R.string.support_mail_address),
             subject: String = context.getString(R.string.config_report),
             body: String = "",
             @Suppress("UNUSED_PARAMETER") from: From = From.Other) {
        MailOpener.exec(context, to, subject, "$body${supportAdditionalInfo(context)}")
    }

    /**
     * Fills the support_mail template with the user id (or the unknown text), the mail address (or
     * the device UUID), the OS release, the device model and the app's version name.
     */
    private fun supportAdditionalInfo(context: Context) = context.getString(R.string.support_mail,
            Me.getUserId() ?: context.getString(R.string.text_unknown),
            Me.getMailAddress() ?: Me.getUuid(context),
            Build.VERSION.RELEASE, //OS バージョン
            Build.MODEL, //モデル
            context.packageManager.getPackageInfo(context.packageName, 0).versionName)
}
