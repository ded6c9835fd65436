/*
 * Copies the bundled default stamp images from the app assets into the local stamp directory on a
 * background thread. It then saves the original-stamp group in the StampGroup model if that group
 * is not stored yet. A "complete" marker file in the stamp directory makes later runs skip the
 * copy. An IOException stops the run, is logged and reported with storage details, and sets a flag
 * that subclasses read through isError(); setOriginalStamp is then not reached.
 */
package jp.sydatro.android.util.stamp;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.model.StampGroup;
import jp.sydatro.android.util.FileSystem;
import jp.sydatro.android.util.WNTracker;

/**
 * デフォルトスタンプをスタンプディレクトリにコピーするタスク
 */
public abstract class DefaultStampCopyTask extends AsyncTask<Void, Void, Void> {

  /**
   * Written on the background thread in doInBackground and read by subclasses through isError().
   */
  private boolean mError = false;
  private Context mContext;

  protected DefaultStampCopyTask(final Context context) {
    mContext = context;
  }

  @Override
  protected Void doInBackground(final Void... params) {
    try {
      copyStamps();

      // Runs only when copyStamps returns normally, and that includes the early return when the
      // copy was already done.
      setOriginalStamp();
    } catch (final IOException e) {
      ExceptionReport.log(e);
      // The report is sent before the flag is set, and it records the state of the stamp directory
      // just after the failure.
      errorReport();
      mError = true;
    }

    return null;
  }

  /**
   * コピー先ディレクトリにスタンプグループ分のディレクトリを作成しstampファイルをコピーする。
   *
   * @throws IOException
   */
  private void copyStamps() throws IOException {
    final String localStampDirPath = StampUtils.getStampDir(mContext);
    // The root marker is written only after every group is copied, so an interrupted run repeats
    // the whole copy the next time.
    if (new File(localStampDirPath, StampConst.FILE_NAME_COMPLETE).exists()) {
      return;
    }

    final AssetManager am = mContext.getAssets();
    final int cnt = StampConst.DEFAULT_STAMP_GROUP.length;
    // DEFAULT_STAMP_GROUP and DEFAULT_STAMP_SIZE are parallel arrays read with the same groupIdx,
    // so they must keep the same length and order.
    for (int groupIdx = 0; groupIdx < cnt; groupIdx++) {
      final String groupName = StampConst.DEFAULT_STAMP_GROUP[groupIdx];
      final String groupPath = localStampDirPath + groupName;

      // Deleting the group directory first removes files left by an earlier partial copy before
      // the group is copied again.
      FileSystem.deleteDirectory(groupPath);
      FileSystem.createNewDirectory(groupPath);

      copyImage(am, groupName, groupPath, StampConst.FILE_NAME_ICON_ON);
      copyImage(am, groupName, groupPath, StampConst.FILE_NAME_ICON_OFF);

      for (int stampIdx = 0; stampIdx < StampConst.DEFAULT_STAMP_SIZE[groupIdx]; stampIdx++) {
        // Stamps are numbered from 1. For "papamama", whose size is 40, the assets
        // images/stamp/papamama/reaction/1.png through 40.png are copied as 1.png through 40.png.
        final String stampName = String.valueOf(stampIdx + 1);
        copyStamp(am, groupName, groupPath, stampName);
      }

      // Each group also gets its own marker once its icons and stamps are copied.
      FileSystem.createNewFile(groupPath, StampConst.FILE_NAME_COMPLETE);
    }

    FileSystem.createNewFile(localStampDirPath, StampConst.FILE_NAME_COMPLETE);
  }

  /**
   * アイコンファイルのコピー
   *
   * @param am
   * @param groupName
   *          グルーブ名
   * @param groupPath
   *          グルーブディレクトリパス
   * @param stampName
   *          スタンプ名
   * @throws IOException
   */
  private void copyImage(final AssetManager am, final String groupName, final String groupPath, final String stampName) throws IOException {
    FileSystem.copyFromAppToLocal(am, createFromPath(groupName, stampName, false), createToPath(groupPath, stampName));
  }

  /**
   * アセットディレクトリ下の指定ファイルをコピーする
   *
   * @param am
   *          アセットマネージャー
   * @param groupName
   *          グルーブ名
   * @param groupPath
   *          グルーブディレクトリパス
   * @param stampName
   *          スタンプ名
   * @throws IOException
   */
  private void copyStamp(final AssetManager am, final String groupName, final String groupPath, final String stampName) throws IOException {
    FileSystem.copyFromAppToLocal(am, createFromPath(groupName, stampName, true), createToPath(groupPath, stampName));
  }

  /**
   * コピーする際のfromパスを生成する<br>
   * サンプル:images/stamp/motivation/reaction/2.png
   *
   * @param groupName
   *          グルーブ名
   * @param fileName
   *          ファイル名
   * @param isStamp
   *          スタンプの場合true、アイコンの場合false
   * @return ファイルパス
   */
  private String createFromPath(final String groupName, final String fileName, final boolean isStamp) {
    // Stamps come from the group's reaction subfolder and icons from the group folder itself; for
    // example, group "smile" with icon_on gives images/stamp/smile/icon_on.png.
    final String template = isStamp ? StampConst.APP_STAMP_FILE_PATH : StampConst.APP_STAMP_ICON_FILE_PATH;
    return String.format(template, groupName, fileName);
  }

  /**
   * コピーする際のtoパスを生成する
   *
   * @param dir
   *          コピー先のディレクトリ
   * @param fileName
   *          ファイル名
   * @return ファイルパス
   */
  private String createToPath(final String dir, final String fileName) {
    final StringBuilder builder = new StringBuilder(dir);
    // For example, groupPath with "icon_off" gives groupPath/icon_off.png.
    builder.append(StampConst.PATH_PART_SLASH).append(fileName).append(StampConst.EXT_PNG);
    return builder.toString();
  }

  /**
   * エラー詳細をトラッキングする
   */
  private void errorReport() {
    final String errorMsg = "Stamp copy failed. #stamp_directory : %s #directory_can_write: %s #sdcard is mounted: %s #stamp_directory_list: %s #free space %d";
    final String stampDirPath = StampUtils.getStampDir(mContext);
    final File stampDir = new File(stampDirPath);
    // Free space is measured on the external storage root, not on the stamp directory itself.
    final long freeSpace = Environment.getExternalStorageDirectory().getFreeSpace();
    WNTracker.sendException(String.format(
        errorMsg,
        stampDirPath,
        String.valueOf(stampDir.canWrite()),
        String.valueOf(FileSystem.isSdcard()),
        showStampDirList(stampDir),
        freeSpace));
  }

  private String showStampDirList(final File dir) {
    // File.list() returns null when the path is not a directory or cannot be read, so this branch
    // also covers a missing stamp directory.
    if (dir == null || dir.list() == null) {
      return "no directory";
    }
    final StringBuilder sb = new StringBuilder();
    for (final String file : dir.list()) {
      if (sb.length() != 0) {
        sb.append(",");
      }
      sb.append(file);
    }
    return sb.toString();
  }

  /**
   * エラーがあったかどうか
   */
  protected boolean isError() {
    return mError;
  }

  /*
   * オリジナルスタンプのグループが未登録なら登録する
   */
  private void setOriginalStamp() {
    // The group name is used as the id for the lookup. The record is saved only when none exists,
    // so later runs leave any stored values unchanged.
    final StampGroup stampGroup = StampGroup.loadById(StampGroup.class, "kodomo00smp");
    if (stampGroup == null) {
      final StampGroup sg = new StampGroup();
      sg.stamp_group_name = "kodomo00smp";
      sg.sort_order = "1000";
      sg.status = "1";
      // Type "3" is StampConst.TYPE_ORIGINAL_STAMP_FREE; the status, is_new and limit_date values
      // match STATUS_USABLE, IS_NEW and MAX_DATE.
      sg.stamp_type = "3";
      sg.creator = "sydatro";
      sg.description = "我が子の写真で作れる世界に１つのオリジナルスタンプ。かわいい＆オシャレなフレームが16種類！";
      sg.display_name = "こどもスタンプ";
      sg.is_new = "1";
      sg.stamp_size = "16";
      sg.limit_date = "9999-12-31";
      sg.save();
    }
  }
}
