/*
 * Base for the app's Volley requests. The constructor turns an API name into a full .php URL, puts
 * the parameters into the query string for GET, and applies WNRetryPolicy. getHeaders adds an
 * X-Client header and, when one is stored, the saved cookie. setCookie and setCookieToManager move
 * the cookie between responses, the Status store and the WebView cookie manager.
 */
package jp.sydatro.android.network;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import jp.sydatro.android.GlobalVars;
import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.model.Status;

import org.apache.commons.lang3.StringUtils;

/**
 * Volleyのリクエストを抽象化クラス ヘッダのCookieのセットと、ヘッダにX-Clientを追加する
 *
 * @param <T>
 */
public abstract class WNRequest<T> extends Request<T> {
	private static final String TAG = WNRequest.class.getSimpleName();
	private Map<String, String> mRequestParams;

	public WNRequest(int method, String url, Map<String, String> params,
			Response.ErrorListener listener) {
		// The URL must be built before the object exists, so getApiUri has to be static; Java
		// allows no instance calls before super.
		super(method, getApiUri(url, method, params), listener);
		setParams(params);
		setRetryPolicy(new WNRetryPolicy());
	}

	/**
	 * 送信するパラメータをセット
	 * @param params
	 */
	public void setParams(Map<String, String> params) {
		// getParams also returns this map, and Volley uses it to build a form body for requests
		// that are not GET.
		mRequestParams = params;
	}

	@Override
	protected Map<String, String> getParams() {
		return mRequestParams;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return addHeaders(super.getHeaders());
	}

	/**
	 * ヘッダにCookieと、独自ヘッダ（ X-Clientを追加する
	 *
	 * @param headers
	 * @return
	 */
	protected Map<String, String> addHeaders(Map<String, String> headers) {
		if (headers == null || headers.equals(Collections.emptyMap())) { //空の場合は変更可能なMapを用意する
			headers = new HashMap<>();
		}

		// X-Client is always put, replacing any earlier value in the map.
		headers.put("X-Client", GlobalVars.xClient);

		String cookie = Status.getVal("cookie");
		if (StringUtils.isNotBlank(cookie)) {
			headers.put("Cookie", Status.getVal("cookie"));
		}
		return headers;
	}

	/**
	 * レスポンスのヘッダから Cookie を抽出しセットする
	 * @param headers
	 */
	protected void setCookie(Map<String, String> headers) {
		if (headers.containsKey("Set-Cookie")) {
			// The map holds a single Set-Cookie value, which replaces the stored cookie.
			Status.setVal("cookie", headers.get("Set-Cookie"));
		}
	}

	/**
	 * CookieManagerに保存済みのCookieをセットする
	 * @param context
	 */
	public static void setCookieToManager(Context context) {
		CookieSyncManager.createInstance(context);
		CookieSyncManager.getInstance().startSync();
		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance().removeExpiredCookie();
		// The stored cookie is set for GlobalVars.host, so WebView pages on that host send it.
		CookieManager.getInstance().setCookie(GlobalVars.host, Status.load("cookie").val);
		CookieSyncManager.getInstance().sync();
	}

	private static String getApiUri(String apiName, int method, Map<String, String> params) {
		String apiUrl = String.format("%s://%s/%s/%s.php", GlobalVars.protocol, GlobalVars.host, GlobalVars.api, apiName);
		if(method == Method.GET) {
			String queryStrings = createGetQueryString(params);
			// The ? is appended even when no parameters are encoded.
			apiUrl = apiUrl + "?" + queryStrings;
		}
		return apiUrl;
	}

	private static String createGetQueryString(Map<String, String> params) {
		StringBuffer commandString = new StringBuffer();
		try {
			for (Map.Entry<String, String> p : params.entrySet()) {
				// Entries with a null key or value are skipped, and the rest are URL-encoded: {q:
				// "a b"} gives q=a+b& with a trailing ampersand.
				if(p.getKey() == null || p.getValue() == null) continue;
				String key = java.net.URLEncoder.encode(p.getKey(), "utf-8");
				String val = java.net.URLEncoder.encode(p.getValue(), "utf-8");
				commandString.append(key + "=" + val + "&");
			}
		} catch (UnsupportedEncodingException e) {
			ExceptionReport.log(e);
		}
		return commandString.toString();
	}
}
