/*
 * Builds the About screen: onCreate sets the layout, title and version text, adds a back button
 * that finishes the activity, then wires each menu row in setListener. The license, terms and
 * privacy rows open WebViewActivity with URLs made from GlobalVars protocol and host; terms and
 * privacy also append the stored user's partner_id. Review opens the store page, and report opens
 * a support mail. setFirebaseRow adds a row showing the Firebase token that copies it to the
 * clipboard on tap.
 */
package jp.sydatro.android.activity.about

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import jp.sydatro.android.GlobalVars
import jp.sydatro.android.R
import jp.sydatro.android.WNFirebaseRemoteConfig
import jp.sydatro.android.SydatroApplication
import jp.sydatro.android.activity.WebViewActivity
import jp.sydatro.android.activity.WithBarActivity
import jp.sydatro.android.lib.WNSnackBar
import jp.sydatro.android.model.User
import jp.sydatro.android.util.SupportMailOpener
import jp.sydatro.android.util.WNAlertDialog
import jp.sydatro.android.util.copyToClipBoard
import jp.sydatro.android.util.tracker.AboutTracker

class AboutMenuActivity : WithBarActivity() {

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 画面をセット
        setContent(R.layout.activity_about_menu)
        setTitleLabel(getString(R.string.config_about))

        val versionText = findViewById<TextView>(R.id.versionText)
        versionText.text = GlobalVars.appVersion

        // ナビボタンセット
        setNaviButtons()

        // リスナ設定
        setListener()
    }

    /**
     * Firebaseのトークンを表示する
     */
    private fun setFirebaseRow() {
        // If the list view is absent, no row is added.
        findViewById<LinearLayout>(R.id.aboutMenuList)?.let { aboutMenuList ->

            // トークンを取得
            val token = SydatroApplication.firebaseRemoteConfig.token

            // let is inline, so this return leaves setFirebaseRow as a whole and the call on the
            // last line is not reached either.
            if (token == null) return

            // トークン表示用パーツを生成
            val firebaseRow = LayoutInflater.from(this).inflate(R.layout.parts_firebase_token_row, null)

            // トークンをセット
            val tokenTextView = firebaseRow.findViewById<TextView>(R.id.firebaseText)
            tokenTextView.text = token

            // トークンをクリップボードにコピーするリスナを設定
            firebaseRow.setOnClickListener {
                // クリップボードにトークンをコピー
                copyToClipBoard(this@AboutMenuActivity, token)

                // スナックバー表示
                val copy_to_clipbord_text = getString(R.string.copy_to_clipbord_text)
                // The snackbar is anchored to the list that holds the row.
                WNSnackBar.make(aboutMenuList, copy_to_clipbord_text, WNSnackBar.Duration.LENGTH_LONG).show()
            }

            // 生成したトークン表示用パーツを画面に追加
            aboutMenuList.addView(firebaseRow)
        }

        WNFirebaseRemoteConfig().token
    }

    fun setNaviButtons() {
        val naviBackButton = layoutInflater.inflate(R.layout.parts_button_navi_back, null)
        // The listener is attached directly to the inflated view, not looked up by id afterwards.
        naviBackButton.setOnClickListener { finish() }

        super.setNaviButtons(arrayOf<View>(naviBackButton), null, null)
    }

    /**
     * リスナ
     */
    fun setListener() {
        val licenseButton = findViewById<TextView>(R.id.btnLicenses)
        licenseButton.setOnClickListener {
            AboutTracker.trackTapLicense()

            // Uses the same extra keys that createIntent writes, but sets no isSchoolMode or
            // backButtonId, so WebViewActivity shows the normal default back button.
            val intent = Intent(applicationContext, WebViewActivity::class.java)
            intent.putExtra("pageTitle", getString(R.string.config_license))
            intent.putExtra("url", GlobalVars.protocol + "://" + GlobalVars.host + "/app/licenses.php")
            startActivity(intent)
        }

        val usePolicyButton = findViewById<TextView>(R.id.btnUsePolicy)
        usePolicyButton.setOnClickListener {
            AboutTracker.trackTapTerm()

            val intent = Intent(applicationContext, WebViewActivity::class.java)
            // User.load runs on every tap, so the partner_id is read at tap time.
            val user = User.load()
            intent.putExtra("pageTitle", getString(R.string.config_terms_on_service))
            intent.putExtra("url", (GlobalVars.protocol + "://" + GlobalVars.host + "/terms/?withoutHeader=1&partner_id="
                    + user.partner_id))
            startActivity(intent)
        }

        val privacyPolicyButton = findViewById<TextView>(R.id.btnPrivacyPolicy)
        privacyPolicyButton.setOnClickListener {
            AboutTracker.trackTapPrivacyPolicy()

            val intent = Intent(applicationContext, WebViewActivity::class.java)
            val user = User.load()
            intent.putExtra("pageTitle", getString(R.string.config_privacy))
            intent.putExtra("url", GlobalVars.protocol + "://" + GlobalVars.host + "/privacy/?withoutHeader=1&partner_id=" + user.partner_id)
            startActivity(intent)
        }

        val reviewButton = findViewById<TextView>(R.id.btnReview)
        reviewButton.setOnClickListener {
            AboutTracker.trackTapReview()

            try {
                // startActivity throws when no installed app handles the market: scheme; the catch
                // turns that into an error dialog.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + GlobalVars.packageName)))
            } catch (e: Exception) {
                WNAlertDialog.show(this,
                        getString(R.string.dialog_title_error),
                        getString(R.string.app_review_dialog_error_message))
            }
        }

        val reportButton = findViewById<TextView>(R.id.btnReport)
        reportButton.setOnClickListener {
            AboutTracker.trackTapFeedback()

            val supportAddress = getString(R.string.support_mail_address)
            val subject = getString(R.string.config_report)
            // Opens mail to the support address with the report title as subject, an empty body
            // and From.Other.
            SupportMailOpener.exec(this, supportAddress, subject, "", SupportMailOpener.From.Other)
        }
    }
}
