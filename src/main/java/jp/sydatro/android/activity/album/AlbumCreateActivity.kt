/*
 * Creates a new album from the title typed on the shared title screen, then leads straight into
 * choosing photos for it. exec sends the title to the create endpoint while a modal loader is
 * shown. On success it calls create on the returned data and opens the selection screen for the
 * new album id with an empty existing-photo list. It then sets RESULT_OK and hides the loader.
 * When selection returns, onActivityResult passes its data on as this screen's result and
 * finishes.
 */
package jp.sydatro.android.activity.album

import android.app.Activity
import android.content.Context
import android.content.Intent

import jp.sydatro.android.GlobalVars
import jp.sydatro.android.R
import jp.sydatro.android.model.retrofit.CreateAlbumResponse
import jp.sydatro.android.network.ApiCallback
import jp.sydatro.android.network.SydatroApi
import jp.sydatro.android.util.WNModalLoader

class AlbumCreateActivity : AlbumTitleActivity() {
    override val titleId: Int
        get() = R.string.album_create_title

    override val buttonTextId: Int
        get() = R.string.text_create

    override fun exec() {
        val title = titleText
        val context: Context = this
        val loader = WNModalLoader(context).apply { show(false, false) }

        SydatroApi.createService().createAlbum(title).enqueue(object : ApiCallback<CreateAlbumResponse>(context) {
            override fun onSuccess(response: CreateAlbumResponse) {
                response.data.create()

                // Adding photos to the newly created album
                Intent(this@AlbumCreateActivity, AlbumSelectionAddActivity::class.java).apply {
                    putExtra("albumId", response.data.album_id.toInt())
                    putExtra("title", title)
                    putIntegerArrayListExtra("existPhotos", arrayListOf())
                }.let { startActivityForResult(it, GlobalVars.ACTIVITY_RESULT_ALBUM_SELECTION) }

                setResult(Activity.RESULT_OK)

                loader.hide()
            }

            override fun onFailure() {
                loader.hide()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == GlobalVars.ACTIVITY_RESULT_ALBUM_SELECTION) {
            // Any resultCode from selection ends this screen with RESULT_OK, passing on whatever
            // data selection returned.
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }
}
