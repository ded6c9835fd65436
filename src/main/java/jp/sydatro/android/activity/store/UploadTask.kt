/*
 * Uploads one photo file as a multipart "image" part on a background thread. It then passes the
 * response data, or null, to the callback on the main thread.
 */
package jp.sydatro.android.activity.store

import android.os.AsyncTask
import java.io.File
import java.io.IOException
import jp.sydatro.android.network.StoreCalendarService
import jp.sydatro.android.network.store.response.UpLoadPhotoFileResponse
import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class UploadTask(val callback: (UpLoadPhotoFileResponse?) -> Unit): AsyncTask<File, Any, UpLoadPhotoFileResponse>() {

    override fun doInBackground(vararg files: File?): UpLoadPhotoFileResponse? {
        if (files.size < 0) return null
        // Only the first file is used; any further files are ignored.
        val image = files[0]

        val headers = Headers.of("Content-Disposition", "form-data; name=\"image\"; filename=\"${image?.name}\"", "Content-Transfer-Encoding", "base64")
        val body = MultipartBody.Part.create(headers, RequestBody.create(MediaType.parse("iamge/jpeg"), image))
        // An IOException gives null, and a response without a body also ends as null, so the
        // callback treats both failures the same way.
        val response = try { StoreCalendarService.getInstance().uploadPicture(body).execute() } catch (e: IOException) { return null }

        return response.body()?.data

    }

    override fun onPostExecute(result: UpLoadPhotoFileResponse?) {
        // onPostExecute runs on the main thread, so the callback may update views.
        callback(result)
    }

}
