/*
 * Sends the app's API calls through one shared Volley queue and loads images through an
 * ImageLoader built on that queue. init must run before getInstance or any image method, because
 * it builds the queue, the memory image cache and the loader, all held in static fields. get, post
 * and exec build a request whose listeners parse the reply as JSON and route failures: a missing
 * response or a 404 raises an alert, and a 403 goes through reAuth. reAuth holds later 403 retries
 * until one re-authentication ends. While the static switching flag is set, requests fail at once
 * instead of being queued.
 */
package jp.sydatro.android.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.facebook.FacebookSdk;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.sydatro.android.StartupHandler;
import jp.sydatro.android.lib.Auth;
import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.lib.WNEventListener;
import jp.sydatro.android.lib.WNEventListenerInterface;
import jp.sydatro.android.lib.WNImageView;
import jp.sydatro.android.lib.WNLruCache;
import jp.sydatro.android.util.RunOnAnotherThread;
import jp.sydatro.android.util.WNAlertDialog;
import jp.sydatro.android.util.WNTracker;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * サーバへのAPIリクエストを代行するクラス
 * リクエストを作成し、RequestQueueにエンキューをする
 * 
 * 
 */
public class SydatroNetworkRequest extends Volley {
	
	/**
	 * Null until init runs; getInstance returns whatever the last init built.
	 */
	private static SydatroNetworkRequest mInstance = null;
	
	/**
	 * Context given to the last init; the queue's cache directory and every multipart request use
	 * it.
	 */
	private static Context mContext;
	
	private static WNRequestQueue mQueue;
	private static ImageLoader.ImageCache mImageCache;
	public static ImageLoader imageLoader;
	private final String TAG = getClass().getSimpleName();
	
    /**
     * 32 MiB (1024 * 1024 * 32 = 33,554,432 bytes) cap for the Volley disk cache.
     */
    private static final int diskCacheSize = 1024 * 1024 * 32;
	
	private SydatroNetworkRequest(Context context) {
		mContext = context;
		initNetworkRequest();
	}
	
	public static void init(Context context) {
		mInstance = new SydatroNetworkRequest(context);
	}

	public static SydatroNetworkRequest getInstance() {
		return mInstance;
	}
	
	private void initNetworkRequest() {
		// Each call builds and starts a new queue with three network threads, then replaces the
		// shared cache and loader to match it.
		mQueue = newMyRequestQueue(mContext, 3, diskCacheSize);
		mImageCache = new WNLruCache(mContext);
		imageLoader = new ImageLoader(mQueue, mImageCache);
	}
	
	/**
	 * Static, so every instance shares it; startSwitching sets it and finishSwitching clears it.
	 */
	private static boolean isSwitching = false;

	/**
	 * 切り替え中はリクエストをキューに積まず、エラーを通知する
	 * @param req
	 * @param listener
	 */
	private void enqueue(WNRequest<?> req, WNEventListener listener) {
		if (isSwitching == true) {
			// The tracking label is the request URL, or a fixed label when the URL is empty. The
			// listener then gets error with both arguments null, so it sees no mode or message.
			WNTracker.sendRawEvent("Alert", "ShowBlockingAPIConnectionAlert", StringUtils.isEmpty(req.getUrl()) ? "ShowBlockingAPIConnectionAlert" : req.getUrl());
			listener.error(null, null);
		} else {
			enqueue(req);
		}
	}
	
	private void enqueue(WNRequest<?> request) {
		// Adds straight to the queue with no switching check; retries after re-authentication and
		// postWithoutSwitchingJudge use it.
		mQueue.add(request);
	}
	
	/**
	 * GETリクエストを送信する
	 * @param context
	 * @param mode
	 * @param listener
	 */
	public void get(Context context, String mode, Map<String, String> params, WNEventListener listener) {
		exec(context, mode, Request.Method.GET, params, listener);
	}
	
	
	/**
	 * POSTリクエストを送信する
	 * @param context
	 * @param mode
	 * @param listener
	 */
	public void post(Context context, String mode, Map<String, String> params, WNEventListener listener) {
		exec(context, mode, Request.Method.POST, params, listener);
	}

	public void postWithoutSwitchingJudge(Context context, String mode, Map<String, String> params, WNEventListener listener) {
		// Skips the switching check, so this request is queued even while isSwitching is true.
		enqueue(createRequest(context, mode, Request.Method.POST, params, listener));
	}

	public void post(Context context, String mode, File[] files, Map<String, String> params, WNEventListener listener, CountingMultipartEntity.ProgressListener progressListener) {
		// Without files the call falls back to the plain form post, so an empty array never builds
		// a multipart body.
		if(files == null || files.length == 0) {
			this.post(context, mode, params, listener);
			return;
		}
		WNMultipartRequest request = createMultipartRequest(context, mode, Request.Method.POST, files, params, listener, progressListener);
		enqueue(request, listener);
	}
	
	void exec(Context context, String mode, int method, Map<String, String> params, WNEventListener listener) {
		// Shared by get and post; the method constant decides whether WNRequest puts the
		// parameters in the query string.
		WNRequest<?> request = createRequest(context, mode, method, params, listener);
		enqueue(request, listener);
	}


	/**
	 * ImageLoader利用の際リクエストし、imageviewにセットする
	 */
	public static void getAndSetImage(final String url, final WNImageView iv) {
		
		// A memory-cache hit sets the bitmap at once and skips the loader.
		Bitmap bm =  mImageCache.getBitmap(url);
		if(bm != null) {
			iv.setImageBitmap(bm);
			return;
		}
		
		imageLoader.get(url, new ImageLoader.ImageListener(){
			@Override
			public void onErrorResponse(VolleyError arg0) {
			}

			@Override
			public void onResponse(ImageLoader.ImageContainer response,
			        boolean isImmediate) {
				// Volley's ImageLoader may call this first with isImmediate true and a null bitmap
				// while the download runs, so the view can receive null before the real image.
				iv.setImageBitmap(response.getBitmap());
			}
		});
	}
	
	/**
	 * 画像をセット
	 * @param imageView
	 * @param imageUrl
	 */
	public void setImageFromUrl(final NetworkImageView imageView, final String imageUrl){
		// A null view or URL makes this a no-op.
		if(imageView == null || imageUrl == null) return;

		new RunOnAnotherThread() {
			@Override
			public void execute() {
				imageView.setImageUrl(imageUrl, imageLoader);
			}
		};
	}
	
	/**
	 * 画像をリクエスト
	 * @param url
	 */
	public void imageRequest(String url){
		// Both callbacks are empty, so the only effect is that a successful load is stored in the
		// loader's image cache for later calls.
		imageLoader.get(url, new ImageLoader.ImageListener(){
			@Override
			public void onErrorResponse(VolleyError arg0) {
			}

			@Override
			public void onResponse(ImageLoader.ImageContainer response,
			        boolean isImmediate) {
			}
		});
	}
	
	/**
	 * リクエストを作成する
	 * @param context
	 * @param mode
	 * @param listener
	 * @return
	 */
	private WNStringRequest createRequest(final Context context, final String mode, final int method, final Map<String, String> requestParameters, final WNEventListener listener) {
		WNStringRequest request = new WNStringRequest(
				method,
				mode,
				requestParameters,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String strJson) {
						JSONObject json = null;
						try {
							// Unparseable text is logged and success is still called, with a null
							// JSONObject, so listeners must handle null.
							json = new JSONObject(strJson);
						} catch (JSONException e) {
							ExceptionReport.log(e);
						}
						listener.success(mode, json);
					}
					
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// No networkResponse means nothing usable came back from the server, as on
						// a timeout or a lost connection; the user sees the network alert.
						if(error.networkResponse == null) {
							showNoNetworkError(context);
							listener.error(mode, error.getMessage());
							return;
						}

						if(error.networkResponse.statusCode == 403) {
							// On 403, a new request with the same arguments is built and sent
							// after re-authentication. The listener gets the error only if the
							// re-authentication fails.
							reAuth(context, createRequest(context, mode, method, requestParameters, listener),
									() -> listener.error(mode, error.getMessage()));
							return;
						}

						// A 404 shows an alert and then falls through to the same error call that
						// every other status gets.
						if(error.networkResponse.statusCode == 404) {
							// alert
							show404Error(context);
						}
						listener.error(mode, error.getMessage());
					}
				}
		);
		return request;
	}

	/**
	 * マルチパートのリクエストを作成する
	 * @param context
	 * @param mode
	 * @param files ファイルのパート
	 * @param listener
	 * @return
	 */
	private WNMultipartRequest createMultipartRequest(final Context context, final String mode, final int method, final File[] files, final Map<String, String> requestParameters, final WNEventListener listener, final CountingMultipartEntity.ProgressListener progressListener) {
		// Gets the stored context rather than the caller's, while the alerts below use the
		// caller's context.
		WNMultipartRequest request = new WNMultipartRequest(
				mContext,
				method,
				mode,
				requestParameters,
				files,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String strJson) {
						JSONObject json = null;
						try {
							json = new JSONObject(strJson);
						} catch (JSONException e) {
							ExceptionReport.log(e);
						}
						listener.success(mode, json);
					}
					
				},
				new Response.ErrorListener(){
					@Override
					public void onErrorResponse(VolleyError error) {
						if(error.networkResponse == null) {
							showNoNetworkError(context);
							listener.error(mode, error.getMessage());
							return;
						}

						if(error.networkResponse.statusCode == 403) {
							// The retry is a new multipart request, so its constructor rebuilds
							// the body and resamples any JPEG again.
							reAuth(context, createMultipartRequest(context, mode, method, files, requestParameters, listener, progressListener),
									() -> listener.error(mode, error.getMessage()));
							return;
						}
						if(error.networkResponse.statusCode == 404) {
							// alert
							show404Error(context);
						}
						listener.error(mode, error.getMessage());
					}
				},
				progressListener
		);
		return request;
	}

	
	/**
	 * True from the start of one Auth.reAuth call until its success or error callback; all
	 * instances share it.
	 */
	private static boolean isAuthorizing = false;

	/** Each waiting request with what tells its listener of a failed re-authentication. */
	private static final Map<WNRequest<?>, Runnable> pendingRequests = new LinkedHashMap<WNRequest<?>, Runnable>();

	/**
	 * APIリクエスト失敗時、認証をやり直してから再度リクエストを実行
	 * @param request
	 * @param failure tells the request's listener of the error when the re-authentication fails
	 */
	private void reAuth(final Context context, final WNRequest<?> request, final Runnable failure) {
		// While a re-authentication is under way, further requests wait and are sent once it
		// succeeds, or get their error once it fails.
		if (isAuthorizing) {
			// The LinkedHashMap keeps arrival order, so waiting requests are re-sent in the order
			// their 403s came in.
			pendingRequests.put(request, failure);
		} else {
			// Set before Auth.reAuth is called, so any 403 that arrives meanwhile waits instead of
			// starting a second re-authentication.
			isAuthorizing = true;
			Auth.reAuth(context, new WNEventListener(context, new WNEventListenerInterface(){
				public void onSuccess(Object object) {
					isAuthorizing = false;
					// The request that started the re-authentication goes first, then the waiting
					// ones; none of these pass the switching check.
					enqueue(request);
					for (WNRequest<?> pending : pendingRequests.keySet()) {
						enqueue(pending);
					}
					pendingRequests.clear();
				}
	
				@Override
				public void onError(String msg, Object arg) {
					isAuthorizing = false;
					// The failure callbacks are copied and the map emptied before any of them
					// runs, so the map is already empty if a callback starts new requests.
					List<Runnable> failures = new ArrayList<Runnable>(pendingRequests.values());
					pendingRequests.clear();
					failure.run();
					for (Runnable pending : failures) {
						pending.run();
					}
					// Only a JSONObject result is checked for a status; any other result ends
					// here, after the listeners have been told.
					if (arg instanceof JSONObject == false) return;
					JSONObject result = (JSONObject)arg;
					try {
						// A missing status throws JSONException, which is ignored, so nothing more
						// happens.
						String status = result.getString("status");
						// Status "0" logs the user out, sends the app-finish action through the
						// local broadcast manager and opens the registration screen.
						if ("0".equals(status) && context != null) {
							// ログアウトさせる
							Auth.logout(context);

							// インテントを発信
							Intent appFinishIntent = new Intent();
							// インテントにアクションをセット
							appFinishIntent.setAction("jp.sydatro.android.APP_FINISH");
							LocalBroadcastManager.getInstance(FacebookSdk.getApplicationContext()).sendBroadcast(appFinishIntent);
							
							// 登録画面を開く
							StartupHandler handler = new StartupHandler();
							handler.openRegistActivity(context);
						}
					} catch (JSONException e) {
					}
				}
			}));
		}
	}
	
	/**
	 * 拡張したRequestQueueを返す
	 * @param context
	 * @param threadPoolSize スレッド数
	 * @param maxCacheSizeInBytes ディスクキャッシュの最大バイト数
	 * @return
	 */
	@SuppressLint("NewApi")
	public static WNRequestQueue newMyRequestQueue(Context context, int threadPoolSize, int maxCacheSizeInBytes) {
		// Cached responses are kept in a volley folder under the app cache directory, up to
		// maxCacheSizeInBytes.
		File cacheDir = new File(context.getCacheDir(), "volley");
 
		Network network = new BasicNetwork(new WNHurlStack());
		WNRequestQueue queue = new WNRequestQueue(new DiskBasedCache(cacheDir, maxCacheSizeInBytes), network, threadPoolSize);
		// The queue is started here, so callers can add requests as soon as it is returned.
		queue.start();
		return queue;
	}
	
	

	/**
	 * ネットワークエラーを表示
	 */

	private void showNoNetworkError(Context context) {
		WNAlertDialog.show(context, "ネットワークエラー", "ネットワークの接続状況をご確認ください。");
	}

	private void show404Error(Context context) {
		WNAlertDialog.show(context, "ネットワークエラー", "ファイルが見つかりません。");
	}
	
	/**
	 * APIが実行されているかチェック
	 * @return
	 */
	public boolean isApiProcessing() {
		// True when the queue reports at least one current request.
		return (mQueue.getCurrentRequestsSize() > 0) ? true : false;
	}

	public boolean isSwitching() {
		return isSwitching;
	}
	public void startSwitching() {
		isSwitching = true;
	}
	public void finishSwitching() {
		isSwitching = false;
	}
}
