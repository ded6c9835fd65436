/*
 * Starts AppsFlyer with a key from string resources and keeps the latest attribution data its
 * listener reports, for get to read later; track only sends events after init has stored the
 * Application.
 */
package jp.sydatro.android.util.tracker

import android.app.Application

import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib

import jp.sydatro.android.R

object AppsFlyerTracker {

    /**
     * Set by init; while it is null, track does nothing.
     */
    private var application: Application? = null
    /**
     * Replaced whole by whichever success callback fires last; the failure callbacks leave it as
     * it was.
     */
    private var attrMap: Map<String, Any>? = null

    @JvmStatic
    fun init(application: Application) {
        this.application = application

        AppsFlyerLib.getInstance().setDebugLog(true)

        val conversionListener = object : AppsFlyerConversionListener {
            override fun onConversionDataSuccess(conversionDataMap: MutableMap<String, Any>?) {
                attrMap = conversionDataMap
            }

            override fun onConversionDataFail(errorMessage: String?) {
            }

            override fun onAppOpenAttribution(conversionDataMap: MutableMap<String, String>) {
                // Copies the String-valued map so that it fits attrMap's type.
                attrMap = conversionDataMap.toMutableMap()
            }

            override fun onAttributionFailure(errorMessage: String) {
            }
        }
        AppsFlyerLib.getInstance()
            .init(application.getString(R.string.apps_flyer_key), conversionListener, application.applicationContext)
        AppsFlyerLib.getInstance().startTracking(application)
    }

    @JvmStatic
    operator fun get(key: AppsFlyerKey): String = (attrMap?.get(key.rawValue) as? String) ?: ""

    @JvmStatic
    fun track(eventName: String) {
        application?.let {
            AppsFlyerLib.getInstance().trackEvent(it, eventName, mapOf<String, Any>())
        }
    }

    @JvmStatic
    fun updateUserId(userId: String) {
        AppsFlyerLib.getInstance().setCustomerUserId(userId)
    }
}
