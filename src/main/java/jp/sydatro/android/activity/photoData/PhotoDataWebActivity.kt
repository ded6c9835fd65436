/*
 * Hosts the photo data web pages in a WebView and carries out requests those pages send through a
 * JavaScript bridge: posting photos as a tweet, saving photos to storage, or opening a link in
 * another app. onCreate picks the start page and registers JSInterface, whose JSON messages go
 * through handleJsEvent onto the UI thread and on to postPhotoData, downloadImage or
 * openOuterBrowser. The first two ask for storage permission, then fetch images with AsyncDownLoad
 * and handle the bitmaps in its callback. The WebView client adds user_id to photo data root URLs,
 * and the close button and back key ask for confirmation while a photo data page is showing.
 */
package jp.sydatro.android.activity.photoData

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.squareup.otto.Subscribe

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.Date

import jp.sydatro.android.GlobalVars
import jp.sydatro.android.R
import jp.sydatro.android.activity.WebViewActivity
import jp.sydatro.android.event.EventOpenPhotoDataDLPage
import jp.sydatro.android.event.EventOpenTab
import jp.sydatro.android.event.EventShowArticle
import jp.sydatro.android.event.EventShowOfficialAccount
import jp.sydatro.android.lib.ExceptionReport
import jp.sydatro.android.lib.PicassoBuilder
import jp.sydatro.android.lib.WNEventListener
import jp.sydatro.android.lib.WNEventListenerInterface
import jp.sydatro.android.lib.WNSnackBar
import jp.sydatro.android.model.User
import jp.sydatro.android.model.post.Tweet
import jp.sydatro.android.model.post.TweetFactory
import jp.sydatro.android.util.FileSystem
import jp.sydatro.android.util.Me
import jp.sydatro.android.util.Moment
import jp.sydatro.android.util.PermissionHandler
import jp.sydatro.android.util.WNConfirmDialog
import jp.sydatro.android.util.WNModalLoader
import jp.sydatro.android.util.tracker.PhotoDataTracker

import org.json.JSONException
import org.json.JSONObject

class PhotoDataWebActivity: WebViewActivity(){
    /**
     * The intent extra is read under the constant's name, "OpenDLPage", not under its key string.
     */
    enum class Key(val key: String){
        OpenDLPage("isOpenDLPage")
    }

    enum class JSEvent(val key: String){
        Post("postPhotoData"),
        OpenOuterBrowser("openOuterBrowser"),
        Download("downloadStorage");

        companion object {
            /**
             * Maps the "event" string sent by the page to a JSEvent; any string not listed gives
             * null, and the message is then ignored.
             */
            fun get(key: String): JSEvent?{
                return when(key){
                    Post.key -> Post
                    Download.key -> Download
                    OpenOuterBrowser.key -> OpenOuterBrowser
                    Download.key -> Download
                    else -> null
                }
            }
        }
    }

    private var permissionHandler: PermissionHandler? = null

    /**
     * Invoked from JSInterface on the bridge thread. A missing "event" field throws JSONException
     * before runOnUiThread, and JSInterface's catch absorbs it. mWebView.url is read inside
     * runOnUiThread because WebView calls belong on the UI thread.
     */
    private val handleJsEvent: (JSONObject) -> Unit = { json: JSONObject ->
        JSEvent.get(json.getString("event"))?.let { event: JSEvent ->
            runOnUiThread {
                // Only the app's own pages (the photo data server and the event page) may use the bridge.
                val url = mWebView.url ?: ""
                // Compares prefixes of the current page URL. A message arriving while the WebView
                // shows any other site, or no URL (treated as ""), is dropped.
                if (listOf(getString(R.string.photo_data_server), getString(R.string.event_lp_page_url)).none { url.startsWith(it) }) return@runOnUiThread
                try {
                    when(event){
                        JSEvent.Post -> postPhotoData(json)
                        JSEvent.Download -> downloadImage(json)
                        JSEvent.OpenOuterBrowser -> openOuterBrowser(json)
                        else -> Unit
                    }
                } catch (e: JSONException) {
                }
            }
        }
    }


    @SuppressLint("AddJavascriptInterface")
    override fun onCreate(savedInstanceState: Bundle?) {
        val sdkVersion = Build.VERSION.SDK_INT
        // When the OpenDLPage extra is true, opens the photo data server root with isWebview=1;
        // otherwise it opens the event page.
        val photDataUrl: String = if(intent.getBooleanExtra(Key.OpenDLPage.name, false)){
            getString(R.string.photodata_server_protocol) + "://" + getString(R.string.photodata_server_host) + "/?isWebview=1"
        }else{
            getString(R.string.event_lp_page_url)
        }

        // These extras are put on the intent before super.onCreate runs, so they are already
        // present during the parent's setup.
        intent.run {
            putExtra("pageTitle",  getString(R.string.photo_calendar_name))
            putExtra("url", photDataUrl)
            putExtra("backButtonId", R.layout.parts_button_navi_close)
        }

        super.onCreate(savedInstanceState)
        // Registered after super.onCreate, which this class relies on for mWebView. Page script
        // calls it as android.handleJsEvent(text).
        mWebView.addJavascriptInterface(JSInterface(handleJsEvent), "android")
        setTitleLabel(getString(R.string.photodata_title))
    }


    override fun onClick(v: View) {
        val url = mWebView.url
        val photodataRoot = getString(R.string.photo_data_server)

        //closeボタン押下イベント
        if(url?.startsWith(photodataRoot) == true){
            confirmBack{
                finish()
            }
        }else{
            finish()
        }

    }


    private fun postPhotoData(json: JSONObject) {
        confirmPermission {
            val loader = WNModalLoader(this)
            loader.show(getString(R.string.post_all_photo_data_loading), false)

            val urlArr = json.getJSONArray("url")
            // Turns the JSON "url" array into the vararg list for the download task. An empty
            // array gives an empty task and then an empty bitmap list.
            val urls = (0..(urlArr.length() - 1)).map {i -> urlArr.getString(i)}.toTypedArray()

            AsyncDownLoad(this){ bitmapList ->
                if(bitmapList.isNullOrEmpty()) loader.hide()
                // If no image downloads, only the loader is hidden and the activity stays open.
                // Otherwise every bitmap is written to the cache, posted as one tweet, and the
                // activity finishes with RESULT_OK.
                bitmapList?.takeIf{ it.isNotEmpty() }?.mapIndexed({ idx, bitmap -> saveImageInCache(idx, bitmap)})?.let{ filePathList ->
                    createTweet(filePathList)?.let{
                        post(it)
                    }

                    setResult(Activity.RESULT_OK)
                    finish()
                    loader.hide()
                }
            }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, *urls)
            PhotoDataTracker.trackTweetPhotoData()
        }


    }

    /**
     * Writes a full-quality JPEG into the app cache and returns its absolute path. The name joins
     * the current millisecond time and the index, so time T with index 2 gives wnT2.jpg.
     */
    internal fun saveImageInCache(idx: Int, bitmap: Bitmap): String{
        val time = Date().time
        val fileName = "wn$time$idx.jpg"
        val filePath = this.cacheDir.absolutePath + "/" + fileName
        val fileObj = File(filePath)

        FileOutputStream(fileObj).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        return filePath
    }

    private fun downloadImage(json: JSONObject){
        confirmPermission {
            val loader = WNModalLoader(this)
            val url = json.getString("url")

            loader.show(getString(R.string.save_photo_data), false)
            // Runs on the main thread after the download. Each bitmap is saved through saveImage,
            // and the "finished" snackbar appears even when the list is empty.
            AsyncDownLoad(this) { bitmapList: List<Bitmap>? ->
                loader.hide()
                bitmapList?.forEachIndexed{ idx, bitmap -> saveImage(idx, bitmap)}

                val view = mWebView
                val finishMsg = getString(R.string.finish_saving)
                WNSnackBar.
                        make(view, finishMsg, WNSnackBar.Duration.LENGTH_SHORT).
                        show()
            }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, url)
        }

        PhotoDataTracker.trackSavePhotoData()
    }

    private fun openOuterBrowser(json: JSONObject){
        val url = json.getString("url")

        // Hands the URL to whatever app handles ACTION_VIEW for it, usually a browser.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        startActivity(intent)

        PhotoDataTracker.trackInquiry()
    }

    private fun confirmPermission(callback: ()->Unit){
        // Held in a field so onRequestPermissionsResult can route the system's answer back to it.
        // Each call replaces the previous handler, and the callback runs from its process().
        permissionHandler = object: PermissionHandler(this, GlobalVars.PERMISSION_REQUEST_PHOTO_STORAGE){
            override fun process() {
                callback()
            }
        }.apply{
            necessaryPerm(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            deniedMessageId(R.string.message_deny_storage_access)
        }

        permissionHandler?.exec()
    }

    internal fun saveImage(idx: Int, bitmap: Bitmap): String{
        val time = Date().time
        val fileName = "wn$time$idx.jpg"

        // Saving goes through FileSystem. The returned path is built by joining
        // GlobalVars.sdcardFolder and the file name.
        FileSystem.savePhotoData(this, fileName, bitmap)
        return GlobalVars.sdcardFolder + fileName
    }

    internal fun post(tweet: Tweet): Boolean{
        // POST_SUCCESSイベントを送信する
        val intent = Intent()
        intent.putExtra("tweet", tweet)
        intent.action = "jp.sydatro.android.POST_SUCCESS"
        // LocalBroadcastManager returns true only when at least one receiver was registered for
        // POST_SUCCESS.
        return LocalBroadcastManager.
                getInstance(applicationContext).
                sendBroadcast(intent)
    }

    internal fun createTweet(fileNameList: List<String>): Tweet?{
        val tweetObj = JSONObject()
        var fileList: List<File>? = null

        try {
            // If there is no current user, the user, type and date fields are left out, and
            // TweetFactory receives only metas.
            User.me()?.let{me ->
                tweetObj.put("user_id", me.user_id)
                tweetObj.put("family_id", me.family_id)
                tweetObj.put("tweet", "")
                tweetObj.put("type", Tweet.TYPE_PHOTOS)
                tweetObj.put("post_date", Moment.getFormattedCurrentTimestamp())
            }

            val metasObj = JSONObject()
            // fileList keeps only files that exist, but asset_url uses the first name as given.
            // The caller passes a non-empty list, so first() does not throw.
            fileList = fileNameList.map{fileName -> File(fileName)}.filter{file -> file.exists()}
            metasObj.put("asset_url", fileNameList.first())
            tweetObj.put("metas", metasObj.toString())
        } catch (e: JSONException) {
            ExceptionReport.log(e)
        }

        // Returns null when TweetFactory builds no tweet, and postPhotoData then skips the
        // broadcast.
        return TweetFactory.createByType(tweetObj)?.also { tweet ->
            tweet.postFiles = fileList?.toTypedArray()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissionHandler?.onRequestPermissionResult(requestCode, grantResults)
    }

    /**
     * Downloads run in doInBackground through Picasso's blocking get(), one URL after another. A
     * URL that throws IOException is dropped, so the result can be shorter than the input. The
     * callback runs on the main thread in onPostExecute.
     */
    class AsyncDownLoad(context: Context?, callback:(List<Bitmap>?) -> Unit): AsyncTask<String, Void, List<Bitmap>>(){
        /**
         * The context is held weakly so a task still running does not keep the activity alive.
         */
        private val weakActivity = WeakReference<Context>(context)
        val callback = callback
        override fun doInBackground(vararg params: String?): List<Bitmap> {
            return params.filterNotNull().mapNotNull{ it -> try { PicassoBuilder.with(weakActivity.get()).load(it).get() } catch (e: IOException) { null } }
        }

        override fun onPostExecute(result: List<Bitmap>?) {
            super.onPostExecute(result)
            callback(result)
        }
    }

    protected override fun getClient(webView: WebView): WebViewClient {
        return object : WebViewClient() {
            /**
             * The header values are read once, when the client is created.
             */
            private val requestHeader = hashMapOf("user_id" to Me.getUserId(),
                    "family_id" to Me.getFamilyId())

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                request?.url?.let{ uri ->
                    val photoDataHost = getString(R.string.photodata_server_host)
                    // Only the root path of the photo data host without a user_id parameter is
                    // reloaded. The new URL has user_id, so the next check passes it to super
                    // instead of looping.
                    if(uri.host == photoDataHost && uri.path == "/" && uri.getQueryParameter("user_id") == null){
                        mWebView.loadUrl(getUrlWithUserId(uri), requestHeader)
                        return true
                    }
                }

                return super.shouldOverrideUrlLoading(view, request)
            }

            private fun getUrlWithUserId(url: Uri): String {
                val newUrl = Uri.Builder().
                        scheme(url.scheme).
                        authority(url.authority).
                        path(url.path).
                        appendQueryParameter("user_id", Me.getUserId()).
                        appendQueryParameter("isWebview", "1").
                        build()

                return newUrl.toString()
            }
        }
    }
    class JSInterface(val callback: (JSONObject) -> Unit) {
        @JavascriptInterface
        fun handleJsEvent(text: String) {
            // Text that is not valid JSON, or a callback that throws JSONException, is silently
            // ignored.
            try {
                val json = JSONObject(text)
                callback(json)
            } catch (e: JSONException) {
            }
        }
    }
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        val url = mWebView.url
        val photodataRoot = getString(R.string.photo_data_server)

        //closeボタン押下にする
        if(keyCode == KeyEvent.KEYCODE_BACK && url?.startsWith(photodataRoot) == true){
            confirmBack{
                finish()
            }
            return true
        }else{
            return super.onKeyDown(keyCode, event)
        }
    }

    private fun confirmBack(callback: ()-> Unit){
        // callback runs only from onSuccess, and onError does nothing, so the activity stays open
        // then.
        WNConfirmDialog.show(this, getString(R.string.photodata_view_close_confirm),
                getString(R.string.photodata_view_close_confirm_message),
                WNEventListener(this, object: WNEventListenerInterface {
                    override fun onSuccess(obj: Any?) {
                        callback()
                    }

                    override fun onError(str: String?, obj: Any?) {

                    }
                }))
    }


    ///以下親クラスのEventのOverride

    @Subscribe
    override fun showOfficialAccount(event: EventShowOfficialAccount) {
        // Each of these overrides only calls the parent. The @Subscribe here marks the method on
        // this class for the Otto bus.
        super.showOfficialAccount(event)
    }


    @Subscribe
    override fun showArticle(event: EventShowArticle) {
        super.showArticle(event)
    }

    @Subscribe
    override fun openPhotoDataDLPage(event: EventOpenPhotoDataDLPage) {
        super.openPhotoDataDLPage(event)
    }

    @Subscribe
    override fun openTab(event: EventOpenTab) {
        super.openTab(event)
    }

}
