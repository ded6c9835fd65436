/*
 * Hands a unique id to a Listener; getUniqueId calls onSuccess at once, on the caller's thread,
 * and never calls onError.
 */
package jp.sydatro.android.lib;

import android.app.Activity;

public class YomiuriLib {
	@SuppressWarnings("unused")
	private static final String TAG = "YomiuriLib";

	// ユニークIDとして常に空文字を返す
	public static void getUniqueId(Activity activity,Listener listener){
		listener.onSuccess("");
	}

	public interface Listener{
		abstract void onSuccess(String uniqueId);
		abstract void onError(String args);
	}
}
