/*
 * Renames an existing album. The current title and album id arrive as intent extras, onCreate
 * prefills the title field, and exec sends the new title to the server. Only on success is
 * Album.updateTitle called and the new title returned under "text" with RESULT_OK.
 */
package jp.sydatro.android.activity.album

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import jp.sydatro.android.R
import jp.sydatro.android.model.Album
import jp.sydatro.android.model.retrofit.ApiResponse
import jp.sydatro.android.network.ApiCallback
import jp.sydatro.android.network.SydatroApi
import jp.sydatro.android.util.Extra

class AlbumEditActivity : AlbumTitleActivity() {
    internal val text by Extra<String>()
    internal val albumId by Extra<Int>()

    override val titleId: Int
        get() = R.string.album_single_edit_title

    override val buttonTextId: Int
        get() = R.string.text_edit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        titleText = text
    }

    override fun exec() {
        val title = titleText

        SydatroApi.createService().editAlbumTitle(albumId, title).enqueue(object : ApiCallback<ApiResponse>(this) {
            override fun onSuccess(response: ApiResponse) {
                Album.updateTitle(albumId.toString(), title)

                Intent().apply { putExtra("text", title) }.let { setResult(Activity.RESULT_OK, it) }
                finish()
            }

            // On failure the screen stays open with the edited title, so the user can try again.
            override fun onFailure() {}
        })
    }
}
