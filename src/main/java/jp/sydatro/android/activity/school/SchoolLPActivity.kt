package jp.sydatro.android.activity.school

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.ClipboardManager
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import java.util.regex.Pattern

import jp.sydatro.android.GlobalVars
import jp.sydatro.android.R
import jp.sydatro.android.activity.WithBarActivity
import jp.sydatro.android.lib.WNImageButton
import jp.sydatro.android.util.WNAlertDialog
import jp.sydatro.android.util.WNSchoolCommon
import jp.sydatro.android.util.WNSharedPreferences
import jp.sydatro.android.util.tutorial.TutorialClickEvent
import jp.sydatro.android.util.tutorial.TutorialClickListener
import jp.sydatro.android.util.tutorial.TutorialHandler

class SchoolLPActivity : WithBarActivity() {

    // region variables
    private var mLPUrl: String? = null
    /**
     * Nullable, so layoutContent returns early if the view is missing.
     */
    private var mWebView: WebView? = null
    /**
     * Kept in a field so both onDestroy and the receiver itself can unregister it.
     */
    private var mReceiver: BroadcastReceiver? = null
    // endregion

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setSchoolBar()
        setContent(R.layout.activity_school_lp)
        mWebView = findViewById(R.id.webView)
        setTitleLabel("wellnoteスクール")

        mLPUrl = WNSchoolCommon.webUrl("lp")
        layoutContent()
        setNaviButtons()
        setOnClickListener()
        setSchoolRegisterFinishReceiver()
    }

    // region private method
    private fun layoutContent() {
        val webView = mWebView ?: return

        // Building the client runs its init block, which adds the spinner overlay to this web
        // view.
        val myWebViewClient = MyWebViewClient(this, webView)
        webView.webViewClient = myWebViewClient
        webView.webChromeClient = WebChromeClient()

        val settings = webView.settings
        settings.loadWithOverviewMode = true       // 縮小表示で開く
        settings.useWideViewPort = true            // 画面の横幅に合わせて開く
        settings.javaScriptEnabled = true
        // The server sees the default agent followed by " sydatroApp/" and the version, e.g. "...
        // sydatroApp/5.2".
        settings.userAgentString =
                settings.userAgentString + " sydatroApp/" + GlobalVars.appVersion

        webView.setVerticalScrollbarOverlay(true)  // スクロールバーは要素に重なるようにして開く

        // mLPUrl stays in a field because shouldOverrideUrlLoading compares links against it to
        // keep this page inside the view.
        webView.loadUrl(mLPUrl)
    }

    private fun setNaviButtons() {
        val rightButton = layoutInflater.inflate(R.layout.parts_button_school_navi_close, null) as WNImageButton

        // Only a right-side button is set; the other two slots get null.
        setNaviButtons(arrayOf(rightButton), null, null)
    }

    override fun onClick(v: View) {
        super.onClick(v)

        // The two ids are checked independently after super has handled the click.
        if (v.id == R.id.btnStartSchoolForm) {
            startSchoolRegisterActivity()
        }

        if (v.id == R.id.naviCloseButton) {
            finish()
        }
    }

    private fun onClickTutorialListener(): TutorialClickListener {
        return object : TutorialClickListener {
            override fun onClick(v: View?, event: TutorialClickEvent) {
                // The flag is set before ending the tutorial. The tutorial key is the class simple
                // name, the same key showTutorial passes.
                WNSharedPreferences.flagUp(this@SchoolLPActivity, "during_school_tutorial")
                TutorialHandler.finish(this@SchoolLPActivity, this@SchoolLPActivity.javaClass.simpleName)
                startSchoolRegisterActivity()
            }
        }
    }

    private fun startSchoolRegisterActivity() {
        startActivity(Intent(applicationContext, SchoolRegisterActivity::class.java))
    }
    // endregion

    // region override
    override fun onResume() {
        super.onResume()
        // Requested on every resume, so returning to this screen asks TutorialHandler again.
        showTutorial()
    }
    // endregion

    // region private method
    private fun setOnClickListener() {
        val naviCloseButton = findViewById<View>(R.id.naviCloseButton)
        naviCloseButton.setOnClickListener(this)

        val btnStartSchoolForm = findViewById<View>(R.id.btnStartSchoolForm)
        btnStartSchoolForm.setOnClickListener(this)
    }

    override fun onDestroy() {
        if (mReceiver != null) {
            // Unregistering on destroy means the local broadcast manager no longer holds this
            // activity's receiver.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver!!)
        }
        super.onDestroy()
    }

    private fun setSchoolRegisterFinishReceiver() {
        val activity = this
        val filter = IntentFilter()
        // This action string must match the one in the sender's broadcast, or the screen never
        // closes this way.
        filter.addAction("jp.sydatro.android.SCHOOL_REGISTER_FINISH")
        mReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (mReceiver != null) {
                    // The receiver unregisters itself before finishing, so further broadcasts no
                    // longer reach it.
                    LocalBroadcastManager.getInstance(activity).unregisterReceiver(mReceiver!!)
                    finish()
                }
            }
        }

        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(activity).registerReceiver(mReceiver!!, filter)
        }
    }
    // endregion

    private fun showTutorial() {
        TutorialHandler.show(this, javaClass.simpleName, onClickTutorialListener())
    }

    // region override/implements
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only request code 1140 with RESULT_OK closes the screen; any other result just passes to
        // super.
        if (requestCode == 1140 && resultCode == Activity.RESULT_OK) {
            finish()
        }
    }
    // endregion

    // region inner classes
    inner class MyWebViewClient(internal var mContext: Context, internal var mWebView: WebView) : WebViewClient() {
        /**
         * Created on first use, which is setSpinner during construction.
         */
        internal val mProgressIndicator: RelativeLayout by lazy {
            RelativeLayout(mContext)
        }

        init {
            // Runs in the constructor, so the overlay is already inside the web view before the
            // first page starts.
            setSpinner()
        }

        private fun setSpinner() {
            val params = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT)
            mProgressIndicator.layoutParams = params

            val spinner = ProgressBar(
                    mContext, null,
                    android.R.attr.progressBarStyle)
            val spinnerParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT)
            // Centers the spinner inside the full-size overlay.
            spinnerParams.addRule(RelativeLayout.CENTER_IN_PARENT)
            spinner.layoutParams = spinnerParams

            mProgressIndicator.addView(spinner)
            // The overlay is a child of the WebView itself, covering its content while visible.
            mWebView.addView(mProgressIndicator)
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // Shown at each page start and hidden again in onPageFinished.
            mProgressIndicator.visibility = View.VISIBLE
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            mProgressIndicator.visibility = View.GONE
        }

        /**
         * Every branch returns true, so the WebView never navigates by itself; the last branch
         * calls loadUrl explicitly.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // mailto:利用時の処理
            val matcher = Pattern.compile("^mailto:").matcher(url)
            if (matcher.find()) {
                val uri = Uri.parse(url)
                val intent = Intent(Intent.ACTION_SENDTO, uri)
                try {
                    startActivity(intent)
                } catch (ex: ActivityNotFoundException) {
                    WNAlertDialog.show(mContext, "エラー", "メールアプリがインストールされていません。")
                }

                return true
            }

            // lineのスキームでアプリ起動できなかったときの処理
            val matcher1 = Pattern.compile("^line:").matcher(url)
            // A line: URL is handed to any app that can view it; with no such app, an error dialog
            // is shown.
            if (matcher1.find()) {
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                intent.data = Uri.parse(url)
                try {
                    startActivity(intent)
                } catch (ex: ActivityNotFoundException) {
                    WNAlertDialog.show(mContext, "エラー", "LINEアプリがインストールされていません。")
                }

                return true
            }

            // JavaScriptから呼び出す
            // nativeandroidapp://[MethodName]/[parameter]
            val matcher2 = Pattern.compile("^nativeandroidapp://([a-zA-Z0-9]+)/(.*)").matcher(url)
            if (matcher2.find()) {
                if (matcher2.group(1) != null && matcher2.group(1) == "copyText") {
                    // The clipboard service object is an android.content.ClipboardManager, which
                    // extends the android.text class used here, so the cast holds and setting text
                    // replaces the clip.
                    val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    cm.text = matcher2.group(2)
                    Toast.makeText(mContext, "コピーしました", Toast.LENGTH_SHORT).show()

                    return true
                }
            }

            // その他のリンク先の処理
            if (url != mLPUrl && (url.startsWith("http://") || url.startsWith("https://"))) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                return true
            }

            // What remains, such as the landing URL itself or unmatched non-http schemes, loads in
            // this web view.
            view.loadUrl(url)

            return true
        }
    }
    // endregion

    companion object {
        private val TAG = SchoolLPActivity::class.java.simpleName
    }
}
