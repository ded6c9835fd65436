/*
 * Runs a fingerprint scan inside an alert dialog and reports the outcome through two lambdas that
 * the caller sets. onCreateDialog builds the dialog and starts authenticate only when the device
 * has a sensor and at least one enrolled print. The callback object rewrites the dialog's message
 * on each event. Success runs callbacks and a lockout error runs logout, and both then close the
 * dialog. Every way of closing it cancels the shared signal.
 */
package jp.sydatro.android.util.popup

import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.content.Context
import android.content.DialogInterface
import android.hardware.fingerprint.FingerprintManager
import android.os.Bundle
import android.os.CancellationSignal
import android.os.Handler
import android.view.LayoutInflater

import jp.sydatro.android.R
import jp.sydatro.android.util.tracker.SecurityTracker

class FingerPrintDialog : DialogFragment() {

    /**
     * The dialog makes one signal. Closing the dialog cancels it, which stops the pending
     * authenticate call, and it cannot be reused after that.
     */
    private val cancellationSignal = CancellationSignal()
    /**
     * Run after a successful scan, and only while the fragment is still attached to an activity;
     * the default does nothing, so the caller assigns it before showing the dialog.
     */
    var callbacks = {}
    /**
     * Run when the sensor reports a lockout, just before the dialog is cancelled.
     */
    var logout = {}
    /**
     * Remaining tries shown in the failure message; each rejected finger lowers it by one, so the
     * first failure shows 4.
     */
    private var canFailTime = 5

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val layoutInflater = LayoutInflater.from(context)
        val builder = AlertDialog.Builder(activity)
                .setMessage(getString(R.string.fingerprint_dialog_start_message))
                .setCustomTitle(layoutInflater.inflate(R.layout.parts_fingerprint_dialog_title, null))
                .setNegativeButton(getString(R.string.text_cancel), { _, _ -> cancellationSignal.cancel() })

        val dialog = builder.create()
        // The scan keeps running until the user taps cancel or the scan ends; a stray touch
        // outside the dialog does not stop it.
        dialog.setCanceledOnTouchOutside(false)

        val fingerprintManager = activity.getSystemService(Context.FINGERPRINT_SERVICE) as FingerprintManager

        // With no enrolled prints no scan starts; a device with a sensor gets the not-registered
        // message, and a device without one keeps the start message.
        if (fingerprintManager.isHardwareDetected && fingerprintManager.hasEnrolledFingerprints()) {
            // Passes no crypto object and flags 0; the Handler made here delivers the callbacks on
            // the thread that builds the dialog.
            fingerprintManager.authenticate(null, cancellationSignal, 0,
                    object : FingerprintManager.AuthenticationCallback() {
                        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                            // Errors other than lockout leave the dialog open and show the system
                            // text.
                            dialog.setMessage(errString)
                            // エラーにようってはロックされるので、その場合は一度ログアウトしてログイン画面へ
                            if (FingerprintManager.FINGERPRINT_ERROR_LOCKOUT == errorCode) {
                                logout()
                                dialog.cancel()
                            }
                        }

                        override fun onAuthenticationFailed() {
                            canFailTime -= 1
                            dialog.setMessage(getString(R.string.fingerprint_faild_message, canFailTime))
                        }

                        override fun onAuthenticationHelp(helpCode: Int, helpString: CharSequence?) {
                            dialog.setMessage(helpString)
                        }

                        override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult?) {
                            // Skips tracking and callbacks if the fragment was detached while the
                            // scan ran, but the dialog is still dismissed below.
                            if (activity != null) {
                                SecurityTracker.trackAuthUnlock(SecurityTracker.UnLockWay.pringerprint)
                                callbacks()
                            }
                            dialog.dismiss()
                        }
                    }, Handler())
        } else if (fingerprintManager.isHardwareDetected()) {
            dialog.setMessage(getString(R.string.fingerprint_not_regist))
        }
        return dialog
    }

    override fun onDismiss(dialog: DialogInterface?) {
        // Cancels the scan however the dialog goes away, whether by success, lockout or back
        // press, so the sensor does not stay listening.
        cancellationSignal.cancel()
        super.onDismiss(dialog)
    }
}
