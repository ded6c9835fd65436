// Stand-in for the Facebook SDK (sign-in service, not available here): com.facebook.AccessToken.
// Sign-in never succeeds here, so there is never a current token.
package com.facebook;

public final class AccessToken {
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public static AccessToken getCurrentAccessToken() {
        return null;
    }

    public String getToken() {
        return token;
    }
}
