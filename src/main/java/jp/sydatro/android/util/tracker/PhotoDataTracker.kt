/*
 * Reports photo data taps to AdjustManager, with each method posting one fixed Key.
 */
package jp.sydatro.android.util.tracker

import jp.sydatro.android.AdjustManager

object PhotoDataTracker {
    fun trackInquiry() {
        AdjustManager.postEvent(AdjustManager.Key.PhotodataInquiryTap)
    }

    fun trackSavePhotoData() {
        AdjustManager.postEvent(AdjustManager.Key.PhotodataDownloadTap)
    }

    /**
     * Despite the method name, the key posted is the post-photos one.
     */
    fun trackTweetPhotoData() {
        AdjustManager.postEvent(AdjustManager.Key.PhotodataPostPhotosTap)
    }

    fun trackTapPhotoDataPopupBanner() {
        AdjustManager.postEvent(AdjustManager.Key.PhotodataPopupBannerTap)
    }
}
