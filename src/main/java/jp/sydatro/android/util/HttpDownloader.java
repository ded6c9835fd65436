/*
 * Base class for background downloads: doInBackground fetches the URL over HttpURLConnection,
 * streams the body into a temporary file next to the target and renames it into place, and a
 * subclass supplies onPostExecute. Every IOException is logged through ExceptionReport and
 * swallowed, so doInBackground returns null in every case.
 */
package jp.sydatro.android.util;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.sydatro.android.lib.ExceptionReport;

/**
 * URL の内容をファイルに保存する。後続の処理はサブクラスの onPostExecute で行う
 * (失敗してもそのまま呼ばれるので、結果はファイルの有無で判断する)。
 */
public abstract class HttpDownloader extends AsyncTask<Void, Void, Void> {

    private final String url;
    private final File outputFile;

    public HttpDownloader(String url, File outputFile) {
        this.url = url;
        this.outputFile = outputFile;
    }

    @Override
    protected Void doInBackground(Void... params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // getResponseCode connects implicitly. Only 200 is accepted; any other code, including
            // 204 or a redirect left unfollowed, becomes an IOException that the catch below logs.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " " + url);
            }
            File dir = outputFile.getParentFile();
            // If the folders cannot be made, opening the temporary file below throws, and the
            // error is logged like any other.
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            // Written under a temporary name first, so a broken download never leaves a partial
            // file at outputFile.
            File tmp = new File(outputFile.getPath() + ".download");
            // try-with-resources closes both streams before renameTo, so the file is complete on
            // disk when it is moved.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            // renameTo reports failure by returning false rather than by throwing; turning that
            // into an IOException sends it to the same log.
            if (!tmp.renameTo(outputFile)) {
                throw new IOException("rename failed: " + outputFile);
            }
        } catch (IOException e) {
            ExceptionReport.log(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }
}
