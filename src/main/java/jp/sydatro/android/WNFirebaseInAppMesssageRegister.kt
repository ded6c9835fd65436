/*
 * Registers a Firebase component that builds the custom in-app messaging display. The component
 * depends on the Firebase app, the analytics connector and the in-app messaging instance. It is
 * created eagerly in the default app, so the display exists from startup. The factory hands the
 * in-app messaging instance and the application to the display and registers the display for
 * activity lifecycle events.
 */
package jp.sydatro.android

import android.app.Application
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.connector.AnalyticsConnector
import com.google.firebase.components.Component
import com.google.firebase.components.ComponentContainer
import com.google.firebase.components.ComponentFactory
import com.google.firebase.components.ComponentRegistrar
import com.google.firebase.components.Dependency
import com.google.firebase.inappmessaging.FirebaseInAppMessaging

class WNFirebaseInAppMesssageRegister: ComponentRegistrar {

    override fun getComponents(): MutableList<Component<*>> {
        return mutableListOf(
                Component.builder(WNFirebaseInAppMessagingDisplay::class.java)
                        .add(Dependency.required(FirebaseApp::class.java))
                        .add(Dependency.required(AnalyticsConnector::class.java))
                        .add(Dependency.required(FirebaseInAppMessaging::class.java))
                        .factory(ComponentFactory<WNFirebaseInAppMessagingDisplay> { container ->
                            this.buildFirebaseInAppMessagingUI(container)
                        })
                        .eagerInDefaultApp()
                        .build())
    }

    private fun buildFirebaseInAppMessagingUI(container: ComponentContainer): WNFirebaseInAppMessagingDisplay {
        val firebaseApp = FirebaseApp.getInstance()
        val inAppMessaging = container.get(FirebaseInAppMessaging::class.java)
        val application = firebaseApp.applicationContext as Application
        val firebaseInAppMessagingDisplay = WNFirebaseInAppMessagingDisplay(inAppMessaging, application)
        // Without this registration the display never receives onActivityStarted, so no display
        // component would be installed and no message would be shown.
        application.registerActivityLifecycleCallbacks(firebaseInAppMessagingDisplay)

        return firebaseInAppMessagingDisplay
    }

}
