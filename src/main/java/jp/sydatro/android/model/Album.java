/*
 * Keeps a local ORMLite table of albums in step with a remote API and answers queries over it.
 * Network calls for the first load, incremental updates and photo deletion go through
 * SydatroNetworkRequest. On success they write albums, photos and album-photo links through DAOs,
 * and SQL or JSON errors are logged through ExceptionReport rather than thrown. Sync progress
 * lives in Status key-value entries: the highest album id, the highest photo id per album, and the
 * cache-control timestamp. getAlbumsUpdate sends these back to the server, and savePhotos,
 * saveNewAlbumsByJson and saveModifiedAlbumsByJson advance them. Most database methods open their
 * own DBHelper and close it when done.
 */
package jp.sydatro.android.model;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import jp.sydatro.android.database.DBHelper;
import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.lib.WNEventListener;
import jp.sydatro.android.lib.WNEventListenerInterface;
import jp.sydatro.android.network.SydatroNetworkRequest;
import jp.sydatro.android.util.WNCommonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * アルバム情報を扱うモデル
 */
@DatabaseTable(tableName = "album")
public class Album extends ModelBase {
	private static final long serialVersionUID = 1L;
	@SuppressWarnings("unused")
	private static final String TAG = Album.class.getSimpleName();

	/**
	 * Order codes for findAll and findAllWithoutDefaultAlbum; any value other than
	 * ORDER_CREATE_DATE_DESC, not only ORDER_CREATE_DATE_ASC, gives ascending creation order.
	 */
	public static final int ORDER_CREATE_DATE_ASC = 1;
	public static final int ORDER_CREATE_DATE_DESC = 2;

	/** アルバムID */
	@DatabaseField(id = true)
	public String album_id;

	/** デフォルトアルバムフラグ */
	@DatabaseField
	public String default_flg;

	/** アルバムタイトル */
	@DatabaseField
	public String title;

	/** アルバムを作成したユーザID */
	@DatabaseField
	public String user_id;

	/** アルバムを作成した時間 */
	@DatabaseField
	public String create_date;

	/** アルバムを作成した時間の、整形された文字列 */
	@DatabaseField
	public String create_date_text;

	/** 最新のアルバム写真ID */
	private int mLatest_album_photo_id = 0;

	/**
	 * ORMLite builds rows through this no-argument constructor when it reads query results.
	 */
	public Album() {}

	public Album(JSONObject params) {
		super(params);
	}

	public Album(Album params) {
		super(params);
	}

	/**
	* {@link #default_flg} が 1, つまり、デフォルトのアルバムなのかの判定
	* @return デフォルトなら true、デフォルトでないなら false
	*/
	public boolean isDefaultAlbum() {
		// Null-safe, and only the exact string "1" counts, so "01" or " 1" would not mark the
		// default album.
		return default_flg != null && default_flg.equals("1");
	}

	/**
	 * album_idに対応するアルバム情報を返却する。
	 * album_idがnullの場合は「default_flg」がたっているアルバム情報を返却する
	 * @return album_idに対応するアルバム情報。存在しない場合はnullを返却
	 */
	public static Album findAlbumOrDefault(String album_id){
		// Reads at most one row; when no row matches, or when an SQLException is logged, the
		// result is null, and the helper is closed in every case.
		Class<Album> clazz = Album.class;
		DBHelper helper = createDBHelper();
		Dao<Album, String> dao = getDao(clazz, helper);

		// album_idの指定がnullだった場合は、デフォルトアルバムを呼び出す
		Album album = null;
		try {
			album = album_id == null
					? dao.queryForFirst(dao.queryBuilder().where().eq("default_flg", 1).prepare())
					: dao.queryForFirst(dao.queryBuilder().where().eq("album_id", album_id).prepare());
		} catch (SQLException e) {
			ExceptionReport.log(e);
		} finally {
			helper.close();
		}

		return album;
	}

	/**
	 * @param limit : 上限枚数
	 * @return 空の場合はListのsizeでチェック
	 */
	public List<Photo> findHasPhotos(int limit){
		// The int limit is widened to Long, and "all" is passed on as Photo's filter; the list may
		// be empty but is what Photo returns.
		return Photo.findAllByAlbumId(album_id, Long.valueOf(limit), "all");
	}

	/**
	 * すべてのアルバムを取得する
	 * <p>
	 * デフォルトアルバムを先頭に、作成日時でソートする
	 * <p>
	 * @return : アルバム一覧
	 */
	public static List<Album> findAll(int order_type){
		// Sorting default_flg descending puts a "1" row ahead of rows holding a smaller value such
		// as "0", and create_date then orders the rest; after a logged SQLException the result is
		// an empty list.
		Class<Album> clazz = Album.class;
		DBHelper helper = createDBHelper();
		Dao<Album,String> dao = getDao(clazz, helper);

		List<Album> results = new ArrayList<>();
		try{
			if (order_type == ORDER_CREATE_DATE_DESC) {
				results = dao.query(dao.queryBuilder().orderBy("default_flg",false).orderBy("create_date",false).prepare());
			} else {
				results = dao.query(dao.queryBuilder().orderBy("default_flg", false).orderBy("create_date", true).prepare());
			}
		}catch(SQLException e){
			ExceptionReport.log(e);
		}finally{
			helper.close();
		}

		return results;
	}

	/**
	 * デフォルトのアルバム以外のアルバムを作成日時でソートして取得する
	 * <p>
	 * @return : ユーザの作成したアルバム一覧
	 */
	public static List<Album> findAllWithoutDefaultAlbum(int order_type){
		Class<Album> clazz = Album.class;
		DBHelper helper = createDBHelper();
		Dao <Album,String> dao = getDao(clazz,helper);
		List<Album> results = new ArrayList<>();
		try{
			if (order_type == ORDER_CREATE_DATE_DESC) {
				// Rows whose default_flg is NULL are dropped as well, since NOT over an SQL
				// comparison with NULL is never true.
				results = dao.query(dao.queryBuilder().orderBy("create_date",false).where().not().eq("default_flg", "1").prepare());
			} else {
				results = dao.query(dao.queryBuilder().orderBy("create_date", true).where().not().eq("default_flg", "1").prepare());
			}
		}catch(SQLException e){
			ExceptionReport.log(e);
		}finally{
			helper.close();
		}
		return results;
	}

	/**
	 * デフォルトのアルバムと自分自身を除くアルバムを取得する
	 *
	 * @return : ユーザの作成したアルバムで自分自身以外のもの一覧
	 */
	public List<Album> findAllWithoutDefaultAndOwn(){
		List<Album> this_results = new ArrayList<>();
		// Always newest first, whatever order callers might want, and this album is dropped by
		// comparing album_id strings.
		List<Album> source_results = findAllWithoutDefaultAlbum(ORDER_CREATE_DATE_DESC);

		for (Album src : source_results) {
			if (!src.album_id.equals(album_id)) { // 同一になるものを除外
				this_results.add(src);
			}
		}
		return this_results;
	}

	/**
	 * デフォルトアルバムを先頭に、他のアルバムを作成日時でソートしてListを作る
	 *
	 * @return : album search result (empty if not found)
	 */
	public static List<Album> buildMenuList(){
		List<Album> results = new ArrayList<>();

		Album defaultAlbum = findAlbumOrDefault(null);
		// With no default album the menu is empty, even if other albums exist.
		if (defaultAlbum == null) return results;
		results.add(defaultAlbum);

		for (Album album : findAllWithoutDefaultAlbum(ORDER_CREATE_DATE_DESC)) {
			results.add(album);
		}
		return results;
	}

	/**
	 * Returns the first element, or null for an empty list; the list itself must not be null.
	 */
	public static Photo findMainPhoto(List<Photo> contents){
		Photo c = null;
		if(contents.size() > 0){
			c = contents.get(0);
		}
		return c;
	}

	public Photo findMainPhoto(){
		// A limit of 1 makes the main photo whichever photo Photo.findAllByAlbumId lists first.
		List<Photo> contents = Photo.findAllByAlbumId(album_id, Long.valueOf(1L), "all");
		return findMainPhoto(contents);
	}

	/**
	 * APIから得られたJSONより、アルバムデータベースを更新する
	 * ※アルバムと、アルバムに関連する全写真情報を更新している
	 *
	 * @param context
	 * @param jsonAlbums APIから得られたアルバム情報
	 */
	private static void createAllExistedAlbumsByJson(Context context, JSONArray jsonAlbums) {

		try {
			// A JSONException on any element ends the loop; albums saved before it stay saved.
			for(int i=0; i < jsonAlbums.length(); i += 1){
				JSONObject jsonAlbum = (JSONObject) jsonAlbums.get(i);
				saveAlbumWithPhotos(jsonAlbum);
			}
		} catch (JSONException e) {
			ExceptionReport.log(e);
		}
	}

	/**
	 * アルバムを保存し、元のJSONから写真を読み出し保存する
	 *
	 */
	private static void saveAlbumWithPhotos(JSONObject jsonRow) {
		Album alb = new Album(jsonRow);
		// The album row is written before its photos are read, so it is stored even when
		// "elements" is empty or missing; a missing key is only logged.
		alb.save();
		try {
			// アルバムに写真が無ければ生成はしない
			JSONArray jsonPhotos = jsonRow.getJSONArray("elements");
			if(jsonPhotos.length() == 0){
				return;
			}
			alb.savePhotos(jsonPhotos);
		} catch (JSONException e) {
			ExceptionReport.log(e);
		}
	}

	/**
	 * jsonArrayからDaoで写真をまとめて保存する
	 *
	 * @param jsonPhotos
	 * @return 新規追加分の写真リスト(すべてデータがあれば空)
	 */
	private List<Photo> savePhotos(JSONArray jsonPhotos) {
		// The counter starts from the stored marker and lives in a field rather than a local,
		// because the anonymous Callable changes it. For example, a stored "40" and element ids
		// 38, 45 and 41 end at 45. That value is written only after the transaction commits; if an
		// SQLException is logged, the marker keeps its old value.
		mLatest_album_photo_id = Integer.valueOf(getLatestAlbumPhotoId(album_id));
		final JSONArray elements = jsonPhotos;
		final List<Photo> addedPhotos = new ArrayList<>();
		final DBHelper helper = createDBHelper();
		try {
			// トランザクションで複数の更新を囲い込んでDB処理。どれか失敗したら前と比べどこも書き換えずに戻る
			TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Void>(){
				@Override
				public Void call() throws JSONException {
					Dao<Photo, String> daoPhoto = Photo.getDao(Photo.class, helper);
					Dao<RAlbumPhoto, String> daoRAlbumPhoto = RAlbumPhoto.getDao(RAlbumPhoto.class, helper);
					for(int i=0; i < elements.length(); i++) {
						JSONObject json = elements.getJSONObject(i);
						Photo photo = new Photo(json);
						photo.saveWithDao(daoPhoto); //写真情報に関しては根本的にはIDが同じなら必ず同じ内容のはずなので単に上書きとする
						RAlbumPhoto r_album_photo = new RAlbumPhoto(album_id, photo.photo_id);
						Boolean isCreated = r_album_photo.saveIfNotExists(daoRAlbumPhoto); //写真とアルバムの紐付けの情報は新規にしか作れないようにする
						// 枚数カウントのため、新規生成の時のみ加算
						if (isCreated) {
							addedPhotos.add(photo);
						}
						// The marker follows the element's "id" value, not photo.photo_id.
						if(mLatest_album_photo_id < json.getInt("id")){
							mLatest_album_photo_id = json.getInt("id");
						}
					}
					return null;
				}});

			// すべて保存し終わった時点で最新情報をまとめて保存
			saveLatestAlbumPhotoId(String.valueOf(mLatest_album_photo_id));
		} catch (SQLException e) {
			ExceptionReport.log(e);
		} finally {
			helper.close();
		}
		return addedPhotos;
	}

	public void saveLatestAlbumPhotoId(String latest_album_photo_id) {
		// Null or "0" is ignored, so the marker can't be reset to zero from here; keys are per
		// album, for example "latest_album_photo_id_12" for album 12.
		if(latest_album_photo_id == null || latest_album_photo_id.equals("0"))
			return;
		Status.setVal("latest_album_photo_id_" + album_id, latest_album_photo_id);
	}

	public static String getLatestAlbumPhotoId(String album_id) {
		String latest_album_photo_id = Status.getVal("latest_album_photo_id_" + album_id);
		// An album that has never been synced reports "0", and so does one whose entry is empty.
		return (latest_album_photo_id != null && !latest_album_photo_id.isEmpty())?latest_album_photo_id:"0";
	}

	public static void saveLatestAlbumId(String latest_album_id){
		// Passing "0" stores the current value again, as given by getLatestAlbumId, which may fall
		// back to the database; saveNewAlbumsByJson passes "0" when it saw no album.
		Status.setVal("latest_album_id", Integer.valueOf(latest_album_id) == 0?
			getLatestAlbumId():
			latest_album_id
		);
	}

	public static String getLatestAlbumId(){
		String latest_album_id = Status.getVal("latest_album_id");
		// With no stored value (empty or "0"), the id is taken from the row with the highest
		// album_id, and "" is returned when the table is empty.
		if("".equals(latest_album_id) || Integer.valueOf(latest_album_id) == 0){
			Class<Album> clazz = Album.class;
			DBHelper helper = createDBHelper();
			Dao<Album, String> dao = getDao(clazz, helper);
			try{
				Album max_album = dao.queryForFirst(dao.queryBuilder().orderBy("album_id", false).prepare());
				latest_album_id = max_album != null ? max_album.album_id:"";
			} catch (SQLException e){
				ExceptionReport.log(e);
			} finally{
				helper.close();
			}
		}
		return latest_album_id;
	}

	/**
	 * 初回のAPIコールを実行し、取得したアルバムと写真を保存する
	 *
	 * @param listener
	 */
	public static void getAlbumsFirstTimeFromNet(
		final Context context,
		final WNEventListener listener) {

		final SydatroNetworkRequest net = SydatroNetworkRequest.getInstance();
		// The first-time call sends no parameters.
		Map<String, String> params = new HashMap<>();
		net.get(context, "albumListFirstTime", params, new WNEventListener(context, new WNEventListenerInterface() {

			@Override
			public void onSuccess(Object json_object) {
				JSONObject json_data;
				try {
					// Stores every album in data.albums with its photos, then isWpps if present,
					// then reports success with a null payload; any JSONException turns into
					// listener.error carrying the raw response.
					json_data = ((JSONObject)json_object).getJSONObject("data");
					if(json_object == null || json_data == null){
						listener.error("", json_object);
						return;
					}
					Album.createAllExistedAlbumsByJson(context, json_data.getJSONArray("albums"));
					if(json_data.has("isWpps")) {
						Status.setVal("isWpps", json_data.getString("isWpps"));
					}

					// Update全部完了したことを通知
					listener.success("getAlbumsFirstTimeFromNet", null);
				} catch (JSONException e) {
					// After a JSONException the listener gets an error.
					ExceptionReport.log(e);
					listener.error("", json_object);
				}

			}

			@Override
			public void onError(String message, Object error_object){
				listener.error(message, error_object);
			}
		}));
	}

	private static String getAllAlbumIds() {
		// Joins ids in findAll ascending order, for example "3,7"; with no albums the result is
		// "".
		List<String> album_ids = new ArrayList<>();
		List<Album> albums = findAll(ORDER_CREATE_DATE_ASC);
		for (int i=0; i < albums.size(); i++) {
			Album album = albums.get(i);
			album_ids.add(album.album_id);
		}
		return TextUtils.join(",", album_ids);
	}

	public static void getAlbumsUpdate(Context context, String current_album_id, WNEventListener listener) {
		Map<String, String> params = new HashMap<>();

		// When no album is found, the method returns without calling the listener, so the caller
		// gets no callback.
		Album currentAlbum = findAlbumOrDefault(current_album_id);
		if(currentAlbum == null) {
			return;
		}
		// 表示しているアルバムの最新ID値（追加データ確認用)
		String latest_album_photo_id = getLatestAlbumPhotoId(currentAlbum.album_id);
		params.put("album_id", currentAlbum.album_id);
		params.put("latest_album_photo_id",latest_album_photo_id);

		// 全アルバムのアルバムID値（新規・削除アルバム確認用)
		String latest_album_id = getLatestAlbumId();
		params.put("latest_album_id",latest_album_id);
		// キャッシュコントロール情報の最終取得日時を取得・設置
		String last_read = Status.getVal("cc_last_read");
		String album_ids = getAllAlbumIds();

		params.put("last_read", last_read);
		params.put("album_ids", album_ids);
		// A final copy is needed for the anonymous listener below.
		final String final_current_album_id = currentAlbum.album_id;

		final SydatroNetworkRequest net = SydatroNetworkRequest.getInstance();
		net.get(context, "getAlbumsUpdate", params, new WNEventListener(context, new WNEventListenerInterface() {

			@Override
			public void onSuccess(Object json_object) {
				JSONObject json_data;
				try {
					// The keys new_photos, new_albums, cache_controll and isWpps must all be
					// present or a JSONException goes to listener.error; "result" inside the first
					// two is optional. Steps run in order, and anything saved before a failure
					// stays saved.
					json_data = ((JSONObject)json_object).getJSONObject("data");

					// 最新の写真を保存（Photo保存・アルバム-写真紐づけ）
					Album current_album = Album.loadById(Album.class, final_current_album_id);
					List<Photo> added;
					if(json_data.getJSONObject("new_photos").has("result")){
						JSONArray new_photos = json_data.getJSONObject("new_photos").getJSONArray("result");
						// savePhotos also moves this album's photo-id marker forward, and the new
						// links it returns become the success payload.
						added = current_album.savePhotos(new_photos);
					} else {
						added = new ArrayList<>();
					}

					// 新規アルバムを保存
					if(json_data.getJSONObject("new_albums").has("result")) {
						JSONArray new_albums = json_data.getJSONObject("new_albums").getJSONArray("result");
						saveNewAlbumsByJson(new_albums);
					}

					// 全アルバムのキャッシュ情報
					saveModifiedAlbumsByJson(json_data.getJSONObject("cache_controll"));

					Status.setVal("isWpps", json_data.getJSONObject("isWpps").getString("result"));

					// Update全部完了したことを通知
					listener.success("getAlbumsUpdate", added);
				} catch (JSONException e) {
					ExceptionReport.log(e);
					listener.error("", json_object);
				}

			}
			@Override
			public void onError(String message, Object error_object){
				listener.error(message, error_object);
			}
		}));
	}

	private static void saveNewAlbumsByJson(JSONArray albums) {
		// Keeps the largest numeric album id seen, for example "5", "12" and "9" give 12. Because
		// the save follows the catch, a JSON failure still records the largest id read so far. An
		// empty array passes "0", which keeps the existing value.
		int current_latest_album_id = 0;
		Album alb;
		try {
			for(int i=0; i < albums.length(); i += 1){
				JSONObject albObj = albums.getJSONObject(i);

				alb = new Album(albObj);
				alb.save();
				if(current_latest_album_id < Integer.valueOf(alb.album_id)) {
					current_latest_album_id = Integer.valueOf(alb.album_id);
				}
			}
		} catch (JSONException e) {
			ExceptionReport.log(e);
		}

		saveLatestAlbumId(String.valueOf(current_latest_album_id));
	}

	/**
	 * キャッシュコントロール情報を受けてDBを更新する。
	 * timestampを保存し、values の各要素の name によって動作を振り分ける
	 * @param org_json
	 * @return 新規写真
	 * @throws JSONException
	 */
	public static List<Photo> saveModifiedAlbumsByJson(JSONObject org_json) throws JSONException{
		// json検証
		if(org_json == null) return null;
		if(!org_json.has("result")) return null;

		JSONObject json = org_json.getJSONObject("result");
		String last_read = json.getString("timestamp");
		Status.setVal("cc_last_read", last_read);

		Photo photo;
		RAlbumPhoto r_album_photo;
		List<Photo> addedPhotos = new ArrayList<>();
		final DBHelper helper = createDBHelper();

		Dao<Photo, String> daoPhoto = getDao(Photo.class, helper);
		Class<Album> clazzAlbum = Album.class;
		Dao<Album, String> daoAlbum = getDao(clazzAlbum, helper);
		Class<RAlbumPhoto> clazzRAlbumPhoto = RAlbumPhoto.class;
		Dao<RAlbumPhoto, String> daoRAP = getDao(clazzRAlbumPhoto, helper);

		JSONObject json_value;
		JSONObject json_data;
		String action_type;
		String album_id;

		JSONArray updates = json.getJSONArray("values");
		for(int i = 0; i < updates.length(); i++){
			json_value = (JSONObject)updates.get(i);
			action_type = json_value.getString("name");
			json_data = new JSONObject(json_value.getString("json_data"));

			// ここでtypeによってDBの動作を行う
			try {
				// Only the album row is removed; this branch touches no RAlbumPhoto rows.
				if (action_type.equals("album_delete")) {
					album_id = json_data.getString("album_id");
					daoAlbum.deleteById(album_id);
				} else if (action_type.equals("album_name_edit")) {
					album_id = json_data.getString("album_id");
					String album_name = json_data.getString("album_name");
					UpdateBuilder<Album, String> editAlbumBuilder = daoAlbum.updateBuilder();
					editAlbumBuilder.updateColumnValue("title", album_name);
					editAlbumBuilder.where()
							.eq("album_id", album_id);
					editAlbumBuilder.update();
				} else if (action_type.equals("album_photos_copy")) {
					album_id = json_data.getString("album_id");
					JSONArray json_photo_ids = json_data.getJSONArray("photo_ids");
					for (int j = 0; j < json_photo_ids.length(); j++) {
						// The cast needs each id to be a JSON string.
						String photo_id = (String)json_photo_ids.get(j);
						r_album_photo = new RAlbumPhoto(album_id, photo_id);
						r_album_photo.saveIfNotExists(daoRAP);
					}
				} else if (action_type.equals("photo_delete")) {
					JSONArray json_photoid_array_result = json_data.getJSONArray("photo_ids");
					// Passing true removes the photos themselves and their links to every album.
					deletePhotos(WNCommonUtil.jSonArray2ArrayList(json_photoid_array_result), true, null);
				} else if (action_type.equals("album_photos_delete")){
					JSONArray json_photoid_array = json_data.getJSONArray("photo_ids");
					String albumId = json_data.getString("album_id");
					// Passing false removes only the links to this album, and the photo rows stay.
					deletePhotos(WNCommonUtil.jSonArray2ArrayList(json_photoid_array), false, albumId);
				} else if (action_type.equals("photo_update_date_as")) {
					// The Photo is built only to read photo_id and data_date from json_data.
					photo = new Photo(json_data);
					UpdateBuilder<Photo, String> editPhotoBuilder = daoPhoto.updateBuilder();
					editPhotoBuilder.updateColumnValue("data_date", photo.data_date);

					editPhotoBuilder.where()
							.eq("photo_id", photo.photo_id);
					editPhotoBuilder.update();
				} else if (action_type.equals("message_update")) {
					// Unlike the other actions, ids come as one comma-separated string, for
					// example "4,9" becomes ["4","9"].
					String photo_ids = json_data.getString("photo_ids");
					String[] photoIds = photo_ids.split(",");
					String tweet = json_data.getString("tweet");

					UpdateBuilder<Photo, String> editPhotoBuilder = daoPhoto.updateBuilder();
					editPhotoBuilder.updateColumnValue("message", tweet);
					editPhotoBuilder.where()
							.in("photo_id", WNCommonUtil.StringArray2List(photoIds));
					editPhotoBuilder.update();
				}
			} catch (SQLException e) {
				ExceptionReport.log(e);
			}
		}
		helper.close();
		return addedPhotos;
	}

	/**
	 * 写真削除
	 * @param photo_ids 写真IDの配列
	 * @param isDefaultAlbum trueなら写真自体と全アルバムとの紐付けを削除、falseなら指定アルバムとの紐付けのみ削除
	 */
	public static void deletePhotos(ArrayList<String> photo_ids, Boolean isDefaultAlbum, String albumId) {

		// Both DAOs share one helper, which is closed in finally even after a logged SQLException.
		final DBHelper helper = createDBHelper();
		Class<Photo> clazzPhoto = Photo.class;
		Dao<Photo, String> daoPhoto = getDao(clazzPhoto, helper);
		Class<RAlbumPhoto> clazzRAlbumPhoto = RAlbumPhoto.class;
		Dao<RAlbumPhoto, String> daoRAP = getDao(clazzRAlbumPhoto, helper);

		DeleteBuilder<Photo, String> photoDeleteBuilder = daoPhoto.deleteBuilder();

		DeleteBuilder<RAlbumPhoto, String> builder = daoRAP.deleteBuilder();
		try {
			if (isDefaultAlbum) {
				photoDeleteBuilder.where().in("photo_id", photo_ids);
				photoDeleteBuilder.delete();

				builder.where().in("photo_id", photo_ids);
				builder.delete();
			} else {
				builder.where().in("photo_id", photo_ids).and().eq("album_id", albumId);
				builder.delete();
			}
		} catch (SQLException e) {
			ExceptionReport.log(e);
		} finally {
			helper.close();
		}
	}

	/**
	 * デフォルトアルバムかいなかのチェックした上でDB紐付け削除
	 * @param photo_ids
	 */
	public void deletePhotos(ArrayList<String> photo_ids) {
		// For the default album a photo is deleted everywhere; for any other album it is only
		// unlinked from that album.
		deletePhotos(photo_ids, isDefaultAlbum(), album_id);
	}

	/**
	 * APIで写真を削除し、成功したらDBからも削除する
	 */
	public void deletePhotosFromDBAndNet(final Context context, ArrayList<String> photoIds, final WNEventListener listener){
		Gson gson = new Gson();
		// Gson turns the list into a JSON array string, for example ["3","8"], sent as "photos".
		String photo_ids = gson.toJson(photoIds);

		final Map<String, String> params = new HashMap<>();
		params.put("album_id", album_id);
		params.put("photos", photo_ids);

		final SydatroNetworkRequest net = SydatroNetworkRequest.getInstance();
		net.get(context, "deleteAlbumPhotos", params, new WNEventListener(context, new WNEventListenerInterface() {
			@Override
			public void onSuccess(Object json_object) {
				JSONObject result;
				String album_id;
				JSONArray result_photo_ids;
				try {
					result = (JSONObject)json_object;
					// The album and photo ids come from the server response, not from this call's
					// arguments.
					album_id = result.getString("album_id");
					Class<Album> clazzAlbum = Album.class;
					Album current_album = Album.loadById(clazzAlbum, album_id);

					result_photo_ids = result.getJSONArray("photos");
					ArrayList<String> arraylist = WNCommonUtil.jSonArray2ArrayList(result_photo_ids);
				    // The listener is told of success before the local rows are deleted; on a
				    // JSONException it is logged and the listener is not called.
				    listener.success("deletePhotosFromDBAndNet", arraylist);
					current_album.deletePhotos(arraylist);
				} catch (JSONException e) {
					ExceptionReport.log(e);
				}
			}

			@Override
			public void onError(String message, Object error_object) {
				listener.error(message, error_object);
			}
		}));
	}

	/**
	 * デフォルトアルバムからの写真コピー処理
	 * @param photoIds コピーする写真IDのリスト
	 */
	public void copyFromDefaultAlbum(List<String> photoIds) {
		RAlbumPhoto r_album_photo;
		Class<RAlbumPhoto> clazz = RAlbumPhoto.class;
		DBHelper helper = createDBHelper();
		Dao<RAlbumPhoto, String> dao = getDao(clazz, helper);

		// Only links are created, and links that already exist are skipped; photo rows are not
		// touched. The saves are not wrapped in a transaction, and the helper is closed after the
		// loop.
		for(int i = 0; i < photoIds.size(); i++){
			r_album_photo = new RAlbumPhoto(album_id, String.valueOf(photoIds.get(i)));
			r_album_photo.saveIfNotExists(dao);
		}
		helper.close();
	}

	/**
	 * アルバム情報、写真情報、アルバムと写真の紐付け情報を全削除し、
	 * アルバム関連のStatus(cc_last_read, latest_album_id, latest_album_photo_id_*)も削除する
	 */
	public static void deleteAlbumDataAll() {
		try {
			// Steps run in order, so an SQLException at any step leaves the later ones undone.
			deleteAll(Album.class);
			deleteAll(Photo.class);
			deleteAll(RAlbumPhoto.class);

			Status.load("cc_last_read").delete();
			Status.load("latest_album_id").delete();

			Class<Status> clazz = Status.class;
			DBHelper helper = createDBHelper();
			Dao<Status, String> dao = getDao(clazz, helper);
			DeleteBuilder<Status, String> albumphotoStatusBuilder = dao.deleteBuilder();
			albumphotoStatusBuilder.where()
					.like("key", "latest_album_photo_id_%");
			albumphotoStatusBuilder.delete();
		} catch (SQLException e) {
			ExceptionReport.log(e);
		}
	}

	public static Boolean isWpps(){
		// True only when the stored value is exactly "1".
		return Status.getVal("isWpps").equals("1");
	}

	public static void updateTitle(String albumId, String title) {
		// The title is changed by deleting the row and creating it again with the same album_id,
		// not by an update; an unknown id does nothing.
		Album album = loadById(Album.class, albumId);
		if (album != null) {
			album.title = title;
			album.delete();
			album.create();
		}
	}
}
