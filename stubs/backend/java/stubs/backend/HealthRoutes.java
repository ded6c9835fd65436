// Stand-in for the app's own backend server (not available): health routes (health records of a user
// with their incremental sync and deletions, sharing settings). Child creation is core's registChildUser.
package stubs.backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HealthRoutes implements Routes {
    /** One record, named as the app's UserData JSON ("data_type" is read into data_type_id). */
    public static class Rec {
        public String data_id, user_id, data_type, unit, value, data_date, regist_date;
    }

    /** A deletion the app learns through latestData's cache_controlls. */
    static class Deletion {
        String time, userId, ids;
    }

    /** Area state, in State.ext so core's postTweet (type 4) can add records too. */
    public static class Data {
        public final Map<String, Rec> recs = new LinkedHashMap<>();
        final List<Deletion> deletions = new ArrayList<>();
    }

    public static Data data(State st) { return (Data) st.ext.computeIfAbsent("health", k -> new Data()); }

    private static final Map<String, String> UNITS = new LinkedHashMap<>();
    static {
        String[] u = {"1", "cm", "2", "kg", "3", "mg/dL", "7", "", "11", "mmHg", "12", "mmHg", "14", "mmHg",
                "15", "mmHg", "17", "g", "18", "cm", "19", "cm"};
        for (int i = 0; i < u.length; i += 2) UNITS.put(u[i], u[i + 1]);
    }

    @Override
    public void register(BackendServer s) {
        s.mode("dataFirstTime", r -> {
            State.User target = readable(r);
            return Resp.ok(Resp.map("data", rows(r.state, target.user_id, 0), "timestamp", State.now()));
        });
        s.mode("latestData", r -> {
            State.User target = readable(r);
            long after = parseId(r.param("latestDataId"));
            String since = r.param("cc_lastread:health", "");
            List<Object> values = new ArrayList<>();
            for (Deletion d : data(r.state).deletions) {
                if (!d.userId.equals(target.user_id) || d.time.compareTo(since) < 0) continue;
                JsonObject ids = new JsonObject();
                ids.addProperty("ids", d.ids);
                values.add(Resp.map("name", "delete", "json_data", ids.toString()));
            }
            return Resp.ok(Resp.map("data", rows(r.state, target.user_id, after),
                    "cache_controlls", Resp.map("timestamp", State.now(), "values", values)));
        });
        s.mode("postUserData", r -> {
            State.User me = r.requireUser(), target = writable(r, r.param("user_id"));
            State.Family f = Core.myFamily(r, r.param("family_id", me.family_id));
            Map<String, Object> out = Resp.map("user_data",
                    recordsFromMetas(r.state, target.user_id, r.param("metas"), r.param("deleteDataIds")));
            // A user who posts health records to the home gets the record (here an edit) there too;
            // the app then reads data.tweet (HealthDataFormAbstract.finishActivityOnPostSuccess).
            if ("1".equals(me.is_post_health_data)) {
                State.Tweet t = new State.Tweet();
                t.tweet_id = t.object_id = r.state.nextId();
                t.user_id = me.user_id;
                t.family_id = f.family_id;
                t.type = "4";
                t.tweet = r.param("tweet", "HealthData");
                t.post_date = t.updated_at = State.now();
                t.metas = Core.metas(t.tweet_id, r.param("metas"));
                r.state.tweets.put(t.tweet_id, t);
                r.state.notifyFamily(f, me, Core.name(me) + "さんが健康記録を投稿しました", t.tweet_id, t.object_id);
                out.put("tweet", Core.tweetJson(r.state, t));
            }
            return Resp.ok(out);
        });
        s.mode("deleteUserData", r -> {
            State.User target = writable(r, r.param("user_id"));
            if (delete(r.state, target.user_id, r.param("dataIds")) == 0) return Resp.error("削除するデータがありません。");
            return Resp.ok();
        });
        s.mode("updateHealthConfig", r -> {
            State.User me = r.requireUser();
            if (!me.user_id.equals(r.param("user_id"))) return Resp.error("設定を変更できるのは本人だけです。");
            me.is_share_health_data = "1".equals(r.param("is_share_health_data")) ? "1" : "0";
            me.is_post_health_data = "1".equals(r.param("is_post_health_data")) ? "1" : "0";
            return Resp.ok();
        });
    }

    /**
     * Makes the records a health post describes: every "<name>_data_type_id" key of the metas JSON
     * gives one record of that type with the value under "<name>" (empty values are skipped), dated
     * data_date. Records listed in deleteDataIds (an edit replaces them) are deleted first.
     * Also used by core's postTweet for type "4".
     */
    public static List<Object> recordsFromMetas(State st, String userId, String metas, String deleteDataIds) {
        List<Object> out = new ArrayList<>();
        JsonObject m;
        try { m = JsonParser.parseString(metas == null ? "" : metas).getAsJsonObject(); }
        catch (RuntimeException e) { throw new Resp.Fail(Resp.error("記録の内容が正しくありません。")); }
        String date = str(m, "data_date");
        if (date.isEmpty()) throw new Resp.Fail(Resp.error("日付がありません。"));
        for (String key : m.keySet()) {
            if (!key.endsWith("_data_type_id")) continue;
            String value = str(m, key.substring(0, key.length() - "_data_type_id".length()));
            if (value.isEmpty()) continue;
            try { Double.parseDouble(value); } catch (NumberFormatException e) {
                throw new Resp.Fail(Resp.error("数値が正しくありません。"));
            }
            Rec rec = new Rec();
            rec.user_id = userId;
            rec.data_type = str(m, key);
            rec.unit = UNITS.getOrDefault(rec.data_type, "");
            rec.value = value;
            rec.data_date = date.length() > 10 ? date.substring(0, 10) : date;
            rec.regist_date = State.now();
            out.add(rec);
        }
        if (deleteDataIds != null && !deleteDataIds.isEmpty()) delete(st, userId, deleteDataIds);
        for (Object o : out) {
            Rec rec = (Rec) o;
            rec.data_id = st.nextId();
            data(st).recs.put(rec.data_id, rec);
        }
        return out;
    }

    /** The user's newest record of any of the data types (by data_date, then entry), or null. Used by the store's child profile. */
    static Rec latest(State st, String userId, String... types) {
        Rec best = null;
        for (Rec rec : data(st).recs.values()) {
            if (!rec.user_id.equals(userId) || !Arrays.asList(types).contains(rec.data_type)) continue;
            if (best == null || rec.data_date.compareTo(best.data_date) >= 0) best = rec;
        }
        return best;
    }

    private static int delete(State st, String userId, String ids) {
        Data d = data(st);
        List<String> done = new ArrayList<>();
        for (String id : Arrays.asList(ids == null ? new String[0] : ids.split(","))) {
            Rec rec = d.recs.get(id.trim());
            if (rec != null && rec.user_id.equals(userId)) { d.recs.remove(rec.data_id); done.add(rec.data_id); }
        }
        if (!done.isEmpty()) {
            Deletion del = new Deletion();
            del.time = State.now();
            del.userId = userId;
            del.ids = String.join(",", done);
            d.deletions.add(del);
        }
        return done.size();
    }

    /** Records of the user newer than the id, newest first (the app keeps the first one's id). */
    private static List<Rec> rows(State st, String userId, long after) {
        List<Rec> l = new ArrayList<>();
        for (Rec rec : data(st).recs.values()) if (rec.user_id.equals(userId) && parseId(rec.data_id) > after) l.add(rec);
        l.sort((a, b) -> Long.compare(parseId(b.data_id), parseId(a.data_id)));
        return l;
    }

    /** The "userId" whose records the session user may see: self, a child or a sharing adult of a common family. */
    private static State.User readable(Req r) {
        State.User me = r.requireUser();
        State.User t = r.state.users.get(r.param("userId", ""));
        if (t == null) throw new Resp.Fail(Resp.error("ユーザーが見つかりません。"));
        if (t == me) return t;
        if (!sharesFamily(me, t) || !("1".equals(t.is_akachan) || !"0".equals(t.is_share_health_data)))
            throw new Resp.Fail(Resp.error("このユーザーの健康記録は見られません。"));
        return t;
    }

    /** The user whose records the session user may change: self or a child of a common family. */
    static State.User writable(Req r, String userId) {
        State.User me = r.requireUser();
        State.User t = r.state.users.get(userId == null ? "" : userId);
        if (t == null) throw new Resp.Fail(Resp.error("ユーザーが見つかりません。"));
        if (t != me && !("1".equals(t.is_akachan) && sharesFamily(me, t)))
            throw new Resp.Fail(Resp.error("このユーザーの健康記録は変更できません。"));
        return t;
    }

    static boolean sharesFamily(State.User a, State.User b) {
        for (String f : a.familyIds) if (b.familyIds.contains(f)) return true;
        return false;
    }

    private static long parseId(String s) {
        try { return Long.parseLong(s.trim()); } catch (RuntimeException e) { return 0; }
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString().trim() : "";
    }
}
