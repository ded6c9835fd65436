/*
 * Sets up process-wide objects and SDKs once when the app process starts, then watches the whole
 * app's lifecycle rather than any single activity. onCreate stores the application in the
 * companion's instance and fills the lateinit Firebase fields, so reading those fields before
 * onCreate has run throws UninitializedPropertyAccessException. It registers itself with
 * ProcessLifecycleOwner, so onAppStart and onAppResume fire when the app as a whole comes to the
 * foreground. On each resume it may push the passcode screen, and it turns in-app messaging on or
 * off according to login state.
 */
package jp.sydatro.android

import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDex
import com.crashlytics.android.Crashlytics
import com.crashlytics.android.answers.Answers
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.inappmessaging.FirebaseInAppMessaging
import io.fabric.sdk.android.Fabric
import java.io.File
import jp.sydatro.android.activity.PassCodeActivity
import jp.sydatro.android.lib.Auth
import jp.sydatro.android.model.ModelBase
import jp.sydatro.android.network.AsyncHttpRequest
import jp.sydatro.android.network.SydatroNetworkRequest
import jp.sydatro.android.util.NordeLinLoader
import jp.sydatro.android.util.WNCommonUtil
import jp.sydatro.android.util.WNSharedPreferences
import jp.sydatro.android.util.WNTracker
import jp.sydatro.android.util.puree.PureeConfigurator
import jp.sydatro.android.util.tracker.AWSTracker
import jp.sydatro.android.util.tracker.AppsFlyerTracker

/**
 * アプリの共通処理に関するクラス
 */
class SydatroApplication : Application(), LifecycleObserver {
    private val TAG = javaClass.simpleName

    companion object {
        /**
         * Set once in onCreate and read from anywhere through the class name; the three Firebase
         * fields below follow the same lateinit rule.
         */
        lateinit var instance: SydatroApplication
        lateinit var firebaseAnalytics: FirebaseAnalytics
        lateinit var firebaseInAppMessaging: FirebaseInAppMessaging
        lateinit var firebaseRemoteConfig : WNFirebaseRemoteConfig
    }

    public override fun onCreate() {
        super.onCreate()

        // Assigned before the other init steps, so anything they reach through instance already
        // sees this object.
        instance = this

        // 各種初期化処理
        GlobalVars.initVars(applicationContext)
        // The folder path comes from GlobalVars, so initVars must run first; mkdirs also creates
        // missing parent folders and simply returns false when the folder already exists.
        val file = File(GlobalVars.sdcardFolder)
        file.mkdirs()
        ModelBase.init(applicationContext)
        SydatroNetworkRequest.init(applicationContext)
        AsyncHttpRequest.init(applicationContext)
        // The tracking code is looked up by resource name at runtime, so a missing "ga_code"
        // string only shows up when the app runs.
        WNTracker.init(applicationContext, WNCommonUtil.getStringResource(applicationContext, "ga_code"))
        AWSTracker.init(applicationContext)

        // Fabric / Facebook SDK
        Fabric.with(this, Answers(), Crashlytics())
        FacebookSdk.sdkInitialize(applicationContext)
        AppEventsLogger.activateApp(this)

        // Puree
        PureeConfigurator.configure(this)

        // onResumeとかのライフサイクルイベントを受け取る
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)


        MultiDex.install(this)

        // NotificationChannelを設定する
        setChannel()

        firebaseRemoteConfig = WNFirebaseRemoteConfig()

        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        // onAppResume reads this field on every resume, so it must be assigned before the first
        // resume event reaches the observer.
        firebaseInAppMessaging = FirebaseInAppMessaging.getInstance()
        AdjustManager.init(this)
        AppsFlyerTracker.init(this)
        NordeLinLoader.initAd(this, getString(R.string.nordelin_puread_id), getString(R.string.nordelin_outeras_id))
    }


    /**
     * Runs only on API 26 and above, where posting to a channel requires that channel to exist. It
     * uses the channel id "notification" with low importance. Calling this on every launch does
     * not reset settings that the user has changed on an existing channel.
     */
    private fun setChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = "通知"
            val importance = android.app.NotificationManager.IMPORTANCE_LOW
            val channel = NotificationChannel("notification", name, importance).apply {
                // 画面がオフからオン遷移した際の、ロック画面上の通知を示すかどうかを指定します。
                lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                // 通知時にバイブレーションを行うかを指定します。端末依存の可能性があります。
                enableVibration(true)
                // バッジを出すかを指定します。
                setShowBadge(true)
            }

            (getSystemService(Context.NOTIFICATION_SERVICE) as? android.app.NotificationManager)?.apply { createNotificationChannel(channel) }
        }
    }


    /**
     * Attach the new base context and install MultiDex.
     */
    override fun attachBaseContext(base: Context) {
        // attachBaseContext runs before onCreate, so classes in the secondary dex files can be
        // loaded by the time onCreate runs.
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    /**
     * The process-level ON_START event fires when the first activity becomes visible after the
     * whole app was in the background, so an AppOpen event is posted for each return to the
     * foreground, not for each activity.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppStart() {
        AdjustManager.postEvent(AdjustManager.Key.AppOpen)
    }


    /**
     * The passcode screen is launched whenever a stored passcode differs from the default. In-app
     * messages are suppressed exactly while Auth.isLogin() is false.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onAppResume() {
        //アプリが前面表示されたタイミング
        if (WNSharedPreferences.getString(applicationContext, "passcode", "") != ""){
            showPasscode()
        }

        // In App Message の抑制
        // ログイン済みの場合は、InAppMessageを表示
        // 未ログインの場合は、InAppMessageを抑制
        firebaseInAppMessaging.setMessagesSuppressed(!Auth.isLogin())


    }

    /**
     * startActivity is called from the application context, not from an activity, so
     * FLAG_ACTIVITY_NEW_TASK is needed or the launch fails. Both extras are passed as false.
     */
    private fun showPasscode() {
        val intent = Intent(applicationContext, PassCodeActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("isDelete", false)
        intent.putExtra("canBack", false)
        applicationContext.startActivity(intent)
    }
}
