/*
 * Collects a mail address and password and sends them to the server to register them. Subclasses
 * supply the layout, the title text and what going back does. Each edit of either field reruns
 * validate to enable or disable the submit button, while leaving a field only shows a warning
 * toast. A tap on the button calls register, which on server success passes the trimmed mail and
 * the password to onRegistered; that stores them on the saved user and marks the app as
 * registered.
 */
package jp.sydatro.android.activity.config

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast

import jp.sydatro.android.R
import jp.sydatro.android.activity.WithBarActivity
import jp.sydatro.android.model.User
import jp.sydatro.android.model.retrofit.ApiResponse
import jp.sydatro.android.network.ApiCallback
import jp.sydatro.android.network.SydatroApi
import jp.sydatro.android.util.WNCommonUtil
import jp.sydatro.android.util.WNModalLoader
import jp.sydatro.android.util.WNSharedPreferences
import jp.sydatro.android.util.tracker.RegistrationTracker
import jp.sydatro.android.util.tutorial.Tutorial
import jp.sydatro.android.util.tutorial.TutorialHandler

/**
 * メールアドレスとパスワード登録画面
 */
abstract class MailRegistrationActivity : WithBarActivity() {

    abstract val layoutId: Int

    abstract val titleId: Int

    abstract fun back()

    /**
     * The three views are looked up lazily on first use, so they must not be read before
     * setContent in onCreate has placed the layout.
     */
    private val mButton: View by lazy {
        findViewById<View>(R.id.config_registration_mail_button)
    }

    private val mMail: TextView by lazy {
        findViewById<TextView>(R.id.config_registration_mail_mail)
    }

    private val mPass: TextView by lazy {
        findViewById<TextView>(R.id.config_registration_mail_password)
    }

    private var mIsModified = false

    /**
     * Shortest password accepted: a five-character password such as abc12 keeps the button
     * disabled and shows a toast when the field loses focus.
     */
    private val MIN_PASS_LENGTH = 6

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        //content
        setContent(layoutId)

        //title
        setTitleLabel(getString(titleId))

        //バックボタン
        setBackButton(false, View.OnClickListener { back() })

        setListener()

        // 招待ユーザーのチュートリアル時はキーボードを隠す
        if (TutorialHandler.currentTutorial() is Tutorial.InvitedUserTutorial) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {

        // The back key goes through back(), the same as the title bar button, and returning true
        // consumes it so the handling in super does not run for this key.
        when (keyCode) {
        // キーコードの判定
            KeyEvent.KEYCODE_BACK -> {
                back()
                return true
            }
        }

        return super.onKeyDown(keyCode, event)
    }

    private fun setListener() {
        //button
        mButton.setOnClickListener { register() }

        //テキスト編集監視
        mMail.addTextChangedListener(getTextChangedListener())
        mPass.addTextChangedListener(getTextChangedListener())

        // When it loses focus, a non-empty mail is checked in two steps. If the half-width pattern
        // finds no match anywhere in it, the alert_2bite_mail toast is shown; only otherwise is
        // the whole text matched against the mail pattern. These checks only warn, and the button
        // state comes from validate alone.
        mMail.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                if (mMail.text.isNotEmpty()) {
                    val mat = WNCommonUtil.getHalfWidthWithoutKanaPattern().matcher(mMail.text)
                    val twoByteFound = mat.find()
                    if (!twoByteFound) {
                        Toast.makeText(this, getString(R.string.alert_2bite_mail), Toast.LENGTH_SHORT).show()
                    } else {
                        val m = WNCommonUtil.getMailRegexPattern().matcher(mMail.text)
                        val isValid = m.matches()
                        if (!isValid) {
                            Toast.makeText(this, getString(R.string.alert_invalid_mail), Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
        }
        mPass.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                if (mPass.text.isNotEmpty()) {
                    if (mPass.length() < MIN_PASS_LENGTH) Toast.makeText(this, getString(R.string.alert_config_registration_password), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun getTextChangedListener(): TextWatcher {

        return object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            /**
             * Runs after every change to either field, so the button follows the current text of
             * both.
             */
            override fun afterTextChanged(s: Editable) {
                mIsModified = true
                mButton.isEnabled = validate()
            }
        }
    }

    private fun register() {

        val network = WNModalLoader(this)
        network.show(false, true)
        // The mail is trimmed but the password is sent as typed, and onRegistered receives these
        // same two values.
        val mail = mMail.text.toString().trim()
        val pass = mPass.text.toString()
        SydatroApi.createService().saveMailAndPassword(mail, pass).enqueue(object : ApiCallback<ApiResponse>(this) {
            override fun onSuccess(response: ApiResponse) {
                network.hide()
                onRegistered(mail, pass)
            }

            override fun onFailure() {
                network.hide()
            }
        })
    }

    /**
     * Open so subclasses can add steps after registration. The saved user gets the new login
     * values only if one exists; the result, the is_registered flag and the removal of the stored
     * uuid happen either way.
     */
    open fun onRegistered(mail: String, pass: String) {
        val user = User.me()
        if (user != null) {
            user.user_login_id = mail
            user.user_login_pw = pass
            user.save()
        }

        // 登録をしたことを設定する
        setResult(Activity.RESULT_OK)
        WNSharedPreferences.flagUp(this, "is_registered")
        WNSharedPreferences.remove(this, "uuid")

        // 登録完了の計測
        RegistrationTracker.trackRegistrationButtonOnConfigRegistrationMailTap()
    }

    /**
     * True only when the mail passes vailMailAddress and the password is non-blank with at least
     * MIN_PASS_LENGTH characters; six spaces are long enough but blank, so they fail.
     */
    private fun validate(): Boolean {
        return WNCommonUtil.vailMailAddress(mMail.text.toString())
                && !mPass.text.isBlank()
                && mPass.text.length >= MIN_PASS_LENGTH
    }
}
