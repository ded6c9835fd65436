/*
 * Starts a session in one of two ways. If a UUID is saved in preferences, it logs in silently with
 * it; if not, it opens LoginActivity. On the UUID path a modal loader is shown and a listener is
 * passed that hides it, then either completes the login or falls back to LoginActivity.
 * onLoginSuccess records the success to analytics, leaves the tutorial, opens the main screen and
 * broadcasts a registration-finished event locally.
 */
package jp.sydatro.android.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.LoginEvent
import com.google.firebase.analytics.FirebaseAnalytics

import jp.sydatro.android.StartupHandler
import jp.sydatro.android.activity.regist.LoginActivity
import jp.sydatro.android.lib.Auth
import jp.sydatro.android.lib.WNEventListener
import jp.sydatro.android.lib.WNEventListenerInterface
import jp.sydatro.android.model.StampHistory
import jp.sydatro.android.util.regist.RegistTracker
import jp.sydatro.android.util.tracker.RegistrationTracker
import jp.sydatro.android.util.tutorial.TutorialHandler

/**
 * SYDATRO 独自のログイン開始手順
 */
class LoginStarter {

    companion object {

        /**
         * 通常のログイン
         *
         * @param context コンテキスト
         */
        @JvmStatic
        fun exec(context: Context) {
            // ログイン判定
            val uuid = Me.getUuid(context)
            // Me.getUuid returns an empty string when nothing is saved, so emptiness selects the
            // LoginActivity branch. That branch forwards invitationMap only when context is an
            // Activity; otherwise the extra is null. In both branches the stamp group history is
            // cleared right after the login request or screen is started, before any result
            // arrives.
            if (uuid != null && uuid.isNotEmpty()) {

                // UUIDによるログインの計測
                RegistrationTracker.trackAbnormalUuidLogin()

                // --- UUID Login
                val params = getLoginUuidParams(context, uuid)

                // --- ローダー表示
                val loader = WNModalLoader(context)
                loader.show(true, false)

                // --- イベントリスナ
                val uuidLoginListener = onLoginWithUuid(context, loader)

                // --- UUIDを元にログイン
                Auth.loginWithUuid(context, params, WNEventListener(context, uuidLoginListener))

            } else {
                // --- ログイン (招待からの場合は invitationMap を引き継ぐ)
                context.startActivity(Intent(context, LoginActivity::class.java!!)
                        .putExtra("invitationMap", (context as? Activity)?.intent?.getSerializableExtra("invitationMap")))
            }

            // スタンプ履歴を削除
            StampHistory.deleteStampGroupHistoryAll()
        }

        /**
         * UUIDログイン処理に必要なパラメータを埋めて返却する。
         *
         * @return ログインに必要なパラメータを埋めて返す
         */
        private fun getLoginUuidParams(context: Context,
                                       uuid: String): HashMap<String, String> {
            // familyId is always put, as an empty string when none has been saved.
            val params = HashMap<String, String>()
            params["uuid"] = uuid

            // 保存済みのファミリーIDを設定
            params["familyId"] = WNSharedPreferences.getString(context, "familyId", "")
            return params
        }

        /**
         * UUIDログイン処理のコールバック
         */
        private fun onLoginWithUuid(context: Context,
                                    loader: WNModalLoader): WNEventListenerInterface {
            // Both callbacks hide the loader first. An error sends the user to LoginActivity
            // without the invitationMap that exec forwards.
            return object : WNEventListenerInterface {
                override fun onSuccess(obj: Any?) {
                    loader.hide()
                    onLoginSuccess(context)
                }

                override fun onError(errorMessage: String?, obj: Any?) {
                    loader.hide()
                    context.startActivity(Intent(context, LoginActivity::class.java!!))
                }
            }
        }

        /**
         * Precondition: context must be an Activity. It is cast both to open the main screen and
         * to reach the application context for the broadcast.
         */
        internal fun onLoginSuccess(context: Context) {
            // 登録完了時の処理（計測タグ関連）
            RegistTracker.trackRegistLoginSuccess(false)


            // Firebaseへログイン
            FirebaseAnalytics.getInstance(context).logEvent(RegistTracker.nameRegistLoginSuccess(),
                Bundle().also { bundle ->
                    bundle.putBoolean(RegistTracker.keyIsInvited(), false)
                })
            // FabricのAnswerへログイン
            Answers.getInstance().logLogin(LoginEvent().putMethod("mail").putSuccess(true).putCustomAttribute("UserType", "normal"))

            // The tutorial is exited before the main activity is opened, so that screen starts
            // outside the tutorial flow.
            TutorialHandler.exitTutorial()
            StartupHandler().openSydatroActivity(context as Activity, null)

            // Sent through LocalBroadcastManager, so only receivers registered in this process for
            // the REGIST_FINISH action get it.
            LocalBroadcastManager.getInstance((context as Activity).applicationContext).sendBroadcast(Intent("jp.sydatro.android.REGIST_FINISH"))
        }
    }
}
