/*
 * Starts stamp image downloads and calls the finishDownload hook when each one completes. One
 * overload builds the source URL and local file from a group and image name. The other takes a
 * ready URL and derives the file from a Stamp. Each creates an HttpDownloader whose onPostExecute
 * calls finishDownload, which is empty here so that subclasses can override it.
 */
package jp.sydatro.android.util.stamp;

import android.content.Context;

import java.io.File;

import jp.sydatro.android.model.Stamp;
import jp.sydatro.android.util.HttpDownloader;

/**
 * 画像をダウンロードするクラス
 */
public class StampImageDownloader {

  /**
   * S3のURLから指定スタンプグループの画像をダウンロードするメソッド<br>
   *
   * @param context
   *          コンテキスト
   * @param stampGroupName
   *          スタンプグループ名
   * @param imageName
   *          画像名
   * @param isOriginal
   *          オリジナルスタンプかどうか
   */
  public void execute(final Context context, final String stampGroupName, final String imageName, final boolean isOriginal) {
    // isOriginal is passed on to StampUtils.getS3StampUrl, which chooses the source URL for the
    // group and image.
    new HttpDownloader(StampUtils.getS3StampUrl(context, stampGroupName, imageName, isOriginal),
        new File(StampUtils.getStampImagePath(context, stampGroupName, imageName))) {
      @Override
      protected void onPostExecute(final Void result) {
        // The StampImageDownloader.this qualifier calls the outer object's finishDownload, so a
        // subclass override runs from inside the anonymous downloader.
        StampImageDownloader.this.finishDownload();
      }
    }.execute();
  }

  /**
   * URLから指定スタンプ保存先にダウンロードするメソッド<br>
   *
   * @param context
   *          コンテキスト
   * @param url
   *          ダウンロード元URL
   * @param stamp
   *          スタンプ
   */
  public void execute(final Context context, final String url, final Stamp stamp) {
    // Unlike the first overload, the caller supplies the URL, and only the destination path is
    // derived from the Stamp.
    new HttpDownloader(url, new File(StampUtils.getStampImagePath(context, stamp))) {
      @Override
      protected void onPostExecute(final Void result) {
        StampImageDownloader.this.finishDownload();
      }
    }.execute();
  }

  /**
   * ダウンロード完了通知<br>
   * ダウンロード後、続けて行いたい処理はOverrideしてください
   */
  protected void finishDownload() {
  }

}
