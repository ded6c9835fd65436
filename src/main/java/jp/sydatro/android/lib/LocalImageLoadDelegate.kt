package jp.sydatro.android.lib

import android.graphics.Bitmap

/**
 * ローカル画像の非同期処理後に、呼び出し元に戻すインターフェイス。
 */
interface LocalImageLoadDelegate {
    /**
     * 読み込んだ画像を受け取ります。
     * @param bitmap 読み込んだ画像（取得できなかった場合はnull）
     */
    fun onDownLoaded(bitmap: Bitmap?)
}
