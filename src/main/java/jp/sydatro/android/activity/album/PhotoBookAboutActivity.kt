/*
 * Shows an about page in a WebView and turns taps on its links into actions: starting a photo book
 * for a given album, resuming one, picking an album, or opening the link in another app. A tap
 * passes from the WebView client through Action.parse to onClickButton. For create and resume,
 * checkAndExec first checks the stored photos, loading album data behind a modal loader when none
 * are stored. Those paths then request a photo book URL from the API, show a progress dialog while
 * the call runs, and open the returned URL in PhotoBookWebViewActivity. The albumId and title
 * intent extras decide which create path runs and which query the page loads with.
 */
package jp.sydatro.android.activity.album

import android.annotation.TargetApi
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import jp.sydatro.android.GlobalVars
import jp.sydatro.android.R
import jp.sydatro.android.activity.PhotoBookWebViewActivity
import jp.sydatro.android.activity.WithBarActivity
import jp.sydatro.android.lib.AlbumLoader
import jp.sydatro.android.model.ModelBase
import jp.sydatro.android.model.Photo
import jp.sydatro.android.model.retrofit.GetPhotoBookUrlResponse
import jp.sydatro.android.network.ApiCallback
import jp.sydatro.android.network.SydatroApi
import jp.sydatro.android.util.Extra
import jp.sydatro.android.util.PhotoBookProgress
import jp.sydatro.android.util.PhotoBookProgress.Type
import jp.sydatro.android.util.WNModalLoader
import jp.sydatro.android.util.WNSharedPreferences
import jp.sydatro.android.util.album.PhotoBookTracker

class PhotoBookAboutActivity : WithBarActivity() {
    private val webView by lazy {
        findViewById(R.id.photo_book_about_web_view) as WebView
    }
    /**
     * Null when the extra is absent, in which case Create opens the album list instead of
     * requesting a URL.
     */
    internal val albumId: Int? by lazy { intent.extras?.get("albumId") as Int? }
    /**
     * Rebuilt on each read from the global protocol and host plus the optional title query.
     */
    private val url: String
        get() = "${GlobalVars.protocol}://${GlobalVars.host}/photo_book/about.php${createTitleParam()}"

    internal val title: String? by lazy { intent.getStringExtra("title") }
    val loader = WNModalLoader(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent(R.layout.activity_photo_book_about)
        setTitleLabel(getString(R.string.photo_book_create_title))
        setBackButton()
        setWebView()
    }

    private fun setWebView() {
        webView.webViewClient = PhotoBookAboutWebViewClient { onClickButton(it) }
        webView.loadUrl(url)
    }

    /**
     * The title "My trip" gives "?title=My%20trip", while a null or blank title gives an empty
     * string, so the page loads with no query.
     */
    private fun createTitleParam(): String {
        return title?.takeIf { it.isNotBlank() }
                ?.let { "?title=${Uri.encode(it)}" }
                ?: ""
    }

    private fun onClickButton(action: Action) {
        when (action) {
            is Action.Create -> {
                checkAndExec {
                    // Copied to a local so the null check can smart-cast it, which a lazy property
                    // does not allow.
                    val albumId = albumId
                    if (albumId != null) {
                        startPhotoBook(albumId)
                    } else {
                        startPhotoBookSelectAlbum()
                    }
                }
            }
            is Action.Resume -> checkAndExec { startPhotoBookResume() }
            is Action.Browse -> startActivity(Intent(Intent.ACTION_VIEW, action.uri))
        }
    }

    /**
     * Runs exec only when the stored photos include at least one non-movie item, and otherwise
     * shows a toast. When no photos are stored, exec runs after the album data loads, without the
     * still-photo check.
     */
    private fun checkAndExec(exec: () -> Unit) {
        val photos = ModelBase.loadAll(Photo::class.java)
        if (photos.size == 0) {
            loader.show(getString(R.string.under_loading_album))
            getAlbumData { exec() }
        } else {
            // A photo book needs at least one still photo
            if (photos.any { !it.isMovie }) {
                exec()
            } else {
                Toast.makeText(this, getString(R.string.photo_book_message_empty_photo), Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun startPhotoBookSelectAlbum() {
        // Sets the result before launching the album list, so the caller receives RESULT_OK.
        setResult(Activity.RESULT_OK)
        startActivity(Intent(this@PhotoBookAboutActivity, PhotoBookAlbumListActivity::class.java))
        PhotoBookTracker.trackCreateNewPhotoBookButtonTap()
    }

    private fun startPhotoBook(albumId: Int) {
        val call = SydatroApi.createService().getPhotoBookUrl(listOf(albumId))
        // When a title was passed, the dialog uses Select with that title; otherwise it uses Edit.
        val progress = PhotoBookProgress(this, title?.let { Type.Select(it) } ?: Type.Edit)
        progress.show()
        call.enqueue(callback(progress, albumId))
    }

    private fun startPhotoBookResume() {
        val call = SydatroApi.createService().getPhotoBookResumeUrl()
        val progress = PhotoBookProgress(this, Type.Edit)
        progress.show()
        call.enqueue(callback(progress))
    }

    /**
     * The default albumId of -1 marks a resume call, and on success the tracker is chosen by
     * whether the id is negative. On both success and failure the progress dialog is hidden before
     * anything else.
     */
    private fun callback(progress: PhotoBookProgress, albumId: Int = -1) = object : ApiCallback<GetPhotoBookUrlResponse>(this) {
        override fun onSuccess(response: GetPhotoBookUrlResponse) {
            progress.hide()
            startActivity(
                    Intent(this@PhotoBookAboutActivity, PhotoBookWebViewActivity::class.java)
                            .apply { putExtra("webViewUrl", response.data.photobook_url) }
            )
            if (albumId < 0) {
                PhotoBookTracker.trackOpenFFISResume()
            } else {
                PhotoBookTracker.trackOpenFFISFromAlbum(albumId)
            }
        }

        override fun onFailure() {
            progress.hide()
            Toast.makeText(this@PhotoBookAboutActivity, R.string.alert_failure_to_open_photo_book, Toast.LENGTH_SHORT).show()
        }
    }

    private fun getAlbumData(call: () -> Unit) {
        // Takes the incremental update only when photos are stored and the loaded flag is set.
        // Otherwise it clears the flag and does the first-time load. Both branches then fetch
        // albums and photos, hide the loader and run the callback.
        if (ModelBase.countAll(Photo::class.java) != 0L && WNSharedPreferences.isFlagUp(this, "album_photo_loaded")) {
            AlbumLoader().getAlbumUpdates(this) {
                AlbumLoader().getAlbumsAndPhotos(this) {
                    loader.hide()
                    call()
                }
            }
        } else {
            WNSharedPreferences.remove(this, "album_photo_loaded")
            AlbumLoader().getAlbumFirstTime(this) {
                AlbumLoader().getAlbumsAndPhotos(this) {
                    loader.hide()
                    call()
                }
            }
        }
    }

    /**
     * Both overloads return true, so the WebView never navigates by itself, and each non-null link
     * becomes an Action.
     */
    private class PhotoBookAboutWebViewClient(private val startActivity: (Action) -> Unit) : WebViewClient() {
        @Suppress("OverridingDeprecatedMember")
        override fun shouldOverrideUrlLoading(
                view: WebView?,
                url: String?
        ): Boolean {
            url?.let { onTapWebViewButton(it) }
            return true
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
        ): Boolean {
            // Null or blank URLs are dropped, but the method still returns true, so nothing loads.
            request
                    ?.url
                    ?.toString()
                    ?.let { if (it.isNotBlank()) it else null }
                    ?.let { onTapWebViewButton(it) }
            return true
        }

        private fun onTapWebViewButton(url: String) {
            val action = Action.parse(url)
            startActivity(action)
        }
    }

    private sealed class Action {
        object Create : Action()

        object Resume : Action()

        class Browse(val uri: Uri) : Action()

        companion object {
            private const val KEY_CREATE = "create"
            private const val KEY_RESUME = "resume"

            /**
             * Matches by substring in order, so a URL containing both "create" and "resume"
             * becomes Create. Any other URL becomes Browse and is opened with ACTION_VIEW.
             */
            fun parse(url: String): Action =
                    when {
                        url.contains(KEY_CREATE) -> Create
                        url.contains(KEY_RESUME) -> Resume
                        else -> Uri.parse(url).let { Browse(it) }
                    }
        }
    }
}
