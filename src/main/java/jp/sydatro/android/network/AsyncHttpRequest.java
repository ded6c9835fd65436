/*
 * Singleton for multipart POST uploads. It holds one shared AsyncHttpClient set up with the app's
 * user agent and timeout, plus a Context that init must supply before post runs. post wraps the
 * caller's listeners in a response handler and sets GlobalVars.isPostingTweet until a reply
 * arrives. It then hands the work to an AsyncPostTask.
 */
package jp.sydatro.android.network;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.util.Map;

import jp.sydatro.android.GlobalVars;
import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.lib.WNEventListener;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncHttpRequest {
	private final static String TAG = AsyncHttpRequest.class.getSimpleName();

	private static AsyncHttpClient mClient = null;
	private static Context mContext;

	private static AsyncHttpRequest mInstance = null;


	private AsyncHttpRequest() {
		mClient = new AsyncHttpClient();
		mClient.setUserAgent(GlobalVars.userAgent);
		mClient.setTimeout(GlobalVars.TIMEOUT_MILLI_SEC);
	}

	public static void init(Context context){
		mContext = context;
	}

	public static AsyncHttpRequest getInstance() {
		if(mInstance == null){
			mInstance = new AsyncHttpRequest();
		}
		return mInstance;
	}

	/**
	 * progressListener must be non-null, because onProgress calls it unconditionally.
	 */
	public void post(final String api, File[] postFiles, Map<String, String> paramsMap, final WNEventListener listener, final CountingMultipartEntity.ProgressListener progressListener){
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				GlobalVars.isPostingTweet = false;
				JSONObject json = convertResponseToJson(responseBody);
				if (json != null) {
					listener.success(api, json);
				} else {
					// A 2xx reply whose body is empty or not JSON is still reported as an error,
					// with a null payload.
					listener.error(api, null);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				GlobalVars.isPostingTweet = false;
				listener.error(api, convertResponseToJson(responseBody));
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				// The handler gives (written, total) while ProgressListener takes (total, num),
				// hence the swapped order.
				progressListener.transferred(totalSize, bytesWritten);
			}
		};

		GlobalVars.isPostingTweet = true;
		new AsyncPostTask(mContext, mClient, api, postFiles, paramsMap, handler).execute();
	}

	private JSONObject convertResponseToJson(byte[] response) {
		if (response == null) {
			return null;
		}
		try {
			String resStr = new String(response);
			return new JSONObject(resStr);
		} catch (JSONException e) {
			ExceptionReport.log(e);
			return null;
		}
	}
}
