/*
 * Holds one ready video ad manager in a process-wide singleton, trying a list of ad IDs in order
 * until one reports ready. initAd starts the first chain, and each failure makes loadAd move on to
 * the next ID. A success stores the manager and clears the loading flag. show plays the stored ad
 * and then starts loading a fresh one from two resource IDs, while clear destroys the stored
 * manager.
 */
package jp.sydatro.android.util

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.ViewGroup
import com.nordelin.ads.AdListener
import com.nordelin.ads.AdManager
import com.nordelin.ads.ErrorCode
import com.socdm.d.adgeneration.ADGSettings
import jp.sydatro.android.R

/**
 * ▼ NordeLin 広告
 */
object NordeLinLoader {

    private var adManager: AdManager? = null

    private var loading = false

    var listener: AdListener? = null
        set(value) {
            // Only the currently stored manager receives this listener; managers created by loadAd
            // get its own internal adapter instead.
            adManager?.setAdListener(value)
            field = value
        }

    /**
     * AppVadorの広告読み込み準備ができているか
     */
    val ready: Boolean
        get() = adManager?.isReady ?: false

    /**
     * AppVadorの広告読み込み準備を行う
     * ※1回呼んでおけば、複数広告をローテートする為何回呼んでも同じ結果になる
     */
    @JvmStatic
    fun initAd(context: Context, vararg adIds: String) {
        // adManager is only set once an ad reports ready, so a pending first load is tracked
        // separately to avoid starting another load.
        if (adManager != null || loading) return
        //ロード開始
        loading = true
        loadAd(context, adIds)
    }

    /**
     * AppVadorの広告読み込み処理
     *
     * @param adIds  AppVadorの広告リスト
     * @param index  今指定されている広告のインデックス
     */
    fun loadAd(
        context: Context,
        adIds: Array<out String>,
        index: Int = 0
    ) {
        //読み込みを行うAppVador広告IDの取り出し
        val manager = AdManager(context, adIds[index])
        manager.preloadType = AdManager.PreloadType.ALL
        manager.setBackgroundColor(Color.BLACK)
        // This turns geolocation off globally for the ADG SDK on every load attempt.
        ADGSettings.setGeolocationEnabled(false)

        manager.setAutoPlayEnabled(true)

        //広告再生終了イベント処理
        val adapter = object : AdListener {
            override fun onReadyToPlayAd() {
                Log.d("AdManager", "success: " + adIds[index])
                //successで広告ロードが正しく終わったので、保持を行う
                adManager = manager
                loading = false
            }

            override fun onPlayingAd() {}
            override fun onClickAd() {}
            override fun onCloseAd() {}
            override fun onCompletionAd() {}
            override fun onFailedToPlayAd(errorCode: ErrorCode) {
                Log.d("AdManager", errorCode.toString())
                //広告の読み込みが失敗した時に、次の広告IDで広告ロード開始
                if(index < adIds.size-1){
                    loadAd(context, adIds, index + 1)
                } else {
                    loading = false
                }
            }
            override fun onMuteAd() {}
            override fun onUnmuteAd() {}
            override fun onReplayAd() {}
        }
        manager.setAdListener(adapter)

        //loadついていないと広告が読み込み開始されないので注意
        manager.load()
    }

    @JvmStatic
    fun clear() {
        // Only the stored manager is reset. The loading flag is untouched, so a chain still
        // running can store a new manager afterwards.
        adManager?.destroy()
        adManager = null
    }

    /**
     * AppVadorの広告表示処理
     *
     * @param context        コンテキスト
     * @param viewGroup      読み込んだ広告を自動で保持するビュー
     */
    @JvmStatic
    fun show(context: Context, viewGroup: ViewGroup) {
        // When no ad is ready nothing is shown, but a new load still starts. This path neither
        // checks nor sets loading.
        adManager?.showAd(viewGroup)

        //ここから広告が表示されない時の為の次のAppVador広告を予め読み込む処理
        //AppVador広告IDのリスト
        val nordeLinIdList = arrayOf(
            context.getString(R.string.nordelin_puread_id),
            context.getString(R.string.nordelin_outeras_id))

        //次に広告を読み込み
        loadAd(context, nordeLinIdList)
    }

    @JvmStatic
    fun load() {
        adManager?.load()
    }
}
