// Stand-in for Firebase In-App Messaging (com.google.firebase.inappmessaging.model.ImageOnlyMessage): a message
// that is one image with an optional action.
package com.google.firebase.inappmessaging.model;

public class ImageOnlyMessage extends InAppMessage {
    private final ImageData imageData;
    private final Action action;

    public ImageOnlyMessage(ImageData imageData, Action action) {
        super(MessageType.IMAGE_ONLY);
        this.imageData = imageData;
        this.action = action;
    }

    public ImageData getImageData() {
        return imageData;
    }

    public Action getAction() {
        return action;
    }
}
