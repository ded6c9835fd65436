/*
 * Runs the app version check and passes its result to the caller through the Contract interface,
 * either as an update prompt or as a version popup.
 */
package jp.sydatro.android.presenter

import android.content.Context

import jp.sydatro.android.struct.VersionInfo
import jp.sydatro.android.util.VersionControl

/**
 * 新バージョンチェックプレゼンター
 * @property context Context
 * @property contract Contract
 */
class NewVersionPresenter(
    private val context: Context,
    private val contract: Contract
) {

    /**
     * 新バージョンチェックの実行
     */
    fun checkNewVersion() {
        VersionControl.exec(context) {
            // Branches are tested in order and the first match wins, so a version that reports
            // unsupported gets the forced prompt even if it is also old; when none match, nothing
            // is shown.
            when {
                it.isUnsupported() -> {
                    contract.showMessageAndGoToPlay(it.message, true)
                }
                it.isOld() -> {
                    contract.showMessageAndGoToPlay(it.message, false)
                }
                it.isNewRelease() -> {
                    contract.showVersionPopup(it)
                }
            }
        }
    }

    /**
     * Implemented by the caller, and called only from inside the VersionControl.exec callback.
     */
    interface Contract {
        /**
         * 強制的にアップデートしてもらう or アップデートするかどうかのダイアログ表示
         * @param message バージョン情報のメッセージ
         * @param force アップデート強制（trueの場合アップデートしない場合は操作出来ない）
         */
        fun showMessageAndGoToPlay(message: String, force: Boolean)

        /**
         * バージョンがあるけど、更新するか無視するかのポップアップの表示
         * @param version バージョンの情報
         */
        fun showVersionPopup(version: VersionInfo)
    }
}
