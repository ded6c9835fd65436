/*
 * Stores photo and movie records in the local "photo" table through ORMLite, answers album,
 * date-range and slideshow queries, and builds S3 URLs for each record. Most static queries open a
 * DBHelper, take a DAO, run a raw SQL or QueryBuilder query, log any SQLException through
 * ExceptionReport and return an empty or partial result. Album membership comes from
 * r_album_photo, joined in SQL or fetched as an id list through RAlbumPhoto. The usual order is
 * data_date then photo_id, both descending, and findOlder's paging depends on that order.
 * data_date is copied from date_as when missing, in the JSON constructor and before inserts, so
 * that month grouping and date queries see a value.
 */
package jp.sydatro.android.model;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.net.Uri;

import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import jp.sydatro.android.GlobalVars;
import jp.sydatro.android.database.DBHelper;
import jp.sydatro.android.extension.PhotoExtKt;
import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.lib.WNEventListener;
import jp.sydatro.android.lib.WNEventListenerInterface;
import jp.sydatro.android.network.SydatroNetworkRequest;
import jp.sydatro.android.struct.AlbumMonth;
import jp.sydatro.android.util.Moment;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 写真
 */
@DatabaseTable(tableName = "photo")
public class Photo extends ModelBase implements Serializable {
    private static final long serialVersionUID = 1L;
    // tag
    private static final String TAG = Photo.class.getSimpleName();

    // ソートの対象
    private static final String SORT_TARGET = "photo_id";

    // ソートの方向
    private static final boolean SORT_DIRECTION_IS_ASC = false;

    /**
     * Values for the type argument of findAllByAlbumId and findAll; TYPE_PHOTO and TYPE_MOVIE are
     * also used as the second path segment of built S3 URLs.
     */
    public static final String TYPE_PHOTO = "photo";
    public static final String TYPE_MOVIE = "movie";
    public static final String TYPE_ALL = "all";

    // S3のイメージのサイズ
    public static final String SIZE_LARGE  = "l";
    /**
     * Size codes become a path segment in photo URLs; getThumbUrl uses SIZE_MEDIUM for still
     * photos.
     */
    public static final String SIZE_MEDIUM = "m";
    public static final String SIZE_SMALL  = "s";
    /**
     * Selects the movie thumbnail path, where the ".mp4" in the file name is swapped for ".jpg";
     * any other size for a movie yields the movie file URL with no size segment.
     */
    public static final String SIZE_MOVIE_THUMB = "thumb";

    /**
     * Value of disable that isDisabled treats as disabled; updatePhotos deletes such photos and
     * does not insert them again.
     */
    public static final String DISABLED = "1";

    // member
    @DatabaseField(id = true)
    public String photo_id;
    /**
     * "1" marks a movie; the SQL filters treat null or any value other than 1 as a still photo.
     */
    @DatabaseField
    public String is_movie;
    @DatabaseField
    public String s3filename;
    public String s3headpath;
    @DatabaseField
    public String family_id;
    @DatabaseField
    public String object_id;
    @DatabaseField
    public String user_id;
    @DatabaseField
    public String filename;
    @DatabaseField
    public String message;
    @DatabaseField
    public String disable;

    @DatabaseField
    public String last_update;
    @DatabaseField
    public String post_date;
    @DatabaseField
    public String is_ready;
    /**
     * Main sort and range key; getPostedDay parses it as "yyyy-MM-dd HH:mm:ss".
     */
    @DatabaseField
    public String data_date;

    /*
     * このクラスではDB登録しないが、APIレスポンスのフォーマットにあわせる目的で定義している
     */
    public String date_as;

    /**
     * Not persisted; a non-empty value makes the instance a month header entry rather than a real
     * photo.
     */
    public String monthLabel;

    public boolean isMonthLabel () {
        return ! StringUtils.isEmpty(monthLabel);
    }

    public Photo () {
        super();
    }

    /**
     * Builds a header-only instance that holds a month label and no photo fields.
     */
    public Photo (String month) {
        super();
        this.monthLabel = month;
    }

    public Photo(Photo model) {
        super(model);
    }

    public Photo(JSONObject json) {
        super(json);
        // Runs after the base constructor has filled fields from the JSON; a date_as key fills
        // data_date only when the base left it null. On a JSONException the error is logged and
        // data_date stays null.
        if (data_date == null && json.has("date_as")) {
            try {
                data_date = json.getString("date_as");
            } catch (JSONException e) {
                ExceptionReport.log(e);
            }
        }
    }

    public boolean isDisabled() {
        return DISABLED.equals(disable);
    }

    public boolean hasS3headpath() {
        return s3headpath != null;
    }

    /**
     * Returns the next page of an album after last_photo_id, in data_date desc, photo_id desc
     * order. If last_photo_id is the 3rd newest photo, the offset is 3 and a limit of 20 returns
     * the 4th to 23rd. Returns null on SQLException, while most other finders return a list.
     */
    public static List<Photo> findOlder(String album_id, String last_photo_id, long limit){
        DBHelper helper = createDBHelper();
        Dao<Photo, String> dao = getDao(Photo.class, helper);
        List<Photo> res_list = new ArrayList<Photo>();
        try {
            final RawRowMapper<Photo> photoMapper = dao.getRawRowMapper();

            String sql_base = "select tup.* from photo as tup inner join r_album_photo as rap on tup.photo_id=rap.photo_id ";
            // data_date, photo_idの降順でソート
            String sql_order = "order by data_date desc, tup.photo_id desc ";

            // The count includes the last photo itself, so using it as OFFSET starts the page
            // right after that photo.
            Long offset = getOffsetOrderedByDataDate(album_id, last_photo_id);

            // 取得数はlimitで指定、開始位置はoffsetで指定
            String sql = String.format(sql_base+"where rap.album_id= ? "+
                    sql_order+"limit %d offset %s",
                    limit, offset);
            final GenericRawResults<Photo> raw_res_list = dao.queryRaw(sql, photoMapper, String.valueOf(album_id));
            for (final Photo raw_res: raw_res_list) {
                res_list.add(raw_res);
            }
        } catch (SQLException e) {
            ExceptionReport.log(e);
            return null;
        } finally {
            helper.close();
        }
        return res_list;
    }

    /*
     * 最新の写真から数えて前回最後に取得した写真は何枚目かを算出
     */
    private static Long getOffsetOrderedByDataDate(String album_id, String last_photo_id){
        DBHelper helper = createDBHelper();
        Dao<Photo, String> dao = getDao(Photo.class, helper);
        // For the anchor photo T1, counts album photos T2 that sort at or before it in descending
        // order: a later data_date, or the same data_date and a photo_id at least as large. With
        // A(date d, id 9), B(date d, id 7) and C(an earlier date) and B as anchor, A and B match
        // and the result is 2.
        final String sql_base = "select count(T2.photo_id) as cnt" +
                " from photo as T1, photo as T2 inner join r_album_photo as rap on T2.photo_id = rap.photo_id" +
                " where rap.album_id = ? and T1.photo_id = ? and" +
                " (T1.data_date < T2.data_date or (T1.data_date = T2.data_date and T1.photo_id <= T2.photo_id))" +
                " group by T1.photo_id";
        Long offset = 0L;
        try {
            offset = dao.queryRawValue(sql_base, album_id, last_photo_id);
        } catch (SQLException e) {
            ExceptionReport.log(e);
            // If the count fails, the offset falls back to 0, so the page starts from the newest
            // photo again.
            return 0L;
        } finally {
            helper.close();
        }
        return offset;
    }

    /**
     * Loads the album's photo ids through RAlbumPhoto first, then queries photos with those ids
     * whose data_date lies between from_date and to_date, both ends included, in ascending order.
     * On SQLException the empty list created at the start is returned.
     */
    public static List<Photo> findBetweenDate(String album_id, String from_date, String to_date) {
        DBHelper helper = createDBHelper();
        Dao<Photo, String> dao = getDao(Photo.class, helper);
        List<Photo> result_list = new ArrayList<Photo>();
        try {

            String sql_order = "data_date asc, photo_id asc";

            ArrayList<String> photo_id_list;

            photo_id_list = RAlbumPhoto.getPhotoIdsInAlbumId(String.valueOf(album_id), null);

            QueryBuilder<Photo, String> query_builder = dao.queryBuilder();

            result_list = dao.query(
                    query_builder.orderByRaw(sql_order).where().
                            in("photo_id", photo_id_list).and()
                            .between("data_date", from_date, to_date).prepare());
        } catch (SQLException e) {
            ExceptionReport.log(e);
        } finally {
            helper.close();
        }
        return result_list;
    }

    /**
     * columns is inserted as-is after "tup." ("*" in the overloads). A type matching none of the
     * three constants adds no album condition and binds no arguments, so every photo linked to any
     * album is returned. The limit clause is added only when limit is non-null, after the ORDER
     * BY.
     */
    public static List<Photo> findAllByAlbumId(String album_id, Long limit, String type, String columns) {
        DBHelper helper = createDBHelper();
        Dao<Photo, String> dao = getDao(Photo.class, helper);
        List<Photo> res_list = new ArrayList<>();
        try {
            final RawRowMapper<Photo> photoMapper = dao.getRawRowMapper();

            String sql_base = "select tup."+columns+" from r_album_photo as rap, photo as tup where rap.photo_id=tup.photo_id ";
            // data_date, photo_idの降順でソート
            String sql_order = "order by data_date desc, tup.photo_id desc ";
            String sql_type = "";
            String[] args = {};
            if (Photo.TYPE_ALL.equals(type)) {
                sql_type = " and rap.album_id= ? ";
                args = new String[]{String.valueOf(album_id)};
            } else if (Photo.TYPE_PHOTO.equals(type)) {
                // Photos are rows whose is_movie is NULL or not 1, the same test that
                // setWhereOfPhoto and findPhotosInThisMonth use.
                sql_type = " and rap.album_id= ? and (tup.is_movie IS NULL or tup.is_movie != 1) ";
                args = new String[]{String.valueOf(album_id)};
            } else if (Photo.TYPE_MOVIE.equals(type)) {
                sql_type = " and rap.album_id= ? and is_movie = 1 ";
                args = new String[]{String.valueOf(album_id)};
            }

            String sql = sql_base + sql_type + sql_order;
            if (limit != null) {
                sql = sql + String.format(" limit %d", limit);
            }
            final GenericRawResults<Photo> raw_res_list = dao.queryRaw(sql, photoMapper, args);
            for (final Photo raw_res : raw_res_list) {
                res_list.add(raw_res);
            }
        } catch (SQLException e) {
            ExceptionReport.log(e);
        } finally {
            helper.close();
        }
        return res_list;
    }

    /**
     * Same query as findAllByAlbumId without an album condition. Because of the join with
     * r_album_photo, a photo linked to several albums produces one row for each link.
     */
    public static List<Photo> findAll(Long limit, String type, String columns) {
        DBHelper helper = createDBHelper();
        Dao<Photo, String> dao = getDao(Photo.class, helper);
        List<Photo> res_list = new ArrayList<>();
        try {
            final RawRowMapper<Photo> photoMapper = dao.getRawRowMapper();

            String sql_base = "select tup."+columns+" from r_album_photo as rap, photo as tup where rap.photo_id=tup.photo_id ";
            // data_date, photo_idの降順でソート
            String sql_order = "order by data_date desc, tup.photo_id desc ";
            String sql_type = "";
            if (Photo.TYPE_PHOTO.equals(type)) {
                sql_type = String.format(" and (tup.is_movie IS NULL or tup.is_movie != 1) ");
            } else if (Photo.TYPE_MOVIE.equals(type)) {
                sql_type = String.format(" and is_movie = 1 ");
            }

            String sql = sql_base + sql_type + sql_order;
            if (limit != null) {
                sql = sql + String.format(" limit %d", limit);
            }
            final GenericRawResults<Photo> raw_res_list = dao.queryRaw(sql, photoMapper);
            for (final Photo raw_res : raw_res_list) {
                res_list.add(raw_res);
            }
        } catch (SQLException e) {
            ExceptionReport.log(e);
        } finally {
            helper.close();
        }
        return res_list;
    }

    /**
     * Selects all columns.
     */
    public static List<Photo> findAllByAlbumId(String album_id, Long limit, String type) {
        return findAllByAlbumId(album_id, limit, type, "*");
    }

    /**
     * All types, no limit.
     */
    public static List<Photo> findAllByAlbumId(String album_id) {
        return findAllByAlbumId(album_id, null, Photo.TYPE_ALL);
    }


    @SuppressLint("SimpleDateFormat")
    public Integer getPostedDay() {
        Date targetDate = null;
        try {
            // A null data_date gives null; a parse failure is logged and also gives null.
            targetDate = data_date == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(data_date);
        } catch (ParseException e) {
            ExceptionReport.log(e);
        }
        if (targetDate == null) {
            return null;
        } else {
            // Returns the day of the month in the device's default calendar; a data_date whose day
            // part is 15 gives 15.
            final Calendar cal = Calendar.getInstance();
            cal.setTime(targetDate);
            return cal.get(Calendar.DATE);
        }
    }

    public String getUrl(String size) {
        // For a movie, size is ignored and the thumbnail URL is returned.
        if (isMovie()) {
            return getMovieThumbUrl();
        } else {
            return getUrl(null, size);
        }
    }

    public String getUrl(String type, String size) {
        // Always builds a photo-type URL from the owner's user_id and s3filename.
        return getUrl(user_id, s3filename, Photo.TYPE_PHOTO, size);
    }

    public String getMovieUrl() {
        return getUrl(user_id, s3filename, Photo.TYPE_MOVIE, "");
    }

    public Uri getMovieUri() {
        String movieUrl = getMovieUrl();
        // Adds ".mp4" only to http(s) URLs that do not already end in it; an empty URL is parsed
        // unchanged.
        if (movieUrl.matches("http.*") && !movieUrl.matches(".*\\.mp4$")) {
            movieUrl += ".mp4";
        }

        return Uri.parse(movieUrl);
    }

    public String getMovieThumbUrl() {
        return getUrl(user_id, s3filename, Photo.TYPE_MOVIE, Photo.SIZE_MOVIE_THUMB);
    }

    public static String getMovieThumbUrl(String userId, String s3filename) {
        return getUrl(userId, s3filename, Photo.TYPE_MOVIE, Photo.SIZE_MOVIE_THUMB);
    }

    public static String getMovieUrl(String userId, String s3filename) {
        return getUrl(userId, s3filename, Photo.TYPE_MOVIE, "");
    }

    public String getThumbUrl() {
        String Url;
        // Movies get the movie thumbnail; photos get the medium-size image.
        if (isMovie()) {
            Url = getMovieThumbUrl();
        } else {
            Url = getUrl(Photo.TYPE_PHOTO, Photo.SIZE_MEDIUM);
        }
        return Url;
    }

    public String getUrlConsideringOtherFamily() {
        // user_id is not passed here, so the result depends on s3headpath being set on this
        // instance (see hasS3headpath).
        return getUrl(null, s3headpath, s3filename, "photo", "m");
    }

    public static String getUrl(String userId, String s3filename, String type, String size) {
        return getUrl(userId, null, s3filename, type, size);
    }

    /**
     * Returns "" when s3filename is null or empty, or when s3headpath is null and no User is found
     * for userId. Otherwise it returns host/head/photo/size/file for photos, host/head/movie/file
     * for a movie body, and host/head/movie/thumb/file.jpg for a movie thumbnail. type and, for
     * movies, size must be non-null because equals is called on them.
     */
    public static String getUrl(String userId, String s3headpath, String s3filename, String type, String size) {
        if ( s3filename != null && ! s3filename.equals("") ) {
            if (s3headpath == null) {
                User user = User.loadOrCache(userId);
                if (user == null) {
                    return "";
                }
                s3headpath = user.s3headpath;
            }
            if ( type.equals(Photo.TYPE_PHOTO) ) {
                return String.format("https://%s/%s/%s/%s/%s", GlobalVars.s3photoHost, s3headpath, type, size, s3filename);
            }
            // 動画本体(サムネイル以外)はサイズを含まないパス
            if ( type.equals(Photo.TYPE_MOVIE) && !size.equals(Photo.SIZE_MOVIE_THUMB) ) {
                return String.format("https://%s/%s/%s/%s", GlobalVars.s3photoHost, s3headpath, type, s3filename);
            }
            // Replaces every ".mp4" occurrence, so "a.mp4" becomes "a.jpg".
            String thumbFilename = StringUtils.replace(s3filename, ".mp4", ".jpg");
            return String.format("https://%s/%s/%s/%s/%s", GlobalVars.s3photoHost, s3headpath, type, size, thumbFilename);
        }
        return "";
    }

    public void updateDateAsToDBAndNet(final String selectedDate, final WNEventListener listener) {
        updateDateAsToDBAndNet(this.photo_id, selectedDate, listener);
    }

    /**
     * Changes only the local data_date column, with no server request; errors are logged and
     * ignored.
     */
    public static void updateDate(String photoId, String date) {
        try {
            DBHelper dbHelper = createDBHelper();
            Dao<Photo, String> daoPhoto = dbHelper.getDao(Photo.class);
            UpdateBuilder<Photo, String> updateBuilder = daoPhoto.updateBuilder();
            updateBuilder.updateColumnValue("data_date", date);
            updateBuilder.where().eq("photo_id", photoId);
            updateBuilder.update();
        } catch (SQLException e) {
            ExceptionReport.log(e);
        }
    }

    // 写真の撮影日の更新。ネットワークリクエストする。
    public void updateDateAsToDBAndNet(final String photoId, final String selectedDate, final WNEventListener listener) {
        // リクエストパラメータを作成
        Map<String, String> params = new HashMap<>();
        // "date" carries selectedDate, which is also written locally once the server succeeds.
        params.put("photo_id", photoId);
        params.put("date",     selectedDate);

        SydatroNetworkRequest net = SydatroNetworkRequest.getInstance();
        // The local row changes only in onSuccess, so a failed request leaves the stored date as
        // it was.
        net.get(
                mContext,
                "updatePhotoDateAs",
                params,
                new WNEventListener(mContext, new WNEventListenerInterface() {
                    @Override
                    public void onSuccess(Object object) {
                        // 1.DBの撮影日をネットワークへのリクエストパラメータと同じものに変更する
                        DBHelper dbHelper = createDBHelper();
                        Dao<Photo, String> daoPhoto = getDao(Photo.class, dbHelper);
                        UpdateBuilder<Photo, String> update_builder = daoPhoto.updateBuilder();
                        // A failed local update is logged, and the listener still receives success
                        // because the server already accepted the change.
                        try {
                            update_builder.updateColumnValue("data_date", selectedDate);
                            update_builder.where().eq("photo_id", photoId);
                            update_builder.update();
                        } catch (SQLException e) {
                            ExceptionReport.log(e);
                        } finally {
                            dbHelper.close();
                        }
                        // 2.コントローラーにコールバック返す
                        listener.success("updateDateAsToDBAndNet", object);
                    }

                    @Override
                    public void onError(String info, Object object) {
                        // Server errors go to the caller unchanged, and the database is left as it
                        // is.
                        listener.error(info, object);
                    }
                })
        );
    }

    public static List<Photo> findPhotosIn(int year, int month) {
        // Range is the first day of the month up to, but not including, the first day of the next
        // month.
        Date date = Moment.createDate(year, month, 1);
        String firstDay = Moment.stringFromDate(date);
        Date firstDayOfNext = Moment.firstDayOfNextMonth(date);
        String lastDay = Moment.stringFromDate(firstDayOfNext);
        return findPhotosBetween(firstDay, lastDay);
    }

    public static List<Photo> findPhotosIn(int year, int month, int day) {
        Calendar cal = Moment.createCalendar(year, month, day);
        String firstDay = Moment.stringFromCalendar(cal);
        // The upper bound is the next day, so the range covers exactly one day.
        cal.add(Calendar.DATE, 1);
        String lastDay = Moment.stringFromCalendar(cal);
        return findPhotosBetween(firstDay, lastDay);
    }

    private static List<Photo> findPhotosBetween(String firstDay, String lastDay) {
        // Returns photos and movies alike, newest data_date first and photo_id descending within a
        // date; on error an empty list.
        Dao<Photo, String> daoPhoto = getDao(Photo.class, createDBHelper());
        QueryBuilder<Photo, String> queryBuilder = daoPhoto.queryBuilder();
        List<Photo> result = new ArrayList<>();
        try {
            queryBuilder.orderBy("data_date", false);
            queryBuilder.orderBy("photo_id", false);
            Where<Photo, String> where = queryBuilder.where().ge("data_date", firstDay).and().lt("data_date", lastDay);
            result = daoPhoto.query(where.prepare());
        } catch (SQLException e) {
            ExceptionReport.log(e);
            result = new ArrayList<>();
        }
        return result;
    }

    /**
     * Still photos whose post_date falls between the first day of the current month and the first
     * day of the next, both ends included by BETWEEN. Sorted by post_date ascending, then photo_id
     * descending.
     */
    public static List<Photo> findPhotosInThisMonth() {
        Date today = new Date();
        // 動画・写真の取得処理
        DBHelper dbHelper = createDBHelper();
        Dao<Photo, String> daoPhoto = getDao(Photo.class, dbHelper);
        QueryBuilder<Photo, String> queryBuilder = daoPhoto.queryBuilder();
        List<Photo> photos = new ArrayList<>();
        try {
            queryBuilder.orderBy("post_date", true);
            queryBuilder.orderBy(SORT_TARGET, SORT_DIRECTION_IS_ASC);
            Where<Photo, String> where = queryBuilder.where();
            // Photos (is_movie null or not 1) posted this month.
            where.and(
                    where.or(where.isNull("is_movie"), where.ne("is_movie", 1)),
                    where.between("post_date",
                            Moment.stringFromDate(Moment.firstDayOf(today)),
                            Moment.stringFromDate(Moment.firstDayOfNextMonth(today)))
            );
            photos = daoPhoto.query(where.prepare());
        } catch (SQLException e) {
            ExceptionReport.log(e);
        } finally {
            dbHelper.close();
        }

        return photos;
    }

    public Boolean isMovie() {
        // Null or any value other than "1" counts as a photo.
        return (is_movie != null && is_movie.equals("1"));
    }

    /**
     * 写真を取得する
     * @param photoId 取得対象の写真ID
     * @return 写真
     */
    public static Photo getPhoto(String photoId) {
        return loadById(Photo.class, photoId);
    }


    /**
     * 写真のリストを返すよ
     * @param photoIdList 取得対象の写真IDリスト
     * @return photoのリスト。見つからないレコードはnullとして含まれる。
     */
    public static List<Photo> findByIds(List<String> photoIdList) {
        // Loads each id on its own through loadById, so the output keeps the input order and has a
        // null entry for each id not found.
        DBHelper helper = createDBHelper();
        getDao(Photo.class, helper);
        List<Photo> res_list = new ArrayList<>();
        for (String photoId : photoIdList) {
            Photo photo = loadById(Photo.class, photoId);
            res_list.add(photo);
        }
        return res_list;
    }

    public static ArrayList<String> getPhotoIds(List<Photo> photoList) {
        List<String> photoIdList = new ArrayList<>();
        // Keeps the order of photoList; a null element would throw here.
        for (Photo p : photoList) {
            photoIdList.add(p.photo_id);
        }
        return (ArrayList<String>) photoIdList;
    }



    /**
     * For each photo owned by user_id, deletes its r_album_photo links before the photo itself. An
     * SQLException stops the loop, and photos already handled stay deleted.
     */
    public static void deleteByUserId(String user_id) {
        DBHelper dbHelper = createDBHelper();
        Dao<Photo, String> daoPhoto = getDao(Photo.class, dbHelper);
        Dao<RAlbumPhoto, String> daoRAlbumPhoto = getDao(RAlbumPhoto.class, dbHelper);
        try {
            List<Photo> deletePhotos = daoPhoto.query(daoPhoto.queryBuilder().where()
                    .eq("user_id", user_id).prepare());
            for (Photo p : deletePhotos) {
                DeleteBuilder<RAlbumPhoto, String> delete_builder = daoRAlbumPhoto.deleteBuilder();
                delete_builder.where().eq("photo_id", p.photo_id);
                delete_builder.delete();

                p.delete();
            }
        } catch (SQLException e) {
            ExceptionReport.log(e);
        }
    }

    /***
      * 表示する写真を取得してカーソルを返す。表示データの並び順も決定。
      * @param photoIdList 表示対象IDリスト
      * @param isSortAsc ascならtrue、descならfalse
      * @return Cursor
      * @throws SQLException
      */
    public static Cursor getPhotoCursor(List<String> photoIdList, boolean isSortAsc) throws SQLException {
        Cursor rawCursor;
        DBHelper helper = createDBHelper();
        Dao<Photo, String> dao = getDao(Photo.class, helper);
        QueryBuilder<Photo, String> qb = dao.queryBuilder();
        // Both keys use the same direction, so ties on data_date are broken by photo_id in the
        // same order. Only still photos whose ids are in photoIdList are included.
        qb.orderBy("data_date", isSortAsc);
        qb.orderBy("photo_id", isSortAsc);
        try {
            setWhereOfPhoto(qb.where(), photoIdList);
            CloseableIterator<Photo> it = dao.iterator(qb.prepare());
            // The ORMLite iterator is unwrapped to the Android Cursor behind it, so callers can
            // read the rows directly.
            AndroidDatabaseResults result = (AndroidDatabaseResults) it.getRawResults();
            rawCursor = result.getRawCursor();
        } finally {
            helper.close();
        }
        return rawCursor;
    }

    /***
     * スライドショー内での写真の位置(photo_idがより大きい写真の件数)を返す
     * @param photoIdList 表示対象IDリスト
     * @param photoId 位置を求める写真ID
     * @return 位置
     */
    public static int getPositionInSlideShow(List<String> photoIdList, String photoId) {
        // Counts still photos in photoIdList whose photo_id is greater than photoId. For ids 10, 8
        // and 5 and photoId 8, only 10 matches and the position is 1.
        long ret;
        DBHelper helper = createDBHelper();
        Dao<Photo, String> dao = getDao(Photo.class, helper);
        QueryBuilder<Photo, String> qb = dao.queryBuilder();
        try {
            setWhereOfPosition(qb.where(), photoIdList, photoId, false);
            ret = qb.countOf();
        } catch (SQLException e) {
            ExceptionReport.log(e);
            // インデックス取得過程で異常があってもエラーは出さない。とりあえず最初の写真が表示されるようにしとくよ
            return 0;
        }
        return (int)ret;
    }

    /**
     * 動画を除き、指定IDリストに含まれる写真に絞り込む条件を設定する
     * @param where 条件を設定するWhere
     * @param photoIdList 対象IDリスト
     * @return 条件を設定したWhere
     * @throws SQLException
     */
    private static Where<Photo, String> setWhereOfPhoto(Where<Photo, String> where, List<String> photoIdList) throws SQLException {
        // Returns the same Where so that callers can chain more conditions with and().
        return where.and(
                where.or(where.isNull("is_movie"), where.ne("is_movie", 1)),
                where.in("photo_id", photoIdList));
    }

    /**
     * 写真のポジションを取得する機能で場合分け
     * @param where 条件を設定するWhere
     * @param photoIdList 対象IDリスト
     * @param photoId 基準となる写真ID
     * @param isAsc ascならtrue、descならfalse
     * @throws SQLException
     */
    private static void setWhereOfPosition(Where<Photo, String> where, List<String> photoIdList, String photoId, boolean isAsc) throws SQLException {
        // Ascending order counts smaller ids, descending order counts larger ones; either way the
        // count is the number of photos ahead of photoId.
        if (isAsc) {
            setWhereOfPhoto(where, photoIdList).and().lt("photo_id", photoId);
        } else {
            setWhereOfPhoto(where, photoIdList).and().gt("photo_id", photoId);
        }
    }

    /**
     * date_asがnullじゃないときにdata_dateがnullだったときだけ対応する
     */
    private void setDataDate() {
        // An existing data_date is never overwritten.
        if (date_as != null && data_date == null) {
            data_date = date_as;
        }
    }

    @Override
    public void create() {
        // Fills data_date before insert so that date queries and month grouping find the row.
        setDataDate();
        super.create();
    }

    public static void savePhotos(final List<Photo> photos) {
        // Inside one transaction, fills data_date on every photo and then replaces the rows
        // through deleteInsertList.
        callInTransaction(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                for (Photo photo : photos) {
                    photo.setDataDate();
                }
                deleteInsertList(photos, Photo.class);
                return null;
            }
        });
    }

    public static void updatePhotos(final List<Photo> photos) {
        callInTransaction(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // The month list comes from the stored photos once, before any change, so photos
                // inserted in this loop cannot add new months.
                List<AlbumMonth> albumMonthList = PhotoExtKt.toMonthList(loadAll(Photo.class));
                for (Photo photo: photos) {
                    // Every incoming photo is removed first. A disabled photo stays removed, and a
                    // photo whose month is not among the stored photos is also only removed.
                    photo.delete();
                    if (photo.isDisabled()) {
                        continue;
                    }
                    if (photo.isIn(albumMonthList)) {
                        // 既存の月に含まれる写真のみ再登録する
                        photo.create();
                    }
                }
                return null;
            }
        });
    }

    private boolean isIn(List<AlbumMonth> albumMonthList) {
        for (AlbumMonth tmp: albumMonthList) {
            // getAlbumMonth is recomputed for each entry, and the match relies on
            // AlbumMonth.equals.
            if (tmp.equals(getAlbumMonth())) {
                return true;
            }
        }
        return false;
    }

    public AlbumMonth getAlbumMonth () {
        // Has the side effect of copying date_as into a null data_date before the month is built
        // from it.
        setDataDate();
        return new AlbumMonth(Moment.calendarFromStr(data_date), true);
    }

    public static List<Photo> findAllPhotosOderByDate(boolean ascending) {
        DBHelper helper = ModelBase.createDBHelper();
        Dao<Photo, String> photoDao = ModelBase.getDao(Photo.class, helper);
        QueryBuilder<Photo, String> qb = photoDao.queryBuilder();
        try {
            // Ties on data_date always fall back to photo_id descending, whatever ascending is;
            // returns an empty list on SQLException.
            qb.orderBy("data_date", ascending).orderBy(SORT_TARGET, SORT_DIRECTION_IS_ASC);
            return photoDao.query(qb.prepare());
        } catch (SQLException e) {
            ExceptionReport.log(e);
            return new ArrayList<>();
        }
    }
}
