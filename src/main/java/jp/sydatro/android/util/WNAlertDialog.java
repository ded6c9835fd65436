package jp.sydatro.android.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import jp.sydatro.android.R;

import org.json.JSONObject;

/**
 * Alert with a single OK button; the listener (if any) runs when OK is pressed.
 */
public class WNAlertDialog {

	static public void show(Context context, String title, String message) {
		show(context, title, message, null);
	}

	static public void show(Context context, int titleId, int messageId) {
		show(context, context.getString(titleId), context.getString(messageId), null);
	}

	static public void show(Context context, String title, String message, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setMessage(message);
		alertDialogBuilder.setPositiveButton("OK", listener);
		alertDialogBuilder.create().show();
	}

	/**
	 * error: the failed answer (JSON with errorMessage) or an error code; without a message from
	 * the server the network error text is shown.
	 */
	static public void showError(Context context, Object error, String title) {
		String message = error instanceof JSONObject ? ((JSONObject) error).optString("errorMessage", "") : "";
		if (message.isEmpty()) {
			message = context.getString(R.string.network_error_alert_message);
		}
		show(context, title, message, null);
	}
}
