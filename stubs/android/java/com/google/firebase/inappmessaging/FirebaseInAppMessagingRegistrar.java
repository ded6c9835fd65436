// Stand-in for Firebase In-App Messaging (com.google.firebase.inappmessaging.FirebaseInAppMessagingRegistrar):
// registers FirebaseInAppMessaging with FirebaseApp. Declare it in the manifest's ComponentDiscoveryService meta-data.
package com.google.firebase.inappmessaging;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;

import java.util.Collections;
import java.util.List;

public class FirebaseInAppMessagingRegistrar implements ComponentRegistrar {
    @Override
    public List<Component<?>> getComponents() {
        return Collections.<Component<?>>singletonList(
                Component.of(new FirebaseInAppMessaging(), FirebaseInAppMessaging.class));
    }
}
