// Stand-in for the Facebook SDK (sign-in service, not available here): com.facebook.GraphResponse,
// the answer to a GraphRequest; here always an error.
package com.facebook;

public final class GraphResponse {
    private final FacebookException error;

    GraphResponse(FacebookException error) {
        this.error = error;
    }

    public FacebookException getError() {
        return error;
    }
}
