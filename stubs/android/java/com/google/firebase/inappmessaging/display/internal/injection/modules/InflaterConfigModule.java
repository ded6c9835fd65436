// Stand-in for Firebase In-App Messaging Display (com.google.firebase.inappmessaging.display.internal.injection
// .modules.InflaterConfigModule): the layout key for a message type and screen orientation.
package com.google.firebase.inappmessaging.display.internal.injection.modules;

import android.content.res.Configuration;

import com.google.firebase.inappmessaging.model.MessageType;

public class InflaterConfigModule {
    /** For example IMAGE_ONLY in portrait gives "IMAGE_ONLY_PORTRAIT"; null for a missing type. */
    public static String configFor(MessageType type, int orientation) {
        if (type == null) {
            return null;
        }
        return type.name() + (orientation == Configuration.ORIENTATION_LANDSCAPE ? "_LANDSCAPE" : "_PORTRAIT");
    }
}
