// Stand-in for Firebase In-App Messaging Display (com.google.firebase.inappmessaging.display.FiamListener):
// told when a message is shown and when it is tapped.
package com.google.firebase.inappmessaging.display;

public interface FiamListener {
    void onFiamTrigger();

    void onFiamClick();
}
