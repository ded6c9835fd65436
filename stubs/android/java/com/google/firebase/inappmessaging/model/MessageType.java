// Stand-in for Firebase In-App Messaging (com.google.firebase.inappmessaging.model.MessageType): layout kinds.
package com.google.firebase.inappmessaging.model;

public enum MessageType {
    UNSUPPORTED,
    MODAL,
    IMAGE_ONLY,
    BANNER,
    CARD
}
