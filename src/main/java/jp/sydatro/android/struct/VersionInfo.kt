/*
 * Version check result taken from an API response, where type is matched against three fixed
 * strings, so any other value makes every is-check false.
 */
package jp.sydatro.android.struct

/** バージョン毎の情報。 **/
data class VersionInfo(val type: String,
                       val url: String,
                       val message: String,
                       val has_review_prompt: Boolean) {

    /** サポート外のバージョンかどうか。 **/
    fun isUnsupported() = type == TYPE_UNSUPPORTED

    /** 古いバージョンかどうか。 **/
    fun isOld() = type == TYPE_OLD

    /** 新しいリリースかどうか。 **/
    fun isNewRelease() = type == TYPE_NEW_RELEASE

    companion object {

        // API の応答に含まれる種類情報の定数値。
        private const val TYPE_UNSUPPORTED = "unsupported_version"
        /**
         * Compared exactly, so a difference in case or spacing counts as an unknown type.
         */
        private const val TYPE_OLD = "old_version"
        private const val TYPE_NEW_RELEASE = "new_release"
    }
}
