package jp.sydatro.android.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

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

	static public void showError(Context context, String message, String title) {
		show(context, title, message, null);
	}
}
