/*
 * Downloads images through a Picasso instance and writes each bitmap to the device gallery through
 * FileSystem, reporting the result with toasts or a dialog. The single-image path reports from
 * inside the Target callbacks. The multi-image path starts one request per URL and counts each
 * finished callback down on a shared latch. It then blocks the calling thread until every callback
 * has arrived or three minutes pass.
 */
package jp.sydatro.android.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.Toast
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import jp.sydatro.android.R
import jp.sydatro.android.lib.ExceptionReport
import jp.sydatro.android.lib.PicassoBuilder
import java.util.Date
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** ダウンロードした写真をギャラリーへ保存する */
object PhotoDownloadAndSaver {
    /** ギャラリーへ写真イメージを保存 */
    fun saveToGallery(context: Context?, url: String?) {
        // A null or empty URL is reported as a save failure without starting a download.
        if (url == null || url.isEmpty()) {
            Toast.makeText(context!!, context.getString(R.string.failure_saving), Toast.LENGTH_SHORT).show()
            return
        }
        PicassoBuilder.with(context).load(url).into(object : Target {
            override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
                WNAlertDialog.show(context, "エラー", "端末のギャラリーへの保存に失敗しました。")
            }

            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}

            override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                try {
                    if (context == null) {
                        return
                    }

                    // The file name is "wn", then the epoch milliseconds, then ".jpg".
                    FileSystem.savePhotoData(context.applicationContext, "wn" + Date().time + ".jpg", bitmap)
                    Toast.makeText(context.applicationContext, context.getString(R.string.finish_saving), Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                    ExceptionReport.log(e)
                    Toast.makeText(context!!, context.getString(R.string.failure_saving), Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /** ギャラリーへ複数写真イメージを保存 */
    fun saveToGalleryMulti(context: Context?, urls: List<String>) {
        // 全画像をダウンロードしてOS標準のギャラリーへ保存
        val countDownLatch = CountDownLatch(urls.size)
        urls.forEachIndexed { index, url ->
            PicassoBuilder.with(context).load(url).into(object : Target {
                override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
                    // Failed downloads still count down, so the latch can reach zero even when
                    // some images fail.
                    countDownLatch.countDown()
                }

                override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
                }

                override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                    try {
                        if (context == null) {
                            return
                        }

                        // The index follows the timestamp so images saved in the same millisecond
                        // get different names; for example, time 1000 with index 2 gives
                        // wn10002.jpg.
                        FileSystem.savePhotoData(context.applicationContext, "wn" + Date().time + index + ".jpg", bitmap)
                    } catch (e: Exception) {
                        ExceptionReport.log(e)
                    }
                    // This runs even when saving threw, since the exception is caught above; only
                    // a null context skips the count-down.
                    countDownLatch.countDown()
                }
            })
        }

        // 保存完了を待機する
        try {
            // await returns false when 180000 ms pass before every callback has counted down, and
            // only that case shows a failure toast; failed saves of single images are only logged.
            if (!countDownLatch.await(3 * 60 * 1000L, TimeUnit.MILLISECONDS) && context != null) {
                Toast.makeText(context, context.getString(R.string.failure_saving), Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            Toast.makeText(context!!, context.getString(R.string.failure_saving), Toast.LENGTH_SHORT).show()
        }
    }
}
