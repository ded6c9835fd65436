// Stand-in for the app's own backend server (not available): a route group registers its handlers here.
package stubs.backend;

/** A group of routes; BackendServer creates one instance per server and calls register once. */
public interface Routes {
    void register(BackendServer s);
}
