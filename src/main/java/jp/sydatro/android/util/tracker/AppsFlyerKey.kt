/*
 * Keys for reading attribution strings through AppsFlyerTracker's get operator.
 */
package jp.sydatro.android.util.tracker

enum class AppsFlyerKey(val rawValue: String) {
    /**
     * キャンペーン名
     */
    CAMPAIGN("campaign"),
    /**
     * 広告名
     */
    MEDIA_SOURCE("media_source")
}
