// Stand-in for the app's own backend server (not available): stamps — the stamp master of
// seed.json with placeholder images and zip archives generated at start, each user's stamp groups
// (download status, adding, deleting, order), original stamps (per-user directories, composing an
// uploaded photo with the frame, cache refresh) and the stamp sync of StampService.
package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.imageio.ImageIO;

public class StampRoutes implements Routes {
    private static final int SIZE = 440;
    private static final String[] ICONS = {"icon_on", "icon_off", "mainStamp", "thumbStamp"};
    /** user_id + "/" + group -> original stamp directory; directory -> owner user_id. */
    private final Map<String, String> dirs = new LinkedHashMap<>(), dirOwners = new LinkedHashMap<>();
    /** directory + "/" + number -> latest revision. */
    private final Map<String, Integer> revisions = new LinkedHashMap<>();
    private String bucket;

    @Override
    public void register(BackendServer s) {
        State st = s.state;
        bucket = st.seed.has("stamp_bucket") ? st.seed.get("stamp_bucket").getAsString() : "stamps";
        if (st.seed.has("stamp_groups")) for (JsonElement e : st.seed.getAsJsonArray("stamp_groups")) addMaster(st, e.getAsJsonObject());

        s.mode("loadStampMaster", r -> {
            State.User me = r.requireUser();
            List<State.StampGroup> original = new ArrayList<>(), popular = new ArrayList<>();
            for (State.StampGroup m : r.state.stampMaster.values()) {
                JsonObject seed = Core.seedGroup(r.state, m.stamp_group_name);
                if (seed.has("default") && seed.get("default").getAsBoolean()) continue;
                (isOriginal(m) ? original : popular).add(forUser(me, m));
            }
            return Resp.ok(Resp.map("original", original, "popular", popular));
        });
        s.mode("getStampStatusForDownload", r -> Resp.ok(forUser(r.requireUser(), master(r))));
        s.mode("insertUserStamp", r -> {
            State.User me = r.requireUser();
            State.StampGroup m = master(r), g = forUser(me, m);
            String status = r.param("stamp_status", "1");
            if ("1".equals(status) && "-1".equals(g.status))
                return Resp.error("2".equals(m.stamp_type) ? "購入されていないスタンプです" : "このスタンプはまだ使えません");
            g.status = status;
            g.is_new = "1";
            g.sort_order = String.valueOf(maxOrder(me) + 1);
            me.stamps.put(g.stamp_group_name, g);
            return Resp.ok(g);
        });
        s.mode("deleteUserStamp", r -> deleteUserStamp(r));
        s.mode("deleteUserOriginalStamp", r -> deleteUserStamp(r));
        s.mode("updateUserStampOrder", r -> {
            State.User me = r.requireUser();
            List<String> names = r.list("stampGroupNames"), statuses = r.list("statuses");
            for (int i = 0; i < names.size(); i++) {
                State.StampGroup g = me.stamps.get(names.get(i));
                if (g == null) continue;
                g.sort_order = String.valueOf(names.size() - i);
                if (i < statuses.size()) g.status = statuses.get(i);
            }
            return Resp.ok(Core.usableStamps(me));
        });
        // Retrofit StampService.getStampStatus.
        s.authRoute("GET", BackendServer.API + "/syncStampList.php", r -> {
            State.User me = r.requireUser();
            if (r.param("family_id") != null) Core.myFamily(r, r.param("family_id"));
            return Resp.ok(Resp.map("stamp_groups", new ArrayList<>(me.stamps.values())));
        });
        // Retrofit OriginalStampService.
        s.authRoute("GET", BackendServer.API + "/getOriginalStamps.php", this::getOriginalStamps);
        s.authRoute("POST", BackendServer.API + "/setOriginalStampRefreshCc.php", r -> {
            State.User me = r.requireUser();
            String name = master(r).stamp_group_name;
            for (String fid : me.familyIds)
                r.state.cacheControl(fid, me.user_id, "original_stamp", "refresh", Resp.map("id", name, "stamp_group_names", Resp.list(name)));
            return Resp.ok();
        });
        // Image synthesizer (the app's ImageSynthesizerService posts OriginalStampRequest to R.string.compose_api).
        s.route("POST", BackendServer.API + "/composeOriginalStamp.php", this::compose);
    }

    // ---- master and per-user groups ----

    private void addMaster(State st, JsonObject o) {
        State.StampGroup g = BackendServer.GSON.fromJson(o, State.StampGroup.class);
        g.status = null;
        st.stampMaster.put(g.stamp_group_name, g);
        int n = Core.toInt(g.stamp_size, 0);
        String name = g.stamp_group_name;
        String images = isOriginal(g) ? "/" + name + "/_default/" : "/" + bucket + "/stamp/images/" + name + "/";
        for (int i = 1; i <= n; i++) {
            st.putLazyPng(images + i + ".png", 120, 120, name + i);
            if (isOriginal(g)) {
                String text = name + i;
                st.lazyFiles.put("/" + name + "/_frame/" + i + ".png", () -> new State.StoredFile(frame(text), "image/png"));
            }
        }
        for (String icon : ICONS) st.putLazyPng(images + icon + ".png", 80, 80, name + icon);
        // The archive the app unzips into its stamp directory: <group>/<n>.png, icons and checkList.
        st.lazyFiles.put("/" + bucket + "/stamp/archives/" + name + ".zip", () -> {
            Map<String, byte[]> zip = new LinkedHashMap<>();
            StringBuilder check = new StringBuilder();
            for (int i = 1; i <= n; i++) {
                zip.put(name + "/" + i + ".png", st.file(images + i + ".png").data);
                check.append(i).append(".png\n");
            }
            for (String icon : ICONS) zip.put(name + "/" + icon + ".png", st.file(images + icon + ".png").data);
            check.append("icon_on.png\nicon_off.png\n");
            zip.put(name + "/checkList", check.toString().getBytes());
            return new State.StoredFile(Util.zip(zip), "application/zip");
        });
    }

    static boolean isOriginal(State.StampGroup g) { return "3".equals(g.stamp_type); }

    /** The user's copy of a master group, or a fresh copy with the status the user would have. */
    static State.StampGroup forUser(State.User me, State.StampGroup m) {
        State.StampGroup g = me.stamps.get(m.stamp_group_name);
        if (g != null) return g;
        g = m.copy();
        g.status = "1".equals(m.stamp_type) || "2".equals(m.stamp_type) ? "-1" : "0";
        return g;
    }

    private static State.StampGroup master(Req r) {
        State.StampGroup m = r.state.stampMaster.get(r.param("stamp_group_name", ""));
        if (m == null) throw new Resp.Fail(Resp.error("スタンプが見つかりません"));
        return m;
    }

    private static int maxOrder(State.User me) {
        int max = 0;
        for (State.StampGroup g : me.stamps.values()) max = Math.max(max, Core.toInt(g.sort_order, 0));
        return max;
    }

    private Object deleteUserStamp(Req r) {
        State.User me = r.requireUser();
        State.StampGroup g = me.stamps.get(master(r).stamp_group_name);
        if (g == null) return Resp.error("スタンプが見つかりません");
        g.status = "0";
        return Resp.ok(g);
    }

    // ---- original stamps ----

    private String dirOf(State.User me, String group) {
        return dirs.computeIfAbsent(me.user_id + "/" + group, k -> {
            String d = UUID.randomUUID().toString().replace("-", "");
            dirOwners.put(d, me.user_id);
            return d;
        });
    }

    private Object getOriginalStamps(Req r) {
        State.User me = r.requireUser();
        State.StampGroup m = master(r);
        if (!isOriginal(m)) return Resp.error("オリジナルスタンプではありません");
        String dir = dirOf(me, m.stamp_group_name);
        List<Object> stamps = new ArrayList<>();
        for (int i = 1; i <= Core.toInt(m.stamp_size, 0); i++) {
            Integer rev = revisions.get(dir + "/" + i);
            String path = rev == null ? "/" + m.stamp_group_name + "/_default/" + i + ".png" : composedPath(m.stamp_group_name, dir, i, rev, "");
            stamps.add(Resp.map("number", i, "composited", rev != null, "image_url", Core.base(r) + path, "downloading", false));
        }
        State.StampGroup g = forUser(me, m);
        g.original_stamp_directory = dir;
        return Resp.ok(Resp.map("stamp_group_name", m.stamp_group_name, "dir_path", dir, "stamps", stamps));
    }

    private static String composedPath(String group, String dir, int n, int rev, String suffix) {
        return "/" + group + "/" + dir + "/" + n + "_" + String.format("%04d", rev) + suffix + ".png";
    }

    /** Composes the uploaded photo (zoom, offset) under the group's frame; answers {path}. */
    private Object compose(Req r) throws Exception {
        JsonObject req = r.json().isJsonObject() ? r.json().getAsJsonObject() : null;
        if (req == null) return Resp.text(400, "JSON body required");
        String group = req.getAsJsonObject("stamp").get("stamp_group_name").getAsString();
        int n = Core.toInt(req.getAsJsonObject("stamp").get("number").getAsString(), 0);
        String dir = req.get("uuid").getAsString();
        State.StampGroup m = r.state.stampMaster.get(group);
        if (m == null || !isOriginal(m) || !dirOwners.containsKey(dir) || n < 1 || n > Core.toInt(m.stamp_size, 0))
            return Resp.text(400, "unknown stamp");
        JsonObject image = req.getAsJsonObject("image");
        String b64 = image.get("base64").getAsString();
        if (b64.contains(",")) b64 = b64.substring(b64.indexOf(',') + 1);
        // The app sends Base64 URL_SAFE (with line breaks).
        BufferedImage photo = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(b64.replace('-', '+').replace('_', '/'))));
        if (photo == null) return Resp.text(400, "not an image");
        JsonObject p = image.getAsJsonObject("parameter");
        float zoom = p.has("zoom") ? p.get("zoom").getAsFloat() : 1f;
        JsonObject off = p.getAsJsonObject("offset");
        BufferedImage out = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        g.drawImage(photo, off == null ? 0 : Math.round(off.get("x").getAsFloat()), off == null ? 0 : Math.round(off.get("y").getAsFloat()),
                Math.round(photo.getWidth() * zoom), Math.round(photo.getHeight() * zoom), null);
        State.StoredFile frame = r.state.file("/" + group + "/_frame/" + n + ".png");
        if (frame != null) g.drawImage(ImageIO.read(new ByteArrayInputStream(frame.data)), 0, 0, SIZE, SIZE, null);
        g.dispose();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ImageIO.write(out, "png", bos);
        int rev = revisions.merge(dir + "/" + n, 1, Integer::sum);
        for (String suffix : new String[]{"", "_line", "_instagram"})
            r.state.putFile(composedPath(group, dir, n, rev, suffix), bos.toByteArray(), "image/png");
        return Resp.json(Resp.map("path", Core.base(r) + composedPath(group, dir, n, rev, "")));
    }

    /** A frame: transparent middle, coloured border. */
    private static byte[] frame(String text) {
        BufferedImage img = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new java.awt.Color(0x808080 | (text.hashCode() & 0x7f7f7f)));
        g.setStroke(new java.awt.BasicStroke(24));
        g.drawRect(12, 12, SIZE - 24, SIZE - 24);
        g.dispose();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try { ImageIO.write(img, "png", bos); } catch (java.io.IOException e) { throw new RuntimeException(e); }
        return bos.toByteArray();
    }
}
