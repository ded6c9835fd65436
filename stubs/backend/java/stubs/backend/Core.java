// Stand-in for the app's own backend server (not available): helpers shared by the route groups
// (account payloads, users, families, uploads, tweet and reply JSON).
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Core {
    private Core() { }

    // ---- users and families ----

    /** A new user row with its own photo-host head path. */
    public static State.User newUser(State st) {
        State.User u = new State.User();
        u.user_id = st.nextId();
        u.s3headpath = "u" + u.user_id;
        u.created_at = u.user_date_regist = State.now();
        st.users.put(u.user_id, u);
        return u;
    }

    public static State.Family newFamily(State st, String name, State.User manager) {
        State.Family f = new State.Family();
        f.family_id = st.nextId();
        f.family_name = name == null ? "" : name;
        f.color = "1";
        f.managerId = manager.user_id;
        st.families.put(f.family_id, f);
        // Every family has its default album (default_flg "1"): the app's album updates start from it.
        State.Album a = new State.Album();
        a.album_id = st.nextId();
        a.default_flg = "1";
        a.title = "";
        a.user_id = manager.user_id;
        a.create_date = a.create_date_text = State.now();
        a.familyId = f.family_id;
        st.albums.put(a.album_id, a);
        return f;
    }

    /** The "family" array of the app: the other members of the family and its tmp users. */
    public static List<Object> familyArray(State st, State.Family f, State.User me) {
        List<Object> l = new ArrayList<>();
        for (State.User u : st.members(f)) {
            if (u == me) continue;
            JsonObject o = BackendServer.GSON.toJsonTree(u).getAsJsonObject();
            o.addProperty("family_id", f.family_id);
            l.add(o);
        }
        l.addAll(st.tmpMembers(f));
        return l;
    }

    /** The "families" array: every family of the user, current first. */
    public static List<State.Family> families(State st, State.User me) { return st.familiesOf(me); }

    /** The user's usable stamp groups (status "1"), highest sort_order first. */
    public static List<State.StampGroup> usableStamps(State.User u) {
        List<State.StampGroup> l = new ArrayList<>();
        for (State.StampGroup g : u.stamps.values()) if ("1".equals(g.status)) l.add(g);
        l.sort(Comparator.comparingInt((State.StampGroup g) -> toInt(g.sort_order, 0)).reversed());
        return l;
    }

    /** Gives a new user the master groups marked "default" in seed.json. */
    public static void giveDefaultStamps(State st, State.User u) {
        int order = 100;
        for (State.StampGroup m : st.stampMaster.values()) {
            JsonObject seed = seedGroup(st, m.stamp_group_name);
            if (seed == null || !seed.has("default") || !seed.get("default").getAsBoolean()) continue;
            State.StampGroup g = m.copy();
            g.status = "1";
            g.sort_order = String.valueOf(order--);
            u.stamps.put(g.stamp_group_name, g);
        }
    }

    static JsonObject seedGroup(State st, String name) {
        if (!st.seed.has("stamp_groups")) return null;
        for (JsonElement e : st.seed.getAsJsonArray("stamp_groups")) {
            JsonObject o = e.getAsJsonObject();
            if (name.equals(o.get("stamp_group_name").getAsString())) return o;
        }
        return null;
    }

    /** data of login / uuidLogin / reAuth / registration / family switch. */
    public static Map<String, Object> accountData(State st, State.User me) {
        State.Family f = st.familyOf(me);
        return Resp.map("user", me, "family", familyArray(st, f, me), "families", families(st, me),
                "stamp_groups", usableStamps(me), "passNewsGuidance", me.passNewsGuidance);
    }

    /** Makes the family the user's current one. */
    public static void switchTo(State.User me, State.Family f) {
        me.family_id = f.family_id;
    }

    /** Joins the family of an invitation hash; returns the flag the app reads, or null if none. */
    public static String joinByInvitation(State st, State.User me, String hash) {
        if (hash == null || hash.isEmpty()) return null;
        State.Family f = st.families.get(st.invitations.getOrDefault(hash, ""));
        if (f == null || f.removedUserIds.contains(me.user_id)) return "isProhibitedJoin";
        if (f.members.contains(me.user_id)) { switchTo(me, f); return "isAlreadyJoined"; }
        st.join(me, f);
        for (String id : new ArrayList<>(f.tmpUsers)) {
            State.TmpUser t = st.tmpUsers.get(id);
            if (t != null && hash.equals(t.invHash)) { f.tmpUsers.remove(id); st.tmpUsers.remove(id); }
        }
        if (me.manager_user_id == null || me.manager_user_id.isEmpty()) me.manager_user_id = f.managerId;
        switchTo(me, f);
        return "isJoinedFamily";
    }

    public static String name(State.User u) { return u.name_screen == null ? "" : u.name_screen; }

    /** The user (or 403 when the session user may not see it: not in any common family). */
    public static State.User visibleUser(Req r, String userId) {
        State.User me = r.requireUser();
        State.User u = r.state.users.get(userId);
        if (u == null) throw new Resp.Fail(Resp.error("ユーザーが見つかりません"));
        if (u == me) return u;
        for (String fid : me.familyIds) if (u.familyIds.contains(fid)) return u;
        throw new Resp.Fail(Resp.error("ユーザーが見つかりません"));
    }

    /** The family of the id if the session user belongs to it, else an error answer. */
    public static State.Family myFamily(Req r, String familyId) {
        State.User me = r.requireUser();
        State.Family f = familyId == null ? r.state.familyOf(me) : r.state.families.get(familyId);
        if (f == null || !f.members.contains(me.user_id)) throw new Resp.Fail(Resp.error("家族が見つかりません"));
        return f;
    }

    /** Applies birth ("yyyy-MM-dd", "yyyy/M/d" or birth_y/m/d params) and the other profile fields. */
    public static void applyProfile(Req r, State.User u) {
        if (r.param("name_screen") != null) u.name_screen = r.param("name_screen");
        if (r.param("sex_id") != null) u.sex_id = r.param("sex_id");
        if (r.param("relationship_id") != null) u.relationship_id = r.param("relationship_id");
        String[] b = birth(r);
        if (b != null) { u.birth_y = b[0]; u.birth_m = b[1]; u.birth_d = b[2]; }
    }

    static String[] birth(Req r) {
        String birth = r.param("birth");
        if (birth != null && !birth.isEmpty()) {
            String[] p = birth.split("[^0-9]+");
            if (p.length >= 3) return new String[]{p[0], String.valueOf(toInt(p[1], 1)), String.valueOf(toInt(p[2], 1))};
        }
        if (r.param("birth_y") != null) return new String[]{r.param("birth_y"), r.param("birth_m"), r.param("birth_d")};
        return null;
    }

    // ---- uploads ----

    static String ext(Req.Upload up, String def) {
        String n = up.filename == null ? "" : up.filename.toLowerCase();
        int i = n.lastIndexOf('.');
        return i >= 0 && i < n.length() - 1 ? n.substring(i + 1) : def;
    }

    static String type(String ext) {
        switch (ext) {
            case "png": return "image/png";
            case "gif": return "image/gif";
            case "mp4": return "video/mp4";
            default: return "image/jpeg";
        }
    }

    /** Stores a face image; the app reads https://<photo host>/<s3headpath>/face/160/<file>. */
    public static String storeFace(State st, State.User u, Req.Upload up) {
        String file = "face" + st.nextId() + "." + ext(up, "jpg");
        st.putFile("/" + u.s3headpath + "/face/160/" + file, up.data, type(ext(up, "jpg")));
        u.face_image_s3filename = file;
        return file;
    }

    /**
     * Stores an uploaded photo or movie of the user in the family and returns its Photo row.
     * Photos are served at /<head>/photo/{l,m,s}/<file>; movies at /<head>/movie/<file.mp4> with a
     * placeholder thumbnail at /<head>/movie/thumb/<file.jpg>.
     */
    public static State.Photo storePhoto(State st, State.User u, State.Family f, Req.Upload up, boolean movie,
                                         String objectId, String dataDate) {
        State.Photo p = new State.Photo();
        p.photo_id = st.nextId();
        String ext = ext(up, movie ? "mp4" : "jpg");
        if (ext.equals("mp4")) movie = true;
        p.is_movie = movie ? "1" : "0";
        p.s3filename = p.photo_id + "." + (movie ? "mp4" : ext);
        p.s3headpath = u.s3headpath;
        p.family_id = f.family_id;
        p.object_id = objectId;
        p.user_id = u.user_id;
        p.filename = up.filename;
        p.post_date = p.last_update = State.now();
        java.util.Date d = dataDate == null ? null : AlbumRoutes.parseDate(dataDate);
        p.data_date = p.date_as = d == null || d.getTime() == 0 ? p.post_date : State.fmt(d);
        String head = "/" + u.s3headpath;
        if (movie) {
            st.putFile(head + "/movie/" + p.s3filename, up.data, "video/mp4");
            st.putLazyPng(head + "/movie/thumb/" + p.photo_id + ".jpg", 160, 120, p.s3filename);
        } else {
            for (String size : new String[]{"l", "m", "s"}) st.putFile(head + "/photo/" + size + "/" + p.s3filename, up.data, type(ext));
        }
        st.photos.put(p.photo_id, p);
        return p;
    }

    // ---- posts ----

    /** Meta entries of the app ([{tweet_id, key, value}]) from an object, an array or JSON text. */
    public static JsonArray metas(String tweetId, String json) {
        JsonArray out = new JsonArray();
        if (json == null || json.trim().isEmpty()) return out;
        JsonElement e;
        try { e = JsonParser.parseString(json); } catch (RuntimeException ex) { return out; }
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet())
                addMeta(out, tweetId, m.getKey(), m.getValue().isJsonPrimitive() ? m.getValue().getAsString() : m.getValue().toString());
        } else if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                if (!x.isJsonObject() || !x.getAsJsonObject().has("key")) continue;
                JsonElement v = x.getAsJsonObject().get("value");
                addMeta(out, tweetId, x.getAsJsonObject().get("key").getAsString(), v == null || v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
        }
        return out;
    }

    public static void addMeta(JsonArray metas, String tweetId, String key, String value) {
        for (JsonElement e : metas) {
            JsonObject o = e.getAsJsonObject();
            if (key.equals(o.get("key").getAsString())) { o.addProperty("value", value); return; }
        }
        JsonObject o = new JsonObject();
        o.addProperty("tweet_id", tweetId);
        o.addProperty("key", key);
        o.addProperty("value", value);
        metas.add(o);
    }

    public static String meta(State.Tweet t, String key) {
        for (JsonElement e : t.metas) {
            JsonObject o = e.getAsJsonObject();
            if (key.equals(o.get("key").getAsString())) return o.get("value").getAsString();
        }
        return null;
    }

    /** Replies of an object, oldest first. */
    public static List<State.Reply> repliesOf(State st, String objectId) {
        List<State.Reply> l = new ArrayList<>();
        for (State.Reply rp : st.replies.values()) if (objectId.equals(rp.object_id) && "0".equals(rp.disable)) l.add(rp);
        return l;
    }

    /** A tweet as the app reads it (TweetFactory: type, metas, replies). */
    public static JsonObject tweetJson(State st, State.Tweet t) {
        JsonObject o = BackendServer.GSON.toJsonTree(t).getAsJsonObject();
        List<Object> rs = new ArrayList<>();
        for (State.Reply rp : repliesOf(st, t.object_id)) rs.add(replyJson(rp));
        o.add("replies", BackendServer.GSON.toJsonTree(rs));
        return o;
    }

    /** Reply kinds (class_name) and the id key the app's ReplyFactory tells them apart by. */
    public static final String COMMENT = "comment", STAMP = "stamp", LIKE = "like", SMILE = "smile",
            ORIGINAL_STAMP = "original_stamp_reply";

    /** A reply as the app reads it: the kind's id key (comment_id, stamp_id, like_id, smile_id, original_stamp_reply_id). */
    public static Map<String, Object> replyJson(State.Reply rp) {
        Map<String, Object> m = Resp.map("increment_id", rp.reply_id, "reply_id", rp.reply_id, "object_id", rp.object_id,
                "user_id", rp.user_id, "post_date", rp.post_date, "last_update", rp.last_update, "disable", rp.disable);
        switch (rp.class_name) {
            case COMMENT: m.put("comment_id", rp.reply_id); m.put("comment", rp.comment); break;
            case STAMP: m.put("stamp_id", rp.reply_id); m.put("stamp_key", rp.stamp_key); m.put("value", rp.value); break;
            case LIKE: m.put("like_id", rp.reply_id); break;
            case SMILE: m.put("smile_id", rp.reply_id); break;
            default:
                m.put("original_stamp_reply_id", rp.reply_id);
                m.put("family_id", rp.familyId);
                m.put("disabled", false);
                m.put("image_url", rp.image_url);
                if (rp.stamp_key != null) m.put("stamp_key", rp.stamp_key);
        }
        return m;
    }

    public static int toInt(String s, int def) {
        try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return def; }
    }

    /** "<scheme>://<Host header>" of the request, for links the app opens. */
    public static String base(Req r) {
        String h = r.header("Host");
        return "http://" + (h == null ? r.server.host() : h);
    }
}
