/*
 * Reuses the mail registration screen for the settings flow, with its own layout and title. Each
 * resume shows the tutorial keyed by this class's simple name, and a click ends that same
 * tutorial. Going back asks for confirmation first and closes only when the dialog reports
 * success; an error does nothing. A successful registration returns RESULT_OK to the caller and
 * then closes.
 */
package jp.sydatro.android.activity.config

import android.app.Activity
import android.view.View
import jp.sydatro.android.R
import jp.sydatro.android.lib.WNEventListener
import jp.sydatro.android.lib.WNEventListenerInterface
import jp.sydatro.android.util.WNConfirmDialog
import jp.sydatro.android.util.tutorial.TutorialClickEvent
import jp.sydatro.android.util.tutorial.TutorialClickListener
import jp.sydatro.android.util.tutorial.TutorialHandler

class ConfigRegistrationMailActivity: MailRegistrationActivity() {

    override val layoutId = R.layout.activity_config_registration_mail
    override val titleId = R.string.config_registration_mail

    override fun onResume() {
        super.onResume()

        showTutorial()
    }

    override fun back() {

        WNConfirmDialog.show(this,
            getString(R.string.confirm_modified_title),
            getString(R.string.alert_config_registration_modified),
            WNEventListener(this, object : WNEventListenerInterface {
                override fun onSuccess(obj: Any?) = finish()
                override fun onError(string: String?, arg: Any?) = Unit
            })
        )
    }

    /** 会員登録成功時 */
    override fun onRegistered(mail: String, pass: String) {
        super.onRegistered(mail, pass)

        // The result is set before finish so the caller receives RESULT_OK.
        setResult(Activity.RESULT_OK)
        finish()
    }

    private fun showTutorial() {

        // show and finish must get the same tag, so one captured value is used for both.
        val tag = javaClass.simpleName

        TutorialHandler.show(this, tag, object : TutorialClickListener {
            override fun onClick(view: View?, event: TutorialClickEvent) {
                TutorialHandler.finish(this@ConfigRegistrationMailActivity, tag)
            }
        })
    }
}
