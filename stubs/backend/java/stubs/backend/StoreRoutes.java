// Stand-in for the app's own backend server (not available): store routes, the StoreCalendarService
// API under /native_api/store/v2 (photo calendar: design, layout, pictures and their upload,
// message, child, age, growth record; destinations; estimate, order, coupon, order history, cancel;
// credit card by card token; banners) in its Base {status, data, error} envelope. Prices, coupons,
// designs, prefectures and banners come from seed.json "store"; each user's calendar, addresses,
// card and order are kept in memory. No payment is ever taken: charges stay pending.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class StoreRoutes implements Routes {
    static final String V2 = BackendServer.API + "/store/v2";

    static class Picture {
        String path = "", s3headpath = "", s3filename = "";
        boolean brightness;
        double x, y, width, height;
    }

    static class Destination {
        int id, user_id, prefecture_id;
        String zipcode, addressee, orderer, address_cities, address_building;
    }

    static class History {
        int id, year, month, payment_amount, discount_price;
        String order_number, charged_at, payment_annotation, calendar_image_path;
        Map<String, Object> credit_card;
        List<Integer> destinationIds;
    }

    /** One user's store data (public for tests that look at the stand-in's state). */
    public static class Acct {
        int layout = 0, design;
        String message = "";
        Picture left = new Picture(), right = new Picture();
        JsonObject child;
        final Map<Integer, Destination> destinations = new LinkedHashMap<>();
        public Map<String, Object> card;
        int orderId;
        String orderNumber = "", uuid = "";
        public String coupon = "";
        public boolean activated;
        public List<Integer> orderDestinations = new ArrayList<>();
        final List<History> histories = new ArrayList<>();
        final List<String> usedCoupons = new ArrayList<>();
    }

    private final Map<String, Acct> accts = new LinkedHashMap<>();
    private JsonObject seed = new JsonObject();
    private int lastId = 0;

    @Override
    public void register(BackendServer s) {
        if (s.state.seed.has("store")) seed = s.state.seed.getAsJsonObject("store");
        s.state.ext.put("store", this);

        s.authRoute("GET", V2 + "/photo_calendar/calendar", r -> Resp.ok(calendarJson(r, acct(r))));
        s.authRoute("POST", V2 + "/photo_calendar/calendar/design", r -> {
            int d = body(r).has("design_type") ? body(r).get("design_type").getAsInt() : 0;
            if (d < 1 || d > arr("designs").size()) return fail("デザインが選ばれていません。");
            acct(r).design = d;
            return Resp.ok(null);
        });
        s.authRoute("POST", V2 + "/photo_calendar/calendar/layout", r -> {
            int l = body(r).has("layout_type") ? body(r).get("layout_type").getAsInt() : -1;
            if (layout(l) == null) return fail("レイアウトが選ばれていません。");
            acct(r).layout = l;
            return Resp.ok(null);
        });
        s.authRoute("POST", V2 + "/photo_calendar/calendar/message", r -> {
            Acct a = acct(r);
            String m = body(r).has("message") ? body(r).get("message").getAsString() : "";
            int limit = layout(a.layout).get("message_limit").getAsInt();
            if (limit > 0 && m.codePointCount(0, m.length()) > limit) return fail("メッセージは" + limit + "文字以内で入力してください。");
            a.message = m;
            return Resp.ok(null);
        });
        s.authRoute("POST", V2 + "/photo_calendar/calendar/picture/upload", r -> {
            State.User me = r.requireUser();
            Req.Upload up = r.file("image");
            if (up == null || up.data.length == 0) return fail("写真がありません。");
            byte[] data = up.data;
            if (new String(data, java.nio.charset.StandardCharsets.ISO_8859_1).matches("[A-Za-z0-9+/=\\s]+")) {
                try { data = Base64.getMimeDecoder().decode(data); } catch (IllegalArgumentException ignored) { }
            }
            String head = "pc" + me.user_id, file = r.state.nextId() + ".jpg";
            r.state.putFile("/calendar_photos/" + head + "/photo/c/" + file, data, "image/jpeg");
            return Resp.ok(Resp.map("s3headpath", head, "s3filename", file));
        });
        s.authRoute("POST", V2 + "/photo_calendar/calendar/picture", r -> {
            Acct a = acct(r);
            Picture left = picture(body(r), "left"), right = picture(body(r), "right");
            a.left = left;
            a.right = right;
            return Resp.ok(null);
        });
        s.authRoute("GET", V2 + "/photo_calendar/calendar/child", r -> {
            List<Object> l = new ArrayList<>();
            for (State.User c : children(r)) l.add(childJson(r, c));
            return Resp.ok(l);
        });
        s.authRoute("POST", V2 + "/photo_calendar/calendar/child", r -> {
            JsonObject b = body(r);
            State.User c = b.has("id") ? r.state.users.get(b.get("id").getAsString()) : null;
            if (c == null || !children(r).contains(c)) return fail("お子さまが見つかりません。");
            if (!b.has("age") || !b.has("growth_record")) return fail("お子さまの情報が足りません。");
            b.addProperty("id", Integer.parseInt(c.user_id));
            if (!b.has("name")) b.addProperty("name", c.name_screen);
            if (!b.has("gender")) b.addProperty("gender", sex(c));
            acct(r).child = b;
            return Resp.ok(null);
        });
        s.authRoute("DELETE", V2 + "/photo_calendar/calendar/child", r -> {
            acct(r).child = null;
            return Resp.ok(null);
        });
        s.authRoute("POST", V2 + "/photo_calendar/calendar/age", r -> {
            JsonObject age = body(r).has("age") ? body(r).getAsJsonObject("age") : null;
            if (age == null || age.get("year").getAsInt() < 0 || age.get("month").getAsInt() < 0 || age.get("month").getAsInt() > 11)
                return fail("年齢が正しくありません。");
            child(r).add("age", age);
            return Resp.ok(null);
        });
        s.authRoute("POST", V2 + "/photo_calendar/calendar/record", r -> {
            if (!body(r).has("growth_record")) return fail("記録がありません。");
            child(r).add("growth_record", body(r).get("growth_record"));
            return Resp.ok(null);
        });

        s.authRoute("GET", V2 + "/destinations", r -> {
            List<Object> l = new ArrayList<>();
            for (Destination d : acct(r).destinations.values()) l.add(destJson(d));
            return Resp.ok(l);
        });
        s.authRoute("POST", V2 + "/destinations", r -> {
            Destination d = new Destination();
            fill(d, body(r));
            d.id = ++lastId;
            d.user_id = Integer.parseInt(r.requireUser().user_id);
            acct(r).destinations.put(d.id, d);
            return Resp.ok(destJson(d));
        });
        s.authRoute("PUT", V2 + "/destinations/{id}", r -> {
            Destination d = dest(r);
            fill(d, body(r));
            return Resp.ok(destJson(d));
        });
        s.authRoute("DELETE", V2 + "/destinations/{id}", r -> {
            Destination d = dest(r);
            Acct a = acct(r);
            if (a.activated && a.orderDestinations.contains(d.id)) return fail("お届け中の送付先は削除できません。");
            a.destinations.remove(d.id);
            return Resp.ok(null);
        });

        s.authRoute("GET", V2 + "/photo_calendar/order/estimation", r -> {
            List<Destination> ds = dests(r, r.list("destination_ids"));
            List<Object> per = new ArrayList<>();
            int total = 0;
            for (int i = 0; i < ds.size(); i++) {
                per.add(Resp.map("id", ds.get(i).id, "price", price(i), "postage_price", num("postage")));
                total += price(i) + num("postage");
            }
            return Resp.ok(Resp.map("total_price", total, "extra_charge_on_next_package", num("extra_price"), "destinations", per));
        });
        s.authRoute("GET", V2 + "/photo_calendar/order", r -> {
            Acct a = acct(r);
            boolean quote = !r.list("destination_ids").isEmpty() || r.param("coupon_code") != null;
            a.orderDestinations.removeIf(id -> !a.destinations.containsKey(id));
            List<Destination> ds = dests(r, quote ? r.list("destination_ids") : strings(a.orderDestinations));
            String coupon = quote ? r.param("coupon_code", "") : a.coupon;
            if (!coupon.isEmpty() && discount(a, coupon) < 0) coupon = "";
            return Resp.ok(orderJson(a, ds, coupon));
        });
        s.authRoute("POST", V2 + "/photo_calendar/order/coupon", r -> {
            Acct a = acct(r);
            String code = body(r).has("code") ? body(r).get("code").getAsString().trim() : "";
            if (discount(a, code) < 0) return fail("このクーポンコードは使えません。");
            if (a.activated) a.coupon = code;
            return Resp.ok(null);
        });
        s.authRoute("POST", V2 + "/photo_calendar/order", r -> {
            Acct a = acct(r);
            JsonObject b = body(r);
            List<String> ids = new ArrayList<>();
            if (b.has("destination_ids") && b.get("destination_ids").isJsonArray())
                for (JsonElement e : b.getAsJsonArray("destination_ids")) if (!e.isJsonNull()) ids.add(e.getAsString());
            List<Destination> ds = dests(r, ids);
            if (ds.isEmpty()) return fail("送付先を選んでください。");
            String coupon = b.has("coupon_code") && !b.get("coupon_code").isJsonNull() ? b.get("coupon_code").getAsString() : "";
            if (!coupon.isEmpty() && discount(a, coupon) < 0) return fail("このクーポンコードは使えません。");
            Map<String, Object> o = orderJson(a, ds, coupon);
            if ((int) o.get("total_price") > 0 && a.card == null && a.orderId != 0)
                return fail("クレジットカードを登録してください。");
            if (a.orderId == 0) {
                a.orderId = ++lastId;
                a.uuid = UUID.randomUUID().toString();
            }
            int[] ym = target();
            a.orderNumber = String.format("PC%04d%02d-%d", ym[0], ym[1], a.orderId);
            a.activated = true;
            a.orderDestinations = new ArrayList<>();
            for (Destination d : ds) a.orderDestinations.add(d.id);
            if (!coupon.isEmpty()) a.usedCoupons.add(coupon);
            a.coupon = coupon;
            a.histories.removeIf(h -> h.year == ym[0] && h.month == ym[1]);
            History h = new History();
            h.id = ++lastId;
            h.year = ym[0];
            h.month = ym[1];
            h.order_number = a.orderNumber;
            h.charged_at = o.get("billing_date") + " 00:00:00";
            h.payment_amount = (int) o.get("total_price");
            h.discount_price = (int) o.get("discount_price");
            h.payment_annotation = a.card == null && h.payment_amount > 0 ? "カード登録後にお支払いいただきます" : "";
            h.credit_card = a.card;
            h.calendar_image_path = !a.left.path.isEmpty() ? a.left.path : a.right.path;
            h.destinationIds = new ArrayList<>(a.orderDestinations);
            a.histories.add(h);
            return Resp.ok(null);
        });
        s.authRoute("POST", V2 + "/photo_calendar/order/cancel", r -> {
            Acct a = acct(r);
            if (!a.activated) return fail("お申し込み中の注文はありません。");
            a.activated = false;
            int[] ym = target();
            a.histories.removeIf(h -> h.year == ym[0] && h.month == ym[1]);
            return Resp.ok(null);
        });
        s.authRoute("GET", V2 + "/photo_calendar/order/histories", r -> {
            Acct a = acct(r);
            List<Object> l = new ArrayList<>();
            for (History h : a.histories) {
                List<Object> ds = new ArrayList<>();
                for (Integer id : h.destinationIds) if (a.destinations.containsKey(id)) ds.add(destJson(a.destinations.get(id)));
                l.add(Resp.map("id", h.id, "year", h.year, "month", h.month, "order_number", h.order_number,
                        "charged_at", h.charged_at, "payment_amount", h.payment_amount, "payment_annotation", h.payment_annotation,
                        "credit_card", h.credit_card, "discount_price", h.discount_price, "destinations", ds,
                        "calendar_image_path", h.calendar_image_path, "is_pending", true));
            }
            return Resp.ok(l);
        });

        s.authRoute("POST", V2 + "/credit_card", r -> {
            String token = body(r).has("card_token") ? body(r).get("card_token").getAsString() : "";
            if (!token.startsWith("tok_") || token.length() < 8) return fail("カード情報を確認できませんでした。");
            // Only the card token arrives (the card data went to the payment service), so the
            // stand-in keeps the token and shows its last characters in place of the card number.
            acct(r).card = Resp.map("last4", token.substring(token.length() - 4), "exp_month", 0, "exp_year", 0, "brand", "Unknown");
            return Resp.ok(null);
        });
        s.authRoute("DELETE", V2 + "/credit_card", r -> {
            Acct a = acct(r);
            if (a.card == null) return fail("登録されたカードはありません。");
            a.card = null;
            return Resp.ok(null);
        });
        s.authRoute("GET", V2 + "/banners", r -> {
            List<Object> l = new ArrayList<>();
            for (JsonElement e : arr("banners")) {
                JsonObject b = e.getAsJsonObject();
                l.add(Resp.map("image_path", NewsRoutes.url(r, b.get("image_path").getAsString()),
                        "image_path_wide", NewsRoutes.url(r, b.get("image_path_wide").getAsString()),
                        "action_url", NewsRoutes.url(r, b.get("action_url").getAsString())));
            }
            return Resp.ok(l);
        });
        // ZipcodeService: the addresses of a 7-digit postal code, from the seed's table.
        s.route("GET", BackendServer.API + "/zipcode", r -> {
            List<Object> l = new ArrayList<>();
            for (JsonElement e : arr("zipcodes")) {
                JsonObject z = e.getAsJsonObject();
                if (!z.get("zipcode").getAsString().equals(r.param("zipcode", ""))) continue;
                l.add(Resp.map("state", z.get("state").getAsString(), "town", z.get("town").getAsString(),
                        "street", z.get("street").getAsString()));
            }
            return Resp.map("data", l);
        });
        s.route("GET", "/store/img/{name}", r -> Resp.bytes(Util.png(640, 240, r.pathVar("name")), "image/png"));
    }

    // ---- calendar ----

    /** Year and month the calendar being made is for, as the app's top page names it: this month, or the next from the 16th. */
    static int[] target() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, c.get(Calendar.DAY_OF_MONTH) > 15 ? 1 : 0);
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1};
    }

    /** The user's store data in the stand-in's state (tests read it, or put a card into it). */
    public static Acct acct(State st, String userId) {
        synchronized (st) { return ((StoreRoutes) st.ext.get("store")).acct(userId); }
    }

    private Acct acct(Req r) {
        return acct(r.requireUser().user_id);
    }

    private Acct acct(String userId) {
        return accts.computeIfAbsent(userId, k -> {
            Acct a = new Acct();
            a.design = Math.min(target()[1], arr("designs").size());
            return a;
        });
    }

    private Map<String, Object> calendarJson(Req r, Acct a) {
        int[] ym = target();
        Map<String, Object> pics = Resp.map("left", pictureJson(a.left), "right", pictureJson(a.right));
        return Resp.map("target_date", String.format("%04d-%02d-01", ym[0], ym[1]), "name", ym[0] + "年" + ym[1] + "月",
                "layout_type", a.layout, "design_type", a.design, "message", a.message, "pictures", pics, "child", a.child);
    }

    private static Map<String, Object> pictureJson(Picture p) {
        return Resp.map("path", p.path, "brightness", p.brightness, "x", p.x, "y", p.y, "width", p.width, "height", p.height);
    }

    private static Picture picture(JsonObject b, String side) {
        if (!b.has(side) || !b.get(side).isJsonObject()) throw new Resp.Fail(fail("写真の情報がありません。"));
        JsonObject o = b.getAsJsonObject(side);
        Picture p = new Picture();
        p.path = o.has("path") ? o.get("path").getAsString() : "";
        p.s3headpath = o.has("s3headpath") ? o.get("s3headpath").getAsString() : "";
        p.s3filename = o.has("s3filename") ? o.get("s3filename").getAsString() : "";
        p.brightness = o.has("brightness") && o.get("brightness").getAsBoolean();
        p.x = d(o, "x");
        p.y = d(o, "y");
        p.width = d(o, "width");
        p.height = d(o, "height");
        if (p.x < 0 || p.y < 0 || p.width < 0 || p.height < 0) throw new Resp.Fail(fail("写真の位置が正しくありません。"));
        return p;
    }

    private JsonObject layout(int code) {
        for (JsonElement e : arr("layouts")) if (e.getAsJsonObject().get("code").getAsInt() == code) return e.getAsJsonObject();
        return null;
    }

    // ---- children ----

    private static List<State.User> children(Req r) {
        List<State.User> l = new ArrayList<>();
        State.User me = r.requireUser();
        for (State.Family f : r.state.familiesOf(me)) for (State.User c : r.state.children(f)) if (!l.contains(c)) l.add(c);
        return l;
    }

    private JsonObject child(Req r) {
        JsonObject c = acct(r).child;
        if (c == null) throw new Resp.Fail(fail("お子さまを選んでください。"));
        return c;
    }

    /** A child with the age the calendar's month gives and the latest growth records of the health data. */
    private static Map<String, Object> childJson(Req r, State.User c) {
        int[] ym = target();
        int months = 0;
        if (c.birth_y != null && !c.birth_y.isEmpty()) {
            months = (ym[0] - Integer.parseInt(c.birth_y)) * 12 + ym[1] - Integer.parseInt(c.birth_m);
            if (Integer.parseInt(c.birth_d) > 1) months--;
        }
        months = Math.max(0, months);
        HealthRoutes.Rec w = HealthRoutes.latest(r.state, c.user_id, "2", "17");
        Double weight = w == null ? null : "17".equals(w.data_type) ? Double.parseDouble(w.value) / 1000 : Double.valueOf(w.value);
        String face = NewsRoutes.faceUrl(r, c);
        return Resp.map("id", Integer.parseInt(c.user_id), "name", c.name_screen, "age", Resp.map("year", months / 12, "month", months % 12),
                "gender", sex(c), "icon_image_path", face.isEmpty() ? null : face,
                "growth_record", Resp.map("shoe_size", value(r, c, "19"), "clothing_size", value(r, c, "18"), "weight", weight,
                        "height", value(r, c, "1")));
    }

    private static Double value(Req r, State.User c, String type) {
        HealthRoutes.Rec rec = HealthRoutes.latest(r.state, c.user_id, type);
        return rec == null ? null : Double.valueOf(rec.value);
    }

    private static int sex(State.User c) {
        try { return Integer.parseInt(c.sex_id); } catch (RuntimeException e) { return 0; }
    }

    // ---- destinations and orders ----

    private void fill(Destination d, JsonObject b) {
        String[] req = {"addressee", "orderer", "zipcode", "address_cities"};
        for (String k : req) if (!b.has(k) || b.get(k).getAsString().trim().isEmpty()) throw new Resp.Fail(fail("未入力の項目があります。"));
        String zip = b.get("zipcode").getAsString().replace("-", "");
        if (!zip.matches("\\d{7}")) throw new Resp.Fail(fail("郵便番号は7桁の数字で入力してください。"));
        int pref = b.has("prefecture_id") ? b.get("prefecture_id").getAsInt() : 0;
        if (pref < 1 || pref > arr("prefectures").size()) throw new Resp.Fail(fail("都道府県を選んでください。"));
        d.addressee = b.get("addressee").getAsString().trim();
        d.orderer = b.get("orderer").getAsString().trim();
        d.zipcode = zip;
        d.prefecture_id = pref;
        d.address_cities = b.get("address_cities").getAsString().trim();
        d.address_building = b.has("address_building") ? b.get("address_building").getAsString().trim() : "";
    }

    private Map<String, Object> destJson(Destination d) {
        return Resp.map("id", d.id, "zipcode", d.zipcode, "addressee", d.addressee,
                "prefecture", Resp.map("id", d.prefecture_id, "name", arr("prefectures").get(d.prefecture_id - 1).getAsString()),
                "user_id", d.user_id, "address_cities", d.address_cities, "address_building", d.address_building, "orderer", d.orderer);
    }

    private Destination dest(Req r) {
        Destination d = null;
        try { d = acct(r).destinations.get(Integer.valueOf(r.pathVar("id"))); } catch (NumberFormatException ignored) { }
        if (d == null) throw new Resp.Fail(fail("送付先が見つかりません。").code(404));
        return d;
    }

    /** The user's destinations of the ids, in the given order (an unknown id is an error). */
    private List<Destination> dests(Req r, List<String> ids) {
        List<Destination> l = new ArrayList<>();
        Acct a = acct(r);
        for (String id : ids) {
            Destination d = null;
            try { d = a.destinations.get(Integer.valueOf(id)); } catch (NumberFormatException ignored) { }
            if (d == null) throw new Resp.Fail(fail("送付先が見つかりません。"));
            if (!l.contains(d)) l.add(d);
        }
        return l;
    }

    /** Price of the i-th calendar of an order: the first at the full price, each more at the extra price. */
    private int price(int i) { return i == 0 ? num("price") : num("extra_price"); }

    /** The coupon's discount, or -1 when the code is unknown or already used by the user. */
    private int discount(Acct a, String code) {
        for (JsonElement e : arr("coupons")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("code").getAsString().equals(code)) return a.usedCoupons.contains(code) && !code.equals(a.coupon) ? -1 : c.get("discount").getAsInt();
        }
        return -1;
    }

    private Map<String, Object> orderJson(Acct a, List<Destination> ds, String coupon) {
        int commodity = 0, postage = 0;
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < ds.size(); i++) {
            commodity += price(i);
            postage += num("postage");
            ids.add(ds.get(i).id);
        }
        int discount = coupon.isEmpty() ? 0 : Math.min(discount(a, coupon), commodity + postage);
        int total = commodity + postage - discount;
        int rate = num("tax_rate");
        List<Object> details = new ArrayList<>();
        String n = String.valueOf(ds.size());
        details.add(Resp.map("display_amount", n, "display_name", seed.get("item_name").getAsString(), "display_price", commodity));
        details.add(Resp.map("display_amount", n, "display_name", "送料", "display_price", postage));
        if (discount > 0) details.add(Resp.map("display_amount", "", "display_name", "クーポン割引", "display_price", -discount));
        int[] ym = target();
        Calendar bill = Calendar.getInstance();
        bill.set(ym[0], ym[1] - 2, 16);
        return Resp.map("id", a.orderId, "commodity_price", commodity, "total_price", total, "discount_price", discount,
                "destination_ids", ids, "order_number", a.orderNumber, "uuid", a.uuid,
                "billing_date", String.format("%04d-%02d-%02d", bill.get(Calendar.YEAR), bill.get(Calendar.MONTH) + 1, 16),
                "consumption_tax", total - Math.round(total * 100f / (100 + rate)), "credit_card", a.card, "details", details,
                "postage_price", postage, "monthly_price", commodity + postage, "coupon_code", coupon,
                "is_first", a.orderId == 0, "activated", a.activated);
    }

    // ---- helpers ----

    /** A store error: HTTP 400 with the body WNAPICallback shows ({status, data, error:{title, message}}). */
    static Resp fail(String msg) {
        return Resp.json(Resp.map("status", 0, "error", Resp.map("title", "", "message", msg))).code(400);
    }

    private static JsonObject body(Req r) {
        return r.json().isJsonObject() ? r.json().getAsJsonObject() : new JsonObject();
    }

    private JsonArray arr(String k) { return seed.has(k) ? seed.getAsJsonArray(k) : new JsonArray(); }

    private int num(String k) { return seed.has(k) ? seed.get(k).getAsInt() : 0; }

    private static double d(JsonObject o, String k) { return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsDouble() : 0; }

    private static List<String> strings(List<Integer> l) {
        List<String> out = new ArrayList<>();
        for (Integer i : l) out.add(String.valueOf(i));
        return out;
    }
}
