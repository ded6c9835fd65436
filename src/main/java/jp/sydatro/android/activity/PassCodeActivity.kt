/*
 * Shows a four-digit passcode screen, with an optional fingerprint dialog, and unlocks by
 * finishing itself when the digits match the stored passcode. Remaining attempts start at the
 * global maximum minus the mistakes already stored, so the count carries over between launches.
 * Each wrong entry lowers the count and stores one more mistake, and a wrong entry on the last
 * attempt logs out. Any pause also finishes the activity.
 */
package jp.sydatro.android.activity

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import jp.sydatro.android.GlobalVars
import jp.sydatro.android.R
import jp.sydatro.android.StartupHandler
import jp.sydatro.android.lib.Auth
import jp.sydatro.android.util.Extra
import jp.sydatro.android.util.SecurityUtil
import jp.sydatro.android.util.popup.FingerPrintDialog
import jp.sydatro.android.util.tracker.SecurityTracker
import jp.sydatro.android.view.PassCodeView

class PassCodeActivity : AppCompatActivity() {

    private val passCodeView: PassCodeView by lazy { findViewById<View>(R.id.passCodeView) as PassCodeView }
    private val passcode: String by lazy { SecurityUtil.passcode(this) }
    /**
     * When true, a successful unlock by passcode or fingerprint also calls
     * SecurityUtil.securityReset before finishing.
     */
    private val isDelete: Boolean by Extra()
    /**
     * Decides both whether the close button shows and whether the back key may leave this screen.
     */
    private val canBack: Boolean by Extra()
    /**
     * Remaining attempts, lowered in onCreate by the stored mistake count.
     */
    private var maxFailTime: Int = GlobalVars.PASS_CODE_MAX_MISTAKE_TIME

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_passcode)

        // The dialog is shown before the attempt check, so exhausted attempts still lead to logout
        // below.
        if (SecurityUtil.isFingerPrintEnable(this))
            showFingerPrintDialog()

        // For example, a maximum of 5 with 3 stored mistakes leaves 2 attempts, and 5 stored
        // mistakes leaves 0, which logs out at once.
        maxFailTime -= SecurityUtil.mistake(this)

        if (maxFailTime <= 0) {
            logout()
            return
        }

        passCodeView.setChangeListener(object : PassCodeView.PassCodeListener {
            override fun onChange(passCodeList: Array<Int>) {
                // Lists shorter than four digits are ignored, so nothing is checked until the last
                // digit is entered.
                if (passCodeList.size == 4) {
                    // Compare the entered digits, joined into one string, with the stored passcode
                    if (passcode == passCodeList.map(Int::toString).reduce { acc, s -> acc + s }) {
                        if (isDelete)
                            SecurityUtil.securityReset(this@PassCodeActivity)

                        SecurityTracker.trackAuthUnlock(SecurityTracker.UnLockWay.passcode)
                        SecurityUtil.resetMistakePasscode(this@PassCodeActivity)
                        finish()
                    } else {
                        // With one attempt left, a wrong entry logs out. Otherwise the count drops
                        // before it is shown, so 3 remaining shows 2, and the stored mistake keeps
                        // that drop after a relaunch.
                        if (maxFailTime == 1)
                            logout()
                        else {
                            passCodeView.mistakeAnimater()
                            passCodeView.textView.text = getString(R.string.passcode_faild_message, --maxFailTime)
                            passCodeView.reset()
                            SecurityUtil.mistakePassCode(this@PassCodeActivity)
                        }
                    }
                }
            }
        })

        findViewById<View>(R.id.closeBtn).apply {
            // The click listener is set only inside this branch, so a hidden button never gets
            // one.
            visibility = if (canBack) {
                setOnClickListener { finish() }
                View.VISIBLE
            } else
                View.INVISIBLE
        }
    }

    private fun logout() {
        // The app-finish broadcast goes out first, then registration is opened, mistakes are
        // cleared so the next login starts with full attempts, and the user is logged out.
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(Intent().apply { action = "jp.sydatro.android.APP_FINISH" })
        StartupHandler().openRegistActivity(this)
        SecurityUtil.resetMistakePasscode(this)
        Auth.logout(this)
        finish()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // When leaving is not allowed, back asks whether to send the whole task to the background
        // instead of closing this screen, and the key is reported as not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK && !canBack) {
            AlertDialog.Builder(this)
                    .setTitle(getString(R.string.application_quit_dialog_title))
                    .setMessage(getString(R.string.application_quit_dialog_message))
                    .setPositiveButton(getString(R.string.dialog_positive_button_label)) { dialog, which -> moveTaskToBack(true) }
                    .setNegativeButton(getString(R.string.dialog_negative_button_label)) { dialog, which -> }
                    .show()

        } else {
            return super.onKeyDown(keyCode, event)
        }

        return false
    }


    private fun showFingerPrintDialog() {
            FingerPrintDialog().apply {
                callbacks = {
                    if (isDelete)
                        SecurityUtil.securityReset(this@PassCodeActivity)
                    SecurityUtil.resetMistakePasscode(this@PassCodeActivity)
                    finish()
                }
                logout = { this@PassCodeActivity.logout() }
                // Skips showing the dialog once the activity is destroyed.
                if (!isDestroyed) show(this@PassCodeActivity.fragmentManager, "FingerPrintDialog")
            }
    }

    /**
     * Finishing on every pause means the screen never stays behind other activities and must be
     * started again to unlock.
     */
    override fun onPause() {
        super.onPause()
        finish()
    }
}
