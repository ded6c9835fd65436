/*
 * Reuses the mail registration screen with its own layout and title; back just closes it, and a
 * completed registration reports RESULT_OK to the caller.
 */
package jp.sydatro.android.activity.store

import android.app.Activity
import jp.sydatro.android.R
import jp.sydatro.android.activity.config.MailRegistrationActivity
import jp.sydatro.android.util.tracker.StoreTracker

/**
 * アカウント登録Activity
 */
class AccountRegistrationActivity : MailRegistrationActivity() {

    override val layoutId: Int = R.layout.activity_account_registration

    override val titleId: Int = R.string.account_registration

    override fun back() {
        finish()
    }

    override fun onRegistered(mail: String, pass: String) {
        StoreTracker.trackRegisterAccountTap()
        // The parent handling runs first, and only then is RESULT_OK set and the screen closed.
        super.onRegistered(mail, pass)
        setResult(Activity.RESULT_OK)
        finish()
    }

}
