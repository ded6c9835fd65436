/*
 * Stores links between albums and photos in the r_album_photo table through ORMLite, and offers
 * reads, inserts and deletes on them. Most methods open their own DBHelper and get a DAO from it,
 * while saveIfNotExists works on a DAO the caller passes in. Reads close their helper in a finally
 * block, log SQLExceptions through ExceptionReport and then return an empty list or null instead
 * of throwing.
 */
package jp.sydatro.android.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import jp.sydatro.android.database.DBHelper;
import jp.sydatro.android.lib.ExceptionReport;

import org.json.JSONObject;

@DatabaseTable(tableName = "r_album_photo")
public class RAlbumPhoto extends ModelBase {

    private static final long serialVersionUID = 1L;
    private static final String TAG = RAlbumPhoto.class.getSimpleName();

    /**
     * album_id is the id column, so it is the String key of the DAOs used here.
     */
    @DatabaseField(id = true)
    public String album_id;

    @DatabaseField
    public String photo_id;

    public RAlbumPhoto() {
        ;
    }

    public RAlbumPhoto(JSONObject json) {

        super(json);
    }

    public RAlbumPhoto(RAlbumPhoto model) {

        super(model);
    }

    public RAlbumPhoto(String album_id, String photo_id) {
        this.album_id = album_id;
        this.photo_id = photo_id;
    }

    /**
     * Only photo_id is selected, so each loaded model has just that field filled. A failed query
     * is logged and yields the ids gathered so far, which is usually an empty list and never null.
     */
    public List<String> findPhotoIds(String album_id) {
        DBHelper helper = createDBHelper();
        Dao<ModelBase, String> dao = getDao(helper);
        List<String> results = new ArrayList<String>();
        try {
            List<ModelBase> modelResults = dao.query(dao.queryBuilder().selectColumns("photo_id").where().eq("album_id", album_id).prepare());
            for (int i = 0; i < modelResults.size(); i++) {
                RAlbumPhoto album_photo = (RAlbumPhoto) modelResults.get(i);
                results.add(album_photo.photo_id);
            }
        } catch (SQLException e) {
            ExceptionReport.log(e);
        } finally {
            helper.close();
        }
        return results;

    }

    /**
     * Returns every row, or null if the query throws.
     */
    public List<ModelBase> find() {
        DBHelper helper = createDBHelper();
        Dao<ModelBase, String> dao = getDao(helper);
        List<ModelBase> results = null;
        try {
            results = dao.query(dao.queryBuilder().prepare());
        } catch (SQLException e) {
            ExceptionReport.log(e);
        } finally {
            helper.close();
        }
        return results;
    }

    /**
     * The caller owns the DAO and its connection. A row is inserted only when no row matches both
     * album_id and photo_id. The method returns true only after a successful create, and any
     * exception, from the lookup or the insert, gives false.
     */
    public Boolean saveIfNotExists(Dao<RAlbumPhoto, String> dao) {

        try {
            RAlbumPhoto result = dao.queryForFirst(dao.queryBuilder().where().eq("album_id", this.album_id).and().eq("photo_id", this.photo_id).prepare());
            if (result == null) {
                dao.create(this);
                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Ids are sorted descending as strings, so "9" comes before "10". At most limit ids are
     * returned.
     */
    public static ArrayList<String> getPhotoIdsInAlbumId(String album_id, Long limit) {
        DBHelper helper = createDBHelper();
        List<RAlbumPhoto> results = null;
        try {
            Dao<RAlbumPhoto, String> daoRAP = helper.getDao(RAlbumPhoto.class);
            results = daoRAP.query(daoRAP.queryBuilder().limit(limit).selectColumns("photo_id").orderBy("photo_id", false).where().eq("album_id", album_id).prepare());

        } catch (SQLException e) {
            ExceptionReport.log(e);
        } finally {
            helper.close();
        }
        // Null here means the query failed, which callers can tell apart from an album with no
        // photos.
        if (results == null)
            return null;

        ArrayList<String> photo_id_list = new ArrayList<String>();
        for (int i = 0; i < results.size(); i++) {
            RAlbumPhoto albumphoto = results.get(i);
            photo_id_list.add(albumphoto.photo_id);
        }
        return photo_id_list;

    }

    /**
     * Removes only the link between this album and this photo, and leaves the photo's other album
     * links in place.
     */
    public static void delete(String albumId, String photoId) {
        try {
            Dao<RAlbumPhoto, String> dao = createDBHelper().getDao(RAlbumPhoto.class);
            DeleteBuilder<RAlbumPhoto, String> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq("album_id", albumId).and().eq("photo_id", photoId);
            deleteBuilder.delete();
        } catch (SQLException e) {
            ExceptionReport.log(e);
        }
    }

    /**
     * Removes the photo's link rows from every album.
     */
    public static void delete(String photoId) {
        try {
            Dao<RAlbumPhoto, String> dao = createDBHelper().getDao(RAlbumPhoto.class);
            DeleteBuilder<RAlbumPhoto, String> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq("photo_id", photoId);
            deleteBuilder.delete();
        } catch (SQLException e) {
            ExceptionReport.log(e);
        }
    }

}
