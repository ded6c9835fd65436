/*
 * Keeps the app-lock settings in WNSharedPreferences: a passcode string, a fingerprint flag and a
 * count of wrong passcode entries. isPassCodeEnable is false when no passcode is stored, because
 * the read falls back to the same default it compares against. securityReset clears all three
 * settings together.
 */
package jp.sydatro.android.util

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import kotlin.jvm.JvmStatic

object SecurityUtil {
    @JvmStatic
    fun passcode(context: Context) = WNSharedPreferences.getString(context, "passcode", "")

    @JvmStatic
    fun mistake(context: Context) = WNSharedPreferences.getInt(context, "passcodeMistake", 0)

    @JvmStatic
    fun setPassCode(context: Context, passcode: String) {
        WNSharedPreferences.putString(context, "passcode", passcode)
    }

    @JvmStatic
    fun removePassCode(context: Context) {
        WNSharedPreferences.remove(context, "passcode")
    }

    @JvmStatic
    fun setFingerPrintEnable(context: Context, enabled: Boolean) {
        if (enabled) {
            // Disabling removes the key instead of storing a false value, so isFlagUp sees the
            // same state as for a flag that was never set.
            WNSharedPreferences.flagUp(context, "enableFingerPrint")
        } else {
            WNSharedPreferences.remove(context, "enableFingerPrint")
        }
    }

    @JvmStatic
    fun isPassCodeEnable(context: Context): Boolean = passcode(context) != ""

    @JvmStatic
    fun isFingerPrintEnable(context: Context): Boolean = WNSharedPreferences.isFlagUp(context, "enableFingerPrint")

    @JvmStatic
    fun securityReset(context: Context) {
        removePassCode(context)
        setFingerPrintEnable(context, false)
        resetMistakePasscode(context)
    }

    @TargetApi(Build.VERSION_CODES.M)
    @JvmStatic
    fun canUseFingerPrint(activity: Activity): Boolean = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val fingerService = activity.getSystemService(Context.FINGERPRINT_SERVICE) as? FingerprintManager
        fingerService?.isHardwareDetected ?: false
    } else false

    @JvmStatic
    fun mistakePassCode(context: Context) = WNSharedPreferences.getInt(context, "passcodeMistake", 0).let {
        WNSharedPreferences.putInt(context, "passcodeMistake", it + 1)
    }

    @JvmStatic
    fun resetMistakePasscode(context: Context) {
        WNSharedPreferences.putInt(context, "passcodeMistake", 0)
    }
}
