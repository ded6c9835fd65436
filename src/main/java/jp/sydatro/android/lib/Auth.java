/*
 * Static helpers that log the user in by password, uuid or Facebook token, re-authenticate the
 * stored user, register a child account and log out. Each login path posts to
 * SydatroNetworkRequest, writes the returned user, family members, families and stamp groups into
 * the local database, and sets GlobalVars.isLogin through setLoginStatus before telling the
 * caller's WNEventListener. Logout runs the reverse. It saves the last family id, then wipes the
 * model tables, status rows, cached globals, cookies, a preference flag and local store state, and
 * only then posts the logout request. The static mContext is shared by reAuth, registChild and
 * registSuccess.
 */
package jp.sydatro.android.lib;

import android.content.Context;
import android.os.AsyncTask;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.sydatro.android.AdjustManager;
import jp.sydatro.android.GlobalVars;
import jp.sydatro.android.R;
import jp.sydatro.android.StartupHandler;
import jp.sydatro.android.SydatroApplication;
import jp.sydatro.android.model.Album;
import jp.sydatro.android.model.Command;
import jp.sydatro.android.model.Family;
import jp.sydatro.android.model.ModelBase;
import jp.sydatro.android.model.Notice;
import jp.sydatro.android.model.Photo;
import jp.sydatro.android.model.RAlbumPhoto;
import jp.sydatro.android.model.StampGroup;
import jp.sydatro.android.model.TmpUser;
import jp.sydatro.android.model.TmpUserProfile;
import jp.sydatro.android.model.User;
import jp.sydatro.android.model.UserData;
import jp.sydatro.android.model.UserProfile;
import jp.sydatro.android.model.news.ItemOrder;
import jp.sydatro.android.model.news.NewsCategory;
import jp.sydatro.android.model.news.NewsFeature;
import jp.sydatro.android.model.news.NewsItem;
import jp.sydatro.android.model.news.OfficialAccount;
import jp.sydatro.android.model.news.ReactedNewsArticle;
import jp.sydatro.android.model.news.Tab;
import jp.sydatro.android.model.post.Reply;
import jp.sydatro.android.model.post.Suggestion;
import jp.sydatro.android.model.post.SuggestionMeta;
import jp.sydatro.android.model.post.Tweet;
import jp.sydatro.android.model.store.Destination;
import jp.sydatro.android.model.store.Order;
import jp.sydatro.android.model.store.PhotoCalendar;
import jp.sydatro.android.network.CountingMultipartEntity;
import jp.sydatro.android.network.SydatroNetworkRequest;
import jp.sydatro.android.util.LocalNotification;
import jp.sydatro.android.util.Me;
import jp.sydatro.android.util.WNAlertDialog;
import jp.sydatro.android.util.WNModalLoader;
import jp.sydatro.android.util.WNSharedPreferences;
import jp.sydatro.android.util.stamp.StampConst;
import jp.sydatro.android.util.stamp.StampUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 認証関連処理クラス
 * 
 *
 */
public class Auth {

	private static final String TAG = Auth.class.getSimpleName();
	/**
	 * Holds an application context. reAuth and registChild set it, and registSuccess reads it to
	 * show its dialogs after those calls have returned.
	 */
	private static Context mContext;

	/**
	 * ログイン処理.
	 */
	public static void login(Context context, final Map<String,String> params, final WNEventListener listener) {
        // The event is posted before the request starts, so it is recorded whether or not the
        // login later succeeds.
        AdjustManager.postEvent(AdjustManager.Key.Login);
        // The task's background step only starts the request. The result arrives through
        // loginSuccess, which receives the "pw" entry of params as the password to store.
        new AsyncLoginTask(context, params, listener).execute();
	}

	/**
	 * Uuidでのログイン.
	 * 
	 */
	public static void loginWithUuid(Context context, Map<String, String> params, WNEventListener listener) {

		SydatroNetworkRequest net = SydatroNetworkRequest.getInstance();
		// Unlike login, no AdjustManager event is posted. The response goes through loginSuccess
		// with an empty password, so the saved user has an empty user_login_pw.
		net.post(context, "uuidLogin", params, new WNEventListener(context, getUuidLoginListener(context, listener)));

	}

	/**
	 * Facebookでのログイン.
	 * 
	 */
    public static void loginByFacebook(Context context, Map<String, String> params, WNEventListener listener) {
        AdjustManager.postEvent(AdjustManager.Key.FaceBookLogin);
        SydatroNetworkRequest net = SydatroNetworkRequest.getInstance();
        net.post(context, "facebookLogin", params, new WNEventListener(context, getLoginFacebookListener(context,
                listener)));
    }

    /**
     * Facebookでの再認証.
     * 
     */
    public static void reauthByFacebook(Context context, Map<String, String> params, WNEventListener listener) {

        SydatroNetworkRequest net = SydatroNetworkRequest.getInstance();
        // Uses postWithoutSwitchingJudge, as reAuth does for its other branches. The listener only
        // forwards the raw response as "reauthSuccess" and saves nothing from it.
        net.postWithoutSwitchingJudge(context, "facebookLogin", params, new WNEventListener(context,
                getReauthFacebookListener(listener)));

    }
	
	
	/**
	 * Uuidでのログインリスナー.
	 * 
	 */
	private static WNEventListenerInterface getUuidLoginListener(final Context context, final WNEventListener listener) {
		WNEventListenerInterface uuidLoginListener;
		uuidLoginListener = new WNEventListenerInterface() {

			@Override
			public void onSuccess(Object object) {

				loginSuccess(context, (JSONObject) object, "", listener);

			}

			@Override
			public void onError(String errorCode, Object object) {
				listener.error(errorCode, object);
			}

		};
		return uuidLoginListener;
	}

	/**
	 * Facebookでのログインリスナー.
	 * 
	 *            呼び出し元activity
	 * @param listener
	 *            結果返却用リスナー
	 * @return ログインリスナー
	 */
    private static WNEventListenerInterface getLoginFacebookListener(final Context context,
            final WNEventListener listener) {
        WNEventListenerInterface facebookLoginListener;
        facebookLoginListener = new WNEventListenerInterface() {

            @Override
            public void onSuccess(Object json) {
                try {
                    JSONObject jsonObject = (JSONObject) json;
                    // A "new_user" value of "1" is reported as error code "new_user" with a null
                    // payload, and nothing is saved. Any other value, or no such key, is handled
                    // as an existing account.
                    if (jsonObject.has("new_user") && jsonObject.getString("new_user").equals("1")) {// 新規ユーザ
                        listener.error("new_user", null);
                        return;
                    } else {// 既存ユーザ

                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONObject user = data.getJSONObject("user");

                        // Stores the account with an empty password, then the stamps and family
                        // data. Unlike loginSuccess, there is no check of "status" and no local
                        // notification setup.
                        saveMyAccount("", user);
                        resetUserStamp(context, data.getJSONArray("stamp_groups"));
                        saveFamilyData(data.getJSONArray("family"), data.getJSONArray("families"));
                        // Only the presence of "is_registered" is checked, not its value, and the
                        // flag is stored per user id.
                        if (data.has("is_registered")) {
                            WNSharedPreferences.INSTANCE.flagUpWithUserId(context, "is_registered");
                        }
                        // A missing or non-integer "passNewsGuidance" throws here, after the
                        // account and family rows are already saved, and is reported as
                        // loginRequestError.
                        jp.sydatro.android.model.Status.setVal("passNewsGuidance", String.valueOf(data.getInt("passNewsGuidance")));
                    }
                } catch (JSONException e) {
                    ExceptionReport.log(e);
                    listener.error(null, "loginRequestError");
                    return;
                }

                // Reached only when parsing succeeded. The whole response object is passed on, not
                // the extracted data.
                setLoginStatus(true);
                listener.success("loginSuccess", json);

            }

            @Override
            public void onError(String errorCode, Object object) {
                listener.error(errorCode, object);
            }

        };
        return facebookLoginListener;
    }

    /**
     * 再認証Facebookリスナー.
     * 
     * @param listener
     *            結果返却用リスナー
     * @return 再認証リスナー
     */
    private static WNEventListenerInterface getReauthFacebookListener(final WNEventListener listener) {
        WNEventListenerInterface facebookReauthListener;
        facebookReauthListener = new WNEventListenerInterface() {

            @Override
            public void onSuccess(Object json) {

                listener.success("reauthSuccess", json);

            }

            @Override
            public void onError(String errorCode, Object object) {
                listener.error(errorCode, object);
            }

        };
        return facebookReauthListener;
    }
	
    
	/**
	 * 再認証処理.
	 * 
	 *            呼び出し元activity
	 * @param listener
	 *            結果返却用リスナー
	 */
	public static void reAuth(Context context, final WNEventListener listener) {
		// Stored as the application context so that registSuccess can show dialogs later.
		mContext = context.getApplicationContext();
		User user = User.me();

		// Without a stored current user there is nothing to re-authenticate with. Local data is
		// cleared via logout and the registration screen is opened, and the listener is never
		// called on this path.
		if (user == null) {
			logout(context);
			new StartupHandler().openRegistActivity(context);
		
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		// Every branch sends familyId. The credentials added next depend on whether the account is
		// a Facebook, normal or uuid account.
		params.put("familyId", user.family_id);
		SydatroNetworkRequest net;

		if (user.isFacebookUser()) {
			params.put("accessToken", user.facebook_access_token);
			// Removes every "--fb--" substring from the stored login, e.g. "--fb--12345" becomes
			// "12345".
			params.put("facebookUserId", user.user_login_fb.replace("--fb--", ""));
			// The Facebook result first passes through getReauthFacebookListener. Its success is
			// then handled by the listener built from getReAuthCallback.
			reauthByFacebook(context, params, new WNEventListener(context, getReAuthCallback(listener)));
		} else if (user.isNormalUser()) {
			params.put("id", user.user_login_id);
			params.put("pw", user.user_login_pw);
			net = SydatroNetworkRequest.getInstance();
			net.postWithoutSwitchingJudge(context, "reAuth", params, new WNEventListener(context,
					getReAuthCallback(listener)));
		} else {
			String uuid = Me.getUuid(context);

			// With no stored uuid the request is skipped and the failure is reported at once.
			if (!uuid.isEmpty()) {
				params.put("uuid", uuid);
				net = SydatroNetworkRequest.getInstance();
				net.postWithoutSwitchingJudge(context, "reAuth", params, new WNEventListener(context,
						getReAuthCallback(listener)));
			} else {
				listener.error(null, "loginRequestError");
			}
		}
	}

	/**
	 * Builds the success handler shared by every reAuth branch. It sets the login flag and reports
	 * "loginSuccess" with the raw response, saving no data from it.
	 */
	private static WNEventListenerInterface getReAuthCallback(final WNEventListener listener) {
		WNEventListenerInterface reAuthCallback = new WNEventListenerInterface() {
			public void onSuccess(Object data) {
				setLoginStatus(true);
				listener.success("loginSuccess", data);
			}

			public void onError(String errCode, Object data) {
				listener.error(errCode, data);
			}
		};
		return reAuthCallback;
	}

	/**
	 * ログアウト.
	 * 
	 *            呼び出し元activity
	 */
	public static void logout(Context context) {
		// Must run first. It reads User.me(), whose row clearDataBase deletes next, and the
		// familyId it saves survives the wipe because it lives in shared preferences.
		saveLastFamilyId(context);
		clearDataBase();
		clearStatus();
		clearGlobalVars();
		clearCookie(context);
		clearFlag(context);
		clearPhotoCalendarDate(context);

		HashMap<String, String> param = new HashMap<String, String>();
		SydatroNetworkRequest net = SydatroNetworkRequest.getInstance();
		// The logout request is sent after all local state is gone, and its result is ignored, so
		// local logout completes even when the network call fails.
		net.post(context, "logout", param, new WNEventListener(context, new WNEventListenerInterface() {
			@Override
			public void onSuccess(Object object) {};
			
			@Override
			public void onError(String errorCode, Object object) {};
		}));
	}

	/**
	 * 直前まで使っていたfamilyIdを保存します.
	 * 
	 *            呼び出し元activity
	 */
	private static void saveLastFamilyId(Context context) {
		User me = User.me();
		if (me != null) {
			WNSharedPreferences.INSTANCE.putString(context, "familyId", me.getFamilyId());
		}
	}

	/**
	 * DBを空にする.
	 */
	static void clearDataBase() {
		// Empties each listed model table. Status rows are cleared separately by clearStatus, and
		// StampGroup is not in this list.
		ModelBase.deleteAll(User.class);
		ModelBase.deleteAll(UserProfile.class);
		ModelBase.deleteAll(TmpUser.class);
		ModelBase.deleteAll(TmpUserProfile.class);
		ModelBase.deleteAll(Tweet.class);
		ModelBase.deleteAll(Reply.class);
		ModelBase.deleteAll(Album.class);
		ModelBase.deleteAll(Photo.class);
		ModelBase.deleteAll(RAlbumPhoto.class);
		ModelBase.deleteAll(UserData.class);
		ModelBase.deleteAll(Notice.class);
		ModelBase.deleteAll(Family.class);
		ModelBase.deleteAll(ItemOrder.class);
		ModelBase.deleteAll(NewsCategory.class);
		ModelBase.deleteAll(NewsFeature.class);
		ModelBase.deleteAll(NewsItem.class);
		ModelBase.deleteAll(OfficialAccount.class);
		ModelBase.deleteAll(ReactedNewsArticle.class);
		ModelBase.deleteAll(Tab.class);
		ModelBase.deleteAll(Suggestion.class);
		ModelBase.deleteAll(SuggestionMeta.class);
		ModelBase.deleteAll(Command.class);
	}

	/**
	 * ステータスを空にする.
	 */
	private static void clearStatus() {
		ModelBase.deleteAll(jp.sydatro.android.model.Status.class);
	}

	/**
	 * アプリ内グローバル変数を空にする.
	 */
	private static void clearGlobalVars() {
		GlobalVars.me = null;
		// Going through setLoginStatus, instead of writing GlobalVars.isLogin directly, also
		// suppresses in-app messages again.
		Auth.setLoginStatus(false);
	}

	/**
	 * cookieを削除する.
	 * 
	 *            呼び出し元activity
	 */
	private static void clearCookie(Context context) {
		// createInstance must come before CookieSyncManager.getInstance(), which throws
		// IllegalStateException if no instance was created. sync() then flushes the removal.
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * ログアウト時に削除するフラグをクリアする.
	 * 
	 *            呼び出し元activity
	 */
	static void clearFlag(Context context) {
		WNSharedPreferences.INSTANCE.remove(context, "album_photo_loaded");
	}

	/**
	 * Clear the elapsed date of PhotoCalendar
	 * @param context
	 */
	private static void clearPhotoCalendarDate(Context context) {
		// Resets the locally stored state kept by the Destination, Order and PhotoCalendar
		// companions.
		Destination.Companion.resetLocal(context);
		Order.Companion.resetLocal(context);
		PhotoCalendar.Companion.resetLocal(context);
	}

	/**
	 * ログイン成功処理.
	 * 
	 *            呼び出し元activity
	 * @param json
	 *            レスポンスJSON
	 * @param userPass
	 *            ユーザパスワード
	 * @param listener
	 *            リスナー
	 */
	private static void loginSuccess(Context context, JSONObject json, String userPass, WNEventListener listener) {
		
		try {
			// Only status 1 continues. Any other value, or a null response, shows a login error
			// dialog with the server's "errorMessage" or the network alert text, then reports
			// loginRequestError.
			if (json != null && json.getInt("status") == 1) {

			} else {
				String errorMessage;
				if (json != null) {
					errorMessage = json.getString("errorMessage");
				} else {
					errorMessage = context.getString(R.string.alert_to_confirm_network);
				}
				WNAlertDialog.show(context, "ログインエラー", errorMessage);
				listener.error(null, "loginRequestError");
				return;
			}

		} catch (JSONException e) {
			// A missing "status" or "errorMessage" key lands here and shows a generic dialog
			// instead.
			ExceptionReport.log(e);
			WNAlertDialog.show(context, "Exception", "Exception has occured");
			listener.error(null, "loginRequestError");
			return;
		}

		try {

			// Failures in this block report loginRequestError without a dialog. Rows saved before
			// the failing key stay in the database.
			JSONObject data = json.getJSONObject("data");
			JSONObject user = data.getJSONObject("user");

			// The order decides what survives a failure: the account is written first, then
			// stamps, family data and the news guidance status.
			saveMyAccount(userPass, user);
			resetUserStamp(context, data.getJSONArray("stamp_groups"));
			saveFamilyData(data.getJSONArray("family"), data.getJSONArray("families"));
			jp.sydatro.android.model.Status.setVal("passNewsGuidance", String.valueOf(data.getInt("passNewsGuidance")));

		} catch (JSONException e) {
			ExceptionReport.log(e);
			listener.error(null, "loginRequestError");
			return;
		}

		// Login is flagged only after every save above succeeded. Local notifications are then
		// rebuilt from the family data just saved.
		setLoginStatus(true);
		setLocalNotificationIfNeeded(context);

		listener.success("loginSuccess", json);

	}

	/**
	 * 子供アカウント登録処理.
	 * 
	 *            呼び出し元activity
	 * @param image
	 *            アイコン
	 * @param params
	 *            パラメータ
	 * @param listener
	 *            結果返却用リスナー
	 */
	public static void registChild(Context context, File[] image, Map<String, String> params, final WNEventListener listener) {

		mContext = context.getApplicationContext();
		final WNModalLoader loader = new WNModalLoader(context);
		// The loader is hidden on both success and error, before the listener runs.
		loader.show("登録中...");
		SydatroNetworkRequest net = SydatroNetworkRequest.getInstance();

		// Sends the image files as a multipart request. The progress callback below ignores
		// transfer progress.
		net.post(context, "registChildUser", image, params, new WNEventListener(context,
				new WNEventListenerInterface() {
					@Override
					public void onSuccess(Object object) {
						loader.hide();
						JSONObject result = (JSONObject) object;
						try {
							JSONObject user = result.getJSONObject("data").getJSONObject("user");
							// Unlike saveMyAccount, this row does not have me set to "1".
							User usr = new User(user);
							usr.save();
							listener.success("", usr);
						} catch (JSONException e) {
							ExceptionReport.log(e);
							// Parse failures and network errors both report a null error code with
							// the raw response.
							listener.error(null, object);
						}

					}

					@Override
					public void onError(String errorCode, Object object) {
						loader.hide();
						listener.error(null, object);
					}

				}), new CountingMultipartEntity.ProgressListener() {
			@Override
			public void transferred(long num, long totalSize) {
			};
		});
	}

	/**
	 * Handles a registration response, using the static mContext for its dialogs. A status other
	 * than 1 shows the server message and returns without calling the listener, while a
	 * JSONException on status shows a generic dialog but continues. If later parsing fails,
	 * createdUser stays null and success is still reported with it.
	 */
	private static void registSuccess(JSONObject json, String userPass, WNEventListener listener) {


		try {
			if (json.getInt("status") == 1) {

			} else {
				String errorMessage = json.getString("errorMessage");
				WNAlertDialog.show(mContext, "登録エラー", errorMessage);
				return;
			}

		} catch (JSONException e) {
			ExceptionReport.log(e);
			WNAlertDialog.show(mContext, "Exception", "Exception has occured");
		}

		User createdUser = null;
		try {
			JSONObject data = json.getJSONObject("data");
			saveFamilyData(data.getJSONArray("family"), data.getJSONArray("families"));
			resetByDefaultUserStamp(data.getJSONArray("stamp_groups"));
			JSONObject user = data.getJSONObject("user");
			createdUser = saveMyAccount(userPass, user);

		} catch (JSONException e) {
			ExceptionReport.log(e);
		}

		setLoginStatus(true);

		listener.success("", createdUser);

	}
	
	/**
	 * デフォルトユーザースタンプをリセットする
	 * 今回はデフォルトスタンプなので、ダウンロード処理などをはしょっている
	 * @param userStamps
	 * @throws JSONException 
	 */
	private static void resetByDefaultUserStamp(JSONArray userStamps) throws JSONException {
		StampGroup stampGroup;
		
		// A null or empty array returns before resetStampGroups, so the existing groups are left
		// as they are.
		if (userStamps == null || userStamps.length() == 0) {
			return;
		}
		
		// resetUserStamp の内容をベースに作成
		List<StampGroup> showingStampGroups = new ArrayList<StampGroup>();
		int cnt = userStamps.length();
		for (int idx = 0; idx < cnt; idx++) {
			stampGroup = new StampGroup((JSONObject) userStamps.get(idx));
			showingStampGroups.add(stampGroup);
		}

		StampGroup.resetStampGroups(showingStampGroups);
		
		
	}
	
	private static void registError(JSONObject json, WNEventListener listener) {
		listener.error("loginRequestError", json);
	}
	
	/**
	 * ユーザ情報をDBに保存.
	 * 
	 *            ユーザパスワード
	 * @param json
	 *            ユーザJSON
	 * @return ユーザモデル
	 */
	public static User saveMyAccount(String userPass, JSONObject json) {
		// Marks the parsed user as the current account with me set to "1" and stores userPass as
		// its login password. After the row is saved, the cached GlobalVars.me is cleared.
		User usr;

		usr = new User(json);
		usr.user_login_pw = userPass;
		usr.me = "1";
		usr.save();
		
		GlobalVars.me = null;
		return usr;
	}

	/**
	 * 家族情報をDBに保存.
	 * 
	 *            ユーザJSON
	 * @throws JSONException
	 */
	public static void saveFamilyData(JSONArray familyArray, JSONArray familiesArray) throws JSONException {
		// Family accounts are saved before the families. A null array is skipped, but a malformed
		// element throws after the earlier elements were saved.
		saveFamilyAccounts(familyArray);
		saveFamilies(familiesArray);
	}

	private static void saveFamilyAccounts(JSONArray familyArray) throws JSONException {

		if (familyArray != null) {
			for (int i = 0; i < familyArray.length(); i++) {

				JSONObject jsonObject = familyArray.getJSONObject(i);

				// Entries carrying a "user_id" key become User rows, and the rest are stored as
				// TmpUser.
				if (jsonObject.has("user_id")) {
					User familyUserModel = new User(jsonObject);
					familyUserModel.save();
				} else {
					TmpUser familyTmpUserModel = new TmpUser(jsonObject);
					familyTmpUserModel.save();
				}

			}
		}
	}

	private static void saveFamilies(JSONArray familiesArray) throws JSONException {
		if (familiesArray != null) {
			int cnt = familiesArray.length();
			for (int i = 0; i < cnt; i++) {
				Family family = new Family(familiesArray.getJSONObject(i));
				family.save();
			}
		}
	}

	/**
	 * ユーザのスタンプをリセットする.
	 * 
	 *            呼び出し元activity
	 * @param userStamps
	 *            スタンプJSON
	 * @throws JSONException
	 */
	private static void resetUserStamp(Context context, JSONArray userStamps) throws JSONException {

		StampGroup stampGroup;
		
		// ユーザが利用可能なもののみ表示
		List<StampGroup> showingStampGroups = new ArrayList<StampGroup>();
		
		// userStamps must not be null. An empty array still calls resetStampGroups, with an empty
		// list.
		int cnt = userStamps.length();
		for (int idx = 0; idx < cnt; idx++) {
			stampGroup = new StampGroup( (JSONObject) userStamps.get(idx) );
			showingStampGroups.add(stampGroup);
			
			//	デフォルトスタンプじゃなければダウンロードする
			if (Arrays.asList(StampConst.DEFAULT_STAMP_GROUP).indexOf( stampGroup.stamp_group_name) < 0) {
				
				// A group whose name is not in StampConst.DEFAULT_STAMP_GROUP gets both its
				// "icon_off" and "icon_on" icons downloaded, while default groups are only added
				// to the list. For example, one default group and one custom group lead to two
				// downloads, both for the custom group.
				boolean isOriginal = false;
				isOriginal = stampGroup.isOriginal();
				StampUtils.downloadIcon(context, stampGroup.stamp_group_name, "icon_off", isOriginal);
				StampUtils.downloadIcon(context, stampGroup.stamp_group_name, "icon_on", isOriginal);
			}
		}

		// All groups are passed on, default ones included.
		StampGroup.resetStampGroups(showingStampGroups);
	}
		
	private static void setLocalNotificationIfNeeded(Context context) {
		// All local notifications are cleared first. The not-invited reminder is set again only
		// when Family.getActiveFamilyUsers() is empty.
		LocalNotification.removeAll(context);
		if (Family.getActiveFamilyUsers().size() == 0) {
			LocalNotification.Kind.NotInvited.set(context.getApplicationContext());
		}
	}
	
	/**
	 * ウェルノートのログイン状態を格納
	 * @param isLogin
	 */
	public static void setLoginStatus(Boolean isLogin) {
		// isLogin must not be null, since !isLogin below unboxes it.
		GlobalVars.isLogin = isLogin;
		/*⭐️Firebase InAppMessage: ログイン後のみ、メッセージを受け取り可能にする*/
		SydatroApplication.firebaseInAppMessaging.setMessagesSuppressed(!isLogin);
	}
	
	/**
	 * ウェルノートにログイン済であるかを検知する
	 */
	public static Boolean isLogin() {
		return GlobalVars.isLogin;
	}
	
	/**
	 * ログインのbackground＿taskクラス
	 */
	static class AsyncLoginTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Holds the caller's context, parameters and listener until the task runs.
		 */
		Context mContext;
		Map<String, String> mParams;
		WNEventListener mListener;

		/**
		 * コンストラクター.
		 * @param context
		 * @param listener
		 */
		public AsyncLoginTask(Context context, final Map<String,String> params, final WNEventListener listener) {
			mContext = context;
			mParams = params;
			mListener = listener;
		}

		/**
		 * バックグラウンド処理
		 * @return
		 */
		@Override
		protected Void doInBackground(Void... args) {

			// Only issues the request from the background thread. The handling happens in the
			// listener callbacks, and onPostExecute does nothing.
			SydatroNetworkRequest net = SydatroNetworkRequest.getInstance();
			net.post(mContext, "login", mParams, new WNEventListener(mContext,
					new WNEventListenerInterface() {
						@Override
						public void onSuccess(Object object) {
							// The "pw" entry of the params becomes the password stored by
							// saveMyAccount, and null is passed if it is absent.
							loginSuccess(mContext, (JSONObject) object, mParams.get("pw"), mListener);
						}
						@Override
						public void onError(String errorCode, Object object) {
							mListener.error(errorCode, object);
						}
					}));
			return null;
		}

		@Override
		protected void onPostExecute(Void args) {

		}
	}
}
