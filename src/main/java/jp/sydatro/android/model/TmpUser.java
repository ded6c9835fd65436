/*
 * Keeps a temporary user locally in two tables. The tmp_user columns are saved through the
 * superclass save. Display fields such as screen name, birth parts, sex and face image, which are
 * not columns, are saved as key/value rows in TmpUserProfile. load reverses this by copying each
 * profile row into the public field named by its key through reflection. The remaining methods
 * send "addTmpUser" and "deleteTmpUser" requests, with results going to the caller's
 * WNEventListener, or remove the local row.
 */
package jp.sydatro.android.model;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import jp.sydatro.android.GlobalVars;
import jp.sydatro.android.database.DBHelper;
import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.lib.WNEventListener;
import jp.sydatro.android.network.SydatroNetworkRequest;

import org.json.JSONObject;

/**
 * 仮ユーザをローカル上で管理するためのモデル
 */
@DatabaseTable(tableName = "tmp_user")
public class TmpUser extends Person {
    private static final long serialVersionUID = 1L;
    private static final String TAG = TmpUser.class.getSimpleName();

    @DatabaseField(id = true)
    public String tmp_user_id;
    @DatabaseField
    public String family_id;
    @DatabaseField
    public String manager_user_id;
    @DatabaseField
    public String relationship_id;
    @DatabaseField
    public String is_invited;
    @DatabaseField
    public String invitation_date;
    @DatabaseField
    public String created_at;

    /**
     * These public fields have no DatabaseField; they persist only through profile rows, and their
     * names must match the strings in profileKeys for reflection to find them.
     */
    public String name_screen;
    public String birth_y;
    public String birth_m;
    public String birth_d;
    public String face_image_s3filename;
    public String s3headpath;
    public String sex_id;
    // プロフィールとして別テーブルに保存するフィールド名
    private final String[] profileKeys = { "name_screen", "birth_y", "birth_m", "birth_d", "sex_id",
        "relationship_id", "s3headpath", "face_image_s3filename" };

    public TmpUser() {}

    public TmpUser(JSONObject json) {
        super(json);
    }

    /**
     * If getDao throws before the query, the blank instance is returned. If no row matches,
     * queryForId yields null; with profile rows present, the reflection call then throws and is
     * logged, and in every case the result is null.
     */
    public static TmpUser load(String tmp_user_id) {
        DBHelper dbHelper = createDBHelper();
        TmpUser tmpUser = new TmpUser();
        try {
            Dao<TmpUser, String> dao = dbHelper.getDao(TmpUser.class);
            tmpUser = dao.queryForId(tmp_user_id);
            Dao<TmpUserProfile, String> dao_profile = dbHelper.getDao(TmpUserProfile.class);
            List<TmpUserProfile> profiles = dao_profile.query(dao_profile.queryBuilder().where()
                .eq("tmp_user_id", tmp_user_id).prepare());
            for (TmpUserProfile profile : profiles) {
                // profile.key must name a public String field of TmpUser; an unknown key throws
                // NoSuchFieldException, which is caught and stops applying the remaining profile
                // rows.
                tmpUser.getClass().getField(profile.key).set(tmpUser, profile.val);
            }
        } catch (Exception e) {
            ExceptionReport.log(e);
        } finally {
            dbHelper.close();
        }
        return tmpUser;
    }

    @Override
    public boolean save() {
        super.save();
        saveProfile();
        return true;
    }

    private void saveProfile() {
        final DBHelper dbHelper = createDBHelper();
        Dao<TmpUserProfile, String> dao = getDao(TmpUserProfile.class, dbHelper);
        try {
            final TmpUser user = this;
            final Dao<TmpUserProfile, String> typedDao = dao;
            TransactionManager.callInTransaction(dbHelper.getConnectionSource(), new Callable<Void>() {
                @Override
                public Void call() {
                    try {
                        // Writes all eight profile keys in one transaction, including null values.
                        // An exception stops the remaining keys, and because it is caught, the
                        // transaction ends normally.
                        for (int i = 0; i < profileKeys.length; i++) {
                            TmpUserProfile tmpUserProfile = new TmpUserProfile();
                            tmpUserProfile.tmp_user_id = tmp_user_id;
                            tmpUserProfile.key = profileKeys[i];
                            // The cast holds because every field listed in profileKeys is declared
                            // as String.
                            tmpUserProfile.val = (String) TmpUser.class.getField(tmpUserProfile.key).get(user);
                            // Upserts by tmp_user_id and key through TmpUserProfile.saveWithDao,
                            // so saving again updates values instead of adding duplicate pairs.
                            tmpUserProfile.saveWithDao(typedDao);
                        }
                    } catch (Exception e) {
                        ExceptionReport.log(e);
                    }
                    return null;
                }
            });
        } catch (SQLException e) {
            ExceptionReport.log(e);
        } finally {
            dbHelper.close();
        }
    }

    @Override
    public String getUserId() {
        return tmp_user_id;
    }

    @Override
    public String getFaceUrl() {
        if (face_image_s3filename == null || face_image_s3filename.equals("")) {
            return null;
        } else {
            return String.format("https://%s/%s/face/160/%s", GlobalVars.s3photoHost, s3headpath,
                face_image_s3filename);
        }
    }

    @Override
    public String getName() {
        return name_screen;
    }

    @Override
    public String getRelationshipId() {
        return relationship_id;
    }

    /**
     * 仮ユーザの作成
     * 
     * @param context Context
     * @param relationship_id relationship_id
     * @param listener WNEventListener
     */
    public static void addTmpUser(Context context, String relationship_id, WNEventListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("relationship_id", relationship_id);
        SydatroNetworkRequest sydatro = SydatroNetworkRequest.getInstance();
        // Only sends the request; nothing is stored locally here, and the response goes straight
        // to the caller's listener.
        sydatro.post(context, "addTmpUser", params, listener);
    }

    /**
     * ローカルの仮ユーザの削除
     * 
     * @param tmp_user_id tmp_user_id
     */
    public static void deleteLocalTmpUser(String tmp_user_id) {
        Dao<TmpUser, String> dao = getDao(TmpUser.class, createDBHelper());
        try {
            // Deletes only the tmp_user row; this user's profile rows in tmp_user_profile remain.
            dao.deleteById(tmp_user_id);
        } catch (SQLException e) {
            ExceptionReport.log(e);
        }
    }

    /**
     * 仮ユーザの削除
     * 
     * @param context Context
     * @param listener WNEventListener
     */
    public void deleteTmpUser(Context context, WNEventListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("tmp_user_id", tmp_user_id);
        SydatroNetworkRequest sydatro = SydatroNetworkRequest.getInstance();
        // Sends this instance's tmp_user_id to the server; the local row is left in place.
        sydatro.post(context, "deleteTmpUser", params, listener);
    }

    @Override
    public Date birthDate() {
        return super.birthDate(birth_y, birth_m, birth_d);
    }
}
