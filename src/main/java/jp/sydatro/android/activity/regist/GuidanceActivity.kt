/*
 * Shows a swipeable walkthrough of images whose URLs come as a JSON list from remote config, with
 * a tab indicator bound to the pager, plus three buttons that open the invitation dialog, profile
 * input or login. onCreate must find the pager before setOpeningPageView gives it an adapter. The
 * lazily parsed URL list is first read for prefetching and then reused for the adapter. Each
 * button starts its action first and then reports the tap to RegistrationTracker.
 */
package jp.sydatro.android.activity.regist

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager

import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.squareup.picasso.Picasso

import jp.sydatro.android.R
import jp.sydatro.android.WNFirebaseRemoteConfig
import jp.sydatro.android.SydatroApplication
import jp.sydatro.android.adapter.OpeningViewPageAdapter
import jp.sydatro.android.util.LoginStarter
import jp.sydatro.android.util.invitation.RegistrationInvitedDialog
import jp.sydatro.android.util.tracker.RegistrationTracker

import kotlin.collections.emptyList

class GuidanceActivity : RegistBaseWithoutBarActivity() {

    private val TAG = javaClass.simpleName

    /**
     * Parsed once, on first access. If the config or the key's string is null the list is empty
     * and the pager gets no pages.
     */
    private val walkThroughImageUrls: List<String> by lazy {
        val jsonString = SydatroApplication.firebaseRemoteConfig.config?.getString(WNFirebaseRemoteConfig.Key.WalkThroughImageUrls.key)
        jsonString?.let { Gson().fromJson<List<String>>(jsonString, object : TypeToken<List<String>>() {}.type) } ?: emptyList()
    }

    /**
     * Assigned in onCreate before setOpeningPageView reads it; any earlier access throws.
     */
    private lateinit var mViewPager: ViewPager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guidance)

        mViewPager = findViewById(R.id.openingViewPager)
        val tabLayout = findViewById<TabLayout>(R.id.indicator_tab_layout)
        // The tabs follow the pager's adapter, so there is one indicator tab per image once the
        // adapter is set in setOpeningPageView.
        tabLayout.setupWithViewPager(mViewPager)
        setListener()
        setOpeningPageView()

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    private fun setListener() {
        findViewById<View>(R.id.invited_user_button).setOnClickListener { showInvitationPopup() }
        findViewById<View>(R.id.start_registration_button).setOnClickListener { startRegistration() }
        findViewById<View>(R.id.login_button).setOnClickListener { startLogin() }
    }

    private fun showInvitationPopup() {
        RegistrationInvitedDialog(this).show()
        RegistrationTracker.trackInvitedButtonOnGuidanceTap()
    }

    private fun startRegistration() {
        val intent = Intent(this, InputProfileActivity::class.java)
        startActivity(intent)
        RegistrationTracker.trackStartButtonOnGuidanceTap()
    }

    private fun startLogin() {
        LoginStarter.exec(this)
        RegistrationTracker.trackLoginLinkOnGuidanceTap()
    }

    private fun setOpeningPageView() {
        // 画像をダウンロードしておく
        walkThroughImageUrls.map {
            Picasso.get().load(it).fetch()
        }

        mViewPager.adapter = OpeningViewPageAdapter(supportFragmentManager, walkThroughImageUrls)
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
            // Zero for both animations closes the screen with no transition.
            overridePendingTransition(0, 0)
        }
        // The event still goes to super after finish, and its result is returned.
        return super.onKeyDown(keyCode, event)
    }
}
