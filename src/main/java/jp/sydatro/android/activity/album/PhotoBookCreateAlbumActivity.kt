/*
 * Reuses AlbumTitleActivity's title entry to start photo book creation. exec sends the entered
 * title and an empty existPhotos list to PhotoBookSelectionAddActivity. Only an OK result from
 * that screen is passed back as OK, and this screen then finishes.
 */
package jp.sydatro.android.activity.album

import android.app.Activity
import android.content.Intent

import jp.sydatro.android.R

class PhotoBookCreateAlbumActivity: AlbumTitleActivity() {

    override val titleId get() = R.string.album_create_title

    override val buttonTextId get() = R.string.text_create

    override fun exec() {
        val intent = Intent(this, PhotoBookSelectionAddActivity::class.java)
        intent.putExtra("title", titleText)
        intent.putIntegerArrayListExtra("existPhotos", ArrayList())
        startActivityForResult(intent, SELECTION)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode != Activity.RESULT_OK) return

        when (requestCode) {
            SELECTION -> {
                // Passing OK upward lets the album list reload after the new album exists.
                setResult(RESULT_OK)
                finish()
            }
        }
    }
}

private const val SELECTION = 530
