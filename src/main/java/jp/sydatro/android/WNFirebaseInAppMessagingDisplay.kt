/*
 * Replaces Firebase In-App Messaging's default display so that messages appear as the app's own
 * popup. Registered as an activity lifecycle listener, it installs a display component on each
 * activity start. That component records the incoming message and its callbacks, and the pending
 * message is shown again on resume. showActiveFiam keeps only image-only portrait layouts and
 * posts a popup to the activity's content view unless one is already open. showPopUp reports
 * dismissal and clicks back to Firebase and opens the action URL. currentInAppMessage and
 * callbacks are shared by these paths and are cleared when the popup hides.
 */
package jp.sydatro.android

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.annotation.VisibleForTesting
import com.google.android.gms.common.annotation.KeepForSdk
import com.google.firebase.FirebaseApp
import com.google.firebase.inappmessaging.FirebaseInAppMessaging
import com.google.firebase.inappmessaging.FirebaseInAppMessagingDisplay
import com.google.firebase.inappmessaging.FirebaseInAppMessagingDisplayCallbacks
import com.google.firebase.inappmessaging.display.FiamListener
import com.google.firebase.inappmessaging.display.internal.FirebaseInAppMessagingDisplayImpl
import com.google.firebase.inappmessaging.display.internal.Logging
import com.google.firebase.inappmessaging.display.internal.injection.modules.InflaterConfigModule
import com.google.firebase.inappmessaging.display.internal.injection.scopes.FirebaseAppScope
import com.google.firebase.inappmessaging.model.ImageOnlyMessage
import com.google.firebase.inappmessaging.model.InAppMessage
import javax.inject.Inject
import jp.sydatro.android.lib.WNSimpleListener
import jp.sydatro.android.lib.handelDeepLink
import jp.sydatro.android.lib.isDeepLink
import jp.sydatro.android.model.Command
import jp.sydatro.android.util.popup.InAppMessagePopup
import jp.sydatro.android.util.popup.PopupController

@FirebaseAppScope
@Keep
class WNFirebaseInAppMessagingDisplay
@Inject
constructor(private val headlessInAppMessaging: FirebaseInAppMessaging, private val application: Application) : FirebaseInAppMessagingDisplayImpl() {

    // Rebuilt at every activity start, so each delivered message is shown on the activity that
    // started most recently.
    private var firebaseInAppMessagingDisplay: FirebaseInAppMessagingDisplay? = null
    private var callbacks: FirebaseInAppMessagingDisplayCallbacks? = null
    private var fiamListener: FiamListener? = null

    // While this is non-null, onActivityResumed shows the message again, until the popup's onHide
    // clears it.
    @VisibleForTesting
    internal var currentInAppMessage: InAppMessage? = null

    // Shows the given message right away on the given activity, through the same path as a
    // delivered message, after storing it and its callbacks.
    @KeepForSdk
    @Keep
    fun testMessage(
            activity: Activity,
            inAppMessage: InAppMessage,
            callbacks: FirebaseInAppMessagingDisplayCallbacks) {
        this.currentInAppMessage = inAppMessage
        this.callbacks = callbacks

        showActiveFiam(inAppMessage, activity)
    }

    @KeepForSdk
    @Keep
    fun setFiamListener(listener: FiamListener) {
        this.fiamListener = listener
    }

    @KeepForSdk
    @Keep
    fun clearFiamListener() {
        this.fiamListener = null
    }

    @KeepForSdk
    @Keep
    override fun onActivityStarted(activity: Activity) {
        firebaseInAppMessagingDisplay = object : FirebaseInAppMessagingDisplay {
            override fun displayMessage(appMessage: InAppMessage, callbacks: FirebaseInAppMessagingDisplayCallbacks) {
                currentInAppMessage = appMessage
                if (currentInAppMessage != null) {
                    // When messages are suppressed, the message is still stored in
                    // currentInAppMessage, so a later resume can try it again, but the stored
                    // callbacks are left unchanged.
                    if (!headlessInAppMessaging.areMessagesSuppressed()) {
                        this@WNFirebaseInAppMessagingDisplay.callbacks = callbacks
                        showActiveFiam(currentInAppMessage!!, activity)
                    }
                }
            }
        }
        headlessInAppMessaging
                .setMessageDisplayComponent(firebaseInAppMessagingDisplay!!)

    }

    @KeepForSdk
    @Keep
    override fun onActivityPaused(activity: Activity) {
        super.onActivityPaused(activity)
        // Removes the installed display component while the activity is paused, and
        // onActivityStarted installs a new one.
        headlessInAppMessaging.clearDisplayListener()
    }

    @KeepForSdk
    @Keep
    override fun onActivityResumed(activity: Activity) {
        super.onActivityResumed(activity)
        // The local copy allows a smart cast to non-null, which the mutable property cannot get.
        val currentInAppMessage = currentInAppMessage
        if (currentInAppMessage != null) {
            showActiveFiam(currentInAppMessage, activity)
        }
    }

    private fun showActiveFiam(inAppMessage: InAppMessage, activity: Activity) {
        if (headlessInAppMessaging.areMessagesSuppressed()) {
            Logging.loge("No active message found to render")
            return
        }
        val fiamListener = fiamListener
        if (fiamListener != null) {
            // onFiamTrigger fires before the layout check, so it is reported even for messages
            // that end up not being shown.
            fiamListener.onFiamTrigger()
        }
        // Only the resulting layout name is used, and any value other than IMAGE_ONLY_PORTRAIT
        // skips display entirely.
        val layoutConfig = InflaterConfigModule.configFor(
                inAppMessage.messageType, application.getScreenOrientation())

        // Only image-only portrait messages are shown, as an app popup
        if (layoutConfig == "IMAGE_ONLY_PORTRAIT") {
            val rootView = activity.findViewById<ViewGroup>(android.R.id.content)
            // The isPopup check runs inside the posted block, so two messages posted together
            // still produce a single popup.
            rootView.post {
                if (!PopupController.isPopup) {
                    // This cast depends on the IMAGE_ONLY_PORTRAIT layout being produced only for
                    // image-only messages.
                    val imageOnlyMessage = inAppMessage as ImageOnlyMessage
                    showPopUp(activity, imageOnlyMessage.imageData.imageUrl, imageOnlyMessage.action?.actionUrl)
                    // Records when the popup was shown, through Command.Parameter.ViewParameter.
                    Command.Parameter.ViewParameter.setLastPopShownTime(activity)
                }
            }
        }
    }

    private fun showPopUp(activity: Activity, imageUrl: String, actionUrl: String?) {
        // onHide clears callbacks before onClose runs, so the dismissal goes to the ones shown with
        val shownCallbacks = callbacks
        InAppMessagePopup(
                activity,
                imageUrl,
                callbacks,
                onHide = {
                    currentInAppMessage = null
                    callbacks = null
                },
                onClose = {
                    shownCallbacks?.messageDismissed(FirebaseInAppMessagingDisplayCallbacks.InAppMessagingDismissType.CLICK)
                },
                listener = object : WNSimpleListener {
                    override fun exec() {
                        // A click opens the action URL, notifies the listener, and then reports
                        // the message's action through the current callbacks. If onHide has
                        // already cleared them, no click is reported.
                        handleActionUrl(actionUrl, activity)
                        fiamListener?.onFiamClick()
                        (currentInAppMessage as? ImageOnlyMessage)?.action?.let {
                            callbacks?.messageClicked(it)
                        }
                    }
                }
        ).show()
    }

    private fun handleActionUrl(actionUrl: String?, activity: Activity) {
        actionUrl?.let {
            // Deep links are handled in the app through handelDeepLink, and any other URL goes to
            // an ACTION_VIEW intent. A null actionUrl does nothing.
            if (it.isDeepLink()) {
                it.handelDeepLink()
            } else {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(it))
                activity.startActivity(intent)
            }
        }
    }

    companion object {
        private fun Application.getScreenOrientation(): Int {
            return resources.configuration.orientation
        }

        @Keep
        fun getInstance(): WNFirebaseInAppMessagingDisplay {
            // Returns the instance built by WNFirebaseInAppMesssageRegister's component factory.
            return FirebaseApp.getInstance().get(WNFirebaseInAppMessagingDisplay::class.java)
        }
    }
}
