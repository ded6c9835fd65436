/*
 * Starts Remote Config and instance ID retrieval at construction and exposes the config instance
 * and the token. The token is set by a success listener, so it stays null until that lookup
 * completes. Settings and the remote_config XML defaults are requested before the second
 * fetchAndActivate, without waiting for them to finish.
 */
package jp.sydatro.android

import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

class WNFirebaseRemoteConfig {

    var token: String? = null
    val config: FirebaseRemoteConfig

    /**
     * Each constant holds the Remote Config parameter name that is read for it.
     */
    enum class Key(val key: String) {
        CanTutorialSkip("canTutorialSkip")
        , OnFinishedDlPhotoUrl("onFinishedDlPhotoUrl")
        , WalkThroughImageUrls("walkThroughImageUrlsAndroid")
    }

    init {
        FirebaseRemoteConfig.getInstance().fetchAndActivate()
        FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener { result -> token = result.token }

        val remoteConfig: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        val configSettings: FirebaseRemoteConfigSettings = FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(false).build()
        remoteConfig.setConfigSettingsAsync(configSettings)
        remoteConfig.setDefaultsAsync(R.xml.remote_config)
        remoteConfig.fetchAndActivate()

        config = remoteConfig
    }
}
