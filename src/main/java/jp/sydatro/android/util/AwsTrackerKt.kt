/*
 * Builds one named analytics event with string attributes and records it through the shared
 * MobileAnalyticsManager. Attributes are chained with attr before send. Session resume and
 * pause-plus-submit are also exposed, and every call does nothing when no manager is available.
 */
package jp.sydatro.android.util

import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager
import jp.sydatro.android.util.tracker.AWSTracker

class AwsTrackerKt(val name: String) {

    val manager: MobileAnalyticsManager? = AWSTracker.getManagerForKt()
    val attrs = HashMap<String, String>()

    fun send() {
        manager?.let { m ->
            m.eventClient?.let { eventClient ->
                val event = eventClient.createEvent(name)
                attrs.forEach { (key, value) ->
                    event.addAttribute(key, value)
                }
                eventClient.recordEvent(event)
            }

        }
    }

    /**
     * Returns this so calls chain, e.g. AwsTrackerKt("x").attr("a", "1").send(); a repeated key
     * keeps only the last value.
     */
    fun attr(key: String, value: String): AwsTrackerKt {
        attrs[key] = value
        return this
    }


    fun resumeSession(): Unit? {
        return manager?.sessionClient?.resumeSession()
    }

    fun submitEvents(): Unit? {
        return manager?.let {
            // The session is paused before queued events are submitted.
            it.sessionClient.pauseSession()
            it.eventClient.submitEvents()
        }
    }
}
