// Stand-in for the Firebase Analytics connector component (com.google.firebase.analytics.connector.internal
// .AnalyticsConnectorRegistrar, from play-services-measurement-api): registers an AnalyticsConnector with
// FirebaseApp that keeps events and user properties in memory. Declare it in the manifest's
// ComponentDiscoveryService meta-data.
package com.google.firebase.analytics.connector.internal;

import android.os.Bundle;

import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AnalyticsConnectorRegistrar implements ComponentRegistrar {
    @Override
    public List<Component<?>> getComponents() {
        return Collections.<Component<?>>singletonList(
                Component.of(new MemoryAnalyticsConnector(), AnalyticsConnector.class));
    }

    static class MemoryAnalyticsConnector implements AnalyticsConnector {
        final List<Bundle> events = Collections.synchronizedList(new ArrayList<Bundle>());
        final Map<String, Object> userProperties = Collections.synchronizedMap(new HashMap<String, Object>());
        final List<ConditionalUserProperty> conditional = Collections.synchronizedList(new ArrayList<ConditionalUserProperty>());

        @Override
        public void logEvent(String origin, String name, Bundle params) {
            // Any origin, name and parameters are stored here, while the Firebase connector drops
            // events whose origin or name it does not allow.
            Bundle event = params == null ? new Bundle() : new Bundle(params);
            event.putString("_origin", origin);
            event.putString("_name", name);
            events.add(event);
        }

        @Override
        public void setUserProperty(String origin, String name, Object value) {
            // Origin and name are not checked here, unlike the Firebase connector.
            userProperties.put(name, value);
        }

        @Override
        public Map<String, Object> getUserProperties(boolean includeInternal) {
            synchronized (userProperties) {
                return new HashMap<>(userProperties);
            }
        }

        @Override
        public AnalyticsConnectorHandle registerAnalyticsConnectorListener(String origin, AnalyticsConnectorListener listener) {
            // No analytics service sends triggers, so the listener is never called.
            return new AnalyticsConnectorHandle() {
                @Override
                public void unregister() {
                }

                @Override
                public void registerEventNames(Set<String> eventNames) {
                }

                @Override
                public void unregisterEventNames() {
                }
            };
        }

        @Override
        public void setConditionalUserProperty(ConditionalUserProperty property) {
            conditional.add(property);
        }

        @Override
        public void clearConditionalUserProperty(String userPropertyName, String clearEventName, Bundle clearEventParams) {
            // The clear event name and parameters are ignored here, so no clear event is logged as
            // Firebase does.
            synchronized (conditional) {
                for (int i = conditional.size() - 1; i >= 0; i--) {
                    if (userPropertyName.equals(conditional.get(i).name)) {
                        conditional.remove(i);
                    }
                }
            }
        }

        @Override
        public List<ConditionalUserProperty> getConditionalUserProperties(String origin, String propertyNamePrefix) {
            List<ConditionalUserProperty> result = new ArrayList<>();
            synchronized (conditional) {
                for (ConditionalUserProperty property : conditional) {
                    if (propertyNamePrefix == null || propertyNamePrefix.isEmpty()
                            || (property.name != null && property.name.startsWith(propertyNamePrefix))) {
                        result.add(property);
                    }
                }
            }
            return result;
        }

        @Override
        public int getMaxUserProperties(String origin) {
            return 25;
        }
    }
}
