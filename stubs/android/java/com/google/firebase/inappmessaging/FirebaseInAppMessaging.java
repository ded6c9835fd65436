// Stand-in for Firebase In-App Messaging (com.google.firebase.inappmessaging.FirebaseInAppMessaging): holds the
// display component and the suppression flag. No campaigns can be fetched, so it never triggers a message itself.
package com.google.firebase.inappmessaging;

import com.google.firebase.FirebaseApp;

public class FirebaseInAppMessaging {
    private FirebaseInAppMessagingDisplay display;
    private boolean messagesSuppressed;

    FirebaseInAppMessaging() {
    }

    public static FirebaseInAppMessaging getInstance() {
        return FirebaseApp.getInstance().get(FirebaseInAppMessaging.class);
    }

    public synchronized boolean areMessagesSuppressed() {
        return messagesSuppressed;
    }

    public synchronized void setMessagesSuppressed(Boolean suppressed) {
        messagesSuppressed = suppressed != null && suppressed;
    }

    public synchronized void setMessageDisplayComponent(FirebaseInAppMessagingDisplay messageDisplay) {
        display = messageDisplay;
    }

    public synchronized void clearDisplayListener() {
        display = null;
    }

    /** The display set by setMessageDisplayComponent, or null once cleared. */
    public synchronized FirebaseInAppMessagingDisplay getMessageDisplayComponent() {
        return display;
    }
}
