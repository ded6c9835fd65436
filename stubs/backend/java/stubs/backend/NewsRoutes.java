// Stand-in for the app's own backend server (not available): news routes. The ad/news server of the
// app's AdApi (ad_server_host, "api/client/v2": articles, tabs, official channels, follow/unfollow,
// tab order, browsable/related articles), the Volley news modes (children shown with the news;
// the magazine's partners and their articles), and has_unread_articles of the update check.
// Content comes from seed.json "news"; each user's tabs are kept in memory.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NewsRoutes implements Routes {
    /** Base path of the ad/news server's API (GlobalVars.ad_server_api). */
    public static final String AD = "/api/client/v2";

    /** Tab types of the app (Tab.Type). */
    static final int TOP = 1, FEATURE = 2, OFFICIAL = 3, CATEGORY = 4, EVENT = 5;

    static class Item {
        Integer id, type, is_pr_ad = 0;
        String title, display_name, published, thumbnail_url, large_thumbnail_url, inapp_url, external_url, body, expire_on;
        /** Tabs (top/feature/event, category or official account ids) the item is shown in. */
        List<Integer> tabs = new ArrayList<>();
    }

    static class Tab {
        Integer id, type;
        String name;
    }

    static class Account {
        Integer id;
        String name, description, logo;
    }

    private final List<Item> items = new ArrayList<>();
    /** Every tab by id: seed tabs, categories (type 4) and official accounts (type 3). */
    private final Map<Integer, Tab> tabs = new LinkedHashMap<>();
    private final Map<Integer, Account> accounts = new LinkedHashMap<>();
    private final List<Object> categories = new ArrayList<>(), features = new ArrayList<>();
    private final List<Integer> defaultTabs = new ArrayList<>();
    /** user_id -> the user's sortable tabs (official accounts, categories, events), in the user's order. */
    private final Map<String, List<Integer>> userTabs = new LinkedHashMap<>();
    /** user_id -> when the user last fetched the articles (has_unread_articles of the update check). */
    private final Map<String, String> lastFetch = new LinkedHashMap<>();
    /** seed news.magazine: partners (media) and their articles. */
    private JsonObject magazine = new JsonObject();
    /** user_id -> children chosen for news (null until the user chooses). */
    private final Map<String, List<String>> newsChildren = new LinkedHashMap<>();

    @Override
    public void register(BackendServer s) {
        load(s.state.seed.has("news") ? s.state.seed.getAsJsonObject("news") : new JsonObject());

        s.route("GET", AD + "/getArticles", r -> {
            State.User u = user(r);
            lastFetch.put(u.user_id, State.now());
            return Resp.result(articles(r, tabsOf(u)));
        });
        s.state.checkUpdateExtras.add((r, me, data) -> data.put("has_unread_articles", unread(me) ? 1 : 0));
        s.route("GET", AD + "/getDefaultArticles", r -> Resp.result(articles(r, defaultTabs)));
        s.route("GET", AD + "/getTabItems", r -> {
            user(r);
            Tab t = tab(r.param("tab_id"));
            return Resp.result(Resp.map("items", itemsJson(r, itemsOf(t.id)), "tab", tabJson(t, null)));
        });
        s.route("GET", AD + "/getItem", r -> Resp.result(Resp.map("item", itemJson(r, item(r)))));
        s.route("GET", AD + "/getOfficialAccountByItem", r -> {
            Item it = item(r);
            Account a = null;
            for (Integer t : it.tabs) if (accounts.containsKey(t)) { a = accounts.get(t); break; }
            return Resp.result(Resp.map("official_account_tab", a == null ? null : accountJson(r, a)));
        });
        s.route("GET", AD + "/getOfficialAccountByTabId", r -> {
            Account a = accounts.get(r.intParam("tab_id", -1));
            return Resp.result(Resp.map("official_account_tab", a == null ? null : accountJson(r, a)));
        });
        s.route("GET", AD + "/isFollowingTab", r ->
                Resp.result(Resp.map("is_following_tab", tabsOf(user(r)).contains(tab(r.param("tab_id")).id))));
        s.route("POST", AD + "/addTab", r -> {
            List<Integer> mine = tabsOf(user(r));
            Tab t = tab(r.param("tab_id"));
            if (t.type != OFFICIAL && t.type != CATEGORY && t.type != EVENT) return fail("このタブは追加できません。");
            if (mine.contains(t.id)) return fail("すでにフォローしています。");
            mine.add(t.id);
            return Resp.result(Resp.map("tab", tabJson(t, null), "items", itemsJson(r, itemsOf(t.id))));
        });
        s.route("POST", AD + "/removeTab", r -> {
            List<Integer> mine = tabsOf(user(r));
            Tab t = tab(r.param("tab_id"));
            if (!mine.remove(t.id)) return fail("フォローしていません。");
            return Resp.result(Resp.map("tab", tabJson(t, null)));
        });
        s.route("POST", AD + "/saveTabList", r -> {
            List<Integer> mine = tabsOf(user(r));
            List<Integer> next = new ArrayList<>();
            for (String id : r.list("tab_ids")) {
                Tab t = tab(id);
                if (t.type == TOP || t.type == FEATURE) return fail("このタブは並べ替えられません。");
                if (!next.contains(t.id)) next.add(t.id);
            }
            mine.clear();
            mine.addAll(next);
            return Resp.json(Resp.map("status", 1));
        });
        s.route("GET", AD + "/isBrowsableItem", r -> {
            Item it = item(r);
            return Resp.result(Resp.map("is_browsable", it.expire_on == null || it.expire_on.compareTo(State.now()) > 0));
        });
        s.route("GET", AD + "/getRelatedArticles", r -> {
            Item it = find(r.intParam("article_id", -1), null);
            if (it == null) return fail("記事が見つかりません。");
            int size = r.intParam("size", 5);
            Set<Item> rel = new LinkedHashSet<>();
            for (Integer t : it.tabs) if (tabs.get(t) != null && tabs.get(t).type != TOP) rel.addAll(itemsOf(t));
            rel.remove(it);
            List<Item> l = new ArrayList<>(rel);
            return Resp.result(Resp.map("items", itemsJson(r, l.subList(0, Math.min(size, l.size())))));
        });
        // Article pages (inapp_url / external_url) and images of the seed content.
        s.route("GET", "/news/articles/{id}", r -> {
            Item it = find(Integer.parseInt(r.pathVar("id")), null);
            if (it == null) return Resp.notFound();
            return html(it.title, it.display_name + " " + it.published, it.body == null ? "" : it.body);
        });
        s.route("GET", "/news/img/{name}", r -> Resp.bytes(Util.png(400, 300, r.pathVar("name")), "image/png"));

        // Volley modes of the magazine (partner media articles): partners, latestArticles, mediaArticles.
        s.mode("partners", r -> Resp.ok(Resp.map("partners", magazine.has("partners") ? magazine.get("partners") : new JsonArray())));
        s.mode("latestArticles", r -> {
            List<Object> arts = new ArrayList<>(), parts = new ArrayList<>();
            for (String id : r.list("partner_ids")) {
                parts.add(partner(id));
                arts.addAll(magazine(r, "partner", id));
            }
            return Resp.ok(Resp.map("articles", arts, "partners", parts));
        });
        s.mode("mediaArticles", r -> {
            if (!"partner".equals(r.param("media_type"))) return Resp.error("メディアが見つかりません。");
            partner(r.param("media_id", ""));
            return Resp.ok(Resp.map("articles", magazine(r, "partner", r.param("media_id"))));
        });
        s.route("GET", "/news/magazine/{id}", r -> {
            for (JsonElement e : magazine.has("articles") ? magazine.getAsJsonArray("articles") : new JsonArray()) {
                JsonObject a = e.getAsJsonObject();
                if (a.get("article_id").getAsString().equals(r.pathVar("id")))
                    return html(a.get("title").getAsString(), a.get("publish_date").getAsString(), a.get("body").getAsString());
            }
            return Resp.notFound();
        });

        // Volley modes: the children whose age the news are chosen for.
        s.mode("getChildrenRelatedNews", r -> {
            State.User me = r.requireUser();
            List<Object> l = new ArrayList<>();
            for (State.User c : chosenChildren(r.state, me))
                l.add(Resp.map("user_id", c.user_id, "name_screen", c.name_screen, "birth", birth(c), "face_image_url", faceUrl(r, c)));
            return Resp.ok(Resp.map("children", l));
        });
        s.mode("getChildrenForNews", r -> {
            State.User me = r.requireUser();
            List<Object> ids = new ArrayList<>();
            for (State.User c : chosenChildren(r.state, me)) ids.add(Integer.valueOf(c.user_id));
            List<Object> fams = new ArrayList<>();
            for (State.Family f : r.state.familiesOf(me)) {
                List<Object> cs = new ArrayList<>();
                for (State.User c : r.state.children(f))
                    cs.add(Resp.map("user_id", c.user_id, "name_screen", c.name_screen,
                            "gender", "1".equals(c.sex_id) ? "M" : "F", "birth", birth(c), "face_image_url", faceUrl(r, c)));
                fams.add(Resp.map("family_id", f.family_id, "family_name", f.family_name, "color", f.color, "children", cs));
            }
            return Resp.ok(Resp.map("child_user_ids_for_news", ids, "families", fams));
        });
        s.mode("updateChildrenRelateToNews", r -> {
            State.User me = r.requireUser();
            List<String> chosen = new ArrayList<>();
            for (String id : r.list("child_user_ids")) {
                if (id.isEmpty() || chosen.contains(id)) continue;
                if (!allChildren(r.state, me).contains(r.state.users.get(id))) return Resp.error("お子さまが見つかりません。");
                chosen.add(id);
            }
            newsChildren.put(me.user_id, chosen);
            return Resp.ok();
        });
    }

    /** Whether an item of the user's tabs was published after the user last fetched the articles (or never fetched). */
    private boolean unread(State.User u) {
        String last = lastFetch.get(u.user_id);
        for (Integer t : articlesTabs(tabsOf(u)))
            for (Item it : itemsOf(t)) if (last == null || String.valueOf(it.published).compareTo(last) > 0) return true;
        return false;
    }

    /** Magazine articles of a medium ("partner", partner_id), newest first, as the app's TLArticle / Article rows. */
    private List<Object> magazine(Req r, String mediaType, String mediaId) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : magazine.has("articles") ? magazine.getAsJsonArray("articles") : new JsonArray()) {
            JsonObject a = e.getAsJsonObject();
            if (("partner".equals(mediaType) || mediaType == null) && (mediaId == null || mediaId.equals(a.get("partner_id").getAsString()))) l.add(a);
        }
        l.sort((a, b) -> b.get("publish_date").getAsString().compareTo(a.get("publish_date").getAsString()));
        List<Object> out = new ArrayList<>();
        for (JsonObject a : l) {
            JsonObject p = partner(a.get("partner_id").getAsString());
            out.add(Resp.map("article_id", a.get("article_id").getAsString(), "distribution_article_id", "partner_" + a.get("article_id").getAsString(),
                    "genre_id", a.get("genre_id").getAsString(), "media_type", "partner", "media_id", p.get("partner_id").getAsString(),
                    "media_name", p.get("partner_name").getAsString(), "title", a.get("title").getAsString(), "body", a.get("body").getAsString(),
                    "image_url", url(r, a.get("image_url").getAsString()), "image_width", "400", "image_height", "300",
                    "url", url(r, "/news/magazine/" + a.get("article_id").getAsString()), "publish_date", a.get("publish_date").getAsString()));
        }
        return out;
    }

    private JsonObject partner(String id) {
        for (JsonElement e : magazine.has("partners") ? magazine.getAsJsonArray("partners") : new JsonArray())
            if (e.getAsJsonObject().get("partner_id").getAsString().equals(id)) return e.getAsJsonObject();
        throw new Resp.Fail(Resp.error("メディアが見つかりません。"));
    }

    private void load(JsonObject seed) {
        if (seed.has("magazine")) magazine = seed.getAsJsonObject("magazine");
        com.google.gson.Gson g = BackendServer.GSON;
        if (seed.has("articles")) items.addAll(g.fromJson(seed.get("articles"), new TypeToken<List<Item>>() { }.getType()));
        if (seed.has("tabs")) for (Tab t : g.<List<Tab>>fromJson(seed.get("tabs"), new TypeToken<List<Tab>>() { }.getType())) tabs.put(t.id, t);
        if (seed.has("categories")) for (Tab t : g.<List<Tab>>fromJson(seed.get("categories"), new TypeToken<List<Tab>>() { }.getType())) {
            t.type = CATEGORY;
            tabs.put(t.id, t);
            categories.add(Resp.map("id", t.id, "name", t.name));
        }
        if (seed.has("official_accounts")) for (Account a : g.<List<Account>>fromJson(seed.get("official_accounts"), new TypeToken<List<Account>>() { }.getType())) {
            accounts.put(a.id, a);
            Tab t = new Tab();
            t.id = a.id;
            t.type = OFFICIAL;
            t.name = a.name;
            tabs.put(t.id, t);
        }
        if (seed.has("features")) features.addAll(g.fromJson(seed.get("features"), new TypeToken<List<Object>>() { }.getType()));
        if (seed.has("default_tabs")) defaultTabs.addAll(g.fromJson(seed.get("default_tabs"), new TypeToken<List<Integer>>() { }.getType()));
    }

    /** getArticles / getDefaultArticles: the fixed tabs and the given sortable tabs with their items. */
    private Map<String, Object> articles(Req r, List<Integer> sortable) {
        List<Tab> shown = new ArrayList<>();
        for (Integer id : articlesTabs(sortable)) shown.add(tabs.get(id));
        List<Object> tabList = new ArrayList<>();
        Set<Item> shownItems = new LinkedHashSet<>();
        for (int i = 0; i < shown.size(); i++) {
            tabList.add(tabJson(shown.get(i), i));
            shownItems.addAll(itemsOf(shown.get(i).id));
        }
        List<Object> accs = new ArrayList<>();
        for (Account a : accounts.values()) accs.add(accountJson(r, a));
        return Resp.map("items", itemsJson(r, new ArrayList<>(shownItems)), "tabs", tabList,
                "official_accounts", accs, "categories", categories, "features", features);
    }

    /** Ids of the fixed tabs (top, feature) and then the given sortable tabs. */
    private List<Integer> articlesTabs(List<Integer> sortable) {
        List<Integer> l = new ArrayList<>();
        for (Tab t : tabs.values()) if (t.type == TOP || t.type == FEATURE) l.add(t.id);
        for (Integer id : sortable) if (tabs.containsKey(id)) l.add(id);
        return l;
    }

    /** Items of a tab, newest first. */
    private List<Item> itemsOf(int tabId) {
        List<Item> l = new ArrayList<>();
        for (Item it : items) if (it.tabs.contains(tabId)) l.add(it);
        l.sort((a, b) -> String.valueOf(b.published).compareTo(String.valueOf(a.published)));
        return l;
    }

    /** A tab with its items; without an order (null) the app puts a tab it adds after its own last tab. */
    private Map<String, Object> tabJson(Tab t, Integer order) {
        List<Object> ids = new ArrayList<>();
        List<Item> l = itemsOf(t.id);
        for (int i = 0; i < l.size(); i++)
            ids.add(Resp.map("tab_id", t.id, "item_id", l.get(i).id, "item_order", i, "type", l.get(i).type));
        return Resp.map("id", t.id, "name", t.name, "type", t.type, "tab_order", order, "item_ids", ids);
    }

    private List<Object> itemsJson(Req r, List<Item> l) {
        List<Object> out = new ArrayList<>();
        for (Item it : l) out.add(itemJson(r, it));
        return out;
    }

    private Map<String, Object> itemJson(Req r, Item it) {
        String page = "/news/articles/" + it.id;
        return Resp.map("id", it.id, "title", it.title, "display_name", it.display_name, "published", it.published,
                "type", it.type, "thumbnail_url", url(r, it.thumbnail_url), "large_thumbnail_url", url(r, it.large_thumbnail_url),
                "inapp_url", url(r, it.inapp_url == null ? page : it.inapp_url),
                "external_url", url(r, it.external_url == null ? page : it.external_url), "is_pr_ad", it.is_pr_ad);
    }

    private Map<String, Object> accountJson(Req r, Account a) {
        return Resp.map("id", a.id, "name", a.name, "description", a.description, "logo", url(r, a.logo));
    }

    /** The user named by user_id (the ad server gets ids, not the session). */
    private static State.User user(Req r) {
        State.User u = r.state.users.get(r.param("user_id", ""));
        if (u == null) throw new Resp.Fail(fail("ユーザーが見つかりません。"));
        return u;
    }

    private List<Integer> tabsOf(State.User u) {
        return userTabs.computeIfAbsent(u.user_id, k -> new ArrayList<>(defaultTabs));
    }

    private Tab tab(String id) {
        Tab t = null;
        try { t = tabs.get(Integer.valueOf(id.trim())); } catch (RuntimeException ignored) { }
        if (t == null) throw new Resp.Fail(fail("タブが見つかりません。"));
        return t;
    }

    private Item item(Req r) {
        Item it = find(r.intParam("item_id", -1), r.intParam("type", -1));
        if (it == null) throw new Resp.Fail(fail("記事が見つかりません。"));
        return it;
    }

    private Item find(int id, Integer type) {
        for (Item it : items) if (it.id == id && (type == null || type == -1 || it.type.equals(type))) return it;
        return null;
    }

    private static Resp fail(String msg) { return Resp.json(Resp.map("status", 0, "error", msg)); }

    private static List<State.User> allChildren(State st, State.User me) {
        Set<State.User> l = new LinkedHashSet<>();
        for (State.Family f : st.familiesOf(me)) l.addAll(st.children(f));
        return new ArrayList<>(l);
    }

    /** Chosen children that are still the user's, or all of them until the user chooses. */
    private List<State.User> chosenChildren(State st, State.User me) {
        List<State.User> all = allChildren(st, me);
        List<String> chosen = newsChildren.get(me.user_id);
        if (chosen == null) return all;
        List<State.User> l = new ArrayList<>();
        for (State.User c : all) if (chosen.contains(c.user_id)) l.add(c);
        return l;
    }

    static String birth(State.User u) {
        if (u.birth_y == null || u.birth_y.isEmpty()) return "";
        return String.format("%s-%02d-%02d", u.birth_y, Integer.parseInt(u.birth_m), Integer.parseInt(u.birth_d));
    }

    /** The face image URL of a user, on this server (the photo host), or "" without one. */
    static String faceUrl(Req r, State.User u) {
        if (u.face_image_s3filename == null || u.face_image_s3filename.isEmpty()) return "";
        return url(r, "/" + u.s3headpath + "/face/160/" + u.face_image_s3filename);
    }

    /** A seed path made absolute on the host the request came to. */
    static String url(Req r, String path) {
        if (path == null || path.isEmpty() || path.startsWith("http")) return path;
        return "http://" + r.header("Host") + path;
    }

    static Resp html(String title, String sub, String body) {
        String esc = (title + "\u0000" + sub + "\u0000" + body).replace("&", "&amp;").replace("<", "&lt;");
        String[] p = esc.split("\u0000", -1);
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + p[0] + "</title></head><body><h1>" + p[0] + "</h1><p>" + p[1] + "</p><div>"
                + p[2].replace("\n", "<br>") + "</div></body></html>";
        return Resp.bytes(page.getBytes(java.nio.charset.StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }
}
