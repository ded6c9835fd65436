/*
 * Downloads a URL into a file on AsyncTask's worker thread and exposes its progress and outcome
 * through getters meant to be polled from another thread. doInBackground updates the byte counters
 * while it copies. Then onPostExecute or onCancelled sets mResult on the main thread, and only
 * from then on does getResult stop returning null.
 */
package jp.sydatro.android.network;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.sydatro.android.lib.ExceptionReport;

/**
 * Downloads a URL into a file off the main thread. AsyncHttpFileDownloadProgressHandler polls
 * the progress and the result.
 */
public class AsyncHttpFileDownload extends AsyncTask<Void, Void, Boolean> {
	private Activity mActivity;
	private String mUrl;
	private File mOutputFile;
	/**
	 * volatile because these fields are written on the worker or main thread and read by the
	 * polling handler; mResult is a Boolean so that null can mean not finished.
	 */
	private volatile long mTotalBytes = 0;
	private volatile long mLoadedBytes = 0;
	private volatile Boolean mResult = null;

	public AsyncHttpFileDownload(Activity activity, String url, File outputFile) {
		mActivity = activity;
		mUrl = url;
		mOutputFile = outputFile;
	}

	@Override
	protected Boolean doInBackground(Void... args) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(mUrl).openConnection();
			connection.connect();
			// Any status outside 200 to 299 counts as failure, e.g. 404 / 100 = 4; the outer
			// finally still disconnects.
			if (connection.getResponseCode() / 100 != 2) return false;
			// getContentLength gives -1 when no length is sent, and getLoadedBytePercent treats
			// that as unknown.
			mTotalBytes = connection.getContentLength();
			InputStream in = new BufferedInputStream(connection.getInputStream());
			OutputStream out = new FileOutputStream(mOutputFile);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					// Checked once per chunk, so after a cancel the copy stops within one
					// 8192-byte read.
					if (isCancelled()) return false;
					out.write(buffer, 0, len);
					mLoadedBytes += len;
				}
			} finally {
				// Closed in finally so an exception or a cancel in the middle of the copy still
				// releases both streams.
				out.close();
				in.close();
			}
			return true;
		} catch (IOException e) {
			ExceptionReport.log(e);
			return false;
		} finally {
			if (connection != null) connection.disconnect();
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		mResult = result;
	}

	@Override
	protected void onCancelled(Boolean result) {
		// A cancelled task reports false whatever doInBackground returned, so the poller stops and
		// takes the error path.
		mResult = false;
	}

	/** 0..100; 0 while the size is unknown. */
	public int getLoadedBytePercent() {
		// Example: 4096 of 8192 bytes gives 4096 * 100 / 8192 = 50. The multiplication is done in
		// long so large files do not overflow, and min caps the value at 100 if more bytes arrive
		// than announced.
		if (mTotalBytes <= 0) return 0;
		return (int) Math.min(100, mLoadedBytes * 100 / mTotalBytes);
	}

	/** null while running, then whether the file was saved. */
	public Boolean getResult() {
		return mResult;
	}
}
