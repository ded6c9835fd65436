/*
 * Uploads the left and right photos of one PhotoCalendar in the background. Each existing file is
 * rotated into a temporary JPEG and sent by its own parallel UploadTask, and its path is replaced
 * with a bucket URL built from the response. A latch makes doInBackground wait for both sides
 * before calling callback once. Only the first argument is used.
 */
package jp.sydatro.android.activity.store

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.CountDownLatch
import jp.sydatro.android.R
import jp.sydatro.android.model.store.PhotoCalendar
import jp.sydatro.android.network.store.response.UpLoadPhotoFileResponse
import jp.sydatro.android.util.FileSystem

/**
 * PostTask::: フォトカレンダーの画像をPOSTするタスク
 */
class PostTask(context: Context, val callback: () -> Unit) : AsyncTask<PhotoCalendar, Unit, Unit>() {

    private val cachDir = context.cacheDir
    private val photoCalendarBuketUrl: String = context.getString(R.string.photo_calendar_bucket_url)

    override fun doInBackground(vararg photoCalendarModels: PhotoCalendar) {
        if (photoCalendarModels.isEmpty()) return
        val photoCalendarModel = photoCalendarModels[0]
        // 回転情報を付与した上でPOST
        val leftFile = File(photoCalendarModel.pictures.left.path)
        // Each side counts down once, whether uploaded or skipped, so await returns only after
        // both sides are settled.
        val cdl = CountDownLatch(2)
        if (leftFile.exists()) {
            val tmpFile = attachMatrixToImageFile(leftFile)
            // A null response leaves an empty path; otherwise the path becomes the bucket URL,
            // head path, /photo/c/ and file name.
            UploadTask { it: UpLoadPhotoFileResponse? ->
                photoCalendarModel.pictures.left.path = if (it == null) "" else
                    "$photoCalendarBuketUrl/${it.s3HeadPath}/photo/c/${it.s3FileName}"
                cdl.countDown()
                tmpFile.delete()
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, tmpFile)
        } else {
            cdl.countDown()
        }
        val rightFile = File(photoCalendarModel.pictures.right.path)
        if (rightFile.exists()) {
            val tmpFile = attachMatrixToImageFile(rightFile)
            UploadTask { it: UpLoadPhotoFileResponse? ->
                photoCalendarModel.pictures.right.path = if (it == null) "" else
                    "$photoCalendarBuketUrl/${it.s3HeadPath}/photo/c/${it.s3FileName}"
                cdl.countDown()
                tmpFile.delete()
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, tmpFile)
        } else {
            cdl.countDown()
        }

        try {
            // This blocks the background thread; if interrupted, the exception is printed and
            // callback is not called.
            cdl.await()
            callback()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** ImageFileに回転情報を付与する */
    private fun attachMatrixToImageFile(leftFile: File): File {
        // The matrix read from the file path is applied while redrawing the whole bitmap, with
        // filtering on.
        val matrix = FileSystem.getMatrixFromFilepath(leftFile.absolutePath)
        val srcBitmap = BitmapFactory.decodeFile(leftFile.absolutePath)
        val bitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.width, srcBitmap.height, matrix, true)
        // The copy gets a unique name in the cache dir that ends with the source file name.
        val tmpFile = File.createTempFile("photo", "_" + leftFile.name, cachDir)
        FileOutputStream(tmpFile).use {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
            it.flush()
        }
        // The rotated bitmap is freed once written; the upload callback deletes the temp file.
        bitmap.recycle()
        return tmpFile
    }

}
