// Stand-in for the app's own backend server (not available): one request handler.
package stubs.backend;

/** Answers one request. Return a Resp, or any other object to send it as the JSON body (HTTP 200). */
public interface Handler {
    Object handle(Req r) throws Exception;
}
