/*
 * Subclasses implement finishDownload and read isError inside it to learn the outcome. The zip is
 * first saved to a temp file. After HttpDownloader finishes, the old group folder is deleted
 * before extraction, so a failed extraction or check leaves the group with neither its previous
 * files nor a complete marker.
 */
package jp.sydatro.android.util.stamp;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.util.FileSystem;
import jp.sydatro.android.util.HttpDownloader;
import jp.sydatro.android.util.TextReader;
import jp.sydatro.android.util.ZipExtractor;

/**
 * Downloads a group zip, replaces the local group folder and writes the "complete" marker.
 * finishDownload runs when the download ends; a failed step sets isError before calling it.
 */
public abstract class StampZipDownloader {
    /**
     * Set only on failure and never reset, so an instance reused after a failure keeps reporting
     * an error.
     */
    private boolean mError = false;

    public void execute(Context context, final String stampGroupName) {
        //ダウンロード実行（以下の処理はonPostExecuteのところに集約）
        try {
            // If the temp file cannot be created, the IOException is only logged and
            // finishDownload is never called.
            final File tmpFile = File.createTempFile("tmpFile", ".zip");
            final String stampDirPath = StampUtils.getStampDir(context);
            final String stampGroupDirPath = stampDirPath + stampGroupName;
            // Uses getS3ZipUrl without isOriginal, so only the non-original archive path is
            // fetched.
            new HttpDownloader(StampUtils.getS3ZipUrl(context, stampGroupName), tmpFile) {

                @Override
                protected void onPostExecute(Void result) {
                    // 古いファイルを削除
                    deleteOldDirectory(stampGroupDirPath);

                    // ダウンロードしたファイルを解凍
                    boolean extracted = ZipExtractor.execute(tmpFile.getPath(), stampDirPath);
                    // The temp zip is removed whether extraction succeeded or not.
                    tmpFile.delete();
                    if (!extracted) {
                        mError = true;
                        finishDownload();
                        return;
                    }

                    // チェックリストと整合
                    if (!checkDownloadedFiles(stampGroupDirPath)) {
                        mError = true;
                        finishDownload();
                        return;
                    }

                    // The marker is written only after both extraction and the checklist pass;
                    // checkDownloadedStampFile looks for it.
                    createCompleteFile(stampGroupDirPath);

                    finishDownload();
                }

            }.execute();
        } catch (IOException e) {
            ExceptionReport.log(e);
        }
    }


    /**
     * 古いファイルのディレクトリを削除します。
     */
    private void deleteOldDirectory(String stampGroupDirPath) {
        FileSystem.deleteDirectory(stampGroupDirPath);
    }

    /**
     * ダウンロードしたファイルが正しいかどうかをチェックします。
     */
    private boolean checkDownloadedFiles(String stampGroupDirPath) {
        File stampGroupDir = new File(stampGroupDirPath);

        if (!stampGroupDir.exists() || !stampGroupDir.isDirectory()) {
            return false;
        }

        // The extracted group must contain a checkList file listing required names; an empty list
        // fails the check.
        List<String> checkList = TextReader.getLines(stampGroupDirPath, "checkList");

        if (checkList.size() == 0) {
            return false;
        }

        // Only top-level names in the group folder are compared, so checklist entries must be
        // plain file names, not nested paths.
        List<String> stampFiles = Arrays.asList(stampGroupDir.list());

        for (String necessaryFile : checkList) {
            if (!stampFiles.contains(necessaryFile)) {
                // 必要なファイルがない
                return false;
            }
        }

        return true;
    }

    /**
     * スタンプグループディレクトリに"complete"ファイルを作ります。
     * ここまでの処理を正常に行い、ファイルを作成できた時点で
     * ダウンロード・展開の処理は完了となります。
     */
    private void createCompleteFile(String stampGroupDirPath) {
        FileSystem.createNewFile(stampGroupDirPath, "complete");
    }

    protected boolean isError() {
        return mError;
    }

    protected abstract void finishDownload();
}
