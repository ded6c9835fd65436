/*
 * Background task that builds the form for one POST: string parameters first, then each file that
 * exists. It attaches a session cookie taken from the stored cookie string and sends the request
 * to a URL built from GlobalVars. The reply goes to the handler passed in by
 * AsyncHttpRequest.post.
 */
package jp.sydatro.android.network;

import android.content.Context;
import android.os.AsyncTask;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.sydatro.android.GlobalVars;
import jp.sydatro.android.lib.ExceptionReport;

import org.apache.http.impl.cookie.BasicClientCookie;

public class AsyncPostTask extends AsyncTask<String, Integer, Void> {
	private Context mContext;
	private AsyncHttpClient mClient;
	private String mApi;
	private File[] mPostFiles;
	private Map<String, String> mParamsMap;
	private AsyncHttpResponseHandler mHandler;

	public AsyncPostTask(Context context, AsyncHttpClient client, String api, File[] postFiles, Map<String, String> paramsMap, AsyncHttpResponseHandler handler) {
		mContext = context;
		mClient = client;
		mApi = api;
		mPostFiles = postFiles;
		mParamsMap = paramsMap;
		mHandler = handler;
	}

	protected Void doInBackground(String... args) {
		setCookie();

		RequestParams params = new RequestParams();
		// mParamsMap must be non-null; an empty map sends files only.
		for (Map.Entry<String, String> e : mParamsMap.entrySet()) {
			params.add(e.getKey(), e.getValue());
		}

		// ファイル投稿
		try {
			if(mPostFiles != null) {
				// Progress is computed before each file, so three files report 0, 33 and 66, and
				// never 100.
				for (int i = 0; i < mPostFiles.length; i++) {
					if (!mPostFiles[i].exists()) {
						publishProgress((int) (((float) i / (float) mPostFiles.length) * 100));
					} else {
						// The field number follows the array position: for [a, missing, c] the
						// fields are uploaded_asset1 and uploaded_asset3.
						params.put("uploaded_asset" + Integer.toString(i + 1), mPostFiles[i]);
						publishProgress((int) (((float) i / (float) mPostFiles.length) * 100));
					}
				}
			}
		} catch (FileNotFoundException e) {
			// The catch wraps the whole loop, so if put throws, later files are not attached, but
			// the request below is still sent.
			ExceptionReport.log(e);
		}

		mClient.post(getApiUrl(mApi), params, mHandler);
		return null;
	}

	protected void onPostExecute(Void result) {
	}

	private String getApiUrl(String api) {
		return String.format("%s://%s/%s/%s.php",
				GlobalVars.protocol, GlobalVars.host, GlobalVars.api, api);
	}

	private void setCookie() {
		// fully qualified: AsyncTask.Status would shadow an import
		String cookieString = jp.sydatro.android.model.Status.getVal("cookie");
		// Takes only the first sydatro= or hash= pair whose alphanumeric value ends in ';'. A
		// pair without a trailing ';' is not matched.
		String regex = "(wellnote|hash)=([a-zA-Z0-9]+);";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(cookieString);

		if(m.find()) {
			String key = m.group(1);
			String val = m.group(2);

			PersistentCookieStore cookieStore = new PersistentCookieStore(mContext);
			BasicClientCookie newCookie = new BasicClientCookie(key, val);
			// The cookie is sent only to the host name of GlobalVars.host (a port is no part of a cookie domain), on every path.
			newCookie.setDomain(GlobalVars.host.split(":")[0]);
			newCookie.setPath("/");
			// The store is installed on the shared client, so later requests carry the cookie too;
			// with no match, the client's store is left as it was.
			cookieStore.addCookie(newCookie);
			mClient.setCookieStore(cookieStore);
		}
	}
}
