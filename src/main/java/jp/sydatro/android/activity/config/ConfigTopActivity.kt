/*
 * Builds the in-app settings top menu: a profile header, menu rows that open other screens, badges
 * and a bottom banner area. onCreate sets up the layout, the click routing, the banners and a
 * local broadcast receiver; onStart refreshes the profile header; onResume reloads the invite
 * banner image, the badges and the tutorial. Clicks all go through onClick, which mostly starts
 * another screen and records a tracking event. setBanners rebuilds the bottom area and runs again
 * when a stamp-modified broadcast arrives or when a settings-detail or mail-registration screen
 * returns RESULT_OK. Other results can close this screen, in some cases passing a result or an
 * intent onward.
 */
package jp.sydatro.android.activity.config

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.squareup.picasso.Picasso

import jp.sydatro.android.GlobalVars
import jp.sydatro.android.R
import jp.sydatro.android.activity.InformationWebViewActivity
import jp.sydatro.android.activity.WebViewActivity
import jp.sydatro.android.activity.WithBarActivity
import jp.sydatro.android.activity.about.AboutMenuActivity
import jp.sydatro.android.activity.family.FamilyActivity
import jp.sydatro.android.activity.health.HealthActivity
import jp.sydatro.android.activity.originalStamp.OriginalStampWebView
import jp.sydatro.android.activity.photoData.PhotoDataWebActivity
import jp.sydatro.android.activity.school.SchoolFeedsActivity
import jp.sydatro.android.activity.school.SchoolLPActivity
import jp.sydatro.android.lib.FriendInvitation
import jp.sydatro.android.lib.WNFaceImageView
import jp.sydatro.android.lib.WNImageButton
import jp.sydatro.android.model.User
import jp.sydatro.android.model.school.SchoolFeed
import jp.sydatro.android.`object`.Campaign
import jp.sydatro.android.util.AwsTrackerKt
import jp.sydatro.android.util.Information
import jp.sydatro.android.util.Me
import jp.sydatro.android.util.WNCommonUtil
import jp.sydatro.android.util.WNTracker
import jp.sydatro.android.util.puree.tracker.EventTracker
import jp.sydatro.android.util.stamp.OriginalStampTracker
import jp.sydatro.android.util.tracker.MenuTracker
import jp.sydatro.android.util.tracker.RegistrationTracker
import jp.sydatro.android.util.tutorial.Tutorial
import jp.sydatro.android.util.tutorial.TutorialClickEvent
import jp.sydatro.android.util.tutorial.TutorialClickListener
import jp.sydatro.android.util.tutorial.TutorialHandler
import jp.sydatro.android.util.tutorial.content.FirstSchoolUserTutorialContent
import jp.sydatro.android.util.tutorial.content.SchoolInviteUserTutorialContent

/**
 * Handles its own menu clicks: setOnClickListener and setUnregisteredBanner pass this activity as
 * the listener, so every such click goes to onClick.
 */
class ConfigTopActivity : WithBarActivity(), View.OnClickListener {
    private val TAG = javaClass.simpleName
    private var friendInvitation: FriendInvitation? = null
    /**
     * Set once in setReceiver during onCreate and unregistered in onDestroy; onDestroy
     * dereferences it with !!, so setReceiver must have run first.
     */
    private var mReceiver: BroadcastReceiver? = null
    private var displayWidth: Int = 0

    /**
     * The order matters: setContent must come before any findViewById, so that setOnClickListener
     * and setBanners find the views of the flat config layout.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val content = R.layout.activity_config_top_flat
        setContent(content)

        setTitleLabel(getString(R.string.config_top_title))
        setNaviButtons()
        setOnClickListener()

        friendInvitation = FriendInvitation(this)

        setBanners()

        setReceiver()

        displayWidth = WNCommonUtil.getDisplayWidth(this)
    }

    /**
     * The header views are filled before super.onStart(). The user name falls back to an empty
     * string when none is stored, and the face image is only updated when User.me() returns a
     * user, so a missing user leaves it unchanged.
     */
    public override fun onStart() {
        val userName = findViewById<TextView>(R.id.userName)
        userName.text = Me.getUserName() ?: ""
        val imgProfileImage = findViewById<WNFaceImageView>(R.id.imgProfileImage)

        val me = User.me()
        if (me != null) {
            imgProfileImage.setUser(me)
        }
        // Exactly one of the two header areas is visible: a registered user sees the profile area,
        // and any other user sees the registration prompt.
        val isRegistered = Me.isRegistered(this)
        findViewById<View>(R.id.registrationArea).visibility = if (isRegistered) View.GONE else View.VISIBLE
        findViewById<View>(R.id.profileArea).visibility = if (isRegistered) View.VISIBLE else View.GONE

        super.onStart()
    }

    override fun onResume() {
        super.onResume()

        // 画像の読み込み
        val iv = findViewById<ImageView>(R.id.familyInviteBanner)
        // The null check lets a layout without the invite banner skip the image load; Picasso
        // shows the placeholder drawable until the configured banner URL has loaded.
        if (iv != null) {
            Picasso.get()
                    .load(getString(R.string.menu_top_banner_url))
                    .placeholder(R.drawable.menu_banner_placeholder)
                    .into(iv)
        }
        // Badges are refreshed on every resume, so counts that change while another screen is open
        // show up as soon as the user comes back.
        setInformationBadge()
        setSchoolBadge()

        // Runs on each resume, so any pending tutorial is shown again whenever the menu comes back
        // to the front.
        showTutorial()
    }

    /**
     * Pairs with setReceiver in onCreate, so stamp-modified broadcasts stop reaching this activity
     * once it is destroyed.
     */
    public override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver!!)
    }

    /**
     * Shows only a close button in the left slot of the navigation bar; the two null arguments
     * leave the other slots empty. Its click reaches onClick through the listener set on
     * naviCloseButton.
     */
    fun setNaviButtons() {
        val l = layoutInflater
        val naviCloseButton = l.inflate(R.layout.parts_button_navi_close, null) as WNImageButton
        super.setNaviButtons(arrayOf(naviCloseButton), null, null)
    }

    /**
     * Starts with super.onClick so the base bar activity can react first, then matches the view
     * id. Screens opened with startActivityForResult report back through onActivityResult; the
     * others are started and not awaited.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.naviCloseButton -> {
                finish()
            }
            R.id.familyInviteBanner -> {
                // ファミリー画面に遷移する
                startActivity(Intent(applicationContext, FamilyActivity::class.java))

                // トラッキング
                MenuTracker.trackTapIntitationBanner()
            }
            R.id.btnPhotoEvent -> {
                val intent = Intent(this, PhotoDataWebActivity::class.java)
                // Uses REQUEST_CONFIG so that a RESULT_OK from the photo screen makes
                // onActivityResult pass the pop-up flag back to this screen's caller.
                startActivityForResult(intent, REQUEST_CONFIG)
            }
            R.id.btnProfile -> {
                startActivity(Intent(applicationContext, ConfigEditProfileActivity::class.java))
            }
            R.id.btnInformation -> {
                val intent = Intent(applicationContext, InformationWebViewActivity::class.java)
                intent.putExtra("pageTitle", getString(R.string.config_information))
                val format = "%s://%s/information/"
                val url = String.format(format, GlobalVars.protocol, GlobalVars.host)
                intent.putExtra("url", url)

                // The tap is logged as having a badge whenever the unread count is not zero,
                // matching the badge that setInformationBadge showed.
                val tracked = if (Information.getBadgeNum() == 0) MenuTracker.WithBadge.Off else MenuTracker.WithBadge.On
                MenuTracker.trackTapInformation(tracked)
                startActivity(intent)
            }
            R.id.btnOriginalStamp -> {
                MenuTracker.trackTapOriginalStamp()
                showOriginalStampLp()
            }
            R.id.btnHealth -> {
                val intent = Intent(this, HealthActivity::class.java)

                MenuTracker.trackTapHealth()

                // アクティビティを開く。
                startActivity(intent)
            }
            R.id.btnHowToUse -> {
                MenuTracker.trackTapHowTo()

                // ヘルプページを表示する
                val intent = Intent(applicationContext, WebViewActivity::class.java)

                intent.putExtra("pageTitle", getString(R.string.config_how_to_use))
                val format = "%s://%s/help/"
                val url = String.format(format, GlobalVars.protocol, GlobalVars.host).toString()
                intent.putExtra("url", url)
                startActivity(intent)
            }
            R.id.btnConfigDetail -> {
                MenuTracker.trackTapConfig()
                startActivityForResult(Intent(this, ConfigDetailActivity::class.java), GlobalVars.ACTIVITY_RESULT_CONFIG_DETAIL)
            }
            R.id.rowAbout -> {
                MenuTracker.trackTapAbout()
                startActivity(Intent(applicationContext, AboutMenuActivity::class.java))
            }
            R.id.btnSchool -> {
                // The tap is tracked before the user is checked, so it is logged even when
                // User.me() is null and the branch returns without opening any screen.
                val hasNoBadge = SchoolFeed.getBadgeNum() == 0
                val tracked = if (hasNoBadge) MenuTracker.WithBadge.Off else MenuTracker.WithBadge.On
                MenuTracker.trackTapSchool(tracked)

                val user = User.me() ?: return
                // School users go straight to the feeds; every other user gets the school landing
                // page.
                if (user.isSchool()) {
                    startActivity(Intent(applicationContext, SchoolFeedsActivity::class.java))
                } else {
                    startSchoolLpActivity()
                }
            }
            R.id.btnChangeMailAddress -> {
                startActivity(Intent(this, ConfigChangeMailAddressActivity::class.java))
            }
            R.id.btnRegisterAddress -> {
                // The button and the banner share one request code, so a successful registration
                // from either rebuilds the banners.
                startActivityForResult(Intent(this, ConfigRegistrationMailActivity::class.java), GlobalVars.ACTIVITY_RESULT_CONFIG_REGISTRATION_MAIL)
                RegistrationTracker.trackMailRegistrationButtonOnConfigDetailTap()
            }
            R.id.btnChangePassword -> {
                startActivity(Intent(applicationContext, ConfigChangePasswordActivity::class.java))
            }
            R.id.unregistered_banner -> {
                // Like the register button, this banner's tap is tracked after the registration
                // screen has been started.
                startActivityForResult(Intent(this, ConfigRegistrationMailActivity::class.java), GlobalVars.ACTIVITY_RESULT_CONFIG_REGISTRATION_MAIL)
                RegistrationTracker.trackMailRegistrationBannerOnConfigTopTap()
            }
        }
    }

    /**
     * Every branch ends the tutorial under this activity's simple class name, the same tag that
     * showTutorial uses to show it. Only the show-feed and invite events open a screen afterwards;
     * any other event just closes the tutorial.
     */
    private fun onClickTutorialListener(): TutorialClickListener {
        val tag = javaClass.simpleName
        return object : TutorialClickListener {
            override fun onClick(view: View?, event: TutorialClickEvent) {
                when (event.name) {
                    FirstSchoolUserTutorialContent.ClickEvent.SHOW_FEED.name -> {
                        TutorialHandler.finish(this@ConfigTopActivity, tag)
                        startSchoolLpActivity()
                    }
                    SchoolInviteUserTutorialContent.ClickEvent.INVITE.name -> {
                        TutorialHandler.finish(this@ConfigTopActivity, tag)
                        startFamilyActivity()
                    }
                    else -> {
                        TutorialHandler.finish(this@ConfigTopActivity, tag)
                    }
                }
            }
        }
    }

    private fun startFamilyActivity() {
        startActivity(Intent(applicationContext, FamilyActivity::class.java))

    }

    private fun startSchoolLpActivity() {
        startActivity(Intent(applicationContext, SchoolLPActivity::class.java))
    }

    /**
     * Each id here must exist in the layout set in onCreate, because findViewById is dereferenced
     * with no null check. The unregistered banner is not listed because it is inflated later and
     * wired in setUnregisteredBanner.
     */
    private fun setOnClickListener() {
        val listener = this
        findViewById<View>(R.id.naviCloseButton).setOnClickListener(listener)
        findViewById<View>(R.id.btnInformation).setOnClickListener(listener)
        findViewById<View>(R.id.btnConfigDetail).setOnClickListener(listener)
        findViewById<View>(R.id.btnProfile).setOnClickListener(listener)
        findViewById<View>(R.id.btnHowToUse).setOnClickListener(listener)
        findViewById<View>(R.id.btnSchool).setOnClickListener(listener)
        findViewById<View>(R.id.btnHealth).setOnClickListener(listener)
        findViewById<View>(R.id.btnOriginalStamp).setOnClickListener(listener)
        findViewById<View>(R.id.btnChangeMailAddress).setOnClickListener(listener)
        findViewById<View>(R.id.btnRegisterAddress).setOnClickListener(listener)
        findViewById<View>(R.id.btnChangePassword).setOnClickListener(listener)
        findViewById<View>(R.id.rowAbout).setOnClickListener(listener)
        findViewById<View>(R.id.familyInviteBanner).setOnClickListener(listener)
        findViewById<View>(R.id.btnPhotoEvent).setOnClickListener(listener)
    }

    /**
     * Listens on the app-local broadcast manager for the stamp-modified action and rebuilds the
     * banners. The else branch ignores other actions, although the filter only lets this one
     * through.
     */
    private fun setReceiver() {
        val intF = IntentFilter()
        intF.addAction("jp.sydatro.android.STAMP_MODIFIED")

        mReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                when (intent.action) {
                    "jp.sydatro.android.STAMP_MODIFIED" -> {
                        setBanners()
                    }
                    else -> {
                    }
                }
            }
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver!!, intF)
    }

    /**
     * The badge shows the count only when it is above zero and is otherwise removed from the
     * layout. For example, 3 unread items show "3", and 0 hides the badge.
     */
    private fun setInformationBadge() {
        val tvBadge = findViewById<TextView>(R.id.iconInformationBadge)
        val num = Information.getBadgeNum()
        if (num > 0) {
            tvBadge.text = num.toString()
            tvBadge.visibility = View.VISIBLE
        } else {
            tvBadge.visibility = View.GONE
        }
    }

    /**
     * Follows the same rule as the information badge, using the school feed's badge count.
     */
    private fun setSchoolBadge() {
        val tvBadge = findViewById<TextView>(R.id.iconSchoolBadge)

        val num = SchoolFeed.getBadgeNum()

        if (num > 0) {
            tvBadge.text = num.toString()
            tvBadge.visibility = View.VISIBLE
        } else {
            tvBadge.visibility = View.GONE
        }
    }

    /**
     * Called from onCreate, from the broadcast receiver and after some activity results, so it
     * must give the same layout every time. Clearing the area first keeps repeated calls from
     * stacking duplicate banners.
     */
    private fun setBanners() {
        val bottomArea = findViewById<LinearLayout>(R.id.bottomArea)
        // 一旦Viewを全て破棄することで、配置を初期化
        bottomArea.removeAllViews()

        if (!Me.isUuidUser()) {
            //ログイン自体に入ればオリジナルスタンプバナーを表示
            setOriginalStampBanner()
        } else {
            // For a UUID user the choice depends on the current time in milliseconds: it shows the
            // stamp banner when the time is divisible by 3 and the registration banner otherwise.
            // A time ending in ...1000 gives 1000 % 3 = 1, so the registration banner is shown.
            if (System.currentTimeMillis() % 3 == 0L) {
                setOriginalStampBanner()
            } else {
                setUnregisteredBanner()
            }
        }
        // The campaign banner is always tried last, so when it appears it sits below the stamp or
        // registration banner.
        setCampaignBanner();
    }

    private fun setUnregisteredBanner() {
        val inflater = layoutInflater
        val viewGroup = findViewById<ViewGroup>(R.id.bottomArea)
        // With a non-null root, inflate attaches the banner to bottomArea and returns bottomArea
        // itself, so the lookup below searches the whole area for the banner id.
        val bannerView = inflater.inflate(R.layout.view_unregistered_banner, viewGroup)
        bannerView.findViewById<View>(R.id.unregistered_banner).setOnClickListener(this)
    }

    private fun setOriginalStampBanner() {
        val inflater = layoutInflater
        val viewGroup = findViewById<ViewGroup>(R.id.bottomArea)
        // Inflated the same way as the registration banner, so the returned view is the whole
        // bottom area. The image is looked up inside it.
        val bannerView = inflater.inflate(R.layout.view_original_stamp_banner, viewGroup)
        val image = bannerView.findViewById<ImageView>(R.id.original_stamp_banner)
        image.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                showOriginalStampLp()
            }
        })
        // The image is loaded from a fixed path on the configured host, and an impression is
        // tracked each time setBanners chooses this banner.
        Picasso.get().load(GlobalVars.protocol + "://" + GlobalVars.host + "/original_stamp/images/img_config_banner.png").into(image)

        //オリジナルスタンプセクションバナーImp
        OriginalStampTracker.trackConfigBannerImp()
    }

    /**
     * Opens the stamp web view in its with-button mode and awaits a result. The tap event is
     * tracked here, so both the menu row and the banner record it, and the menu row also records
     * its own menu event.
     */
    private fun showOriginalStampLp() {
        val intent = Intent(this, OriginalStampWebView::class.java)
        val mode = OriginalStampWebView.MODE.WITH_BUTTON
        intent.putExtra("mode", mode)
        startActivityForResult(intent, GlobalVars.ORISINAL_STAMP_WEB_VIEW_RESULT)
        OriginalStampTracker.trackConfigBannerTap()
    }

    private fun setCampaignBanner() {
        val campaign = Campaign(this)

        //読売アプリでかつmarket://参照のバナーだったらバナーを表示しない
        val packageName = GlobalVars.packageName
        // When the package name contains the marker and the campaign's detail URL contains the
        // market scheme, no campaign banner is added; a null detail URL skips this exit.
        if (packageName.contains("yomiuri") && campaign.bannerDetailUrl != null && campaign.bannerDetailUrl!!.contains("market://")) {
           return
        }

        if (campaign.enable() && campaign.hasBanner()) {
            // バナーを表示
            val params = LinearLayout.LayoutParams(campaign.bannerWidthPx, campaign.bannerHeightPx)
            val margin = WNCommonUtil.convertDpToPixel(this, 10).toInt()
            params.setMargins(margin, margin, margin, margin)
            // キャンペーンバナーを表示
            val view = findViewById<LinearLayout>(R.id.bottomArea)
            view.addView(campaign.createBanner(), params)
            val campaignName = campaign.campaignName
            // The impression is sent to three trackers with the same page and campaign name, once
            // for each time setBanners adds the banner.
            WNTracker.sendRawEvent("Config", campaignName, "CampaignBannerImp")
            //aws用
            AwsTrackerKt("CampaignBannerImp")
                    .attr("page", "Config")
                    .attr("campaign_name", campaignName)
                    .send()
            //puree用
            EventTracker("CampaignBannerImp")
                    .addParam("page", "Config")
                    .addParam("campaign_name", campaignName)
                    .track()
        }
    }

    private fun showTutorial() {
        // チュートリアルに応じて初期化処理
        val tutorial = TutorialHandler.currentTutorial()
        // A first-school-user tutorial is moved to its next content before it is shown.
        if (tutorial is Tutorial.FirstSchoolUserTutorial) {
            tutorial.nextContent()
        }
        val tag = javaClass.simpleName
        TutorialHandler.show(this, tag, onClickTutorialListener())
    }

    /**
     * Only RESULT_OK is handled; a cancelled child screen leaves this menu unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                GlobalVars.ACTIVITY_RESULT_CONFIG_DETAIL -> {
                    setBanners()
                }
                REQUEST_CONFIG -> {
                    //フォトモード起動用
                    setResult(Activity.RESULT_OK, Intent().putExtra(ShowPopUpKey, true))
                    finish()
                }
                GlobalVars.ORISINAL_STAMP_WEB_VIEW_RESULT -> {
                    // A returned intent is started as the next screen; with or without one, this
                    // menu then closes.
                    if (data != null) {
                        startActivity(data)
                    }
                    finish()
                }
                GlobalVars.ACTIVITY_RESULT_CONFIG_REGISTRATION_MAIL -> {
                    setBanners()
                }
                290 -> {
                    finish()
                }
            }
        }
    }

    /**
     * Tells the base bar activity not to show the family bar on this screen.
     */
    override fun withFamilyBar(): Boolean = false

    companion object {
        /**
         * Kept apart from the codes 150, 420, 610 and 290 so the branches in
         * onActivityResult never collide.
         */
        private const val REQUEST_CONFIG = 1150
        /**
         * Extra key that the caller of this screen reads from the result when the photo screen has
         * finished with RESULT_OK.
         */
        const val ShowPopUpKey = "showPhotoDataPopup"
    }
}
/*
アプリ内設定　トップ
 */
