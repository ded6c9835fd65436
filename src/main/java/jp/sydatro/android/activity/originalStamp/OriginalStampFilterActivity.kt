/*
 * Lets the user brighten or darken a cached photo with a seek bar and a live GPU preview, then
 * turns the chosen setting into a stamp on the server. Seek bar changes go through
 * setBrightnessFilter, which stores currentProgress and puts a new tone-curve filter on the
 * on-screen GPUImage. The done button calls clickPostButton, which rebuilds the same curve from
 * currentProgress and renders it off-screen in MakeImageTask. The task's callback base64-encodes
 * the result and posts it to the compose API. On a returned path it clears a server cache,
 * downloads the composed stamp and finishes with RESULT_OK, with loadingView shown until the
 * success or failure branch hides it.
 */
package jp.sydatro.android.activity.originalStamp

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PointF
import android.opengl.GLSurfaceView
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import com.squareup.picasso.Picasso

import java.io.File

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter
import jp.sydatro.android.GlobalVars
import jp.sydatro.android.R
import jp.sydatro.android.activity.WithBarActivity
import jp.sydatro.android.lib.WNImageButton
import jp.sydatro.android.lib.WNLruCache
import jp.sydatro.android.model.Stamp
import jp.sydatro.android.model.StampHistory
import jp.sydatro.android.model.retrofit.ApiResponse
import jp.sydatro.android.network.ImageSynthesizerService
import jp.sydatro.android.network.OriginalStampCropRequest
import jp.sydatro.android.network.OriginalStampImageRequest
import jp.sydatro.android.network.OriginalStampOffsetRequest
import jp.sydatro.android.network.OriginalStampParameter
import jp.sydatro.android.network.OriginalStampRequest
import jp.sydatro.android.network.OriginalStampResponse
import jp.sydatro.android.network.OriginalStampService
import jp.sydatro.android.network.OriginalStampStampRequest
import jp.sydatro.android.util.BitmapUtil
import jp.sydatro.android.util.Extra
import jp.sydatro.android.util.WNCommonUtil
import jp.sydatro.android.util.WNModalLoader
import jp.sydatro.android.util.stamp.OriginalStampTracker
import jp.sydatro.android.util.stamp.StampImageDownloader

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OriginalStampFilterActivity : WithBarActivity() {

    //region 変数

    val defaultBrightness = 1000

    /**
     * Looked up lazily, so the first access has to come after setContent in onCreate or
     * findViewById finds nothing.
     */
    val imageView by lazy { findViewById<GLSurfaceView>(R.id.selected_image) }

    /**
     * Label that shows the brightness offset, on a -100..100 scale, and moves along the bar.
     */
    val parameterView by lazy { findViewById<TextView>(R.id.progress_number) }

    //プレビュー用
    private val gpuImage by lazy {
        // First touched in onCreate after setContent, so the GLSurfaceView it binds to already
        // exists.
        GPUImage(this).apply {
            setGLSurfaceView(imageView)
        }
    }

    //実際の画像加工用（UIにはのってない）
    private val backGroundGpuImage by lazy {
        // Has no surface; MakeImageTask renders the final image into this second instance, so the
        // preview's image and filter stay untouched.
        GPUImage(this)
    }

    /**
     * stamp_group_name, value and directory come from the launching intent and are reused for
     * tracking, the request body and the result intent.
     */
    val stamp_group_name by Extra<String>()

    val value by Extra<String>()

    val directory by Extra<String>()

    /**
     * Passed only to the completion tracking call.
     */
    val photo_from by Extra<OriginalStampTracker.PhotoFrom>()

    val loadingView by lazy { WNModalLoader(this) }

    /**
     * Last applied seek bar position, from 0 to 2000, where 1000 means unchanged; the done button
     * reads it for tracking and to rebuild the final filter.
     */
    var currentProgress = defaultBrightness

    //一時キャッシュから加工元の画像を取得
    val bitmap by lazy {
        WNLruCache(this).getBitmap("original.stamp.temp")
    }

    //endregion

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent(R.layout.activity_original_stamp_filter)
        setTitleLabel(getString(R.string.original_brightness_title))
        setNaviButtons()

        //プレビュー画像
        gpuImage.setImage(bitmap)

        // フレーム画像があれば表示
        val frameImage = findViewById<ImageView>(R.id.frame_image)
        // Path of an optional frame overlay; it is loaded into frame_image only when that file
        // exists.
        val frame = File(intent.getStringExtra("frame"))
        if (frame.exists()) {
            Picasso.get().load(frame)
                     .placeholder(R.drawable.shape_round_white)
                     .into(frameImage)
        }

        //Seek Bar
        val bar = findViewById<SeekBar>(R.id.original_stamp_seekbar)
        // With max 2000 and a default of 1000, progress minus default gives offsets from -1000 to
        // +1000.
        bar.max = 2000
        // Set before the listener is attached, so this initial value does not call
        // setBrightnessFilter.
        bar.progress = defaultBrightness
        bar.setOnSeekBarChangeListener(
                object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

                        // fromUser is ignored, so any progress change, by touch or by code,
                        // updates the preview.
                        setBrightnessFilter(progress)

                        //明るさ値表示
                        parameterView.text = ((progress - defaultBrightness)/10).toString()

                        //明るさ値表示のバイアス設定
                        val constraintLayout = findViewById<ConstraintLayout>(R.id.seek_bar_layout)
                        // The current constraints are cloned each time, so applying the set
                        // changes only the label's bias.
                        val constraintSet = ConstraintSet()
                        constraintSet.clone(constraintLayout)

                        //xは-0.5 〜 0.5の範囲、biasは0.05 〜 0.95の範囲になる
                        val x = (progress - defaultBrightness).toFloat() / bar.max
                        val bias = 0.9f * x + 0.5f
                        constraintSet.setHorizontalBias(R.id.progress_number, bias)

                        constraintSet.applyTo(constraintLayout)
                    }
                    override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    }
                    override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    }
                }
        )

        // セクションをトラッキング
        val stamp = Stamp.getInstance(stamp_group_name, value, directory)
        OriginalStampTracker.trackScreenBrightness(stamp)
    }

    internal fun setBrightnessFilter (value: Int) {
        // Stored so the done button can build an identical curve for the full-size render.
        currentProgress = value
        gpuImage.setFilter(gpuImageToneCurveFilter(value))
    }

    /**
     * Maps the 0..2000 position to an offset of -1..1, keeps both ends of the curve fixed and
     * raises or lowers the inner points. For example, 1500 gives 0.5: 0.5 maps to 0.625, and 0.25,
     * 0.75 and 0.95 each rise by 0.1. The value 0 gives -1: 0.5 maps to 0.25, and the others drop
     * by 0.2.
     */
    private fun gpuImageToneCurveFilter(value: Int) : GPUImageToneCurveFilter {
        val toneCurveFilter = GPUImageToneCurveFilter()

        val increased = (value - defaultBrightness)/1000f

        val controlPoints = mutableListOf(
                0.0f,
                0.25f,
                0.5f,
                0.75f,
                0.95f,
                1.0f
        )

        val params = controlPoints.map {
            // Exact float comparison works because the list holds these same literals.
            point -> when(point) {
            0.0f -> PointF(point, 0.0f)
            1.0f -> PointF(point, 1.0f)
            0.5f -> PointF(point, point + increased * 0.25f)
            else -> PointF(point, point + increased * 0.20f)
        }
        }.toTypedArray()

        // The same points go to all three channels, so each channel gets an identical curve.
        toneCurveFilter.setBlueControlPoints(params)
        toneCurveFilter.setRedControlPoints(params)
        toneCurveFilter.setGreenControlPoints(params)
        return toneCurveFilter
    }

    private fun setNaviButtons() {
        //次の画面に進まずブライトネス選択をキャンセルするリンク
        val backLink = layoutInflater.inflate(R.layout.parts_button_navi_back, null) as WNImageButton
        // Back tracks the tap and finishes without setting a result.
        backLink.setOnClickListener {
            // トラッキング
            val stamp = Stamp.getInstance(stamp_group_name, value, directory)
            OriginalStampTracker.trackBrightnessBackNavButtonTap(stamp)
            finish()
        }
        val doneLink = layoutInflater.inflate(R.layout.parts_button_navi_done, null) as WNImageButton

        doneLink.setOnClickListener {

            // トラッキング
            val stamp = Stamp.getInstance(stamp_group_name, value, directory)
            // Reports the offset on the same -100..100 scale as the label.
            OriginalStampTracker.trackBrightnessCompleteNavButtonTap(stamp, (currentProgress - defaultBrightness)/10, photo_from)

            WNCommonUtil.banDoubleTap(it)
            clickPostButton(doneLink.getContext())
        }
        setNaviButtons(arrayOf<View>(backLink), arrayOf<View>(doneLink), null)
    }

    internal fun clickPostButton(context: Context) {
        loadingView.show("スタンプを作成中です", false)

        // A new filter built from currentProgress is rendered on backGroundGpuImage, not on the
        // preview.
        MakeImageTask(bitmap, backGroundGpuImage, gpuImageToneCurveFilter(currentProgress), makeImageCallBack(context)).execute()
    }

    private fun makeImageCallBack(context: Context) : MakeImageTask.CallBack {
        return object : MakeImageTask.CallBack {
            override fun onFinish(outputImage: Bitmap) {

                //BASE64化
                val base64Str = BitmapUtil.encodeBase64(outputImage, 5000000)

                //スタンプのサイズ
                val stampSize = GlobalVars.ORIGINAL_STAMP_FRAME_SIZE
                // The height is read here because outputImage is recycled a few lines below.
                val parentViewDefSize = outputImage.height

                //元画像をスタンプに合わせた際の拡大・縮小レート
                val zoom = stampSize / parentViewDefSize.toFloat()

                //クロップサイズ
                outputImage.recycle()
                // The crop is a fixed 440 by 440 square from the origin, with zero offset and zero
                // rotation.
                val cropSize = 440
                val crop = OriginalStampCropRequest(0f, 0f, cropSize, cropSize)

                //撮影画像の位置
                val offset = OriginalStampOffsetRequest(0f, 0f)

                //現時点では、回転がないので常に0
                val param = OriginalStampParameter(0f, crop, offset, zoom)

                //リクエストデータ作成
                val stamp = OriginalStampStampRequest(stamp_group_name, value)
                val image = OriginalStampImageRequest(base64Str, param)

                val requestData = OriginalStampRequest(stamp, image, directory)

                //合成リクエスト
                val service = ImageSynthesizerService.getInstance(context)
                // The request is sent only when getInstance returns a service.
                service?.synthesizer(getString(R.string.compose_api), requestData)?.enqueue(object : Callback<OriginalStampResponse> {
                    override fun onFailure(call: Call<OriginalStampResponse>?, t: Throwable?) {
                        loadingView.hide()
                        Toast.makeText(context, R.string.network_error_alert_message, Toast.LENGTH_LONG).show()
                    }

                    override fun onResponse(call: Call<OriginalStampResponse>?, response: Response<OriginalStampResponse>?) {

                        // キャッシュ削除
                        OriginalStampService.getInstance().setOriginalStampRefreshCc(stamp_group_name).enqueue(object : Callback<ApiResponse> {
                            // A failed cache refresh only shows a toast; the composed response is
                            // still handled below.
                            override fun onFailure(call: Call<ApiResponse>?, t: Throwable?) {
                                Toast.makeText(context, R.string.network_error_alert_message, Toast.LENGTH_LONG).show()
                            }

                            override fun onResponse(call: Call<ApiResponse>?, response: Response<ApiResponse>?) {}
                        })

                        // A missing path hides the loader and shows an error, and the let block
                        // below is skipped, so the screen stays open.
                        if (response?.body()?.path == null) {
                            loadingView.hide()
                            Toast.makeText(context, R.string.network_error_alert_message, Toast.LENGTH_LONG).show()
                        }

                        // fileName is the last path segment without its extension; for example,
                        // ".../a/b123.png" gives "b123", which becomes the stamp value for the
                        // download.
                        response?.body()?.path?.let { url ->

                            val fileName = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("."))

                            //合成された画像を受け取って、スタンプとして保存
                            object : StampImageDownloader(){
                                // Runs once the downloader has fetched the composed image.
                                override fun finishDownload() {

                                    //ローカルにキャッシュされてる履歴を削除
                                    StampHistory.deleteOriginalStampHistory(stamp_group_name, value)
                                    loadingView.hide()

                                    //合成完了を呼び出し元に返す
                                    val data = Intent().apply {
                                        putExtra("stamp_group_name", stamp_group_name)
                                        putExtra("value", value)
                                        putExtra("directory", directory)
                                    }
                                    // The result carries the stamp identifiers this screen was
                                    // opened with, not the downloaded fileName.
                                    setResult(Activity.RESULT_OK, data)

                                    // Qualified, because an unqualified finish() here would
                                    // resolve against the downloader object.
                                    this@OriginalStampFilterActivity.finish()
                                }
                            }.execute(context, url, Stamp.getInstance(stamp_group_name, fileName, directory))
                        }
                    }
                })
            }
        }
    }

    //元画像のbitmapと、加工用のGPUImageと、フィルタを渡すと非同期で画像変換処理して
    //CallBack経由で画像の受け取りができるようにしたもの
    class MakeImageTask(val bitmap: Bitmap?, val gpuImage: GPUImage, val imageFilter: GPUImageFilter, val callback: CallBack ) : AsyncTask<Void, Void, Bitmap>() {
        /**
         * onFinish is called inside doInBackground, so the callback's encoding and request setup
         * run on the worker thread, not the main thread.
         */
        override fun doInBackground(vararg param: Void): Bitmap {
            gpuImage.setImage(bitmap)
            gpuImage.setFilter(imageFilter)
            // Renders the bitmap with the filter off-screen and returns a new Bitmap, which the
            // callback later recycles.
            val outputImage = gpuImage.bitmapWithFilterApplied
            callback.onFinish(outputImage)
            return outputImage
        }

        interface CallBack {
            /**
             * Called once per task with the filtered bitmap.
             */
            fun onFinish(bitmap: Bitmap)
        }
    }
}
