/*
 * Logs an invite event to Firebase Analytics with the family and user ids and the remote config's
 * tutorial-skip flag.
 */
package jp.sydatro.android.util.tracker

import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics

import jp.sydatro.android.WNFirebaseRemoteConfig
import jp.sydatro.android.SydatroApplication
import jp.sydatro.android.util.Me

object CoreEventTracker {

    enum class Name(val id: String = "") {
        Post(""),
        Invite("inviteFamily"),
    }

    @JvmStatic
    fun trackInvite() {
        val bundle = Bundle().apply {
            putString(FirebaseAnalytics.Param.ITEM_ID, Name.Invite.id)
            // The group id is the enum constant's name, not its config key.
            putString(FirebaseAnalytics.Param.GROUP_ID, WNFirebaseRemoteConfig.Key.CanTutorialSkip.name)
            putString("familyId", Me.getFamilyId())
            putString("userId", Me.getUserId())
            // Falls back to false when the remote config object is null; the flag is stored under
            // both VALUE and canSkip.
            val canSkip = WNFirebaseRemoteConfig().config?.getBoolean(WNFirebaseRemoteConfig.Key.CanTutorialSkip.key) ?: false
            putBoolean(FirebaseAnalytics.Param.VALUE, canSkip)
            putBoolean("canSkip", canSkip)
        }
        SydatroApplication.firebaseAnalytics.logEvent(Name.Invite.id.toString(), bundle)
    }

}
