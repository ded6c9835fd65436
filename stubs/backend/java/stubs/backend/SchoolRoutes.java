// Stand-in for the app's own backend server (not available): school routes. Volley modes
// school/* (join by code, classes, feeds with paging, one feed, share to home and its history,
// attendance reports, movie plus, albums, push setting), the school articles (latestSchoolTweets,
// schoolTweetsReadMore, postLikeToSchoolTweet; made from the same feeds), the new-feed badge of
// the update check, and the school server's pages (school_host,
// /pages/follower_app/<name>). Classes and feeds come from seed.json "school"; joins, shares,
// reports and movie plus are kept in memory.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SchoolRoutes implements Routes {
    static final int FEEDS_PAGE = 5, SHARES_PAGE = 20, ATTENDS_SHOWN = 10, SCHOOL_TWEETS_PAGE = 5;

    static class Join {
        String userId, clsId, nameParent, nameChild, at;
        boolean moviePlus;
    }

    static class Share {
        int id;
        String message, userId, familyId, feedId, at;
    }

    static class Attend {
        String userId, clsId, kind, reason, grade, date, message;
    }

    private final Map<String, JsonObject> clses = new LinkedHashMap<>();
    private final Map<String, JsonObject> feeds = new LinkedHashMap<>();
    private JsonObject seed = new JsonObject();
    private final List<Join> joins = new ArrayList<>();
    private final List<Share> shares = new ArrayList<>();
    private final List<Attend> attends = new ArrayList<>();
    /** "user_id:feed_id" of school tweets the user liked. */
    private final java.util.Set<String> likes = new java.util.HashSet<>();

    @Override
    public void register(BackendServer s) {
        s.state.ext.put("school", this);
        if (s.state.seed.has("school")) seed = s.state.seed.getAsJsonObject("school");
        if (seed.has("clses")) for (JsonElement e : seed.getAsJsonArray("clses")) clses.put(str(e, "id"), e.getAsJsonObject());
        if (seed.has("feeds")) for (JsonElement e : seed.getAsJsonArray("feeds")) feeds.put(str(e, "id"), e.getAsJsonObject());

        s.mode("school/joinCheck", r -> {
            State.User me = r.requireUser();
            JsonObject cls = checkJoin(r, me);
            return Resp.ok(Resp.map("cls", clsJson(r, me, cls)));
        });
        s.mode("school/join", r -> {
            State.User me = r.requireUser();
            JsonObject cls = checkJoin(r, me);
            String parent = r.param("name_parent", "").trim(), child = r.param("name_child", "").trim();
            if (parent.isEmpty() || child.isEmpty()) return fail("保護者名とお子さまの名前を入力してください。");
            String mail = r.param("user_login_id", "");
            if (!mail.isEmpty()) {
                if (r.param("user_login_pw", "").length() < 6) return fail("パスワードは6文字以上で入力してください。");
                me.user_login_id = mail;
                me.mail_address = mail;
                me.password = r.param("user_login_pw");
            }
            Join j = new Join();
            j.userId = me.user_id;
            j.clsId = str(cls, "id");
            j.nameParent = parent;
            j.nameChild = child;
            j.at = State.now();
            joins.add(j);
            me.is_school = "1";
            return Resp.ok(Resp.map("cls", clsJson(r, me, cls)));
        });
        s.mode("school/getFeeds", r -> {
            State.User me = r.requireUser();
            List<String> mine = joinedClsIds(me);
            String clsId = r.param("cls_id");
            if (clsId != null && !mine.contains(clsId)) return fail("このスクールには登録されていません。");
            long before = r.param("last_feed_id") == null ? Long.MAX_VALUE : Long.parseLong(r.param("last_feed_id"));
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject f : feeds.values()) {
                if ((clsId == null ? mine.contains(str(f, "cls_id")) : clsId.equals(str(f, "cls_id"))) && id(f) < before) l.add(f);
            }
            l.sort((a, b) -> Long.compare(id(b), id(a)));
            List<Object> out = new ArrayList<>();
            for (JsonObject f : l.subList(0, Math.min(FEEDS_PAGE, l.size()))) out.add(feedJson(r, me, f));
            return Resp.ok(Resp.map("clses", clsesJson(r, me), "feeds", out, "no_more_feeds", l.size() <= FEEDS_PAGE));
        });
        s.mode("school/getFeed", r -> {
            State.User me = r.requireUser();
            JsonObject f = feeds.get(r.param("feed_id", ""));
            if (f == null || !(joinedClsIds(me).contains(str(f, "cls_id")) || sharedTo(me, f, r.param("sharer_user_id"))))
                return fail("この投稿は見られません。");
            return Resp.ok(Resp.map("feed", feedJson(r, me, f)));
        });
        s.mode("school/homeShare", r -> {
            State.User me = r.requireUser();
            JsonObject f = visibleFeed(me, r.param("feed_id", ""));
            String famId = r.param("family_id", me.family_id);
            State.Family fam = r.state.families.get(famId == null ? "" : famId);
            if (fam == null || !me.familyIds.contains(fam.family_id)) return fail("家族が見つかりません。");
            Share sh = new Share();
            sh.id = shares.size() + 1;
            sh.message = r.param("message", "");
            sh.userId = me.user_id;
            sh.familyId = fam.family_id;
            sh.feedId = str(f, "id");
            sh.at = State.now();
            shares.add(sh);
            State.Tweet t = new State.Tweet();
            t.tweet_id = t.object_id = r.state.nextId();
            t.user_id = me.user_id;
            t.family_id = fam.family_id;
            t.type = "12";
            t.tweet = sh.message;
            t.post_date = t.updated_at = sh.at;
            Map<String, Object> feed = feedJson(r, me, f);
            String[] kv = {"feed_id", sh.feedId, "feed_title", (String) feed.get("title"), "feed_content", (String) feed.get("content"), "feed_image_url", image(r, f)};
            for (int i = 0; i < kv.length; i += 2) Core.addMeta(t.metas, t.tweet_id, kv[i], kv[i + 1]);
            r.state.tweets.put(t.tweet_id, t);
            r.state.notifyFamily(fam, me, Core.name(me) + "さんがスクールの投稿をシェアしました", t.tweet_id, t.object_id);
            return Resp.ok(Resp.map("tweet", Core.tweetJson(r.state, t)));
        });
        s.mode("school/getHomeShareHistory", r -> {
            State.User me = r.requireUser();
            int before = r.intParam("last_home_share_id", Integer.MAX_VALUE);
            List<Object> out = new ArrayList<>();
            for (int i = shares.size() - 1; i >= 0 && out.size() < SHARES_PAGE; i--) {
                Share sh = shares.get(i);
                if (!sh.userId.equals(me.user_id) || sh.id >= before) continue;
                out.add(Resp.map("id", sh.id, "message", sh.message, "user_id", Integer.valueOf(sh.userId),
                        "feed", feedJson(r, me, feeds.get(sh.feedId)), "created_at", rails(sh.at), "updated_at", rails(sh.at)));
            }
            return Resp.ok(Resp.map("home_shares", out));
        });
        s.mode("school/getLatestAttends", r -> {
            State.User me = r.requireUser();
            String clsId = joinedCls(me, r.param("cls_id"));
            List<Attend> l = new ArrayList<>();
            for (Attend a : attends) if (a.userId.equals(me.user_id) && a.clsId.equals(clsId)) l.add(a);
            l.sort((a, b) -> b.date.compareTo(a.date));
            List<Object> out = new ArrayList<>();
            for (Attend a : l.subList(0, Math.min(ATTENDS_SHOWN, l.size())))
                out.add(Resp.map("cls_id", Integer.valueOf(a.clsId), "kind", a.kind, "reason", a.reason, "grade", a.grade, "date", a.date, "message", a.message));
            return Resp.ok(Resp.map("attends", out));
        });
        s.mode("school/postAttend", r -> {
            State.User me = r.requireUser();
            JsonObject cls = clses.get(joinedCls(me, r.param("cls_id")));
            JsonObject props = cls.has("option_properties") ? cls.getAsJsonObject("option_properties") : new JsonObject();
            if (!(cls.has("options") && cls.getAsJsonObject("options").has("attends") && cls.getAsJsonObject("options").get("attends").getAsBoolean()))
                return fail("このスクールは欠席連絡を受け付けていません。");
            Attend a = new Attend();
            a.userId = me.user_id;
            a.clsId = str(cls, "id");
            a.kind = r.param("kind", "");
            if (!Arrays.asList("欠席", "遅刻", "早退").contains(a.kind)) return fail("連絡の種類を選んでください。");
            a.reason = r.param("reason", "");
            a.grade = r.param("grade", "");
            if ("1".equals(str(props, "attends_use_reason")) && a.reason.isEmpty()) return fail("理由を選んでください。");
            if ("1".equals(str(props, "attends_use_grade")) && a.grade.isEmpty()) return fail("学年を選んでください。");
            a.message = r.param("message", "");
            String d = r.param("date", "");
            try {
                Date day = new SimpleDateFormat("yyyy-MM-dd").parse(d);
                a.date = new SimpleDateFormat("yyyy-MM-dd").format(day);
            } catch (ParseException e) {
                return fail("日付が正しくありません。");
            }
            if (a.date.compareTo(State.now().substring(0, 10)) < 0) return fail("過去の日付には連絡できません。");
            attends.add(a);
            return Resp.ok();
        });
        s.mode("school/getPushSetting", r -> {
            State.User me = r.requireUser();
            return Resp.json(Resp.map("status", 1, "notices", Resp.map("school01", me.pushSettings.getOrDefault("school01", "1"))));
        });
        s.mode("school/postPushSetting", r -> {
            State.User me = r.requireUser();
            String v = r.param("switch1");
            if (v != null) me.pushSettings.put("school01", "1".equals(v) ? "1" : "0");
            return Resp.ok();
        });
        s.mode("school/registMoviePlus", r -> moviePlus(r, true));
        s.mode("school/unregistMoviePlus", r -> moviePlus(r, false));
        s.mode("school/albumDetail", r -> {
            State.User me = r.requireUser();
            for (JsonObject f : feeds.values()) {
                JsonObject al = f.has("album") ? f.getAsJsonObject("album") : null;
                if (al == null || !str(al, "id").equals(r.param("album_id", ""))) continue;
                visibleFeed(me, str(f, "id"));
                return Resp.ok(Resp.map("photos", photosJson(r, al.getAsJsonArray("photos"))));
            }
            return fail("アルバムが見つかりません。");
        });
        s.state.checkUpdateExtras.add((r, me, data) -> {
            if ("1".equals(me.is_school)) data.put("n_new_school_feeds", newFeeds(r.state, me, r.param("latestSchoolFeedId", "")));
        });
        // School articles (SchoolTopActivity): the feeds of the user's classes as "school tweets", with likes.
        s.mode("latestSchoolTweets", r -> Resp.ok(Resp.map("tweets", schoolTweets(r, Long.MAX_VALUE))));
        s.mode("schoolTweetsReadMore", r -> {
            long before = Long.parseLong(r.param("lastSchoolTweetId", "0"));
            List<Object> l = schoolTweets(r, before);
            boolean more = !l.isEmpty() && !schoolTweets(r, Long.parseLong((String) ((Map<?, ?>) l.get(l.size() - 1)).get("tweet_id"))).isEmpty();
            return Resp.ok(Resp.map("tweets", l, "noMoreTweets", more ? "false" : "true"));
        });
        s.mode("postLikeToSchoolTweet", r -> {
            State.User me = r.requireUser();
            JsonObject f = visibleFeed(me, r.param("object_id", ""));
            String key = me.user_id + ":" + str(f, "id");
            if (likes.remove(key)) return Resp.ok(Resp.map("deleted", "true"));
            likes.add(key);
            State.Family fam = Core.myFamily(r, null);
            State.Tweet t = new State.Tweet();
            t.tweet_id = t.object_id = r.state.nextId();
            t.user_id = me.user_id;
            t.family_id = fam.family_id;
            t.type = "11";
            t.tweet = str(f, "title");
            t.post_date = t.updated_at = State.now();
            Core.addMeta(t.metas, t.tweet_id, "title", str(f, "title"));
            Core.addMeta(t.metas, t.tweet_id, "tweet", str(f, "content"));
            Core.addMeta(t.metas, t.tweet_id, "image_url", image(r, f));
            Core.addMeta(t.metas, t.tweet_id, "tweet_id", str(f, "id"));
            r.state.tweets.put(t.tweet_id, t);
            r.state.notifyFamily(fam, me, Core.name(me) + "さんがスクールの記事にいいね！しました", t.tweet_id, t.object_id);
            return Resp.ok(Resp.map("deleted", "false", "tweet", Core.tweetJson(r.state, t)));
        });
        // The school server's web pages and the images of the seed content.
        s.route("GET", "/pages/follower_app/{name}", r -> {
            JsonObject pages = seed.has("pages") ? seed.getAsJsonObject("pages") : new JsonObject();
            JsonObject p = pages.has(r.pathVar("name")) ? pages.getAsJsonObject(r.pathVar("name")) : null;
            if (p == null) return Resp.notFound();
            String body = str(p, "body");
            JsonObject cls = clses.get(r.param("cls_id", ""));
            if (cls != null) body = str(cls, "company_name") + " " + str(cls, "name") + "\n" + body + "\n" + str(cls, "movie_plus_fee") + "円/月";
            return NewsRoutes.html(str(p, "title"), "", body);
        });
        s.route("GET", "/school/img/{name}", r -> Resp.bytes(Util.png(320, 240, r.pathVar("name")), "image/png"));
        s.route("GET", "/common/images/school/{name}", r -> Resp.bytes(Util.png(96, 96, r.pathVar("name")), "image/png"));
    }

    /** A page of school tweets older than the id, newest first. */
    private List<Object> schoolTweets(Req r, long before) {
        State.User me = r.requireUser();
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject f : feeds.values()) if (joinedClsIds(me).contains(str(f, "cls_id")) && id(f) < before) l.add(f);
        l.sort((a, b) -> Long.compare(id(b), id(a)));
        List<Object> out = new ArrayList<>();
        for (JsonObject f : l.subList(0, Math.min(SCHOOL_TWEETS_PAGE, l.size()))) {
            JsonObject c = clses.get(str(f, "cls_id"));
            String image = image(r, f);
            out.add(Resp.map("tweet_id", str(f, "id"), "school_id", str(c, "id"), "user_id", str(c, "id"), "title", str(f, "title"),
                    "tweet", str(f, "content"), "post_date", str(f, "created_at"), "object_id", str(f, "id"), "url", "",
                    "image_url", image, "image_width", image.isEmpty() ? "0" : "320", "image_height", image.isEmpty() ? "0" : "240",
                    "liked", likes.contains(me.user_id + ":" + str(f, "id")) ? "1" : "0",
                    "name_screen", str(c, "company_name") + " " + str(c, "name")));
        }
        return out;
    }

    /** The feed's first photo, else its first movie's thumbnail, else "". */
    private static String image(Req r, JsonObject f) {
        JsonArray photos = f.getAsJsonArray("photos"), movies = f.getAsJsonArray("movies");
        if (photos != null && photos.size() > 0) return NewsRoutes.url(r, str(photos.get(0), "image_url"));
        if (movies != null && movies.size() > 0) return NewsRoutes.url(r, str(movies.get(0), "thumb_url"));
        return "";
    }

    /**
     * Feeds of the user's classes newer than the id the app last saw (Status latestSchoolFeedId,
     * sent with core's update check), for its "n_new_school_feeds"; 0 before the app has seen any.
     */
    public static int newFeeds(State st, State.User u, String latestFeedId) {
        SchoolRoutes self = (SchoolRoutes) st.ext.get("school");
        long seen;
        try { seen = Long.parseLong(latestFeedId.trim()); } catch (RuntimeException e) { return 0; }
        int n = 0;
        if (self != null) for (JsonObject f : self.feeds.values())
            if (self.joinedClsIds(u).contains(str(f, "cls_id")) && id(f) > seen) n++;
        return n;
    }

    /** joinCheck / join: the class of the code, not yet joined, and a login id nobody else has. */
    private JsonObject checkJoin(Req r, State.User me) {
        String code = r.param("code", "").trim();
        JsonObject cls = null;
        for (JsonObject c : clses.values()) if (str(c, "code").equals(code)) cls = c;
        if (cls == null) throw new Resp.Fail(fail("スクールコードが正しくありません。"));
        if (joinedClsIds(me).contains(str(cls, "id"))) throw new Resp.Fail(fail("このスクールには登録済みです。"));
        String mail = r.param("user_login_id", "");
        for (State.User u : r.state.users.values())
            if (u != me && !mail.isEmpty() && mail.equals(u.user_login_id)) throw new Resp.Fail(fail("このメールアドレスは使われています。"));
        return cls;
    }

    private Resp moviePlus(Req r, boolean on) {
        State.User me = r.requireUser();
        String clsId = joinedCls(me, r.param("cls_id"));
        Join master = master(r.state, me, clsId);
        if (!master.userId.equals(me.user_id)) return fail("動画プラスの設定は最初に登録した方だけができます。");
        if (master.moviePlus == on) return fail(on ? "動画プラスに登録済みです。" : "動画プラスに登録されていません。");
        master.moviePlus = on;
        return Resp.ok(Resp.map("clses", clsesJson(r, me)));
    }

    private List<String> joinedClsIds(State.User me) {
        List<String> l = new ArrayList<>();
        for (Join j : joins) if (j.userId.equals(me.user_id)) l.add(j.clsId);
        return l;
    }

    private String joinedCls(State.User me, String clsId) {
        if (clsId == null || !joinedClsIds(me).contains(clsId)) throw new Resp.Fail(fail("このスクールには登録されていません。"));
        return clsId;
    }

    private JsonObject visibleFeed(State.User me, String feedId) {
        JsonObject f = feeds.get(feedId);
        if (f == null || !joinedClsIds(me).contains(str(f, "cls_id"))) throw new Resp.Fail(fail("この投稿は見られません。"));
        return f;
    }

    /** Whether the sharer put this feed on the home of a family the user is in. */
    private boolean sharedTo(State.User me, JsonObject f, String sharer) {
        for (Share sh : shares)
            if (sh.userId.equals(sharer) && sh.feedId.equals(str(f, "id")) && me.familyIds.contains(sh.familyId)) return true;
        return false;
    }

    /**
     * The join that decides movie plus for the user's family: the first join of the class by the
     * user or anyone sharing a family with them (the user's own join when nobody did before).
     */
    private Join master(State st, State.User me, String clsId) {
        for (Join j : joins) {
            State.User u = st.users.get(j.userId);
            if (j.clsId.equals(clsId) && u != null && (u == me || HealthRoutes.sharesFamily(me, u))) return j;
        }
        Join self = new Join();
        self.userId = me.user_id;
        return self;
    }

    private List<Object> clsesJson(Req r, State.User me) {
        List<Object> l = new ArrayList<>();
        for (String id : joinedClsIds(me)) l.add(clsJson(r, me, clses.get(id)));
        return l;
    }

    private Map<String, Object> clsJson(Req r, State.User me, JsonObject c) {
        Join m = master(r.state, me, str(c, "id"));
        return Resp.map("id", c.get("id").getAsInt(), "color_code", str(c, "color_code"), "name", str(c, "name"),
                "profileicon_url", NewsRoutes.url(r, str(c, "profileicon_url")), "company_name", str(c, "company_name"),
                "branch_name", str(c, "branch_name"), "is_movie_plus", m.moviePlus, "can_play", m.moviePlus,
                "is_master", m.userId.equals(me.user_id), "movie_plus_url", moviePlusUrl(r, c),
                "movie_plus_fee", str(c, "movie_plus_fee"),
                "options", c.has("options") ? c.get("options") : new JsonObject(),
                "option_properties", c.has("option_properties") ? c.get("option_properties") : new JsonObject());
    }

    private static String moviePlusUrl(Req r, JsonObject c) {
        return NewsRoutes.url(r, "/pages/follower_app/movie_plus?cls_id=" + str(c, "id"));
    }

    private Map<String, Object> feedJson(Req r, State.User me, JsonObject f) {
        JsonObject c = clses.get(str(f, "cls_id"));
        Join m = master(r.state, me, str(c, "id"));
        boolean master = m.userId.equals(me.user_id);
        String expire = str(f, "expire_on");
        List<Object> movies = new ArrayList<>();
        JsonObject mp = seed.has("movie_plus") ? seed.getAsJsonObject("movie_plus") : new JsonObject();
        for (JsonElement e : f.has("movies") ? f.getAsJsonArray("movies") : new JsonArray()) {
            boolean canPlay = !e.getAsJsonObject().has("movie_plus") || !e.getAsJsonObject().get("movie_plus").getAsBoolean() || m.moviePlus;
            movies.add(Resp.map("id", e.getAsJsonObject().get("id").getAsInt(), "movie_url", canPlay ? NewsRoutes.url(r, str(e, "movie_url")) : "",
                    "thumb_url", NewsRoutes.url(r, str(e, "thumb_url")), "disable", false, "is_master", master, "can_play", canPlay,
                    "movie_plus_title", str(mp, "title"), "movie_plus_message", str(mp, master ? "message_master" : "message"),
                    "movie_plus_url", moviePlusUrl(r, c), "movie_plus_fee", str(c, "movie_plus_fee")));
        }
        Map<String, Object> out = Resp.map("id", f.get("id").getAsInt(), "title", str(f, "title"), "cls_id", c.get("id").getAsInt(),
                "content", str(f, "content"), "profileicon_url", NewsRoutes.url(r, str(c, "profileicon_url")),
                "created_at", rails(str(f, "created_at")), "updated_at", rails(str(f, "created_at")),
                "is_buyable", f.has("is_buyable") && f.get("is_buyable").getAsBoolean() && (expire.isEmpty() || expire.compareTo(State.now()) > 0),
                "expire_on", expire.isEmpty() ? null : rails(expire),
                "photos", photosJson(r, f.getAsJsonArray("photos")), "movies", movies);
        if (f.has("album")) {
            JsonObject al = f.getAsJsonObject("album");
            JsonArray ph = al.has("photos") ? al.getAsJsonArray("photos") : new JsonArray();
            String alExpire = str(al, "expire_on");
            out.put("album", Resp.map("id", al.get("id").getAsInt(), "title", str(al, "title"), "description", str(al, "description"),
                    "expire_on", rails(alExpire), "price", al.has("price") ? al.get("price").getAsInt() : 0,
                    "created_at", rails(str(f, "created_at")), "updated_at", rails(str(f, "created_at")), "feed_id", f.get("id").getAsInt(),
                    "cover_image_url", ph.size() > 0 ? NewsRoutes.url(r, str(ph.get(0), "image_url")) : "", "quantity", ph.size(),
                    "is_selling", alExpire.isEmpty() || alExpire.compareTo(State.now()) > 0));
        }
        return out;
    }

    private static List<Object> photosJson(Req r, JsonArray a) {
        List<Object> l = new ArrayList<>();
        if (a != null) for (JsonElement e : a)
            l.add(Resp.map("id", e.getAsJsonObject().get("id").getAsInt(), "image_url", NewsRoutes.url(r, str(e, "image_url")),
                    "disable", false, "item_code", str(e, "item_code")));
        return l;
    }

    /** "yyyy-MM-dd HH:mm:ss" (seed / State.now) as the Rails form the app parses: 2024-05-01T10:00:00.000+0900. */
    static String rails(String d) {
        if (d == null || d.isEmpty()) return "";
        try {
            Date t = new SimpleDateFormat(d.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(d);
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(t);
        } catch (ParseException e) {
            return d;
        }
    }

    private static long id(JsonObject o) { return o.get("id").getAsLong(); }

    private static String str(JsonElement o, String k) {
        JsonObject j = o.getAsJsonObject();
        return j.has(k) && !j.get(k).isJsonNull() ? j.get(k).getAsString() : "";
    }

    private static Resp fail(String msg) { return Resp.json(Resp.map("status", "0", "error", msg)); }
}
