/*
 * Keeps app users in a local ORMLite "user" table, with extra fields held as key/value UserProfile
 * rows. load(user_id) reads the core row, copies each profile row onto the public field of the
 * same name by reflection, and caches the result for LIMIT milliseconds. loadOrCache serves users
 * from that cache. me() finds the row whose me column is set and keeps it in GlobalVars.me. save()
 * writes the core row through Person and then rewrites every profile row in one transaction, or
 * stores a user that has only a tmp_user_id as a TmpUser. Each database query shown here opens its
 * own DBHelper and closes it in a finally block.
 */
package jp.sydatro.android.model;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.table.DatabaseTable;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import jp.sydatro.android.GlobalVars;
import jp.sydatro.android.database.DBHelper;
import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.lib.WNEventListener;
import jp.sydatro.android.model.post.Reply;
import jp.sydatro.android.model.post.Tweet;
import jp.sydatro.android.network.SydatroNetworkRequest;
import jp.sydatro.android.util.WNSharedPreferences;
import jp.sydatro.android.util.WNTracker;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

@DatabaseTable(tableName = "user")
public class User extends Person {

    private static final long serialVersionUID = 1L;

    private static final String MOTHER_RELATIONSHIP_ID = "1";

    private static final String FATHER_RELATIONSHIP_ID = "2";

    private static final String GROUND_FATHER_RELATIONSHIP_ID = "3";

    private static final String GROUND_MOTHER_RELATIONSHIP_ID = "4";

    private static final String BROTHER_RELATIONSHIP_ID = "5";

    private static final String SISTER_RELATIONSHIP_ID = "6";

    private final static String MALE_SEX_ID = "1";

    private final static String FEMALE_SEX_ID = "2";

    /**
     * Lifetime of a cache entry in milliseconds, so 30000 keeps a loaded user for 30 seconds after
     * cacheUser.
     */
    private static final int LIMIT = 30000;

    // loaded users, each dropped again after LIMIT milliseconds
    private static Map<String, User> mUserCache = new HashMap<String, User>();
    /**
     * Created when the class is initialised, so removals run on the Looper of that thread;
     * Android's no-argument Handler constructor needs that thread to have a Looper.
     */
    private static Handler mHandler = new Handler();
    private static final String TAG = User.class.getSimpleName();

    @DatabaseField(id = true)
    public String user_id;

    @DatabaseField
    public String family_id;

    @DatabaseField
    public String user_login_id;

    @DatabaseField
    public String user_login_pw;

    /**
     * Not a table column: saveMeOnRegistered keeps it only in shared preferences under "uuid".
     */
    public String user_login_uuid;

    @DatabaseField
    public String manager_user_id;

    @DatabaseField
    public String user_login_tw;

    @DatabaseField
    public String user_login_fb;

    @DatabaseField
    public String user_login_sp;

    @DatabaseField
    public String facebook_access_token;

    @DatabaseField
    public String user_date_regist;

    @DatabaseField
    public String is_akachan;

    public String is_school;

    // non-null for the logged-in user
    @DatabaseField
    public String me;

    public String relationship_id;

    public String androidRegid;

    public String s3headpath;
    public String face_image_s3filename;

    public String birth_y;

    public String birth_m;

    public String birth_d;

    public String created_at;

    public String sex_id;

    public String name_screen;

    /**
     * When user_id is empty and this is set, isTmp sends save() down the TmpUser path.
     */
    public String tmp_user_id;

    public String is_invited;

    public String invitation_date;

    public String partner_id;

    public String partner_name;

    // 送り提携をするときに，送る側が送る健康記録データを登録しているかどうか
    public String is_post_health_data;

    // 健康記録をパートナーに見せるかどうか
    public String is_share_health_data;

    // fields stored as UserProfile rows
    private final String[] profileKeys = new String[] { "name_screen", "birth_y", "birth_m", "birth_d", "sex_id", "partner_id",
            "partner_name", "relationship_id", "s3headpath", "face_image_s3filename", "is_school", "is_share_health_data",
            "is_post_health_data", "androidRegid" };

    /**
     * Profile values for these keys only fill a field that is still null, so a value already on
     * the model is kept.
     */
    private static final String[] OVERWRITE_PROTECTED_KEYS = new String[] { "name_screen", "relationship_id" };

    public User() {
    }

    public User(JSONObject json) {
        super(json);
    }

    /**
     * Returns GlobalVars.me when it is set. Otherwise it finds the first row with a non-null me
     * column and reloads it through load(user_id), so that profile fields are filled, and stores
     * the result (possibly null) in GlobalVars.me. Returns null when no row is marked or the query
     * fails.
     */
    public final static User me() {
        if (GlobalVars.me != null) {
            return GlobalVars.me;
        }
        final Class<User> clazz = User.class;
        final DBHelper helper = createDBHelper();
        final Dao<User, String> dao = getDao(clazz, helper);
        try {
            User user = dao.queryForFirst(dao.queryBuilder().where().isNotNull("me").prepare());
            return user == null ? null : (GlobalVars.me = User.load(user.user_id));
        } catch (SQLException e) {
            WNTracker.sendException("failed in User.me() [" + e.getMessage() + "]");
            ExceptionReport.log(e);
        } finally {
            helper.close();
        }
        return null;
    }

    @NonNull
    public final static User meWithException() {
        User user = User.me();
        if (user == null) {
            throw new RuntimeException("me is null");
        }
        return user;
    }

    public final static User load() {
        return me();
    }

    /**
     * Always reads the database and replaces any cached entry for this id; loadOrCache is the
     * variant that reuses the cache.
     */
    public final static User load(String user_id) {
        final DBHelper helper = createDBHelper();
        User model = new User();
        try {
            final Dao<User, String> dao = helper.getDao(User.class);
            model = dao.queryForId(user_id);
            if (model == null) {
                return null;
            }
            // load all user profiles
            final Dao<UserProfile, String> userProfileDao = helper.getDao(UserProfile.class);
            // Each row names one public field; for unprotected keys a later row overwrites an
            // earlier one with the same key.
            List<UserProfile> profiles = userProfileDao.query(userProfileDao.queryBuilder().where().eq("user_id", user_id)
                    .prepare());
            for (UserProfile profile : profiles) {
                User.mergeUserProfileIntoCore(model, profile.key, profile.val);
            }
            model.birthDate(); // init keys
        } catch (SQLException e) {
            ExceptionReport.log(e);
            return null;
        } catch (Exception e) {
            ExceptionReport.log(e);
        } finally {
            helper.close();
        }
        // Reached also after a caught profile merge exception, so a partly merged user is cached
        // and returned. A missing row or a failed query returns null without caching.
        User.cacheUser(user_id, model);
        return model;
    }

    /**
     * getField only finds public fields, so an unknown key throws NoSuchFieldException, which load
     * catches with its generic Exception handler.
     */
    private static void mergeUserProfileIntoCore(User model, String key, String val) throws NoSuchFieldException,
            IllegalAccessException {
        final Field keyField = model.getClass().getField(key);
        if (keyField.get(model) == null || !Arrays.asList(OVERWRITE_PROTECTED_KEYS).contains(key)) {
            // protected keys are only filled while still empty
            keyField.set(model, val);
        }
    }

    /**
     * Returns the cached value while its entry exists, otherwise a fresh load that caches again; a
     * cached entry is never null, because load returns before caching when the row is missing.
     */
    public final static User loadOrCache(String user_id) {
        if (User.mUserCache.containsKey(user_id)) {
            return User.mUserCache.get(user_id);
        }
        return User.load(user_id);
    }

    // within LIMIT, only the previous cache result is returned. A new value
    // is loaded after LIMIT
    private final static void cacheUser(final String user_id, User user) {
        User.mUserCache.put(user_id, user);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                User.mUserCache.remove(user_id);
            }
        }, LIMIT);
    }

    /**
     * Reads the core rows through the inherited loadAll, then reloads each one by id to attach
     * profiles, opening one DBHelper per user; an element is null when its reload hits
     * SQLException.
     */
    public final static List<User> loadAllWithProfile() {
        List<User> users = User.loadAll(User.class);
        List<User> list = new ArrayList<User>();
        for (User user : users) {
            list.add(User.load(user.user_id));
        }
        return list;
    }

    @Override
    public boolean save() {
        if (this.isTmp()) {
            return this.toTmp().save();
        } else {
            if (!super.save()) {
                return false;
            }
            this.saveProfile();
        }
        return true;
    }

    private void saveProfile() {
        final Class<UserProfile> clazz = UserProfile.class;
        final DBHelper helper = createDBHelper();
        final Dao<UserProfile, String> dao = getDao(clazz, helper);
        synchronized (helper) {
            try {
                final User user = this;
                // Failures inside the callable are logged and rethrown, so the transaction is
                // rolled back and no partial profile set is committed.
                TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        try {
                            // Every key in profileKeys is passed to saveWithDao on each save,
                            // including keys whose field is null.
                            for (int i = 0; i < profileKeys.length; i++) {
                                UserProfile profile = new UserProfile();
                                profile.user_id = User.this.user_id;
                                profile.key = profileKeys[i];
                                // The cast requires each listed field to be a String, and a key
                                // with no public field throws NoSuchFieldException here.
                                profile.val = (String) User.class.getField(profile.key).get(user);
                                profile.saveWithDao(dao);
                            }
                        } catch (Exception e) {
                            ExceptionReport.log(e);
                            throw e;
                        }
                        return null;
                    }
                });
            } catch (SQLException e) {
                ExceptionReport.log(e);
            } finally {
                helper.close();
            }
        }
    }

    @Override
    public Date birthDate() {
        return super.birthDate(this.birth_y, this.birth_m, this.birth_d);
    }


    /**
     * Unlike isFacebookUser, one Twitter or Facebook login id is enough, and whitespace-only text
     * counts as non-empty.
     */
    public Boolean isSocialUser() {
        return StringUtils.isNotEmpty(user_login_tw) || StringUtils.isNotEmpty(user_login_fb);
    }


    public boolean isAkachan() {
        return this.is_akachan != null && this.is_akachan.equals("1") ? true : false;
    }

    public boolean isSchool() {
        return this.is_school != null && this.is_school.equals("1") ? true : false;
    }

    @Override
    public String getUserId() {
        return this.user_id;
    }


    public String getFamilyId() {
        return this.family_id;
    }


    public String getLoginId() {
        return this.user_login_id;
    }


    public String getPassword() {
        return this.user_login_pw;
    }


    public String getFacebookAccessToken() {
        return this.facebook_access_token;
    }


    /**
     * Removes every "--fb--" marker, so "--fb--12345" gives "12345"; null or empty is returned
     * unchanged.
     */
    public String getFacebookUserId() {
        if (StringUtils.isNotEmpty(this.user_login_fb)) {
            return this.user_login_fb.replace("--fb--", "");
        } else {
            return this.user_login_fb;
        }
    }


    private String getUuid() {
        throw new RuntimeException("You cannot call this method.");
    }


    @Override
    public String getFaceUrl() {
        if (this.face_image_s3filename == null || this.face_image_s3filename.equals("")) {
            return null;
        }
        return String.format("https://%s/%s/face/160/%s", GlobalVars.s3photoHost, this.s3headpath, this.face_image_s3filename);
    }


    @Override
    public String getName() {
        return name_screen;
    }


    @Override
    public String getRelationshipId() {
        String result = this.relationship_id;
        if (this.relationship_id == null) {
            return "";
        }
        return result;
    }

    public boolean isMother() {
        // Compares against the same value as MOTHER_RELATIONSHIP_ID.
        return "1".equals(getRelationshipId());
    }

    public boolean isFather() {
        return FATHER_RELATIONSHIP_ID.equals(getRelationshipId());
    }

    public boolean isGrandFather() {
        return GROUND_FATHER_RELATIONSHIP_ID.equals(getRelationshipId());
    }

    public boolean isGrandMother() {
        return GROUND_MOTHER_RELATIONSHIP_ID.equals(getRelationshipId());
    }

    public boolean isBrother() {
        return BROTHER_RELATIONSHIP_ID.equals(getRelationshipId());
    }

    public boolean isSister() {
        return SISTER_RELATIONSHIP_ID.equals(getRelationshipId());
    }

    public boolean isMale() {
        return MALE_SEX_ID.equals(this.sex_id);
    }

    public boolean isFemale() {
        return FEMALE_SEX_ID.equals(this.sex_id);
    }

    /**
     * Both login id and password must hold non-whitespace text.
     */
    public boolean isNormalUser() {
        return StringUtils.isNotBlank(user_login_id) && StringUtils.isNotBlank(user_login_pw) ? true : false;
    }


    public boolean isFacebookUser() {
        return StringUtils.isNotBlank(facebook_access_token) && StringUtils.isNotBlank(user_login_fb) ? true : false;
    }


    /**
     * Only sends the server request; local rows are left untouched, and the outcome arrives
     * through listener.
     */
    public void deleteUser(Context context, final WNEventListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", this.user_id);
        SydatroNetworkRequest.getInstance().post(context, "deleteUser", params, listener);
    }

    /**
     * user_id is a String column, so the smallest id is chosen by text order, for example "10"
     * before "9". Returns "" when no row has is_akachan "1" or the query fails.
     */
    public static String getFirstAkachanUserId() {
        Class<User> clazz = User.class;
        DBHelper helper = createDBHelper();
        Dao<User, String> dao = getDao(clazz, helper);
        try {
            List<User> users = dao.query(dao.queryBuilder().orderBy("user_id", true).limit((long) 1).where().eq("is_akachan", "1")
                    .prepare());
            if (users.size() == 0) {
                return "";
            }
            return users.get(0).user_id;
        } catch (SQLException e) {
            ExceptionReport.log(e);
        } finally {
            helper.close();
        }
        return "";
    }

    /**
     * Deletes the user together with their tweets, replies, user data, notices, photos and profiles.
     */
    @Override
    public void delete() {
        // Rows in the dependent tables keyed by user_id are removed before the user row itself.
        String userId = this.user_id;
        Tweet.deleteByUserId(userId);
        Reply.deleteByUserId(userId);
        UserData.deleteByUserId(userId);
        Notice.deleteByUserId(userId);
        Photo.deleteByUserId(userId);
        UserProfile.deleteByUserId(userId);
        super.delete();
    }


    /**
     * Relationship takes precedence over sex: relationship "3" gives "senior" whatever sex_id
     * holds, while relationship "" with sex_id "2" or null gives "mama".
     */
    public String getFriendInvitationLabelByStatus() {
        if ("2".equals(this.getRelationshipId())) {
            return "papa";
        } else if ("1".equals(this.getRelationshipId())) {
            return "mama";
        } else if ("3".equals(this.getRelationshipId()) || "4".equals(this.getRelationshipId())) {
            return "senior";
        } else { // no matching relationship: fall back to sex
            if ("1".equals(this.sex_id)) {
                return "papa";
            }
            return "mama";
        }
    }

    public static String getUserIdForDisplayFromMe() {
        User user = User.me();
        // Returns the literal text "NULL" when nobody is logged in, so the result can always be
        // shown.
        return user == null ? "NULL" : user.user_id;
    }

    public static boolean hasOwnChildren() {
        if (getCountOwnChildren() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Requires a logged-in user: when User.me() returns null, the getUserId call throws
     * NullPointerException, which the SQLException handler does not catch. Returns 0 when the
     * query fails.
     */
    private static long getCountOwnChildren() {
        Class<User> clazz = User.class;
        DBHelper helper = createDBHelper();
        Dao<User, String> dao = getDao(clazz, helper);
        long count = 0;
        try {
            count = dao.queryBuilder().where().eq("manager_user_id", User.me().getUserId()).and().eq("is_akachan", 1).countOf();
        } catch (SQLException e) {
            ExceptionReport.log(e);
        } finally {
            helper.close();
        }
        return count;
    }

    /**
     * Same filter as getCountOwnChildren; returns an empty list rather than null when the query
     * fails.
     */
    public static List<User> getOwnChildren() {
        Class<User> clazz = User.class;
        DBHelper helper = createDBHelper();
        Dao<User, String> dao = getDao(clazz, helper);
        List<User> users = null;
        try {
            users = dao.query(dao.queryBuilder().where().eq("manager_user_id", User.me().getUserId()).and().eq("is_akachan", 1).prepare());
        } catch (SQLException e) {
            ExceptionReport.log(e);
            return new ArrayList<User>();
        } finally {
            helper.close();
        }
        return users;
    }

    // whether this user is a child managed by me
    public boolean isOwnChild() {
        Class<User> clazz = User.class;
        DBHelper helper = createDBHelper();
        Dao<User, String> dao = getDao(clazz, helper);
        try {
            // user_id is the primary key, so the count is 0 or 1. As with the other child queries,
            // having no logged-in user throws NullPointerException.
            long count = dao.queryBuilder().where().eq("manager_user_id", User.me().getUserId()).and().eq("is_akachan", 1).and()
                    .eq("user_id", this.user_id).countOf();
            return count == 1 ? true : false;
        } catch (SQLException e) {
            ExceptionReport.log(e);
        } finally {
            helper.close();
        }
        return false;
    }

    public boolean isMe() {
        User me = User.me();
        // False when nobody is logged in or when either id is missing.
        return me != null && me.getUserId() != null && me.getUserId().equals(this.getUserId());
    }

    private boolean isTmp() {
        return StringUtils.isEmpty(this.user_id) && StringUtils.isNotEmpty(this.tmp_user_id);
    }

    private TmpUser toTmp() {
        TmpUser tmpUser = new TmpUser();
        // getFields lists public fields, including inherited ones. Each is copied from the
        // same-named public field of this User, and a failed copy is logged and leaves that
        // TmpUser field at its default.
        for (Field field : tmpUser.getClass().getFields()) {
            try {
                field.set(tmpUser, this.getClass().getField(field.getName()).get(this));
            } catch (IllegalAccessException | NoSuchFieldException e) {
                ExceptionReport.log(e);
            }
        }
        return tmpUser;
    }

    public void saveMeOnRegistered(Context context) {
        // Clearing GlobalVars.me makes the next me() query the database, where this row is marked
        // once save() succeeds.
        WNSharedPreferences.INSTANCE.putString(context, "uuid", this.user_login_uuid);
        this.me = "1";
        GlobalVars.me = null;
        this.save();
    }
}
