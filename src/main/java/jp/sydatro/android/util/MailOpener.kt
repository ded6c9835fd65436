/*
 * Opens the user's mail app with recipient, subject and body filled in, and shows a toast when
 * that cannot be done.
 */
package jp.sydatro.android.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast

import jp.sydatro.android.R

/**
 * メーラーアプリを提供する。
 */
class MailOpener {
    companion object {
        private var MAIL_TO = "mailto:"

        /**
         * メーラーアプリを立ち上げメールの入力を行う。
         *
         * @param context コンテキスト
         * @param to メールアドレス
         * @param subject 件名
         * @param text 本文内容
         * @param resultCode 立ち上げのリクエストコード。
         */
        @JvmStatic
        @JvmOverloads
        fun exec(context: Context,
                 to: String,
                 subject: String,
                 text: String,
                 resultCode: Int = 0) {
            // Any exception ends in the no-mail-app toast. This includes having no app that
            // handles ACTION_SENDTO and a context that is not an Activity.
            try {
                // resultCode is passed as the request code, default 0, which the calling Activity
                // receives in onActivityResult.
                val i = Intent(Intent.ACTION_SENDTO)
                // The address is appended to mailto: as given, without encoding.
                i.data = Uri.parse(MAIL_TO + to)
                i.putExtra(Intent.EXTRA_SUBJECT, subject)
                i.putExtra(Intent.EXTRA_TEXT, text)

                (context as Activity).startActivityForResult(i, resultCode)
            } catch (e: Exception) {
                // クラッシュしないためにtry-catch
                Toast.makeText(context, context.getString(R.string.alert_no_mail_app), Toast.LENGTH_LONG).show()
            }
        }
    }
}
