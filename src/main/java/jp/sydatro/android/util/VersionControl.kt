/*
 * Fetches new-version information from the API once the tutorial is finished and hands it to a
 * caller-supplied callback. It also records in shared preferences which app version name has
 * already shown the new-release and old-version notices. The save functions store the current
 * version name under a key, and the matching isShown checks compare the stored value with the
 * current version name.
 */
package jp.sydatro.android.util

import android.content.Context

import jp.sydatro.android.model.retrofit.GetNewVersionResponse
import jp.sydatro.android.network.ApiCallback
import jp.sydatro.android.network.SydatroApi
import jp.sydatro.android.struct.VersionInfo
import jp.sydatro.android.util.tutorial.TutorialHandler

object VersionControl {
    fun exec(context: Context?, mayShowPopup: ((VersionInfo) -> Unit)) {

        // Before the tutorial is finished, no request is sent and mayShowPopup is never called.
        if(TutorialHandler.isFinished()) {
            SydatroApi.createService().getNewVersion().enqueue(
                object : ApiCallback<GetNewVersionResponse>(context, true) {
                    override fun onSuccess(response: GetNewVersionResponse) {
                        mayShowPopup(response.data)
                    }

                    // A failed request is ignored and the callback does not run.
                    override fun onFailure() {}
                })
        }
    }

    @JvmStatic
    fun saveNewVersion(context: Context?) {
        saveVersion(context, "new_release_version")
    }

    @JvmStatic
    fun saveOldVersion(context: Context?) {
        saveVersion(context, "old_version")
    }

    @JvmStatic
    fun isNewReleaseShown(context: Context?): Boolean? {
        // Returns null without a context, and false until the matching save call has stored the
        // current version name.
        return if(context != null) {
            WNSharedPreferences.getString(context, "new_release_version", "") == getVersionName(context)
        } else {
            null
        }
    }

    @JvmStatic
    fun isOldAlertShown(context: Context?): Boolean? {
        return if(context != null) {
            WNSharedPreferences.getString(context, "old_version", "") == getVersionName(context)
        } else {
            null
        }
    }

    private fun saveVersion(context: Context?, key: String) {
        val version = getVersionName(context)

        if (version != null && context != null) {
            WNSharedPreferences.putString(context, key, version)
        }
    }

    private fun getVersionName(context: Context?): String? {
        return context?.getPackageManager()?.getPackageInfo(context.packageName, 0)?.versionName
    }
}
