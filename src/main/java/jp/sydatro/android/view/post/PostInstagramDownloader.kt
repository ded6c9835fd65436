/*
 * Downloads a stamp's Instagram image from a URL into a local file, then hides the shared loading
 * view and hands that file to the delegater's Instagram share intent.
 */
package jp.sydatro.android.view.post

import java.io.File

import jp.sydatro.android.model.Stamp
import jp.sydatro.android.util.HttpDownloader
import jp.sydatro.android.util.stamp.StampUtils

class PostInstagramDownloader internal constructor(
        private val delegater: PostStampDelegater,
        private val stamp: Stamp?,
        s3InstagramStampUrl: String, outputFile: File
) : HttpDownloader(s3InstagramStampUrl, outputFile) {

    /**
     * Rebuilds the path from the stamp, not from the download target, so it must match the file
     * passed to the constructor for the share to find the image.
     */
    override fun onPostExecute(v: Void?) {
        delegater.loadingView.hide()
        delegater.makeInstagramIntent(File(StampUtils.getInstagramImagePath(delegater.view.context, stamp)))
    }
}
