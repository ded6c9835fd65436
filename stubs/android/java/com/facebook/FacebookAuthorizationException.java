// Stand-in for the Facebook SDK (sign-in service, not available here): com.facebook.FacebookAuthorizationException.
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
