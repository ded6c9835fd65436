/*
 * Shows the print landing page: a banner image loaded by Picasso from a URL string resource and a
 * button that opens the print registration page in PrintWebViewActivity. When that web view
 * returns OK, this screen finishes with OK. Each time the screen resumes, it refreshes album data
 * through Album.getAlbumsUpdate, and if Album.isWpps() then holds, it also finishes with OK. The
 * navigation back button returns OK as well, so callers get the same result however the screen
 * closes.
 */
package jp.sydatro.android.activity.album

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.squareup.picasso.Picasso

import jp.sydatro.android.GlobalVars
import jp.sydatro.android.R
import jp.sydatro.android.activity.PrintWebViewActivity
import jp.sydatro.android.activity.WithBarActivity
import jp.sydatro.android.lib.WNEventListener
import jp.sydatro.android.lib.WNEventListenerInterface
import jp.sydatro.android.lib.WNImageButton
import jp.sydatro.android.model.Album

class PrintLPActivity: WithBarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Asks the VM for a garbage collection before the large image loads; the VM may ignore the
        // request.
        System.gc()

        setTitleLabel(getString(R.string.print_lp_title))
        setContent(R.layout.activity_album_print_lp)
        setNaviButtons()
        setOnClickListener()

        Picasso.get()
                .load(getString(R.string.print_lp_main_visual_url))
                .into(findViewById(R.id.print_lp_visual) as ImageView)
    }

    private fun setNaviButtons() {
        // Only a back button is supplied, and the other navigation slots are null.
        setNaviButtons(arrayOf(layoutInflater.inflate(R.layout.parts_button_navi_back, null) as WNImageButton), null, null)
    }

    private fun setOnClickListener() {
        findViewById<View>(R.id.naviBackButton).setOnClickListener { setResult(RESULT_OK, Intent()); finish() }
        findViewById<View>(R.id.print_register_button).setOnClickListener {
            val intent = Intent(this, PrintWebViewActivity::class.java)
            intent.putExtra("pageTitle", "プリント登録")
            intent.putExtra("url", GlobalVars.protocol + "://" + GlobalVars.host + "/wpps/?page=addressInput")
            // This request code is handled in onActivityResult.
            startActivityForResult(intent, GlobalVars.ACTIVITY_RESULT_PRINT_WEB_VIEW)
        }
    }


    /**
     * Tells WithBarActivity not to use its family bar on this screen.
     */
    override fun withFamilyBar() = false


    override fun onResume() {
        super.onResume()

        // This runs on every resume, including the return from the print web view, so a finished
        // registration closes the screen.
        Album.getAlbumsUpdate(this, null, WNEventListener(this, object: WNEventListenerInterface {
            override fun onSuccess(obj: Any) {
                if(Album.isWpps()) {
                    setResult(RESULT_OK, Intent())
                    finish()
                }
            }

            // Update errors are ignored, and the page stays open.
            override fun onError(type: String, obj: Any) {

            }
        }))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled registration keeps the user on this page.
        if (resultCode != Activity.RESULT_OK) return

        when (requestCode) {
            GlobalVars.ACTIVITY_RESULT_PRINT_WEB_VIEW -> {
                setResult(RESULT_OK)
                finish()
            }
        }
    }

    companion object {
        private val TAG = PrintLPActivity::class.java.simpleName
    }
}
