/*
 * Downloads one original stamp image and, when it finishes, clears the downloading flag on the
 * response stamp it belongs to.
 */
package jp.sydatro.android.view.post

import java.io.File

import jp.sydatro.android.network.OriginalStampsResponse
import jp.sydatro.android.util.HttpDownloader

class StampImageDownloader internal constructor(private val originalStamp: OriginalStampsResponse.Stamp?,
                                                private val url: String, private val outputFile: File, url2: String, outputFile2: File) : HttpDownloader(url2, outputFile2) {

    override fun onPostExecute(v: Void?) {

        // A null stamp skips the flag update; the download itself runs the same.
        if (originalStamp != null) {
            originalStamp.downloading = false
        }
    }
}
