/*
 * Sends analytics events to the Adjust SDK and ties the SDK to the app's activity lifecycle. init
 * must run once with the Application before postEvent is used. It configures the SDK for the
 * production environment, starts it, and registers callbacks that report each activity's resume
 * and pause. postEvent turns a Key into an Adjust event and tags it with the current user and
 * family identifiers.
 */
package jp.sydatro.android

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustEvent
import jp.sydatro.android.util.Me

object AdjustManager {

    /**
     * Each constant holds the event token that postEvent passes unchanged to AdjustEvent as the
     * event identifier.
     */
    enum class Key(val code: String) {
        Empty("")
        , Login("jrhf5v")
        , FaceBookLogin("thms5i")
        , SignUp("ef2dvk")
        , StoreTopPV("mh75yu")
        , PhotoCalendarAboutPagePV("iqiiju")
        , PhotoCalendarEditStart("ch57qb")
        , PhotoCalendarSelectAddressStart("wyofo0")
        , PhotoCalendarSelectAddressFinish("ljeiih")
        , PhotoCalendarRegisterAccount("wsj3j0")
        , PhotoCalendarRegisterCreditCardStart("dmhyc4")
        , PhotoCalendarRegisterCreditCardFinish("4a9vkf")
        , PhotoCalendarOrderFinish("mbpupw")
        , PhotoCalendarOrderStop("443pw9")
        , AppOpen("idul4q")
        , PhotodataInquiryTap("uci78h")
        , PhotodataDownloadTap("6ksn4s")
        , PhotodataPostPhotosTap("edjmz0")
        , PhotodataPopupBannerTap("jbcckm")
    }

    fun init(application: Application) {
        // The app token is read from the adjust_token string resource, so it follows whichever
        // resource set the build uses.
        val appToken = application.getString(R.string.adjust_token)
        val environment = com.adjust.sdk.AdjustConfig.ENVIRONMENT_PRODUCTION
        val config = AdjustConfig(application, appToken, environment)
        config.setAppSecret(0L, 0L, 0L, 0L, 0L)

        Adjust.onCreate(config)
        // Adjust tracks sessions from resume and pause signals, and these callbacks supply them
        // for every activity in the app.
        application.registerActivityLifecycleCallbacks(AdjustLifecycleCallbacks())
    }

    class AdjustLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
        override fun onActivityPaused(activity: Activity?) { Adjust.onPause() }

        override fun onActivityResumed(activity: Activity?) { Adjust.onResume() }

        override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {}
        override fun onActivityDestroyed(activity: Activity?) {}
        override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {}
        override fun onActivityStarted(activity: Activity?) {}
        override fun onActivityStopped(activity: Activity?) {}
    }

    /**
     * JvmStatic lets Java callers call postEvent directly on AdjustManager without going through
     * INSTANCE.
     */
    @JvmStatic
    fun postEvent(key: Key) {
        val event = AdjustEvent(key.code)
        // Null ids from Me are replaced with an empty string, so addCallbackParameter always
        // receives a non-null value.
        event.addCallbackParameter("sydatro_user_id", Me.getUserId() ?: "")
        event.addCallbackParameter("sydatro_family_id", Me.getFamilyId() ?: "")
        Adjust.trackEvent(event)
    }
}
