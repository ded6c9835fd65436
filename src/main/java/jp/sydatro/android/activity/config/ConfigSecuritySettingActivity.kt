/*
 * Runs the security settings screen, which links a passcode lock switch, a biometric switch and a
 * passcode-change button to the flags in SecurityUtil and logs taps through SecurityTracker.
 * onCreate builds the bar and attaches listeners once. onResume re-reads the stored flags every
 * time, so the switches match any change made in the passcode screens this activity launches. When
 * Me.isRegistered is false, only the passcode switch gets listeners, and they keep it off.
 */
package jp.sydatro.android.activity.config

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat

import jp.sydatro.android.GlobalVars
import jp.sydatro.android.R
import jp.sydatro.android.activity.PassCodeActivity
import jp.sydatro.android.activity.WithBarActivity
import jp.sydatro.android.lib.WNImageButton
import jp.sydatro.android.util.Me
import jp.sydatro.android.util.SecurityUtil
import jp.sydatro.android.util.WNAlertDialog
import jp.sydatro.android.util.tracker.SecurityTracker

class ConfigSecuritySettingActivity : WithBarActivity(){

    /** ログ用タグ */
    private val TAG = this.javaClass.simpleName

    private val passcodeLockSwitch: SwitchCompat by lazy { findViewById<SwitchCompat>(R.id.lockPasscodeSwitch) }

    private val fingerPrintSwitch: SwitchCompat by lazy { findViewById<SwitchCompat>(R.id.enableFingerPrintSwitch) }

    private val btnSetFingerPrint: View by lazy { findViewById<View>(R.id.btnSetFingerPrint) }

    private val informTextView: TextView by lazy { findViewById<TextView>(R.id.informText) }

    private val changePasscodeBtn: View by lazy { findViewById<View>(R.id.btnCangePasscode) }

    /**
     * Both lazy values are computed once per activity instance, so a registration or device change
     * made while this screen stays alive is not seen by them.
     */
    private val isRegistered: Boolean by lazy { (Me.isRegistered(this)) }

    private val canUseFingerPrint: Boolean by lazy { SecurityUtil.canUseFingerPrint(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent(R.layout.activity_config_security)
        // このActivity全体のタイトルを設定
        this.setTitleLabel(getString(R.string.config_security_title))
        // ナビゲーションボタンの準備
        setNaviButtons()

        // Listener設定
        setListener()

        if (canUseFingerPrint) {
            SecurityTracker.trackScreenAuthConfig(SecurityTracker.IsBiometricAuthSupported.Supported)
        } else {
            SecurityTracker.trackScreenAuthConfig(SecurityTracker.IsBiometricAuthSupported.UnSupported)
        }

    }

    override fun onResume() {
        super.onResume()
        // Switch states and button visibility are refreshed here, not in onCreate, so that
        // returning from the passcode screens shows the stored result.
        setInitState()
    }

    /**
     * ナビゲーションボタンの設定
     */
    private fun setNaviButtons() {
        val backButton = layoutInflater.inflate(R.layout.parts_button_navi_back, null) as WNImageButton
        backButton.setOnClickListener() {
            finish()
        }
        // ナビゲーションにボタンを設定
        setNaviButtons(arrayOf(backButton), null, null)
    }

    private fun setListener() {

        // 未登録の場合はスイッチを常にOFFにしてメール登録を促す
        if (!isRegistered) {
            passcodeLockSwitch.setOnClickListener {
                WNAlertDialog.show(
                        this,
                        "",
                        getString(R.string.passcode_require_email))
            }
            // Setting isChecked back to false fires this listener again with false, which sets
            // false again without a change, so it does not loop.
            passcodeLockSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
                buttonView.isChecked = false
            }
            // The early return leaves the biometric switch and the change button without
            // listeners.
            return
        }


        passcodeLockSwitch.setOnClickListener {
            // The click arrives after the switch has toggled, so isChecked is the new state. True
            // opens passcode setup, and false opens PassCodeActivity in delete mode. The switch
            // keeps the toggled state until onResume re-reads the stored flag.
            if (passcodeLockSwitch.isChecked) {
                val intent =  Intent(this, ConfigPassCodeChangeActivity::class.java)
                SecurityTracker.trackAuthPasscodeSwitchTap(SecurityTracker.TurnSwitch.On)
                startActivityForResult(intent,GlobalVars.PASSCODE_VIEW_RESULT)
            } else {
                val intent = Intent(this, PassCodeActivity::class.java)
                        .putExtra("isDelete", true)
                        .putExtra("canBack", true)
                SecurityTracker.trackAuthPasscodeSwitchTap(SecurityTracker.TurnSwitch.Off)
                startActivity(intent)
            }
        }

        // The guard below skips updates that match the stored flag. Because of it, the
        // programmatic assignment in setInitState neither writes the flag again nor sends a
        // tracking event.
        fingerPrintSwitch.setOnCheckedChangeListener { view, isChecked ->
            if (isChecked == SecurityUtil.isFingerPrintEnable(this)) return@setOnCheckedChangeListener
            if (isChecked) {
                SecurityTracker.trackAuthBiometricSwitchTap(SecurityTracker.TurnSwitch.On)
                SecurityUtil.setFingerPrintEnable(this, true)
            } else {
                SecurityTracker.trackAuthBiometricSwitchTap(SecurityTracker.TurnSwitch.Off)
                SecurityUtil.setFingerPrintEnable(this, false)
            }
        }

        changePasscodeBtn.setOnClickListener {
            val intent = Intent(this, ConfigPassCodeChangeActivity::class.java)
            startActivity(intent)
        }
    }

    private fun setInitState() {

        val isPassCodeEnable = SecurityUtil.isPassCodeEnable(this)

        informTextView.text = if (isRegistered)
            getString(R.string.passcode_setting_info)
        else
            getString(R.string.passcode_need_mail_info)

        // With no passcode, the change and biometric controls are hidden entirely. With a
        // passcode, an unsupported device gets INVISIBLE, which keeps the layout space that GONE
        // would remove.
        if (!isPassCodeEnable) {
            passcodeLockSwitch.isChecked = false
            changePasscodeBtn.visibility = View.GONE
            btnSetFingerPrint.visibility = View.GONE
        } else {
            passcodeLockSwitch.isChecked = true
            changePasscodeBtn.visibility = View.VISIBLE
            btnSetFingerPrint.visibility = if (canUseFingerPrint) View.VISIBLE else View.INVISIBLE
        }

        // This assignment can fire the biometric listener, but the value equals the stored flag,
        // so the listener returns at once.
        fingerPrintSwitch.isChecked = SecurityUtil.isFingerPrintEnable(this)

    }

}
