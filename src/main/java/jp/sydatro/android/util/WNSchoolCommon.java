/*
 * Builds web page URLs from the global school protocol and host, placing the page name under
 * pages/follower_app.
 */
package jp.sydatro.android.util;

import jp.sydatro.android.GlobalVars;

public class WNSchoolCommon {
	
	@SuppressWarnings("unused")
	private static final String TAG = WNSchoolCommon.class.getSimpleName();
	
	/**
	 * web接続用のURLを取得します。
	 */
	public static String webUrl(String pagename){
		String fmt = "%s://%s/pages/follower_app/%s";
		return String.format(fmt, GlobalVars.school_protocol, GlobalVars.school_host, pagename);
	}
}
