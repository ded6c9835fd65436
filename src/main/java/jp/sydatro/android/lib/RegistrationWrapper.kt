/*
 * Runs a registration step, first fetching an id from YomiuriLib when the package name contains
 * "yomiuri". A non-blank id is stored on the profile, while a null or blank one leaves it
 * unchanged; registration runs either way. On error, only trackFailure is called, so registration
 * does not proceed.
 */
package jp.sydatro.android.lib

import android.app.Activity
import android.content.Context

import jp.sydatro.android.struct.RegistrationProfile

class RegistrationWrapper {
    companion object {
        @JvmStatic
        fun exec(context: Context, profile: RegistrationProfile, trackFailure: () -> Unit, register: () -> Unit) {
            val packageName = context.packageName
            // Yomiuri builds fetch a unique id before registering
            if (packageName.contains("yomiuri")) {
                // This cast requires an Activity context whenever the package name contains
                // "yomiuri".
                YomiuriLib.getUniqueId(context as Activity, object: YomiuriLib.Listener {
                    override fun onSuccess(yomiuri_id: String?) {
                        yomiuri_id?.let {
                            val uniqId = if (it.isNotBlank()) it else null
                            uniqId?.let { id -> profile.yomiuriId = id }
                        }
                        register()
                    }

                    override fun onError(message: String?) {
                        trackFailure()
                    }
                })
            } else {
                register()
            }
        }
    }
}
