/*
 * Extracts each entry of a zip file beneath a target path and returns true only if the whole
 * archive was read without an IOException. Entries with size zero are skipped, as are entries with
 * a ".." path segment. For every other entry the parent directories are created and the bytes are
 * copied in 1 KB chunks. Files written before a failure are left in place.
 */
package jp.sydatro.android.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.sydatro.android.lib.ExceptionReport;

import org.apache.commons.io.IOUtils;

public class ZipExtractor {

    public static boolean execute(String zipPath, String extractPath) {

        boolean isSuccess = false;

        ZipInputStream in = null;
        BufferedOutputStream os = null;

        try {
            in = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipPath)));

            ZipEntry zipEntry = null;
            while ((zipEntry = in.getNextEntry()) != null) {
                // Directory entries and empty files have size 0 and are skipped; getSize can be -1
                // when the size is unknown, and such entries are still extracted.
                if (zipEntry.getSize() == 0)
                    continue;

                // 展開先の外を指すエントリは無視する
                if (isUnsafeEntryName(zipEntry.getName()))
                    continue;

                // 各ファイル配下のエントリ名毎にループ
                String newFilePath = getNewFilePath(extractPath, zipEntry.getName());

                FileSystem.createNewdirectoryFromFilePath(newFilePath);

                os = new BufferedOutputStream(new FileOutputStream(newFilePath));

                // ファイル出力関連の処理
                byte[] buffer = new byte[1024];
                int len = 0;
                // read returns -1 at the end of the current entry, not the end of the archive,
                // which ends the copy of this file.
                while ((len = in.read(buffer)) > -1) {
                    os.write(buffer, 0, len);
                }
                // Each entry's stream is closed here; the finally block closes the one left open
                // if an exception interrupts a copy.
                os.close();
            }

            isSuccess = true;
        } catch (IOException e) {
            ExceptionReport.log(e);
        } finally {
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(os);
        }

        return isSuccess;
    }

    private static boolean isUnsafeEntryName(String name) {
        // Splits on both / and \ so that ".." is caught in either separator style.
        for (String part : name.split("[/\\\\]")) {
            if ("..".equals(part)) {
                return true;
            }
        }
        return false;
    }

    protected static String getNewFilePath(String newDir, String fileName) {
        // Plain concatenation, so extractPath must end with a separator: "out/" plus "a/b.txt"
        // gives "out/a/b.txt".
        return newDir + fileName;
    }

}
