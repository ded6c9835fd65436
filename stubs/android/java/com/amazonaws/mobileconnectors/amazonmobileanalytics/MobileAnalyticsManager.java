// Stand-in for AWS Mobile Analytics (com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager):
// one manager per app id; recorded events stay in memory (the analytics service is not reached).
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobileAnalyticsManager {
    private static final Map<String, MobileAnalyticsManager> instances = new HashMap<>();

    private final EventClient eventClient = new EventClient();
    private final SessionClient sessionClient = new SessionClient();

    public static synchronized MobileAnalyticsManager getOrCreateInstance(Context context, String appId,
            String identityPoolId) throws InitializationException {
        if (context == null || appId == null || appId.isEmpty() || identityPoolId == null || identityPoolId.isEmpty()) {
            throw new InitializationException("context, app id and identity pool id are required");
        }
        // Keyed by app id only. Here no credentials are made from the identity pool, unlike the
        // SDK, which builds a Cognito provider from it.
        MobileAnalyticsManager manager = instances.get(appId);
        if (manager == null) {
            manager = new MobileAnalyticsManager();
            instances.put(appId, manager);
        }
        return manager;
    }

    public EventClient getEventClient() {
        return eventClient;
    }

    public SessionClient getSessionClient() {
        return sessionClient;
    }

    public static class EventClient {
        private final List<AnalyticsEvent> recorded = Collections.synchronizedList(new ArrayList<AnalyticsEvent>());

        public AnalyticsEvent createEvent(String eventType) {
            return new AnalyticsEvent(eventType);
        }

        public void recordEvent(AnalyticsEvent event) {
            recorded.add(event);
        }

        /** The service is not reached: recorded events stay where they are. */
        public void submitEvents() {
        }

        public List<AnalyticsEvent> getRecordedEvents() {
            return recorded;
        }
    }

    public static class SessionClient {
        private boolean active;

        /**
         * Only flips a flag here, while the SDK's session client also records session events.
         */
        public synchronized void resumeSession() {
            active = true;
        }

        public synchronized void pauseSession() {
            active = false;
        }

        public synchronized boolean isActive() {
            return active;
        }
    }
}
