/*
 * The caller fills the public fields before the first message. The handler then re-posts message 0
 * to itself every INTERVAL_MILLI_SEC until the download has a result, and because it runs on the
 * main looper, the dialog and the listener are touched only on that thread.
 */
package jp.sydatro.android.network;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import jp.sydatro.android.lib.WNEventListener;

/**
 * Once started with sendEmptyMessage(0), polls asyncfiledownload: shows its progress in
 * progressDialog, and when it ends closes the dialog and calls callbackListener (success or error).
 */
public class AsyncHttpFileDownloadProgressHandler extends Handler {
	private static final long INTERVAL_MILLI_SEC = 100;

	public AsyncHttpFileDownload asyncfiledownload;
	public ProgressDialog progressDialog;
	public WNEventListener callbackListener;

	public AsyncHttpFileDownloadProgressHandler() {
		// Bound to the main looper so it can be created on any thread and still update the dialog
		// on the UI thread.
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// A missing download counts as still running, so polling goes on until asyncfiledownload
		// is set.
		Boolean result = asyncfiledownload == null ? null : asyncfiledownload.getResult();
		if (result == null) {
			if (asyncfiledownload != null && progressDialog != null) {
				progressDialog.setProgress(asyncfiledownload.getLoadedBytePercent());
			}
			sendEmptyMessageDelayed(0, INTERVAL_MILLI_SEC);
			return;
		}
		dismiss();
		if (callbackListener == null) return;
		if (result) {
			callbackListener.success("download", null);
		} else {
			callbackListener.error("download", null);
		}
	}

	public void dismiss() {
		// Removing pending message 0 ends the polling loop; calling dismiss from outside stops
		// watching without invoking the listener.
		removeMessages(0);
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
