/*
 * Shows one shared, non-cancelable progress dialog and simple notice alerts whose single button
 * closes them.
 */
package jp.sydatro.android.lib;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtils {
	private static ProgressDialog progressDialog;
	
	public static void showProgressDialog(Context context) {
		// A new dialog is created only when none is showing. Repeated calls while one is visible
		// keep the first dialog and its context.
		if (progressDialog == null || ! progressDialog.isShowing()) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}
	public static void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	protected static void showDialog(Context context, String text) {
        DialogUtils.showDialog(context, text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
	}

    /**
     * The alert is not cancelable, so it closes only through the button handler. The one-argument
     * overload passes a handler that just dismisses it.
     */
    protected static void showDialog(Context context, String text, DialogInterface.OnClickListener onClick) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle("通知");
        alertDialogBuilder.setMessage(text);
        alertDialogBuilder.setPositiveButton("閉じる", onClick);
        alertDialogBuilder.setCancelable(false);

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
	
}
