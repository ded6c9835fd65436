/*
 * Downloads a stamp's LINE image into a local file, then hides the loading view and asks the
 * delegater to open LINE with it.
 */
package jp.sydatro.android.view.post

import java.io.File

import jp.sydatro.android.model.Stamp
import jp.sydatro.android.util.HttpDownloader

class PostLineDownloader internal constructor(
        private val delegater: PostStampDelegater,
        private val stamp: Stamp,
        s3LineStampUrl: String,
        outputFile: File
) : HttpDownloader(s3LineStampUrl, outputFile) {
    /**
     * The delegater recomputes the image path from the stamp, so nothing is passed along here.
     */
    override fun onPostExecute(aVoid: Void?) {
        delegater.loadingView.hide()
        delegater.makeLineIntent(stamp)
    }
}
