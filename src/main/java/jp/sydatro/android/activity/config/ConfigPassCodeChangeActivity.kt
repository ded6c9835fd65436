/*
 * Lets the user set a four-digit passcode, or replace the one already stored, in steps driven by
 * PassCodeView change callbacks. When a passcode exists, the current one must be entered first:
 * each wrong entry lowers the remaining tries and records a mistake, and a wrong entry on the last
 * try logs the user out. The new code is then entered and confirmed. Matching codes are saved and
 * tracked as initial or over, and a mismatch restarts the new-code entry. The state between
 * callbacks is kept in inputPassCode, passCurrentPassCode and maxFailTime.
 */
package jp.sydatro.android.activity.config

import android.content.Intent
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import jp.sydatro.android.GlobalVars
import jp.sydatro.android.R
import jp.sydatro.android.StartupHandler
import jp.sydatro.android.activity.WithBarActivity
import jp.sydatro.android.lib.Auth
import jp.sydatro.android.lib.WNImageButton
import jp.sydatro.android.util.SecurityUtil
import jp.sydatro.android.util.tracker.SecurityTracker
import jp.sydatro.android.view.PassCodeView

class ConfigPassCodeChangeActivity : WithBarActivity() {

    // View
    private val passCodeView: PassCodeView by lazy { findViewById<PassCodeView>(R.id.passCodeView) }

    // パスコードを変更する場合の入力した新しいパスコード
    private var inputPassCode = arrayOf<Int>()
    /**
     * True once the current passcode needs no more checking. onCreate sets it false only when a
     * passcode is stored, and a correct entry sets it back to true.
     */
    private var passCurrentPassCode = true
    private val passcode: String by lazy { SecurityUtil.passcode(this) }
    /**
     * Tries left for the current passcode; this screen only lowers it and never restores it.
     */
    private var maxFailTime = GlobalVars.PASS_CODE_MAX_MISTAKE_TIME

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent(R.layout.activity_config_change_passcode)
        setTitleLabel(getString(R.string.config_passcode_title))
        setNaviButtons()

        if (passcode != "") {
            passCodeView.textView.text = getString(R.string.passcode_over_passcode)
            passCurrentPassCode = false
        }
        // パスコード入力変更時の処理
        passCodeView.setChangeListener(object : PassCodeView.PassCodeListener{
            override fun onChange(passCodeList: Array<Int>) {
                // Partial input is ignored; only a full four-digit entry is evaluated.
                if (passCodeList.size != 4) return
                // 1回目の現在のパスコード入力でパスコードが設定されている場合
                if (!passCurrentPassCode) {
                    // Joins the digits into one string to compare with the stored value, e.g. [1,
                    // 2, 3, 4] becomes "1234".
                    if (passcode == passCodeList.map { it.toString() }.reduce {s, t -> s+t}) {
                        passCurrentPassCode = true
                        passCodeView.textView.text = getString(R.string.passcode_new_input_message)
                        passCodeView.reset()
                    } else {
                        // At 1 this wrong entry is the last allowed one, so the user is logged out
                        // instead of the count dropping to zero.
                        if(maxFailTime == 1) {
                            logout()
                            return
                        }
                        passCodeView.mistakeAnimater()
                        // The pre-decrement makes the message show the tries left, e.g. a count of
                        // 3 shows 2 after the first miss.
                        passCodeView.textView.text = getString(R.string.passcode_faild_message, --maxFailTime)
                        passCodeView.reset()
                        SecurityUtil.mistakePassCode(this@ConfigPassCodeChangeActivity)
                    }
                    return
                }
                // 1回目のパスコード入力
                if (inputPassCode.size != 4) {
                    inputPassCode = passCodeList
                    passCodeView.textView.text = getString(R.string.passcode_confirm_message)
                    passCodeView.reset()
                    return
                }
                // 2回目のパスコード入力
                if (passCodeList.contentEquals(inputPassCode)) {
                    if(passcode != "") {
                        SecurityTracker.trackAuthPasscodeConfig(SecurityTracker.PasscodeSettingStatus.over)
                    } else {
                        SecurityTracker.trackAuthPasscodeConfig(SecurityTracker.PasscodeSettingStatus.initial)
                    }
                    // The stored passcode is the digits joined as a string, the same form compared
                    // against on entry.
                    SecurityUtil.setPassCode(this@ConfigPassCodeChangeActivity, passCodeList.map { it.toString() }.reduce {s, t -> s+t})
                    finish()
                } else {
                    // Clearing the candidate makes the next full entry count as a first input
                    // again.
                    inputPassCode = arrayOf()
                    passCodeView.textView.text = getString(R.string.passcode_notequal_message)
                    passCodeView.reset()
                }
            }
        })
    }
    // 戻るのみ
    private fun setNaviButtons() {
        val back = layoutInflater.inflate(R.layout.parts_button_navi_back, null) as WNImageButton
        back.setOnClickListener { finish() }
        setNaviButtons(arrayOf(back), null, null)
    }

    // パスコード間違い上限回数を超えたログアウト処理
    private fun logout() {
        Auth.logout(this)

        val intent = Intent()
        intent.action = "jp.sydatro.android.APP_FINISH"
        // Sends the app-finish action through the local broadcast manager, then opens registration
        // and clears the mistake count before closing.
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)

        StartupHandler().openRegistActivity(this)
        SecurityUtil.resetMistakePasscode(this)
        finish()
    }

}
