// Stand-in for the app's own backend server (not available): one parsed HTTP request
// (query, url-encoded form, multipart parts and files, JSON body, session cookie).
package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Req {
    /** An uploaded file part. */
    public static class Upload {
        public final String name, filename, contentType;
        public final byte[] data;
        Upload(String name, String filename, String contentType, byte[] data) {
            this.name = name; this.filename = filename; this.contentType = contentType; this.data = data;
        }
    }

    public final BackendServer server;
    public final State state;
    public final HttpExchange ex;
    public final String method, path;
    private final byte[] body;
    private final Map<String, List<String>> params = new LinkedHashMap<>();
    private final Map<String, Upload> files = new LinkedHashMap<>();
    final Map<String, String> pathVars = new LinkedHashMap<>();
    private JsonElement json;

    Req(BackendServer server, HttpExchange ex) throws IOException {
        this.server = server;
        this.state = server.state;
        this.ex = ex;
        this.method = ex.getRequestMethod().toUpperCase();
        this.path = ex.getRequestURI().getRawPath();
        this.body = readAll(ex.getRequestBody());
        parseUrlEncoded(ex.getRequestURI().getRawQuery());
        String ct = header("Content-Type");
        String lct = ct == null ? "" : ct.toLowerCase();
        if (lct.startsWith("application/x-www-form-urlencoded")) {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8));
        } else if (lct.startsWith("multipart/")) {
            parseMultipart(ct);
        } else if (body.length > 0 && (lct.contains("json") || body[0] == '{' || body[0] == '[')) {
            try { json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)); } catch (RuntimeException ignored) { }
        }
    }

    // ---- parameters ----

    /** First value of a query / form / multipart text parameter, or null. */
    public String param(String name) {
        List<String> l = params.get(name);
        return l == null || l.isEmpty() ? null : l.get(0);
    }

    /** Like param, with a default for a missing or empty value. */
    public String param(String name, String def) {
        String v = param(name);
        return v == null || v.isEmpty() ? def : v;
    }

    /** Integer parameter, def when missing or not a number. */
    public int intParam(String name, int def) {
        try { return Integer.parseInt(param(name).trim()); } catch (RuntimeException e) { return def; }
    }

    /** Every value of a parameter (repeated keys, e.g. "photo_ids[]"). */
    public List<String> params(String name) {
        List<String> l = params.get(name);
        return l == null ? Collections.emptyList() : l;
    }

    /**
     * Values of an array-like parameter in any of the forms clients send: "name[]" repeated,
     * "name[0]", "name[1]"..., "name" repeated, or one comma-separated / JSON-array text.
     */
    public List<String> list(String name) {
        List<String> out = new ArrayList<>(params(name + "[]"));
        for (Map.Entry<String, List<String>> e : params.entrySet()) {
            String k = e.getKey();
            if (k.startsWith(name + "[") && k.endsWith("]") && !k.equals(name + "[]")
                    && k.substring(name.length() + 1, k.length() - 1).matches("\\d+")) out.addAll(e.getValue());
        }
        for (String v : params(name)) {
            String t = v.trim();
            if (t.startsWith("[")) {
                try {
                    for (JsonElement el : JsonParser.parseString(t).getAsJsonArray()) out.add(el.isJsonPrimitive() ? el.getAsString() : el.toString());
                    continue;
                } catch (RuntimeException ignored) { }
            }
            for (String s : t.split(",")) if (!s.trim().isEmpty()) out.add(s.trim());
        }
        return out;
    }

    /** All text parameters (name -> values), in arrival order. */
    public Map<String, List<String>> paramMap() { return params; }

    /** An uploaded file by part name (e.g. "uploaded_asset1"), or null. */
    public Upload file(String name) { return files.get(name); }

    /** All uploaded files, in arrival order, keyed by part name. */
    public Map<String, Upload> files() { return files; }

    /** Value of a {name} placeholder of the matched route pattern. */
    public String pathVar(String name) { return pathVars.get(name); }

    /** Parsed JSON body (JsonNull when the body is not JSON). */
    public JsonElement json() { return json == null ? JsonNull.INSTANCE : json; }

    /** Raw request body. */
    public byte[] body() { return body; }

    public String header(String name) { return ex.getRequestHeaders().getFirst(name); }

    // ---- session ----

    /** Value of a cookie sent by the client (tolerates a whole Set-Cookie value sent back as Cookie). */
    public String cookie(String name) {
        List<String> hs = ex.getRequestHeaders().get("Cookie");
        if (hs == null) return null;
        for (String h : hs) {
            for (String part : h.split("[;,]")) {
                int i = part.indexOf('=');
                if (i > 0 && part.substring(0, i).trim().equals(name)) return part.substring(i + 1).trim();
            }
        }
        return null;
    }

    /** The signed-in user of this request's session cookie, or null. */
    public State.User user() {
        String token = cookie(State.COOKIE_NAME);
        if (token == null) return null;
        String uid = state.sessions.get(token);
        return uid == null ? null : state.users.get(uid);
    }

    /** The session user; throws Resp.Fail(403) when there is none. */
    public State.User requireUser() {
        State.User u = user();
        if (u == null) throw new Resp.Fail(Resp.forbidden());
        return u;
    }

    // ---- parsing ----

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) bos.write(buf, 0, n);
        return bos.toByteArray();
    }

    private void add(String k, String v) {
        params.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
    }

    private void parseUrlEncoded(String s) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            try {
                add(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception e) {
                add(k, v);
            }
        }
    }

    private void parseMultipart(String contentType) {
        String boundary = null;
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.toLowerCase().startsWith("boundary=")) boundary = p.substring(9).replace("\"", "");
        }
        if (boundary == null) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start = skipCrlf(start);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataStart = headEnd + 4;
            int next = indexOf(body, delim, dataStart);
            if (next < 0) break;
            int dataEnd = next;
            if (dataEnd >= 2 && body[dataEnd - 2] == '\r' && body[dataEnd - 1] == '\n') dataEnd -= 2;
            byte[] data = java.util.Arrays.copyOfRange(body, dataStart, Math.max(dataStart, dataEnd));
            String name = null, filename = null, type = null;
            for (String line : head.split("\r\n")) {
                String l = line.toLowerCase();
                if (l.startsWith("content-disposition:")) {
                    name = headerAttr(line, "name");
                    filename = headerAttr(line, "filename");
                } else if (l.startsWith("content-type:")) {
                    type = line.substring(13).trim();
                }
            }
            if (name != null) {
                if (filename != null) files.put(name, new Upload(name, filename, type, data));
                else add(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private int skipCrlf(int i) {
        if (i + 1 < body.length && body[i] == '\r' && body[i + 1] == '\n') return i + 2;
        return i;
    }

    private static String headerAttr(String line, String attr) {
        for (String p : line.split(";")) {
            p = p.trim();
            if (p.startsWith(attr + "=")) {
                String v = p.substring(attr.length() + 1).trim();
                if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) v = v.substring(1, v.length() - 1);
                return v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
