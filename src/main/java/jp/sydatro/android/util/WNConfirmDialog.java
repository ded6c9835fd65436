/*
 * Shows a cancellable two-button confirm dialog and reports the choice to a WNEventListener:
 * success for the positive button, error for the negative one. The overloads supply default button
 * labels or adapt a Kotlin Function0. Dismissing with back or an outside tap calls neither
 * callback, because only the button listeners are set.
 */
package jp.sydatro.android.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import jp.sydatro.android.lib.WNEventListener;
import jp.sydatro.android.lib.WNEventListenerInterface;

import kotlin.jvm.functions.Function0;

public class WNConfirmDialog {

	static public void show(
			Context context,
			String title,
			String message,
			final WNEventListener listener) {
		// Uses fixed OK and cancel labels.
		show(context, title, message, "OK", "キャンセル", listener);
	}

	static public void show(
			Context context,
			String title,
			String message,
			String ok,
			String cancel,
			final WNEventListener listener) {
	    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
	    alertDialogBuilder.setTitle(title);
	    alertDialogBuilder.setMessage(message);
	    alertDialogBuilder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	listener.success("", null);
	        }
	        });
	    alertDialogBuilder.setNegativeButton(cancel, (dialog, which) -> listener.error(null, null));
	    alertDialogBuilder.setCancelable(true);
	    AlertDialog alertDialog = alertDialogBuilder.create();
	    alertDialog.show();
	}

	static public void show(
			Context context,
			String title,
			String message,
			final Function0 listener) {
		// Wraps the function in a WNEventListener whose onSuccess invokes it and whose onError
		// does nothing, so the cancel button leaves a Function0 caller without any callback.
		show(context, title, message, new WNEventListener(context, new WNEventListenerInterface() {

			@Override
			public void onSuccess(Object data) {
				listener.invoke();
			}

			@Override
            public void onError(String errorCode, Object data) {
            }
		}));
	}

}
