// Stand-in for the app's own backend server (not available): families — create, switch, rename,
// colour, leave, remove members, tmp (not yet registered) members and invitations with a hash,
// sharing children between families, print auto-selection.
package stubs.backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FamilyRoutes implements Routes {
    @Override
    public void register(BackendServer s) {
        s.mode("switchFamilies", r -> {
            State.User me = r.requireUser();
            Core.switchTo(me, Core.myFamily(r, r.param("family_id")));
            return Resp.ok(Core.accountData(r.state, me));
        });
        s.mode("createNewFamily", this::createNewFamily);
        s.mode("editFamilyName", r -> {
            State.Family f = Core.myFamily(r, r.param("family_id"));
            f.family_name = r.param("family_name", "");
            f.updatedAt = State.now();
            return Resp.ok(Resp.map("family", f));
        });
        s.mode("changeFamilyColor", r -> {
            State.Family f = Core.myFamily(r, r.param("family_id"));
            int c = Core.toInt(r.param("color"), 0);
            if (c < 1 || c > 6) return Resp.error("色が正しくありません");
            f.color = String.valueOf(c);
            f.updatedAt = State.now();
            return Resp.ok(Resp.map("family", f));
        });
        s.mode("getStatusOfLeaveUser", r -> {
            State.User me = r.requireUser();
            State.Family f = Core.myFamily(r, r.param("family_id"));
            boolean realUser = false;
            for (State.User u : r.state.members(f)) if (u != me && !"1".equals(u.is_akachan)) realUser = true;
            return Resp.ok(Resp.map("hasOwnChildren", !ownChildrenIn(r.state, me, f).isEmpty(),
                    "isSchool", "1".equals(me.is_school), "hasRealUser", realUser));
        });
        s.mode("leaveFamily", this::leaveFamily);
        s.mode("getStatusOfDeleteUser", r -> {
            State.User u = Core.visibleUser(r, r.param("user_id"));
            State.Family f = r.state.familyOf(r.requireUser());
            return Resp.ok(Resp.map("isSchool", "1".equals(u.is_school), "hasOwnChildren", !ownChildrenIn(r.state, u, f).isEmpty(),
                    "isContractor", f.wpps && u.user_id.equals(f.managerId)));
        });
        s.mode("deleteUser", this::deleteUser);
        s.mode("getChildStatus", r -> {
            State.User c = Core.visibleUser(r, r.param("user_id"));
            State.Family cur = r.state.familyOf(r.requireUser());
            return Resp.ok(Resp.map("hasFamilies", c.familyIds.size() > 1, "isMainFamily", cur.family_id.equals(c.mainFamilyId)));
        });
        s.mode("removeChildFromAllFamilies", r -> {
            State.User c = Core.visibleUser(r, r.param("user_id"));
            if (!"1".equals(c.is_akachan)) return Resp.error("子どもではありません");
            for (String fid : new ArrayList<>(c.familyIds)) r.state.leave(c, r.state.families.get(fid));
            r.state.users.remove(c.user_id);
            return Resp.ok();
        });
        s.mode("getAllOwnChildrenCount", r -> Resp.ok(Resp.map("count", ownChildren(r.state, r.requireUser()).size())));
        s.mode("getAllOwnChildren", r -> {
            List<Object> l = new ArrayList<>();
            for (State.User c : ownChildren(r.state, r.requireUser()))
                l.add(Resp.map("user_id", c.user_id, "name_screen", c.name_screen, "s3headpath", c.s3headpath,
                        "face_image_s3filename", c.face_image_s3filename == null ? "" : c.face_image_s3filename));
            return Resp.ok(Resp.map("children", l));
        });
        s.mode("getChildSharingStatus", r -> {
            State.User me = r.requireUser();
            State.User c = Core.visibleUser(r, r.param("user_id"));
            List<Object> l = new ArrayList<>();
            for (String fid : c.familyIds)
                if (me.familyIds.contains(fid))
                    l.add(fid.equals(c.mainFamilyId) ? Resp.map("family_id", fid, "is_main_family", 1) : Resp.map("family_id", fid));
            return Resp.ok(Resp.map("statuses", l));
        });
        s.mode("shareChild", r -> {
            State.User c = ownChild(r);
            r.state.join(c, Core.myFamily(r, r.param("family_id")));
            return Resp.ok();
        });
        s.mode("removeChild", r -> {
            State.User c = ownChild(r);
            State.Family f = Core.myFamily(r, r.param("family_id"));
            if (f.family_id.equals(c.mainFamilyId)) return Resp.error("登録した家族からは外せません");
            r.state.leave(c, f);
            if (f.family_id.equals(c.family_id)) c.family_id = c.mainFamilyId;
            return Resp.ok();
        });
        s.mode("addTmpUser", r -> {
            State.User me = r.requireUser();
            State.Family f = r.state.familyOf(me);
            State.TmpUser t = new State.TmpUser();
            t.tmp_user_id = r.state.nextId();
            t.family_id = f.family_id;
            t.manager_user_id = me.user_id;
            t.relationship_id = r.param("relationship_id", "1");
            t.created_at = State.now();
            r.state.tmpUsers.put(t.tmp_user_id, t);
            f.tmpUsers.add(t.tmp_user_id);
            f.updatedAt = State.now();
            return Resp.ok(Resp.map("user", t));
        });
        s.mode("deleteTmpUser", r -> {
            State.TmpUser t = tmpUser(r);
            r.state.families.get(t.family_id).tmpUsers.remove(t.tmp_user_id);
            r.state.families.get(t.family_id).updatedAt = State.now();
            r.state.tmpUsers.remove(t.tmp_user_id);
            return Resp.ok();
        });
        s.mode("invitationMailText", this::invitationMailText);
        s.mode("getPrintAutoSelectableFamily", r -> {
            List<String> ids = new ArrayList<>();
            for (State.Family f : r.state.familiesOf(r.requireUser())) if (f.printAutoSelection) ids.add(f.family_id);
            return Resp.ok(Resp.map("printAutoSelectableFamily", ids));
        });
        s.mode("savePrintAutoSelectionStatus", r -> {
            Core.myFamily(r, r.param("family_id")).printAutoSelection = "1".equals(r.param("status"));
            return Resp.ok();
        });
        // Invitation link target: shows who invites to which family (the app opens it with invitation_h).
        s.route("GET", "/invitation/", r -> Resp.bytes(("<html><body><p>" + html(r.param("manager_name", ""))
                + " / " + html(r.param("family_name", "")) + "</p></body></html>").getBytes("UTF-8"), "text/html; charset=utf-8"));
    }

    private static String html(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

    /** Children this user registered (manager_user_id), in any family. */
    static List<State.User> ownChildren(State st, State.User me) {
        List<State.User> l = new ArrayList<>();
        for (State.User u : st.users.values()) if ("1".equals(u.is_akachan) && me.user_id.equals(u.manager_user_id)) l.add(u);
        return l;
    }

    static List<State.User> ownChildrenIn(State st, State.User me, State.Family f) {
        List<State.User> l = new ArrayList<>();
        for (State.User c : ownChildren(st, me)) if (f.members.contains(c.user_id)) l.add(c);
        return l;
    }

    private static State.User ownChild(Req r) {
        State.User c = r.state.users.get(r.param("user_id", ""));
        if (c == null || !r.requireUser().user_id.equals(c.manager_user_id)) throw new Resp.Fail(Resp.error("子どもが見つかりません"));
        return c;
    }

    private static State.TmpUser tmpUser(Req r) {
        State.TmpUser t = r.state.tmpUsers.get(r.param("tmp_user_id", ""));
        if (t == null || !r.requireUser().familyIds.contains(t.family_id)) throw new Resp.Fail(Resp.error("ユーザーが見つかりません"));
        return t;
    }

    private Object createNewFamily(Req r) {
        State st = r.state;
        State.User me = r.requireUser();
        State.Family f = Core.newFamily(st, r.param("family_name", ""), me);
        st.join(me, f);
        for (String id : r.list("children_user_id")) {
            State.User c = st.users.get(id);
            if (c != null && me.user_id.equals(c.manager_user_id)) st.join(c, f);
        }
        Core.switchTo(me, f);
        return Resp.ok(Core.accountData(st, me));
    }

    private Object leaveFamily(Req r) {
        State st = r.state;
        State.User me = r.requireUser();
        State.Family f = Core.myFamily(r, r.param("family_id"));
        boolean current = f.family_id.equals(me.family_id);
        st.leave(me, f);
        for (State.User c : ownChildrenIn(st, me, f)) {
            if (f.family_id.equals(c.mainFamilyId)) continue;
            st.leave(c, f);
        }
        boolean adultsLeft = false;
        for (State.User u : st.members(f)) if (!"1".equals(u.is_akachan)) adultsLeft = true;
        if (!adultsLeft) {
            for (State.User u : st.members(f)) { st.leave(u, f); if (u.familyIds.isEmpty()) st.users.remove(u.user_id); }
            for (String t : f.tmpUsers) st.tmpUsers.remove(t);
            st.families.remove(f.family_id);
        }
        if (!current) return Resp.ok(Resp.map("isCurrent", 0));
        State.Family next = me.familyIds.isEmpty() ? null : st.families.get(me.familyIds.get(0));
        if (next == null) { next = Core.newFamily(st, "", me); st.join(me, next); }
        Core.switchTo(me, next);
        Map<String, Object> data = Core.accountData(st, me);
        data.put("isCurrent", 1);
        return Resp.ok(data);
    }

    private Object deleteUser(Req r) {
        State st = r.state;
        State.User me = r.requireUser();
        State.User u = Core.visibleUser(r, r.param("user_id"));
        if (u == me) return Resp.error("自分自身は削除できません");
        State.Family f = st.familyOf(me);
        if (!f.members.contains(u.user_id)) return Resp.error("ユーザーが見つかりません");
        st.leave(u, f);
        f.removedUserIds.add(u.user_id);
        boolean wasCurrent = f.family_id.equals(u.family_id);
        if (wasCurrent) u.family_id = u.familyIds.isEmpty() ? null : u.familyIds.get(0);
        if (wasCurrent && !"1".equals(u.is_akachan)) u.deletedMessage = "「" + f.family_name + "」から外れました";
        if ("1".equals(u.is_akachan) && u.familyIds.isEmpty()) st.users.remove(u.user_id);
        if (!"1".equals(u.is_akachan) && u.familyIds.isEmpty()) {
            State.Family own = Core.newFamily(st, "", u);
            st.join(u, own);
            Core.switchTo(u, own);
        }
        return Resp.ok();
    }

    private Object invitationMailText(Req r) {
        State.User me = r.requireUser();
        State.TmpUser t = tmpUser(r);
        if (t.invHash == null) t.invHash = UUID.randomUUID().toString().replace("-", "");
        r.state.invitations.put(t.invHash, t.family_id);
        t.is_invited = "1";
        t.invitation_date = State.now();
        State.Family f = r.state.families.get(t.family_id);
        String url;
        try {
            url = Core.base(r) + "/invitation/?invitation_h=" + t.invHash
                    + "&manager_name=" + java.net.URLEncoder.encode(Core.name(me), "UTF-8")
                    + "&family_name=" + java.net.URLEncoder.encode(f.family_name, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) { throw new RuntimeException(e); }
        String text = Core.name(me) + "さんから「" + f.family_name + "」への招待が届いています。\n" + url;
        return Resp.ok(Resp.map("invite_mail_subject_prefix", "【" + f.family_name + "】", "invite_mail_text", text,
                "invite_mail_text_sms", text, "invitation_hash", t.invHash, "url", url));
    }
}
