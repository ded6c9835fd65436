// Stand-in for the app's own backend server (not available): the in-memory state shared by all
// route groups (accounts, families, children, posts, albums, photos, notices, stamps, uploads).
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * All state of one server. Every handler runs while holding the lock of this object, so plain
 * collections are safe. Entity fields are public Strings named as the app's JSON keys (the app's
 * models copy JSON values into String fields by name), so an entity can be sent as is; transient
 * fields are server-side only (Gson leaves them out).
 */
public class State {
    public static final String COOKIE_NAME = "hash";

    public static class User {
        public String user_id, family_id, user_login_id, user_login_uuid, manager_user_id, user_login_fb,
                user_date_regist, is_akachan = "0", is_school = "0", relationship_id, androidRegid,
                birth_y, birth_m, birth_d, created_at, sex_id, name_screen, partner_id = "", partner_name,
                is_post_health_data = "0", is_share_health_data = "0", s3headpath, face_image_s3filename,
                mail_address;
        /** Password (not sent back). */
        public transient String password;
        /** Families this user (adult or child) belongs to, by family_id. */
        public transient List<String> familyIds = new ArrayList<>();
        /** Child: the family it was registered in (its "main family"). */
        public transient String mainFamilyId;
        /** Set when another member removed this user from its current family; sent once as data.deletedMessage. */
        public transient String deletedMessage;
        /** Sent as data.passNewsGuidance at login and checkUpdate. */
        public transient int passNewsGuidance = 0;
        /** Push settings (apppush01 ... apppush31 -> "1"/"0"). */
        public transient Map<String, String> pushSettings = new LinkedHashMap<>();
        /** This user's stamp groups by name (copies of the master with status/sort_order/is_new). */
        public transient Map<String, StampGroup> stamps = new LinkedHashMap<>();
    }

    public static class Family {
        public String family_id, family_name, color = "0";
        /** Member user ids (adults and children), in joining order. */
        public transient List<String> members = new ArrayList<>();
        /** Tmp (not yet registered) users of this family, by tmp_user_id. */
        public transient List<String> tmpUsers = new ArrayList<>();
        /** Manager (creator) user id. */
        public transient String managerId;
        /** Last change of name, colour or members ("yyyy-MM-dd HH:mm:ss"). */
        public transient String updatedAt = now();
        /** Print service: subscribed flag and auto selection. */
        public transient boolean wpps, printAutoSelection;
        public transient List<String> printSelectedPhotoIds = new ArrayList<>();
        /** Users removed from this family by another member (they may not join again by invitation). */
        public transient List<String> removedUserIds = new ArrayList<>();
    }

    /** A family member who has no account yet (invited or placeholder). */
    public static class TmpUser {
        public String tmp_user_id, family_id, manager_user_id, relationship_id, is_invited = "0",
                invitation_date, created_at, name_screen, birth_y, birth_m, birth_d, sex_id;
        /** Invitation hash for this tmp user (invitation_h links). */
        public transient String invHash;
    }

    /** A timeline post (every type shares it; see the app's Tweet.TYPE_*). */
    public static class Tweet {
        public String tweet_id, object_id, user_id, family_id, album_id, tweet, post_date, date_as, type,
                disable = "0", updated_at;
        /** Type-specific meta objects ("metas" in the app's JSON). */
        public JsonArray metas = new JsonArray();
        /** Photo ids attached (photo/photos/movie tweets). */
        public transient List<String> photoIds = new ArrayList<>();
    }

    /** A reply to a tweet: comment, stamp, original stamp, like or smile (class_name tells). */
    public static class Reply {
        public String reply_id, object_id, user_id, class_name, post_date, last_update, disable = "0",
                comment, stamp_key, value, image_url, original_stamp_reply_id;
        /** Owning tweet and family. */
        public transient String tweetId, familyId;
    }

    public static class Notice {
        public String notice_id, from_user_id, message, read = "0", created_at, tweet_id, object_id;
        /** Receiving user and family. */
        public transient String toUserId, familyId;
    }

    public static class Photo {
        public String photo_id, is_movie = "0", s3filename, s3headpath, family_id, object_id, user_id, filename,
                message, disable = "0", last_update, post_date, is_ready = "1", data_date, date_as;
    }

    public static class Album {
        public String album_id, default_flg = "0", title, user_id, create_date, create_date_text;
        public transient String familyId;
        public transient List<String> photoIds = new ArrayList<>();
    }

    /** A stamp group (master from seed.json; per-user copies carry status and sort_order). */
    public static class StampGroup implements Cloneable {
        public String stamp_group_name, display_name, creator, description, sort_order = "0", stamp_size,
                stamp_type = "0", status, limit_date = "9999-12-31", original_stamp_directory = "", is_new = "0";
        public StampGroup copy() {
            try { return (StampGroup) clone(); } catch (CloneNotSupportedException e) { throw new RuntimeException(e); }
        }
    }

    /** A change other clients must apply (checkUpdate post_cache_controlls / getAlbumsUpdate). */
    public static class CacheControl {
        public String id, family_id, user_id, name, json_data, screen, created_at;
    }

    /** A stored upload / generated image, served back at its path. */
    public static class StoredFile {
        public final byte[] data;
        public final String contentType;
        public StoredFile(byte[] data, String contentType) { this.data = data; this.contentType = contentType; }
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Family> families = new LinkedHashMap<>();
    public final Map<String, TmpUser> tmpUsers = new LinkedHashMap<>();
    public final Map<String, Tweet> tweets = new LinkedHashMap<>();
    public final Map<String, Reply> replies = new LinkedHashMap<>();
    public final Map<String, Notice> notices = new LinkedHashMap<>();
    public final Map<String, Photo> photos = new LinkedHashMap<>();
    public final Map<String, Album> albums = new LinkedHashMap<>();
    /** Stamp master by stamp_group_name (seed.json "stamp_groups"). */
    public final Map<String, StampGroup> stampMaster = new LinkedHashMap<>();
    /** Cache-control log, oldest first. */
    public final List<CacheControl> cacheControls = new ArrayList<>();
    /** Invitation hashes ever sent -> family_id. */
    public final Map<String, String> invitations = new LinkedHashMap<>();
    /** Password reset requests: token -> user_id. */
    public final Map<String, String> passwordResets = new LinkedHashMap<>();
    /**
     * Extra fields for the checkUpdate answer from other areas (e.g. has_unread_articles,
     * n_new_school_feeds): each is called with the request, the session user and the data map.
     */
    public final List<CheckUpdateExtra> checkUpdateExtras = new ArrayList<>();
    public interface CheckUpdateExtra { void add(Req r, User me, Map<String, Object> data); }
    /** Session cookie value -> user_id. */
    public final Map<String, String> sessions = new LinkedHashMap<>();
    /** URL path (e.g. "/h1/photo/m/a.jpg") -> file; served by GET on that path. */
    public final Map<String, StoredFile> files = new ConcurrentHashMap<>();
    /** Files made on first request (generated placeholder images, archives): path -> maker. */
    public final Map<String, java.util.function.Supplier<StoredFile>> lazyFiles = new ConcurrentHashMap<>();
    /** seed.json as parsed (stamp groups, relationships, and whatever other areas add). */
    public JsonObject seed = new JsonObject();
    /** Free slots for route groups that keep their own state here (key = area name). */
    public final Map<String, Object> ext = new LinkedHashMap<>();

    private long lastId = 1000;

    /** A new unique numeric id, as a String. */
    public String nextId() { return Long.toString(++lastId); }

    /** "yyyy-MM-dd HH:mm:ss" of now, the date format the app parses. */
    public static String now() { return fmt(new Date()); }

    public static String fmt(Date d) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d); }

    /** Starts a session for the user; the value to send in Set-Cookie. */
    public String newSession(String userId) {
        String token = java.util.UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, userId);
        return token;
    }

    /** The user's current family (its family_id), or null. */
    public Family familyOf(User u) { return u == null || u.family_id == null ? null : families.get(u.family_id); }

    /** Members of a family as User objects. */
    public List<User> members(Family f) {
        List<User> l = new ArrayList<>();
        if (f != null) for (String id : f.members) { User u = users.get(id); if (u != null) l.add(u); }
        return l;
    }

    /** Tmp users of a family. */
    public List<TmpUser> tmpMembers(Family f) {
        List<TmpUser> l = new ArrayList<>();
        if (f != null) for (String id : f.tmpUsers) { TmpUser t = tmpUsers.get(id); if (t != null) l.add(t); }
        return l;
    }

    /** Families of a user, current first. */
    public List<Family> familiesOf(User u) {
        List<Family> l = new ArrayList<>();
        Family cur = familyOf(u);
        if (cur != null) l.add(cur);
        for (String id : u.familyIds) { Family f = families.get(id); if (f != null && f != cur) l.add(f); }
        return l;
    }

    /** Children (is_akachan "1") of a family. */
    public List<User> children(Family f) {
        List<User> l = new ArrayList<>();
        for (User u : members(f)) if ("1".equals(u.is_akachan)) l.add(u);
        return l;
    }

    /** Adds a user to a family (both sides). */
    public void join(User u, Family f) {
        if (!f.members.contains(u.user_id)) f.members.add(u.user_id);
        if (!u.familyIds.contains(f.family_id)) u.familyIds.add(f.family_id);
        f.updatedAt = now();
    }

    /** Removes a user from a family (both sides). */
    public void leave(User u, Family f) {
        f.members.remove(u.user_id);
        u.familyIds.remove(f.family_id);
        f.updatedAt = now();
    }

    /** Logs a cache-control entry for a family; datas is sent as the JSON text json_data. */
    public void cacheControl(String familyId, String userId, String screen, String name, Object datas) {
        CacheControl c = new CacheControl();
        c.id = nextId();
        c.family_id = familyId;
        c.user_id = userId;
        c.screen = screen;
        c.name = name;
        c.json_data = BackendServer.GSON.toJson(datas);
        c.created_at = now();
        cacheControls.add(c);
    }

    /** A stored file, making a lazy one on first use; null if none. */
    public StoredFile file(String path) {
        StoredFile f = files.get(path);
        if (f != null) return f;
        java.util.function.Supplier<StoredFile> maker = lazyFiles.get(path);
        if (maker == null) return null;
        f = maker.get();
        files.put(path, f);
        return f;
    }

    /** Registers a PNG that is drawn on first request. */
    public void putLazyPng(String path, int w, int h, String text) {
        lazyFiles.put(path, () -> new StoredFile(Util.png(w, h, text), "image/png"));
    }

    /** Stores a file and returns its path. */
    public String putFile(String path, byte[] data, String contentType) {
        files.put(path, new StoredFile(data, contentType));
        return path;
    }

    /** Adds a notice for every adult member of the family other than the sender. */
    public void notifyFamily(Family f, User from, String message, String tweetId, String objectId) {
        for (User m : members(f)) {
            if (m == from || "1".equals(m.is_akachan)) continue;
            Notice n = new Notice();
            n.notice_id = nextId();
            n.from_user_id = from.user_id;
            n.message = message;
            n.created_at = now();
            n.tweet_id = tweetId;
            n.object_id = objectId;
            n.toUserId = m.user_id;
            n.familyId = f.family_id;
            notices.put(n.notice_id, n);
        }
    }
}
