// Stand-in for the app's own backend server (not available): a response and the app's envelopes.
package stubs.backend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Resp {
    public int code = 200;
    public String contentType = "application/json; charset=utf-8";
    public byte[] bytes;
    /** Body object, written as JSON with BackendServer.GSON when bytes is null. */
    public Object body;
    public final Map<String, String> headers = new LinkedHashMap<>();

    /** Thrown from a handler to answer with the given response at once (e.g. 403, an error envelope). */
    public static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        public final Resp resp;
        public Fail(Resp resp) { super(null, null, false, false); this.resp = resp; }
    }

    // ---- envelopes ----

    /** Volley / Retrofit success: {"status":1,"data":data}. */
    public static Resp ok(Object data) { return json(map("status", 1, "data", data)); }

    /** {"status":1} with no data. */
    public static Resp ok() { return json(map("status", 1)); }

    /** Volley / Retrofit failure: {"status":0,"errorMessage":msg} (HTTP 200). */
    public static Resp error(String msg) { return json(map("status", 0, "errorMessage", msg)); }

    /** Store (native_api/store/v2) failure: {"status":0,"error":msg}. */
    public static Resp storeError(String msg) { return json(map("status", 0, "error", msg)); }

    /** Ad/news server success: {"status":1,"result":result}. */
    public static Resp result(Object result) { return json(map("status", 1, "result", result)); }

    /** Any JSON body, HTTP 200. */
    public static Resp json(Object body) { Resp r = new Resp(); r.body = body; return r; }

    /** Raw bytes with a content type. */
    public static Resp bytes(byte[] data, String contentType) {
        Resp r = new Resp(); r.bytes = data; r.contentType = contentType; return r;
    }

    public static Resp text(int code, String text) {
        Resp r = bytes(text.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8"); r.code = code; return r;
    }

    /** HTTP 403 (no valid session): makes the app run Auth.reAuth and send the request again. */
    public static Resp forbidden() { return text(403, "forbidden"); }

    public static Resp notFound() { return text(404, "not found"); }

    /** Sets the HTTP status code. */
    public Resp code(int c) { this.code = c; return this; }

    public Resp header(String k, String v) { headers.put(k, v); return this; }

    /** Sends the session cookie (State.COOKIE_NAME) the app keeps and sends back. */
    public Resp session(String token) { return header("Set-Cookie", State.COOKIE_NAME + "=" + token + "; path=/"); }

    /** Adds fields to a map body (e.g. Resp.ok(x).with("count", 3)). */
    @SuppressWarnings("unchecked")
    public Resp with(String k, Object v) { ((Map<String, Object>) body).put(k, v); return this; }

    // ---- helpers ----

    /** Ordered map from key/value pairs: map("a", 1, "b", x). Null values are left out. */
    public static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) if (kv[i + 1] != null) m.put(String.valueOf(kv[i]), kv[i + 1]);
        return m;
    }

    @SafeVarargs
    public static <T> List<T> list(T... items) {
        List<T> l = new ArrayList<>();
        for (T t : items) l.add(t);
        return l;
    }
}
