// Stand-in for the Facebook SDK (sign-in service, not available here): com.facebook.FacebookException.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
