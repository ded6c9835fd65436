/*
 * Registers a new user. After RegistrationWrapper's optional pre-step, it shows a modal loader,
 * builds multipart parts from the registration and child profiles, and enqueues the registerUser
 * call. On success, the callback stores the returned user, family and stamp data, and sets the
 * login status. It then resets local notifications, logs analytics, broadcasts REGIST_FINISH
 * locally, and calls the listener. On failure, it only logs the failure and hides the loader.
 */
package jp.sydatro.android.lib

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.SignUpEvent
import com.google.firebase.analytics.FirebaseAnalytics

import jp.sydatro.android.R
import jp.sydatro.android.model.Genre
import jp.sydatro.android.model.StampGroup
import jp.sydatro.android.model.User
import jp.sydatro.android.model.retrofit.RegistUserResponse
import jp.sydatro.android.network.ApiCallback
import jp.sydatro.android.network.SydatroApi
import jp.sydatro.android.struct.ChildProfile
import jp.sydatro.android.struct.RegistrationProfile
import jp.sydatro.android.util.LocalNotification
import jp.sydatro.android.util.WNModalLoader
import jp.sydatro.android.util.WNSharedPreferences
import jp.sydatro.android.util.WNTracker
import jp.sydatro.android.util.regist.RegistTracker

import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.apache.commons.lang3.StringUtils

class Registration {
    companion object {
        @JvmStatic
        fun register(context: Context, profile: RegistrationProfile, childProfiles: ArrayList<ChildProfile>, listener: WNSimpleListener) {
            // trackFailure runs only when the wrapper's pre-step reports an error; otherwise the
            // second lambda runs, so the loader appears only once the request is actually built.
            RegistrationWrapper.exec(context, profile, { trackFailure() }, {
                val loader = WNModalLoader(context)
                loader.show(context.getString(R.string.message_registering), false)
                // The list is copied into a mutable one so that each child profile's setProfileTo
                // can add to it alongside the shared childParts map.
                val fileParts = ArrayList<MultipartBody.Part?>(profile.createFileParts())
                val childParts = HashMap<String, RequestBody?>()
                for (childProfile in childProfiles) {
                    childProfile.setProfileTo(fileParts, childParts)
                }
                // The invited flag given to the callback is true whenever invHash is non-empty,
                // and the official account falls back to 0 when no preference is stored.
                SydatroApi.createService().registerUser(1, profile.getRequestName(), profile.relationshipId, profile.getRequestInvHash(), WNSharedPreferences.getInt(context, "default_official_account", 0), profile.getRequestYomiuriId(), fileParts, childParts)
                        .enqueue(callback(context, StringUtils.isNotEmpty(profile.invHash), listener, loader))
            })
        }

        private fun callback(context: Context, isInvited: Boolean, listener: WNSimpleListener, loader: WNModalLoader) = object: ApiCallback<RegistUserResponse>(context) {
            override fun onSuccess(response: RegistUserResponse) {
                // The order matters here: the registered data is saved before setOtherData reads
                // User.me(), and the loader is hidden only after the listener has run.
                saveLocalData(context, response.data)
                setOtherData()
                setLocalNotification(context)
                Registration.trackSuccess(context, isInvited)
                Registration.finishActivities(context)
                listener.exec()
                loader.hide()
            }

            // On failure, no local data, login status or notifications are touched, and the
            // listener is never called.
            override fun onFailure() {
                Registration.trackFailure()
                loader.hide()
            }
        }

        private fun saveLocalData(context: Context, data: RegistUserResponse.Data?) {
            // A null data block skips all saving, yet onSuccess still sets the login status and
            // calls the listener.
            if (data != null) {
                data.user.saveMeOnRegistered(context)
                data.family.forEach { it.save() }
                data.families.forEach { it.save() }
                StampGroup.resetStampGroups(data.stamp_groups)
            }
        }

        private fun setOtherData() {
            Auth.setLoginStatus(true)
            // Genre data is refreshed only when a current user is present.
            User.me()?.let { me ->
                Genre.refreshGenreData(me.partner_id, me.partner_name)
            }
        }

        private fun setLocalNotification(context: Context) {
            // removeAll runs before NotInvited is set, so the kind set here is not cleared by the
            // reset.
            LocalNotification.removeAll(context.applicationContext)
            LocalNotification.Kind.NotInvited.set(context.applicationContext)
        }

        /**
         * sendBroadcast returns whether any receiver matched the REGIST_FINISH action; onSuccess
         * ignores this result.
         */
        private fun finishActivities(context: Context) : Boolean =
                LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("jp.sydatro.android.REGIST_FINISH"))

        private fun trackSuccess(context: Context, isInvited: Boolean) {
            WNTracker.setUserId()
            RegistTracker.trackRegistRegistrationSuccess(isInvited)
            // The same isInvited value goes to the app tracker, Firebase, and Answers, where it
            // becomes UserType "invited" or "normal".
            FirebaseAnalytics.getInstance(context).logEvent(RegistTracker.nameRegistRegistrationSuccess(), Bundle().apply { putBoolean(RegistTracker.keyIsInvited(), isInvited) })
            Answers.getInstance().logSignUp(SignUpEvent()
                    .putMethod("mail")
                    .putSuccess(true)
                    .putCustomAttribute("UserType", if (isInvited) "invited" else "normal"))
        }

        private fun trackFailure() {
            Answers.getInstance().logSignUp(SignUpEvent()
                    .putMethod("mail")
                    .putSuccess(false))
        }
    }
}
