// Stand-in for the app's own backend server (not available): the family timeline — tweets of each
// type with photos, movies and stamps, replies (comments, stamps, original stamps, likes), delete
// and edit, first page / read more, and checkUpdate deltas since the client's latest ids.
package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class PostRoutes implements Routes {
    /** Tweet types whose uploads are photos (5, 10) or a movie (9); see the app's Tweet.TYPE_*. */
    private static final String TYPE_PHOTO = "5", TYPE_MOVIE = "9", TYPE_PHOTOS = "10";

    @Override
    public void register(BackendServer s) {
        s.mode("postsFirstTime", r -> {
            State.User me = r.requireUser();
            State.Family f = r.state.familyOf(me);
            Map<String, Object> data = Resp.map("tweets", page(r.state, f, Integer.MAX_VALUE, r.intParam("limit", 20)));
            data.put("latestCommentId", latest(r.state, f, Core.COMMENT));
            data.put("latestStampId", latest(r.state, f, Core.STAMP));
            data.put("latestOriginalStampReplyId", latest(r.state, f, Core.ORIGINAL_STAMP));
            data.put("latestLikeId", latest(r.state, f, Core.LIKE));
            data.put("latestSmileId", latest(r.state, f, Core.SMILE));
            return Resp.ok(data);
        });
        s.mode("postsReadMore", r -> {
            State.Family f = r.state.familyOf(r.requireUser());
            return Resp.ok(Resp.map("tweets", page(r.state, f, Core.toInt(r.param("lastTweetId"), Integer.MAX_VALUE), r.intParam("limit", 20))));
        });
        s.mode("checkUpdate", this::checkUpdate);
        s.mode("postTweet", this::postTweet);
        s.mode("updateTweet", r -> {
            State.User me = r.requireUser();
            State.Tweet t = myTweet(r, r.param("tweet_id"));
            if (r.param("tweet") != null) t.tweet = r.param("tweet");
            if (r.param("metas") != null) for (JsonElement e : Core.metas(t.tweet_id, r.param("metas")))
                Core.addMeta(t.metas, t.tweet_id, e.getAsJsonObject().get("key").getAsString(), e.getAsJsonObject().get("value").getAsString());
            t.updated_at = State.now();
            for (String pid : t.photoIds) { State.Photo p = r.state.photos.get(pid); if (p != null) { p.message = t.tweet; p.last_update = t.updated_at; } }
            r.state.cacheControl(t.family_id, me.user_id, "tweet", "update", Resp.map("id", t.tweet_id, "tweet", t.tweet));
            if (!t.photoIds.isEmpty())
                r.state.cacheControl(t.family_id, me.user_id, "album", "message_update", Resp.map("id", t.tweet_id, "photo_ids", String.join(",", t.photoIds), "tweet", t.tweet));
            return Resp.ok(Resp.map("tweet", Core.tweetJson(r.state, t)));
        });
        s.mode("deleteTweet", r -> {
            State.User me = r.requireUser();
            State.Tweet t = myTweet(r, r.param("tweet_id"));
            deleteTweet(r.state, me, t);
            return Resp.ok(Resp.map("tweet_id", t.tweet_id));
        });
        s.mode("postComment", r -> {
            State.Reply rp = newReply(r, Core.COMMENT);
            rp.comment = r.param("comment", "");
            return replied(r, rp, "コメントしました");
        });
        s.mode("postStamp", r -> {
            State.Reply rp = newReply(r, Core.STAMP);
            rp.stamp_key = r.param("stamp_key");
            rp.value = r.param("value");
            return replied(r, rp, "スタンプを送りました");
        });
        // Retrofit OriginalStampService.postOriginalStampReply (query object_id, image_url).
        s.authRoute("POST", BackendServer.API + "/postOriginalStampReply.php", r -> {
            State.Reply rp = newReply(r, Core.ORIGINAL_STAMP);
            rp.image_url = r.param("image_url", "");
            // The group of the stamp: first path segment of https://<original stamp host>/<group>/<dir>/<n>_<rev>.png.
            String[] seg = rp.image_url.replaceFirst("^[a-z]+://[^/]+/", "").split("/");
            rp.stamp_key = r.param("stamp_key", seg.length > 1 ? seg[0] : "original");
            return replied(r, rp, "オリジナルスタンプを送りました");
        });
        s.mode("postLike", r -> {
            State.User me = r.requireUser();
            String objectId = r.param("object_id", "");
            tweetOfObject(r, objectId);
            for (State.Reply rp : Core.repliesOf(r.state, objectId)) {
                if (Core.LIKE.equals(rp.class_name) && me.user_id.equals(rp.user_id)) {
                    removeReply(r.state, me, rp);
                    return Resp.ok(Resp.map("deleted", true));
                }
            }
            State.Reply rp = newReply(r, Core.LIKE);
            replied(r, rp, "いいねしました");
            return Resp.ok(Resp.map("deleted", false, "reply", Core.replyJson(rp)));
        });
        s.mode("deleteReply", r -> {
            State.User me = r.requireUser();
            State.Reply rp = r.state.replies.get(r.param("reply_id", ""));
            if (rp == null || !"0".equals(rp.disable) || !me.user_id.equals(rp.user_id)) return Resp.error("削除できません");
            removeReply(r.state, me, rp);
            return Resp.ok(Resp.map("reply_id", rp.reply_id));
        });
        s.mode("repliesByPhotoId", r -> Resp.ok(Resp.map("replies", repliesOfPhoto(r, r.param("photo_id", "")))));
        // Retrofit SydatroApi.getReplies (query photo_id).
        s.authRoute("GET", BackendServer.API + "/getReplies.php", r -> Resp.ok(Resp.map("replies", repliesOfPhoto(r, r.param("photo_id", "")))));
    }

    // ---- reading ----

    /** Tweets of the family below the id, newest first. */
    static List<Object> page(State st, State.Family f, int belowId, int limit) {
        List<State.Tweet> l = new ArrayList<>();
        for (State.Tweet t : st.tweets.values())
            if (f.family_id.equals(t.family_id) && "0".equals(t.disable) && Core.toInt(t.tweet_id, 0) < belowId) l.add(t);
        Collections.reverse(l);
        List<Object> out = new ArrayList<>();
        for (State.Tweet t : l.subList(0, Math.min(Math.max(limit, 0), l.size()))) out.add(Core.tweetJson(st, t));
        return out;
    }

    static String latest(State st, State.Family f, String kind) {
        int max = 0;
        for (State.Reply rp : st.replies.values())
            if (kind.equals(rp.class_name) && f.family_id.equals(rp.familyId)) max = Math.max(max, Core.toInt(rp.reply_id, 0));
        return String.valueOf(max);
    }

    private List<Object> repliesOfPhoto(Req r, String id) {
        State.User me = r.requireUser();
        State.Photo p = r.state.photos.get(id);
        String objectId = p != null && me.familyIds.contains(p.family_id) ? p.object_id : id;
        List<Object> l = new ArrayList<>();
        for (State.Reply rp : Core.repliesOf(r.state, objectId == null ? "" : objectId))
            if (me.familyIds.contains(rp.familyId)) l.add(Core.replyJson(rp));
        return l;
    }

    private Object checkUpdate(Req r) {
        State st = r.state;
        State.User me = r.requireUser();
        if (me.deletedMessage != null) {
            // Removed from the current family by another member: WNEventListener switches to this data.
            Map<String, Object> data = Core.accountData(st, me);
            data.put("deletedMessage", me.deletedMessage);
            me.deletedMessage = null;
            return Resp.ok(data);
        }
        State.Family f = st.familyOf(me);
        int latestTweet = Core.toInt(r.param("latestTweetId"), 0);
        List<State.Tweet> newTweets = new ArrayList<>();
        for (State.Tweet t : st.tweets.values())
            if (f.family_id.equals(t.family_id) && "0".equals(t.disable) && Core.toInt(t.tweet_id, 0) > latestTweet) newTweets.add(t);
        Collections.reverse(newTweets);
        List<Object> tweets = new ArrayList<>();
        for (State.Tweet t : newTweets.subList(0, Math.min(50, newTweets.size()))) tweets.add(Core.tweetJson(st, t));

        Map<String, Integer> since = new java.util.HashMap<>();
        since.put(Core.COMMENT, Core.toInt(r.param("latestCommentId"), 0));
        since.put(Core.STAMP, Core.toInt(r.param("latestStampId"), 0));
        since.put(Core.LIKE, Core.toInt(r.param("latestLikeId"), 0));
        since.put(Core.SMILE, Core.toInt(r.param("latestSmileId"), 0));
        since.put(Core.ORIGINAL_STAMP, Core.toInt(r.param("latestOriginalStampReplyId"), 0));
        List<Object> replies = new ArrayList<>();
        for (State.Reply rp : st.replies.values()) {
            if (!f.family_id.equals(rp.familyId) || !"0".equals(rp.disable)) continue;
            State.Tweet t = st.tweets.get(rp.tweetId);
            if (t != null && Core.toInt(t.tweet_id, 0) > latestTweet) continue; // sent inside its new tweet
            if (Core.toInt(rp.reply_id, 0) > since.get(rp.class_name)) replies.add(Core.replyJson(rp));
        }

        String ccFamily = r.param("cc_lastread:family", "2000-01-01 00:00:00");
        String ccPost = r.param("cc_lastread:post", "");
        if (ccPost.isEmpty()) ccPost = State.now();
        List<Object> notices = new ArrayList<>();
        Map<String, Object> familyNotices = Resp.map();
        for (State.Notice n : st.notices.values()) {
            if (!me.user_id.equals(n.toUserId) || n.created_at.compareTo(ccFamily) < 0) continue;
            if (f.family_id.equals(n.familyId)) notices.add(n);
            else familyNotices.merge(n.familyId, 1, (a, b) -> (Integer) a + (Integer) b);
        }
        List<Object> ccs = new ArrayList<>();
        for (State.CacheControl c : st.cacheControls) {
            if (!f.family_id.equals(c.family_id) || c.created_at.compareTo(ccPost) < 0) continue;
            if (c.screen.equals("album")) {
                State.CacheControl a = new State.CacheControl();
                a.id = c.id; a.family_id = c.family_id; a.user_id = c.user_id; a.created_at = c.created_at;
                a.screen = "album"; a.name = "refresh"; a.json_data = BackendServer.GSON.toJson(Resp.map("id", c.id));
                ccs.add(a);
            } else {
                ccs.add(c);
            }
        }

        Map<String, Object> data = Resp.map("tweets", tweets, "replies", replies, "notices", notices,
                "familyNotices", familyNotices, "has_unread_articles", 0, "n_new_information_count", newInformation(st, r),
                "isWpps", f.wpps ? "1" : "0", "passNewsGuidance", me.passNewsGuidance, "timestamp", State.now());
        boolean familyChanged = false;
        for (State.Family x : st.familiesOf(me)) if (x.updatedAt.compareTo(ccFamily) >= 0) familyChanged = true;
        if (familyChanged) {
            data.put("user", me);
            data.put("family", Core.familyArray(st, f, me));
            data.put("families", st.familiesOf(me));
        } else if ("1".equals(r.param("family_complement"))) {
            data.put("complemented_families", st.familiesOf(me));
        }
        if (!ccs.isEmpty()) data.put("post_cache_controlls", Resp.map("values", ccs));
        JsonObject campaign = campaign(st);
        data.put("campaign", campaign == null ? "" : campaign);
        data.put("suggestions", suggestions(st, f));
        for (State.CheckUpdateExtra x : st.checkUpdateExtras) x.add(r, me, data);
        return Resp.ok(data);
    }

    /**
     * Home suggestion cards: a member's birthday today (birthday_type 1) or in 30 days (2), shown
     * for the day; then the spot cards kept in state.ext "spots" (maps of suggest_id, suggest_type
     * 2, start_date, end_date, meta [{key, value}]).
     */
    private static List<Object> suggestions(State st, State.Family f) {
        List<Object> l = new ArrayList<>();
        java.util.Calendar today = java.util.Calendar.getInstance();
        String day = new java.text.SimpleDateFormat("yyyy-MM-dd").format(today.getTime());
        for (State.User u : st.members(f)) {
            for (int type = 1; type <= 2; type++) {
                java.util.Calendar c = (java.util.Calendar) today.clone();
                if (type == 2) c.add(java.util.Calendar.DAY_OF_MONTH, 30);
                if (Core.toInt(u.birth_m, 0) != c.get(java.util.Calendar.MONTH) + 1
                        || Core.toInt(u.birth_d, 0) != c.get(java.util.Calendar.DAY_OF_MONTH)) continue;
                String key = u.user_id + ":" + c.get(java.util.Calendar.YEAR) + ":" + type;
                l.add(Resp.map("suggest_id", key.hashCode() & 0x7fffffff, "suggest_type", 1,
                        "start_date", day + " 00:00:00", "end_date", day + " 23:59:59", "disabled", 0,
                        "meta", Resp.list(Resp.map("key", "birthday_user_id", "value", u.user_id),
                                Resp.map("key", "birthday_type", "value", String.valueOf(type)))));
            }
        }
        Object spots = st.ext.get("spots");
        if (spots != null) l.addAll((List<?>) spots);
        return l;
    }

    /** Information items of seed.json newer than the client's last read one. */
    private static int newInformation(State st, Req r) {
        int last = Core.toInt(r.param("latestReadInformationId"), 0), n = 0;
        if (st.seed.has("information"))
            for (JsonElement e : st.seed.getAsJsonArray("information"))
                if (e.getAsJsonObject().get("id").getAsInt() > last) n++;
        return n;
    }

    /** The seed.json campaign when today is inside its date_start..date_end. */
    private static JsonObject campaign(State st) {
        if (!st.seed.has("campaign")) return null;
        JsonObject c = st.seed.getAsJsonObject("campaign");
        String today = State.now().substring(0, 10);
        if (today.compareTo(c.get("date_start").getAsString().substring(0, 10)) < 0
                || today.compareTo(c.get("date_end").getAsString().substring(0, 10)) > 0) return null;
        return c;
    }

    // ---- writing ----

    private Object postTweet(Req r) {
        State st = r.state;
        State.User me = r.requireUser();
        State.Family f = Core.myFamily(r, r.param("family_id", me.family_id));
        State.Tweet t = new State.Tweet();
        t.tweet_id = st.nextId();
        t.object_id = st.nextId();
        t.user_id = me.user_id;
        t.family_id = f.family_id;
        t.tweet = r.param("tweet", "");
        t.type = r.param("type", "0");
        t.post_date = t.updated_at = State.now();
        t.date_as = r.param("date_as");
        t.metas = Core.metas(t.tweet_id, r.param("metas"));
        t.metas.asList().removeIf(e -> e.getAsJsonObject().get("key").getAsString().equals("asset_url"));
        State.Album album = st.albums.get(r.param("album_id", ""));
        List<String> files = new ArrayList<>();
        for (Req.Upload up : r.files().values()) {
            State.Photo p = Core.storePhoto(st, me, f, up, TYPE_MOVIE.equals(t.type), t.object_id, t.date_as);
            p.message = t.tweet;
            t.photoIds.add(p.photo_id);
            files.add(p.s3filename);
            if (album != null && f.family_id.equals(album.familyId)) album.photoIds.add(p.photo_id);
        }
        if (!files.isEmpty()) {
            // One photo or a movie is read from s3filename (TweetPhoto, TweetMovieView), several from s3filenames (TweetPhotosView).
            Core.addMeta(t.metas, t.tweet_id, files.size() == 1 ? "s3filename" : "s3filenames", String.join(",", files));
            Core.addMeta(t.metas, t.tweet_id, "photo_ids", String.join(",", t.photoIds));
            if (files.size() > 1 && TYPE_PHOTO.equals(t.type)) t.type = TYPE_PHOTOS;
        } else if (TYPE_PHOTO.equals(t.type) || TYPE_PHOTOS.equals(t.type) || TYPE_MOVIE.equals(t.type)) {
            return Resp.error("ファイルがありません");
        }
        if (t.metas.size() == 0 && t.tweet.isEmpty()) return Resp.error("投稿内容がありません");
        // A health post (type 4) also makes the records of the user it is for (a child of mine), answered as data.user_data.
        List<Object> userData = "4".equals(t.type) ? HealthRoutes.recordsFromMetas(st, HealthRoutes.writable(r, r.param("user_id", me.user_id)).user_id, r.param("metas"), null) : null;
        st.tweets.put(t.tweet_id, t);
        st.notifyFamily(f, me, Core.name(me) + "さんが投稿しました", t.tweet_id, t.object_id);
        return Resp.ok(Resp.map("tweet", Core.tweetJson(st, t), "user_data", userData));
    }

    private static State.Tweet myTweet(Req r, String tweetId) {
        State.User me = r.requireUser();
        State.Tweet t = r.state.tweets.get(tweetId == null ? "" : tweetId);
        if (t == null || !"0".equals(t.disable) || !me.user_id.equals(t.user_id)) throw new Resp.Fail(Resp.error("投稿が見つかりません"));
        return t;
    }

    /** Deletes a tweet with its replies and photos, and tells the other clients (cache control). */
    static void deleteTweet(State st, State.User me, State.Tweet t) {
        t.disable = "1";
        t.updated_at = State.now();
        for (State.Reply rp : Core.repliesOf(st, t.object_id)) rp.disable = "1";
        List<String> removed = new ArrayList<>();
        for (String pid : t.photoIds) {
            State.Photo p = st.photos.get(pid);
            if (p == null || !"0".equals(p.disable)) continue;
            p.disable = "1";
            p.last_update = t.updated_at;
            removed.add(pid);
            for (State.Album a : st.albums.values()) a.photoIds.remove(pid);
        }
        st.cacheControl(t.family_id, me.user_id, "tweet", "delete", Resp.map("id", t.tweet_id));
        if (!removed.isEmpty()) st.cacheControl(t.family_id, me.user_id, "album", "photo_delete", Resp.map("id", t.tweet_id, "photo_ids", removed));
    }

    private static State.Tweet tweetOfObject(Req r, String objectId) {
        State.User me = r.requireUser();
        for (State.Tweet t : r.state.tweets.values())
            if (objectId.equals(t.object_id) && "0".equals(t.disable) && me.familyIds.contains(t.family_id)) return t;
        throw new Resp.Fail(Resp.error("投稿が見つかりません"));
    }

    private static State.Reply newReply(Req r, String kind) {
        State.User me = r.requireUser();
        String objectId = r.param("object_id", "");
        State.Tweet t = tweetOfObject(r, objectId);
        State.Reply rp = new State.Reply();
        rp.reply_id = r.state.nextId();
        rp.class_name = kind;
        rp.object_id = objectId;
        rp.user_id = me.user_id;
        rp.post_date = rp.last_update = State.now();
        rp.tweetId = t.tweet_id;
        rp.familyId = t.family_id;
        return rp;
    }

    /** Stores the reply, notifies the tweet's author, answers data.reply. */
    private static Resp replied(Req r, State.Reply rp, String what) {
        State st = r.state;
        st.replies.put(rp.reply_id, rp);
        State.Tweet t = st.tweets.get(rp.tweetId);
        State.User me = r.requireUser();
        if (!t.user_id.equals(me.user_id)) {
            State.Notice n = new State.Notice();
            n.notice_id = st.nextId();
            n.from_user_id = me.user_id;
            n.message = Core.name(me) + "さんが" + what;
            n.created_at = State.now();
            n.tweet_id = t.tweet_id;
            n.object_id = t.object_id;
            n.toUserId = t.user_id;
            n.familyId = t.family_id;
            st.notices.put(n.notice_id, n);
        }
        return Resp.ok(Resp.map("reply", Core.replyJson(rp)));
    }

    private static void removeReply(State st, State.User me, State.Reply rp) {
        rp.disable = "1";
        rp.last_update = State.now();
        st.cacheControl(rp.familyId, me.user_id, rp.class_name, "delete", Resp.map("id", rp.reply_id));
    }
}
