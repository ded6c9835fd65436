/*
 * Stores families in the ORMLite "family" table and answers questions about the signed-in user's
 * family and its members, using Me for the current user and family ids. A lookup by id never
 * returns null: an id with no stored row yields a default Family with an empty name and color 1.
 * loadAll likewise falls back to the current family when the table is empty. getFamilyCount and
 * hasMultiFamily count only stored rows. Color is kept as a decimal string and converted by
 * getColor and setColor.
 */
package jp.sydatro.android.model;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.annotation.Nullable;

import jp.sydatro.android.R;
import jp.sydatro.android.database.DBHelper;
import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.util.Me;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

@DatabaseTable(tableName = "family")
public class Family extends ModelBase {

    private static final long serialVersionUID = 1L;

    @SuppressWarnings("unused")
    private static final String TAG = Family.class.getSimpleName();

    /**
     * The color given to a default Family created for an id that has no stored row.
     */
    private static final int DEFAULT_COLOR = 1;

    public static final String KEY_LAST_FAMILY_ID = "familyId";

    /**
     * Primary key; updateFamily deletes and rewrites the row by this value.
     */
    @DatabaseField(id = true)
    public String family_id;

    @DatabaseField
    public String family_name;

    /**
     * Holds an int as text. getColor parses it, and setColor writes it.
     */
    @DatabaseField
    public String color;

    public Family() {
    }

    public Family(JSONObject data) {
        super(data);
    }

    /**
     * When the table is empty, this returns a one-element list holding the current family. That
     * element is null if Me has no family id.
     */
    public static List<Family> loadAll() {

        List<Family> familyList = loadAll(Family.class);

        //データ0件時の処理
        if(familyList == null || familyList.size() == 0){
            familyList = new ArrayList<>();
            familyList.add(getCurrentFamily());
        }
        return familyList;
    };

    /**
     * Never returns null. An unknown id gives getDefaultFamily(familyId) instead of a stored row.
     */
    public static Family loadById(String familyId) {
        Family family = loadById(Family.class, familyId);

        //データ0件時の処理
        if(family == null){
            return getDefaultFamily(familyId);

        }
        return family;
    }

    /**
     * Returns every stored user except the signed-in one, oldest registration first. Each user is
     * re-read through User.load. Returns an empty list when no one is signed in.
     */
    public static List<User> getActiveFamilyUsers() {
        List<User> retList = new ArrayList<>();

        // 自分のIDを取得
        String userId = Me.getUserId();
        if (userId == null) {
            return retList;
        }

        Class<User> clazz = User.class;
        DBHelper helper = createDBHelper();
        Dao<User, String> dao = getDao(clazz, helper);

        try {
            QueryBuilder<User, String> db = dao.queryBuilder();

            db.orderBy("user_date_regist", true);
            Where<User, String> where = db.where();
            where.ne("user_id", userId);
            List<User> users = dao.query(db.prepare());

            for (User user : users) {
                //再度取り直す
                User saveUser = User.load(user.user_id);

                retList.add(saveUser);
            }
        } catch (SQLException e) {
            ExceptionReport.log(e);
        } finally {
            helper.close();
        }

        return retList;
    }

    /**
     * Same as getActiveFamilyUsers, but it only keeps users whose is_akachan column is "1".
     */
    public static List<User> getActiveChildMembers() {
        List<User> retList = new ArrayList<>();

        // 自分のIDを取得
        String userId = Me.getUserId();
        if (userId == null) {
            return retList;
        }

        Class<User> clazz = User.class;
        DBHelper helper = createDBHelper();
        Dao<User, String> dao = getDao(clazz, helper);

        try {
            QueryBuilder<User, String> db = dao.queryBuilder();

            db.orderBy("user_date_regist", true);
            Where<User, String> where = db.where();
            where.ne("user_id", userId)
                    .and()
                    .eq("is_akachan", "1");
            List<User> users = dao.query(db.prepare());

            for (User user : users) {
                //再度取り直す
                User saveUser = User.load(user.user_id);

                retList.add(saveUser);
            }
        } catch (SQLException e) {
            ExceptionReport.log(e);
        } finally {
            helper.close();
        }

        return retList;
    }

    /**
     * 仮登録ユーザリストを取得します。
     * @return 仮登録ユーザリスト
     */
    public static List<TmpUser> getTmpFamilyUsers() {
        // Returns all temporary users in creation order. Unlike the member queries, it does not
        // depend on who is signed in.
        List<TmpUser> retList = new ArrayList<>();

        Class<TmpUser> clazz = TmpUser.class;
        DBHelper helper = createDBHelper();
        Dao<TmpUser, String> dao = getDao(clazz, helper);

        try {
            QueryBuilder<TmpUser, String> db = dao.queryBuilder();

            db.orderBy("created_at", true);
            List<TmpUser> users = dao.query(db.prepare());

            for (TmpUser user : users) {
                //再度取り直す
                TmpUser saveUser = TmpUser.load(user.tmp_user_id);

                retList.add(saveUser);
            }
        } catch (SQLException e) {
            ExceptionReport.log(e);
        } finally {
            helper.close();
        }

        return retList;
    }

    /**
     * Null only when Me has no family id; otherwise loadById supplies a stored or default family.
     */
    @Nullable
    public static Family getCurrentFamily() {
        String familyId = Me.getFamilyId();
        if (familyId == null) {
            return null;
        }
        return loadById(familyId);
    }


    /**
     * Returns "" both when there is no current family and when its name is null or empty, never
     * null.
     */
    public static String getCurrentFamilyName() {
        Family family = getCurrentFamily();
        if (family == null) return "";
        String familyName = family.getFamilyName();
        if (StringUtils.isNotEmpty(familyName)) {
            return familyName;
        } else {
            return "";
        }
    }

    /**
     * 未保存の場合用のデフォルトFamily
     * @param familyId ファミリーID
     */
    private static Family getDefaultFamily(String familyId){
        Family family = new Family();
        family.setFamilyId(familyId);
        family.setFamilyName("");
        family.setColor(Family.DEFAULT_COLOR);
        return family;
    }

    /**
     * ファミリーの一覧を取得します。現在のファミリーが先頭になります。
     * @return ファミリーの一覧
     */
    public static List<Family> getFamilies() {
        // Puts the current family first and the other stored families after it. For example, with
        // current "A" and stored A, B, C, the query returns B and C, and A is then inserted at
        // index 0. If the query fails, the result is just the current family, and with no family
        // id it is empty.
        List<Family> retList = new ArrayList<>();

        // 自分のファミリーIDを取得
        String familyId = Me.getFamilyId();
        if (familyId == null) {
            return retList;
        }

        Class<Family> clazz = Family.class;
        DBHelper helper = createDBHelper();
        Dao<Family, String> dao = getDao(clazz, helper);
        try {
            QueryBuilder<Family,String> db = dao.queryBuilder();
            Where<Family,String> where = db.where();
            // 現在のファミリーを除外します。
            where.ne("family_id", familyId);
            retList = dao.query(db.prepare());
        } catch (SQLException e) {
            ExceptionReport.log(e);
        } finally {
            helper.close();
        }

        // 現在のファミリーを先頭に追加します。
        retList.add(0, loadById(familyId));

        return retList;
    }


    /**
     * Counts stored rows only, so it can be 0 even when loadAll() returns the current family as a
     * fallback.
     */
    public static int getFamilyCount(){

        return loadAll(Family.class).size();
    }

    public static void deleteFamily(String familyId){

        DBHelper helper = createDBHelper();
        try {
            Dao<Family, String> dao = helper.getDao(Family.class);
            DeleteBuilder<Family, String> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq("family_id", familyId);
            deleteBuilder.delete();
        } catch (SQLException e) {
            ExceptionReport.log(e);
        } finally {
            helper.close();
        }
    }

    /**
     * True only when at least two family rows are stored.
     */
    public static boolean hasMultiFamily(){

        if(getFamilyCount() > 1){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Goes through loadAll(), so an empty table still matches the current family id. For example,
     * with no rows and current family "A", contains("A") is true. Null entries from that fallback
     * are skipped.
     */
    public static boolean contains(String familyId) {

        List<Family> families = Family.loadAll();

        boolean contains = false;
        for (Family family : families) {
            if (family == null) continue;
            if (family.getFamilyId().equals(familyId)) {
                contains = true;
                break;
            }
        }

        return contains;
    }

    /**
     * Deletes this family's row and writes it again in one transaction, so a failed write also
     * undoes the delete.
     */
    public void updateFamily(){
        DBHelper helper = createDBHelper();

        try {
            TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Void>() {
                public Void call() throws Exception {

                    Dao<Family, String> dao = helper.getDao(Family.class);
                    DeleteBuilder<Family, String> deleteBuilder = dao.deleteBuilder();
                    deleteBuilder.where().eq("family_id", Family.this.family_id);
                    deleteBuilder.delete();
                    dao.createOrUpdate(Family.this);
                    return null;
                }
            });

        } catch (SQLException e) {
            ExceptionReport.log(e);
        } finally {
            helper.close();
        }
    }

    public String getFamilyId() {
        return family_id;
    }

    private void setFamilyId(String familyId) {
        family_id = familyId;
    }

    public String getFamilyName() {
        return family_name;
    }

    public void setFamilyName(String familyName) {
        family_name = familyName;
    }

    /**
     * Uses the stored name when there is one. Otherwise it formats default_family_name with the
     * user's name, or with default_user_name when Me has no name.
     */
    public String getFamilyNameOnDisplay(Context ctx) {
        String familyName;
        if (StringUtils.isEmpty(family_name)) {
            familyName = ctx.getString(R.string.default_family_name, StringUtils.defaultString(Me.getUserName(), ctx.getString(R.string.default_user_name)));
        } else {
            familyName = family_name;
        }
        return familyName;
    }

    /**
     * Throws NumberFormatException when color is null or not a decimal number.
     */
    public int getColor() {
        return Integer.valueOf(color);
    }

    public void setColor(int color) {
        this.color = String.valueOf(color);
    }
}
