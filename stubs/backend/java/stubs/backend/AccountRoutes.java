// Stand-in for the app's own backend server (not available): accounts — registration with children,
// login by id/password or uuid, Facebook sign-in (refused: it can't be had here), reAuth, logout,
// password change/reset, mail registration and change, profiles, children, push settings, device token.
package stubs.backend;

import java.util.Map;
import java.util.UUID;

public class AccountRoutes implements Routes {
    private static final String[] PUSH_KEYS = {"apppush01", "apppush02", "apppush04", "notice01", "notice02", "notice04", "apppush31"};

    @Override
    public void register(BackendServer s) {
        s.openMode("login", r -> login(r, byIdPassword(r)));
        s.openMode("uuidLogin", r -> login(r, byUuid(r)));
        s.openMode("reAuth", r -> login(r, r.param("uuid") != null ? byUuid(r) : byIdPassword(r)));
        s.openMode("facebookLogin", r -> Resp.error("Facebookでのログインは現在ご利用いただけません"));
        s.openMode("logout", r -> {
            String token = r.cookie(State.COOKIE_NAME);
            if (token != null) r.state.sessions.remove(token);
            return Resp.ok();
        });
        // Retrofit SydatroApi.registerUser (multipart).
        s.route("POST", BackendServer.API + "/registerUser.php", this::registerUser);
        s.openMode("forgetPassword", this::forgetPassword);
        s.mode("updatePasswd", this::updatePasswd);
        s.mode("updateMailAddress", this::updateMailAddress);
        // Retrofit SydatroApi.saveMailAndPassword (form: mail, password).
        s.authRoute("POST", BackendServer.API + "/saveMailAndPassword.php", this::saveMailAndPassword);
        s.mode("registChildUser", this::registChildUser);
        s.mode("updateProfile", this::updateProfile);
        s.mode("updateTmpUserProfile", this::updateTmpUserProfile);
        s.mode("getPushSetting", r -> {
            State.User me = r.requireUser();
            Map<String, Object> n = Resp.map();
            for (String k : PUSH_KEYS) n.put(k, me.pushSettings.getOrDefault(k, "1"));
            return Resp.json(Resp.map("status", 1, "notices", n));
        });
        s.mode("postPushSetting", r -> {
            State.User me = r.requireUser();
            for (int i = 0; i < PUSH_KEYS.length; i++) {
                String v = r.param("switch" + (i + 1));
                if (v != null) me.pushSettings.put(PUSH_KEYS[i], "1".equals(v) ? "1" : "0");
            }
            return Resp.ok();
        });
        s.mode("postAndroidRegId", r -> {
            State.User me = r.requireUser();
            me.androidRegid = r.param("androidRegid");
            return Resp.ok(Resp.map("androidRegid", me.androidRegid));
        });
        s.mode("invitationFriendMailText", r -> {
            State.User me = r.requireUser();
            String url = Core.base(r) + "/?from=" + me.user_id;
            String text = Core.name(me) + "さんから家族アルバムアプリへのお誘いです。\n" + url;
            return Resp.ok(Resp.map("invite_mail_text", text, "invite_mail_text_sms", text));
        });
    }

    // ---- login ----

    private State.User byIdPassword(Req r) {
        String id = r.param("id"), pw = r.param("pw");
        for (State.User u : r.state.users.values())
            if (id != null && id.equalsIgnoreCase(u.user_login_id) && pw != null && pw.equals(u.password)) return u;
        return null;
    }

    private State.User byUuid(Req r) {
        String uuid = r.param("uuid");
        for (State.User u : r.state.users.values()) if (uuid != null && !uuid.isEmpty() && uuid.equals(u.user_login_uuid)) return u;
        return null;
    }

    /** login / uuidLogin / reAuth answer: status 0 when the account is unknown (reAuth: the app logs out). */
    private Resp login(Req r, State.User u) {
        if (u == null) return Resp.error("メールアドレスまたはパスワードが正しくありません");
        State st = r.state;
        State.Family f = st.families.get(r.param("familyId", ""));
        if (f != null && f.members.contains(u.user_id)) Core.switchTo(u, f);
        String flag = Core.joinByInvitation(st, u, r.param("invitation_hash"));
        Map<String, Object> data = Core.accountData(st, u);
        if (flag != null) data.put(flag, 1);
        return Resp.ok(data).session(st.newSession(u.user_id));
    }

    // ---- registration ----

    private Object registerUser(Req r) {
        State st = r.state;
        State.User me = Core.newUser(st);
        me.name_screen = r.param("name_screen", "");
        me.relationship_id = r.param("relationship_id", "1");
        me.user_login_uuid = UUID.randomUUID().toString();
        me.manager_user_id = "";
        Req.Upload face = r.file("uploaded_asset_1");
        if (face != null) Core.storeFace(st, me, face);
        Core.giveDefaultStamps(st, me);
        String flag = Core.joinByInvitation(st, me, r.param("invHash"));
        if (!"isJoinedFamily".equals(flag)) {
            State.Family f = Core.newFamily(st, "", me);
            st.join(me, f);
            Core.switchTo(me, f);
        }
        State.Family f = st.familyOf(me);
        for (int n = 1; r.param("child_" + n + "_name_screen") != null; n++) {
            State.User c = newChild(st, me, f);
            c.name_screen = r.param("child_" + n + "_name_screen");
            c.birth_y = r.param("child_" + n + "_birth_y");
            c.birth_m = r.param("child_" + n + "_birth_m");
            c.birth_d = r.param("child_" + n + "_birth_d");
            c.sex_id = r.param("child_" + n + "_sex_id");
            Req.Upload cf = r.file("uploaded_child_asset_" + n);
            if (cf != null) Core.storeFace(st, c, cf);
        }
        Map<String, Object> data = Core.accountData(st, me);
        data.put("isJoinedFamily", "isJoinedFamily".equals(flag) ? 1 : 0);
        return Resp.ok(data).session(st.newSession(me.user_id));
    }

    static State.User newChild(State st, State.User manager, State.Family f) {
        State.User c = Core.newUser(st);
        c.is_akachan = "1";
        c.relationship_id = "8";
        c.manager_user_id = manager.user_id;
        c.family_id = f.family_id;
        c.mainFamilyId = f.family_id;
        st.join(c, f);
        return c;
    }

    private Object registChildUser(Req r) {
        State st = r.state;
        State.User me = r.requireUser();
        State.Family f = Core.myFamily(r, r.param("family_id"));
        State.User c = newChild(st, me, f);
        Core.applyProfile(r, c);
        Req.Upload face = r.file("uploaded_asset1");
        if (face != null) Core.storeFace(st, c, face);
        State.TmpUser t = st.tmpUsers.get(r.param("tmp_user_id", ""));
        if (t != null && f.tmpUsers.remove(t.tmp_user_id)) st.tmpUsers.remove(t.tmp_user_id);
        return Resp.ok(Resp.map("user", c));
    }

    // ---- passwords and mail ----

    private Object forgetPassword(Req r) {
        String mail = r.param("mail", "");
        for (State.User u : r.state.users.values()) {
            if (mail.equalsIgnoreCase(u.user_login_id)) {
                r.state.passwordResets.put(UUID.randomUUID().toString().replace("-", ""), u.user_id);
                return Resp.ok();
            }
        }
        return Resp.error("登録されていないメールアドレスです");
    }

    private Object updatePasswd(Req r) {
        State.User me = r.requireUser();
        String cur = r.param("current_user_login_pw", ""), next = r.param("user_login_pw", "");
        if (me.password == null || !me.password.equals(cur)) return fail("現在のパスワードが正しくありません");
        if (next.length() < 6) return fail("パスワードは6文字以上で入力してください");
        me.password = next;
        return Resp.ok();
    }

    /** ConfigChangeMailAddressActivity: a new login address, not held by another account. */
    private Object updateMailAddress(Req r) {
        State.User me = r.requireUser();
        String mail = r.param("user_login_id", "").trim();
        if (!mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail("メールアドレスが正しくありません");
        for (State.User u : r.state.users.values())
            if (u != me && mail.equalsIgnoreCase(u.user_login_id)) return fail("このメールアドレスはすでに登録されています");
        me.user_login_id = me.mail_address = mail;
        return Resp.ok();
    }

    /** Error envelope with the message also under "message" (ConfigChangePasswordActivity reads it). */
    private static Resp fail(String msg) { return Resp.error(msg).with("message", msg); }

    private Object saveMailAndPassword(Req r) {
        State.User me = r.requireUser();
        String mail = r.param("mail", "").trim(), pw = r.param("password", "");
        if (!mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return Resp.error("メールアドレスが正しくありません");
        if (pw.length() < 6) return Resp.error("パスワードは6文字以上で入力してください");
        for (State.User u : r.state.users.values())
            if (u != me && mail.equalsIgnoreCase(u.user_login_id)) return Resp.error("このメールアドレスはすでに登録されています");
        me.user_login_id = me.mail_address = mail;
        me.password = pw;
        return Resp.ok(Resp.map("user", me));
    }

    // ---- profiles ----

    private Object updateProfile(Req r) {
        State.User u = Core.visibleUser(r, r.param("user_id", r.requireUser().user_id));
        Core.applyProfile(r, u);
        Req.Upload face = r.file("uploaded_asset1");
        if (face != null) Core.storeFace(r.state, u, face);
        for (String fid : u.familyIds) { State.Family f = r.state.families.get(fid); if (f != null) f.updatedAt = State.now(); }
        return Resp.ok(Resp.map("user", u, "face_image_s3filename", u.face_image_s3filename));
    }

    private Object updateTmpUserProfile(Req r) {
        State.User me = r.requireUser();
        State.TmpUser t = r.state.tmpUsers.get(r.param("tmp_user_id", ""));
        if (t == null || !me.familyIds.contains(t.family_id)) return Resp.error("ユーザーが見つかりません");
        if (r.param("name_screen") != null) t.name_screen = r.param("name_screen");
        if (r.param("sex_id") != null) t.sex_id = r.param("sex_id");
        if (r.param("relationship_id") != null) t.relationship_id = r.param("relationship_id");
        String[] b = Core.birth(r);
        if (b != null) { t.birth_y = b[0]; t.birth_m = b[1]; t.birth_d = b[2]; }
        r.state.families.get(t.family_id).updatedAt = State.now();
        return Resp.ok(Resp.map("user", t));
    }
}
