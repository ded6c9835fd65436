// Stand-in for the app's own backend server (not available): version check, the local-push log
// ping, and the web pages and banner images the app opens on its host (from seed.json).
package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MiscRoutes implements Routes {
    /** Local-push log entries (user_id, message, fire_date, device_date) received by robot.txt. */
    public final List<Map<String, Object>> pushLog = new ArrayList<>();

    @Override
    public void register(BackendServer s) {
        State st = s.state;
        st.ext.put("pushLog", pushLog);
        // Retrofit SydatroApi.getNewVersion: compares the app version of the User-Agent with seed "version".
        s.authRoute("GET", BackendServer.API + "/getNewVersion.php", r -> Resp.ok(version(r)));
        // LocalPushLogService: base "<protocol>://<host>///", so the path keeps the empty segments.
        Handler log = r -> {
            pushLog.add(Resp.map("user_id", r.param("user_id"), "message", r.param("message"),
                    "fire_date", r.param("fire_date"), "device_date", r.param("device_date"), "at", State.now()));
            return Resp.ok();
        };
        s.route("GET", "/robot.txt", log);
        s.route("GET", "///robot.txt", log);
        if (st.seed.has("images"))
            for (JsonElement e : st.seed.getAsJsonArray("images")) st.putLazyPng(e.getAsString(), 320, 160, e.getAsString());
        if (st.seed.has("pages"))
            for (Map.Entry<String, JsonElement> e : st.seed.getAsJsonObject("pages").entrySet()) {
                // A page is its title, or {title, body}: the body's HTML holds the links and anchors that the app opens.
                JsonObject p = e.getValue().isJsonObject() ? e.getValue().getAsJsonObject() : null;
                String html = "<html><head><meta charset=\"utf-8\"></head><body><h1>" + (p != null ? p.get("title") : e.getValue()).getAsString() + "</h1>"
                        + (p != null ? p.get("body").getAsString() : "")
                        + (e.getKey().equals("/information/") ? information(st) : "") + "</body></html>";
                st.putFile(e.getKey(), html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
            }
    }

    private static String information(State st) {
        StringBuilder b = new StringBuilder();
        if (st.seed.has("information"))
            for (JsonElement e : st.seed.getAsJsonArray("information")) {
                JsonObject o = e.getAsJsonObject();
                b.append("<h2 id=\"").append(o.get("id").getAsInt()).append("\">").append(o.get("title").getAsString())
                        .append("</h2><p>").append(o.get("body").getAsString()).append("</p>");
            }
        return b.toString();
    }

    /** VersionInfo {type, url, message, has_review_prompt} for the version in the User-Agent. */
    private static Map<String, Object> version(Req r) {
        JsonObject v = r.state.seed.has("version") ? r.state.seed.getAsJsonObject("version") : new JsonObject();
        String ua = r.header("User-Agent");
        String app = r.param("version");
        if (app == null && ua != null) {
            // sydatroApp/<package>/App/Android/<versionName>/<model>
            String[] p = ua.split("/");
            for (int i = 0; i + 2 < p.length; i++) if (p[i].equals("App") && p[i + 1].equals("Android")) app = p[i + 2];
        }
        String url = v.has("url") ? v.get("url").getAsString() : "";
        String min = v.has("minimum") ? v.get("minimum").getAsString() : "0";
        String latest = v.has("latest") ? v.get("latest").getAsString() : "0";
        String type = "current", message = "";
        if (app != null && compare(app, min) < 0) { type = "unsupported_version"; message = "このバージョンはサポートが終了しました。アップデートしてください。"; }
        else if (app != null && compare(app, latest) < 0) { type = "old_version"; message = "新しいバージョン " + latest + " があります。"; }
        else if (app != null && v.has("release_notes") && v.getAsJsonObject("release_notes").has(app)) {
            type = "new_release";
            message = v.getAsJsonObject("release_notes").get(app).getAsString();
        }
        return Resp.map("type", type, "url", url, "message", message, "has_review_prompt", "new_release".equals(type));
    }

    /** Compares dotted versions numerically ("3.10.0" > "3.9"). */
    static int compare(String a, String b) {
        String[] x = a.split("[^0-9]+"), y = b.split("[^0-9]+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Core.toInt(x[i], 0) : 0, q = i < y.length ? Core.toInt(y[i], 0) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }
}
