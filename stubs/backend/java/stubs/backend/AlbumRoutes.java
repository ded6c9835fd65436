// Stand-in for the app's own backend server (not available): albums and photos — the monthly photo
// lists (first time, by month, updates since a date), user albums and their photos (create, copy,
// remove, rename, delete), photo dates, photo deletion, the first-upload service, the older Volley
// album modes, print candidates and photo-book links.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

public class AlbumRoutes implements Routes {
    /** How many of the newest months getAlbumFirstTime sends photos for. */
    private static final int FIRST_MONTHS = 3;

    @Override
    public void register(BackendServer s) {
        String api = BackendServer.API + "/";
        s.authRoute("GET", api + "getAlbumFirstTime.php", r -> {
            List<State.Photo> all = photos(r, true);
            TreeSet<String> months = months(all);
            List<String> recent = new ArrayList<>(months.descendingSet());
            recent = recent.subList(0, Math.min(FIRST_MONTHS, recent.size()));
            List<State.Photo> l = new ArrayList<>();
            for (State.Photo p : all) if (recent.contains(month(p))) l.add(p);
            return Resp.ok(Resp.map("month_list", monthList(months), "photos", l, "last_update_time", State.now()));
        });
        s.authRoute("GET", api + "getAlbumPhotos.php", r -> {
            List<String> months = r.list("months");
            List<State.Photo> l = new ArrayList<>();
            for (State.Photo p : photos(r, true)) if (months.contains(month(p))) l.add(p);
            return Resp.ok(Resp.map("photos", l));
        });
        s.authRoute("GET", api + "getAlbumUpdates.php", r -> {
            String since = State.fmt(parseDate(r.param("last_update_time", "")));
            List<State.Photo> l = new ArrayList<>();
            for (State.Photo p : photos(r, false)) if (p.last_update.compareTo(since) >= 0) l.add(p);
            return Resp.ok(Resp.map("month_list", monthList(months(photos(r, true))), "photos", l, "last_update_time", State.now()));
        });
        s.authRoute("GET", api + "getAlbums.php", r -> {
            List<State.Album> albums = albums(r);
            List<Object> rel = new ArrayList<>();
            for (State.Album a : albums) for (String pid : a.photoIds) rel.add(Resp.map("album_id", a.album_id, "photo_id", pid));
            return Resp.ok(Resp.map("albums", albums, "relations", rel));
        });
        s.authRoute("POST", api + "createAlbum.php", r -> {
            State.User me = r.requireUser();
            String title = r.param("title", "").trim();
            if (title.isEmpty()) return Resp.error("タイトルを入力してください");
            State.Album a = new State.Album();
            a.album_id = r.state.nextId();
            a.title = title;
            a.user_id = me.user_id;
            a.create_date = State.now();
            a.create_date_text = new SimpleDateFormat("yyyy年M月d日", Locale.JAPAN).format(new Date());
            a.familyId = me.family_id;
            r.state.albums.put(a.album_id, a);
            r.state.cacheControl(a.familyId, me.user_id, "album", "album_create", Resp.map("id", a.album_id, "album_id", a.album_id));
            return Resp.ok(a);
        });
        s.authRoute("POST", api + "addAlbumPhotos.php", r -> {
            State.Album a = album(r);
            List<Object> added = new ArrayList<>();
            List<String> ids = new ArrayList<>();
            for (String pid : r.list("photo_ids")) {
                State.Photo p = r.state.photos.get(pid);
                if (p == null || !"0".equals(p.disable) || !a.familyId.equals(p.family_id) || a.photoIds.contains(pid)) continue;
                a.photoIds.add(pid);
                ids.add(pid);
                added.add(Resp.map("album_id", a.album_id, "photo_id", pid));
            }
            r.state.cacheControl(a.familyId, r.requireUser().user_id, "album", "album_photos_copy", Resp.map("id", a.album_id, "album_id", a.album_id, "photo_ids", ids));
            return Resp.ok(added);
        });
        // Retrofit deleteAlbumPhotos (album_id, photo_ids[]) and the Volley mode (album_id, photos = JSON array).
        s.mode("deleteAlbumPhotos", r -> {
            State.Album a = album(r);
            List<String> ids = r.list("photo_ids");
            ids.addAll(r.list("photos"));
            List<String> removed = new ArrayList<>();
            for (String pid : ids) if (a.photoIds.remove(pid)) removed.add(pid);
            r.state.cacheControl(a.familyId, r.requireUser().user_id, "album", "album_photos_delete", Resp.map("id", a.album_id, "album_id", a.album_id, "photo_ids", removed));
            return Resp.ok(Resp.map("album_id", a.album_id, "photo_ids", removed)).with("album_id", a.album_id).with("photos", removed);
        });
        s.authRoute("POST", api + "deleteAlbum.php", r -> {
            State.Album a = album(r);
            r.state.albums.remove(a.album_id);
            r.state.cacheControl(a.familyId, r.requireUser().user_id, "album", "album_delete", Resp.map("id", a.album_id, "album_id", a.album_id));
            return Resp.ok(Resp.map("album_id", Core.toInt(a.album_id, 0)));
        });
        s.authRoute("POST", api + "editAlbumTitle.php", r -> {
            State.Album a = album(r);
            String title = r.param("title", "").trim();
            if (title.isEmpty()) return Resp.error("タイトルを入力してください");
            a.title = title;
            r.state.cacheControl(a.familyId, r.requireUser().user_id, "album", "album_name_edit", Resp.map("id", a.album_id, "album_id", a.album_id, "album_name", title));
            return Resp.ok();
        });
        s.authRoute("POST", api + "updatePhotoDate.php", r -> updateDate(r, r.param("date")));
        s.mode("updatePhotoDateAs", r -> updateDate(r, r.param("date", r.param("date_as"))));
        s.authRoute("POST", api + "deletePhotos.php", r -> {
            State.User me = r.requireUser();
            boolean withPost = "true".equals(r.param("with_post")) || "1".equals(r.param("with_post"));
            List<String> removed = new ArrayList<>();
            for (String pid : r.list("photo_ids")) {
                State.Photo p = photo(r, pid);
                if (!me.user_id.equals(p.user_id)) return Resp.error("自分の写真だけ削除できます");
                p.disable = "1";
                p.last_update = State.now();
                removed.add(pid);
                for (State.Album a : r.state.albums.values()) a.photoIds.remove(pid);
                for (State.Tweet t : r.state.tweets.values()) {
                    if (!t.photoIds.contains(pid) || !"0".equals(t.disable)) continue;
                    boolean left = false;
                    for (String other : t.photoIds) if ("0".equals(r.state.photos.get(other).disable)) left = true;
                    if (withPost && !left) PostRoutes.deleteTweet(r.state, me, t);
                }
            }
            r.state.cacheControl(me.family_id, me.user_id, "album", "photo_delete", Resp.map("id", String.join(",", removed), "photo_ids", removed));
            return Resp.ok();
        });
        s.mode("firstUploadPhotos", r -> {
            State.User me = r.requireUser();
            State.Family f = r.state.familyOf(me);
            State.Album a = r.state.albums.get(r.param("album_id", ""));
            // Without an album named, the photos go to the family's default album.
            if (a == null) for (State.Album d : r.state.albums.values()) if (f.family_id.equals(d.familyId) && "1".equals(d.default_flg)) a = d;
            int count = 0;
            String objectId = r.state.nextId();
            for (Req.Upload up : r.files().values()) {
                State.Photo p = Core.storePhoto(r.state, me, f, up, false, objectId, null);
                if (a != null && f.family_id.equals(a.familyId)) a.photoIds.add(p.photo_id);
                count++;
            }
            return Resp.ok(Resp.map("count", count)).with("count", count);
        });
        s.mode("albumListFirstTime", r -> {
            List<Object> l = new ArrayList<>();
            for (State.Album a : albums(r)) l.add(albumWithElements(r.state, a));
            return Resp.ok(Resp.map("albums", l, "isWpps", r.state.familyOf(r.requireUser()).wpps ? "1" : "0"));
        });
        s.mode("getAlbumsUpdate", this::getAlbumsUpdate);
        s.mode("getPrintCandidates", r -> {
            State.Family f = r.state.familyOf(r.requireUser());
            List<State.Photo> selected = new ArrayList<>();
            for (String pid : f.printSelectedPhotoIds) selected.add(r.state.photos.get(pid));
            List<State.Photo> candidates = new ArrayList<>();
            String thisMonth = State.now().substring(0, 7).replace("-", "");
            for (State.Photo p : photos(r, true)) if (!"1".equals(p.is_movie) && month(p).equals(thisMonth)) candidates.add(p);
            return Resp.ok(Resp.map("candidates", candidates, "selectedPhotos", selected));
        });
        s.mode("updateWppsPhotos", r -> {
            State.Family f = r.state.familyOf(r.requireUser());
            List<String> ids = new ArrayList<>();
            for (String pid : r.list("photo_ids")) ids.add(photo(r, pid).photo_id);
            if (ids.size() > 30) return Resp.error("選択できるのは30枚までです");
            f.printSelectedPhotoIds.clear();
            f.printSelectedPhotoIds.addAll(ids);
            return Resp.ok();
        });
        s.authRoute("GET", api + "getPhotoBookUrl.php", r -> {
            State.User me = r.requireUser();
            List<String> ids = r.list("album_ids");
            if (ids.isEmpty()) return Resp.error("アルバムを選んでください");
            for (String id : ids) { State.Album a = r.state.albums.get(id); if (a == null || !me.familyIds.contains(a.familyId)) return Resp.error("アルバムが見つかりません"); }
            r.state.ext.put("photobook:" + me.user_id, String.join(",", ids));
            return Resp.ok(Resp.map("photobook_url", editorUrl(r, me, String.join(",", ids))));
        });
        s.authRoute("GET", api + "getPhotoBookResumeUrl.php", r -> {
            State.User me = r.requireUser();
            Object ids = r.state.ext.get("photobook:" + me.user_id);
            if (ids == null) return Resp.error("作成中のフォトブックはありません");
            return Resp.ok(Resp.map("photobook_url", editorUrl(r, me, ids.toString())));
        });
        // The app's editor screen is a plain web view with no session cookie: the page knows its
        // user by the token that came with its address.
        s.route("GET", "/photo_book/editor.php", r -> {
            State.User me = r.state.users.get(String.valueOf(r.state.ext.get("photobookToken:" + r.param("token", ""))));
            if (me == null) return Resp.forbidden();
            StringBuilder html = new StringBuilder("<html><body>");
            for (String id : r.list("album_ids")) {
                State.Album a = r.state.albums.get(id);
                if (a == null || !me.familyIds.contains(a.familyId)) continue;
                html.append("<h2>").append(a.title.replace("<", "&lt;")).append("</h2>");
                for (String pid : a.photoIds) {
                    State.Photo p = r.state.photos.get(pid);
                    if (p != null && "0".equals(p.disable)) html.append("<img src=\"/").append(p.s3headpath).append("/photo/s/").append(p.s3filename).append("\">");
                }
            }
            return Resp.bytes(html.append("</body></html>").toString().getBytes("UTF-8"), "text/html; charset=utf-8");
        });
    }

    // ---- helpers ----

    /** The photo book editor's address for the user's albums, with a token that names the user to the page. */
    static String editorUrl(Req r, State.User me, String albumIds) {
        String token = UUID.randomUUID().toString().replace("-", "");
        r.state.ext.put("photobookToken:" + token, me.user_id);
        return Core.base(r) + "/photo_book/editor.php?album_ids=" + albumIds + "&token=" + token;
    }

    /** Photos of the session user's current family (enabled only, or all with deletions). */
    static List<State.Photo> photos(Req r, boolean enabledOnly) {
        State.Family f = r.state.familyOf(r.requireUser());
        List<State.Photo> l = new ArrayList<>();
        for (State.Photo p : r.state.photos.values())
            if (f.family_id.equals(p.family_id) && (!enabledOnly || "0".equals(p.disable))) l.add(p);
        l.sort((a, b) -> b.data_date.compareTo(a.data_date));
        return l;
    }

    static String month(State.Photo p) { return p.data_date.substring(0, 4) + p.data_date.substring(5, 7); }

    static TreeSet<String> months(List<State.Photo> photos) {
        TreeSet<String> m = new TreeSet<>();
        for (State.Photo p : photos) m.add(month(p));
        return m;
    }

    static List<Object> monthList(TreeSet<String> months) {
        List<Object> l = new ArrayList<>();
        for (String m : months.descendingSet())
            l.add(Resp.map("year", Integer.parseInt(m.substring(0, 4)), "month", Integer.parseInt(m.substring(4)), "hasPhoto", true));
        return l;
    }

    static List<State.Album> albums(Req r) {
        State.Family f = r.state.familyOf(r.requireUser());
        List<State.Album> l = new ArrayList<>();
        for (State.Album a : r.state.albums.values()) if (f.family_id.equals(a.familyId)) l.add(a);
        return l;
    }

    static State.Album album(Req r) {
        State.Album a = r.state.albums.get(r.param("album_id", ""));
        if (a == null || !r.requireUser().familyIds.contains(a.familyId)) throw new Resp.Fail(Resp.error("アルバムが見つかりません"));
        return a;
    }

    static State.Photo photo(Req r, String id) {
        State.Photo p = r.state.photos.get(id == null ? "" : id);
        if (p == null || !"0".equals(p.disable) || !r.requireUser().familyIds.contains(p.family_id)) throw new Resp.Fail(Resp.error("写真が見つかりません"));
        return p;
    }

    private Object updateDate(Req r, String date) {
        State.Photo p = photo(r, r.param("photo_id"));
        Date d = parseDate(date == null ? "" : date);
        if (date == null || date.isEmpty()) return Resp.error("日付を指定してください");
        p.data_date = p.date_as = State.fmt(d);
        p.last_update = State.now();
        r.state.cacheControl(p.family_id, r.requireUser().user_id, "album", "photo_update_date_as", Resp.map("id", p.photo_id, "photo_id", p.photo_id, "data_date", p.data_date));
        return Resp.ok(Resp.map("photo", p));
    }

    /** Dates as the app may send them: "yyyy-MM-dd[ HH:mm:ss]", epoch millis, or Date.toString(). */
    static Date parseDate(String s) {
        s = s.trim();
        if (s.matches("\\d{10,}")) return new Date(Long.parseLong(s));
        String[] fmts = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd", "yyyy/MM/dd", "EEE MMM dd HH:mm:ss zzz yyyy"};
        for (String f : fmts) {
            try { return new SimpleDateFormat(f, Locale.US).parse(s); } catch (ParseException ignored) { }
        }
        return new Date(0);
    }

    private static JsonObject albumWithElements(State st, State.Album a) {
        JsonObject m = BackendServer.GSON.toJsonTree(a).getAsJsonObject();
        JsonArray els = new JsonArray();
        for (String pid : a.photoIds) {
            State.Photo p = st.photos.get(pid);
            if (p != null && "0".equals(p.disable)) els.add(withId(p));
        }
        m.add("elements", els);
        return m;
    }

    /** A photo with the numeric "id" the older album modes read. */
    private static JsonObject withId(State.Photo p) {
        JsonObject o = BackendServer.GSON.toJsonTree(p).getAsJsonObject();
        o.addProperty("id", Core.toInt(p.photo_id, 0));
        return o;
    }

    private Object getAlbumsUpdate(Req r) {
        State st = r.state;
        State.User me = r.requireUser();
        State.Family f = st.familyOf(me);
        int latestPhoto = Core.toInt(r.param("latest_album_photo_id"), 0), latestAlbum = Core.toInt(r.param("latest_album_id"), 0);
        String lastRead = r.param("last_read", "");
        List<Object> newPhotos = new ArrayList<>(), newAlbums = new ArrayList<>();
        State.Album cur = st.albums.get(r.param("album_id", ""));
        if (cur != null && f.family_id.equals(cur.familyId))
            for (String pid : cur.photoIds) if (Core.toInt(pid, 0) > latestPhoto) newPhotos.add(withId(st.photos.get(pid)));
        for (State.Album a : albums(r)) if (Core.toInt(a.album_id, 0) > latestAlbum) newAlbums.add(albumWithElements(st, a));
        List<Object> values = new ArrayList<>();
        for (State.CacheControl c : st.cacheControls)
            if (f.family_id.equals(c.family_id) && "album".equals(c.screen) && !lastRead.isEmpty() && c.created_at.compareTo(lastRead) >= 0
                    && !"album_create".equals(c.name)) values.add(c);
        return Resp.ok(Resp.map("new_photos", Resp.map("result", newPhotos), "new_albums", Resp.map("result", newAlbums),
                "cache_controll", Resp.map("result", Resp.map("timestamp", State.now(), "values", values)),
                "isWpps", Resp.map("result", f.wpps ? "1" : "0")));
    }
}
