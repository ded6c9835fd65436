package jp.sydatro.android.network;

import com.android.volley.DefaultRetryPolicy;

import jp.sydatro.android.GlobalVars;

/**
 * Retry policy of the backend requests: GlobalVars.TIMEOUT_MILLI_SEC, sent once (a post is never
 * resent by Volley).
 */
public class WNRetryPolicy extends DefaultRetryPolicy {
	public WNRetryPolicy() {
		super(GlobalVars.TIMEOUT_MILLI_SEC, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
	}
}
