/*
 * Loads a media-store thumbnail off the UI thread and hands it to the delegate. doInBackground
 * ignores its urls, fetches the micro thumbnail for mId with the one-column projection and redraws
 * it through the matrix that FileSystem derives for that id. onPostExecute delivers the result on
 * the UI thread, or null when the context, resolver or thumbnail is missing.
 */
package jp.sydatro.android.lib

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.os.AsyncTask
import android.provider.MediaStore

import jp.sydatro.android.util.FileSystem

class LocalImageLoadTask(var delegate: LocalImageLoadDelegate, var mId: Long, val context: Context?) : AsyncTask<String?, Bitmap?, Bitmap?>() {
    override fun doInBackground(vararg urls: String?): Bitmap? {
        var ret: Bitmap? = null
        if (context != null && context.contentResolver != null) {
            val bmThumbnail = FileSystem.getThumbnailBitmap(mId, context.contentResolver, MediaStore.Images.Thumbnails.MICRO_KIND, projection)
            if (bmThumbnail != null) {
                val matrix = FileSystem.getMatrixFromAndroidDatabaseId(context, mId)
                ret = Bitmap.createBitmap(bmThumbnail, 0, 0, bmThumbnail.width, bmThumbnail.height, matrix, true)
            }
        }
        return ret
    }

    override fun onPostExecute(b: Bitmap?) {
        delegate.onDownLoaded(b)
    }

    // サムネイル取得に使うカラム
    companion object {
        val projection = arrayOf(MediaStore.Images.ImageColumns._ID)
    }
}
