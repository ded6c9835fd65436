/*
 * Lists the albums that can become a photo book, with a header row for creating a new album, and
 * lets the user open a preview of a chosen album. Tapping an album row opens
 * PhotoBookAlbumPreviewDialog, whose callback receives a URL and opens it in
 * PhotoBookWebViewActivity. The header row starts PhotoBookCreateAlbumActivity for a result, and
 * an OK result reloads the list. The back key first removes an open PhotoGridDialog before normal
 * back handling applies.
 */
package jp.sydatro.android.activity.album

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.ScrollView

import jp.sydatro.android.R
import jp.sydatro.android.activity.PhotoBookWebViewActivity
import jp.sydatro.android.activity.WithBarActivity
import jp.sydatro.android.adapter.PhotoBookAlbumListAdapter
import jp.sydatro.android.model.Album
import jp.sydatro.android.model.Photo
import jp.sydatro.android.util.album.PhotoBookAlbumPreviewDialog
import jp.sydatro.android.util.album.PhotoGridDialog

class PhotoBookAlbumListActivity: WithBarActivity() {

    /**
     * These lazy views resolve through findViewById, so they must not be touched before setContent
     * runs in onCreate.
     */
    private val scroll by lazy { findViewById(R.id.photo_book_album_list_scroll) as ScrollView }
    private val albumList by lazy { findViewById(R.id.photo_book_album_list) as ListView }
    /**
     * The adapter queries albums on first access, which happens in setList; later changes reach it
     * only through reload.
     */
    private val adapter by lazy { PhotoBookAlbumListAdapter(this, findAlbums()) }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent(R.layout.activity_photo_book_album_list)
        setTitleLabel(getString(R.string.photo_book_select_album_title))
        setBackButton()
        setList()
    }


    private fun setList() {
        // Inflated without a parent because ListView takes ownership of the header when it is
        // added.
        val view = layoutInflater.inflate(R.layout.row_album_item_new, null)
        // The header has its own click listener, so the item listener only needs to handle album
        // rows.
        view.setOnClickListener { startCreateAlbumActivity() }
        albumList.addHeaderView(view)

        // The header row shifts item positions by one
        albumList.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            showAlbumPopup(position - 1)
        }

        // The header is added before the adapter is set, which older Android versions require.
        albumList.adapter = adapter
        scroll.fullScroll(View.FOCUS_UP)
    }

    /**
     * Keeps non-default albums, newest first, that hold at least one photo whose isMovie() is
     * false; an album with only movies is dropped. Each album triggers its own photo lookup.
     */
    private fun findAlbums() = Album.findAllWithoutDefaultAlbum(Album.ORDER_CREATE_DATE_DESC).filter { Photo.findAllByAlbumId(it.album_id).any { !it.isMovie() } }

    private fun reload()
    {
        // Replaces the adapter contents in place, so the header and click listeners stay attached.
        adapter.update(findAlbums())
    }

    private fun startCreateAlbumActivity() {
        startActivityForResult(Intent(this, PhotoBookCreateAlbumActivity::class.java), CREATE_ALBUM)
    }

    private fun showAlbumPopup(position: Int) {
        PhotoBookAlbumPreviewDialog(this, adapter.getItem(position)) { startPhotoBookWebView(it) }.show()
    }

    private fun startPhotoBookWebView(url: String) {
        val intent = Intent(this, PhotoBookWebViewActivity::class.java)
        intent.putExtra("webViewUrl", url)
        startActivity(intent)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled or failed child screen leaves the list unchanged.
        if (resultCode != Activity.RESULT_OK) return

        when (requestCode) {
            CREATE_ALBUM -> reload()
        }
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // When a photo grid dialog is open, the back key closes only that dialog, and
            // returning true stops the activity from finishing.
            if (PhotoGridDialog.hasDialog(this)) {
                PhotoGridDialog.removeDialog(this)
                return true
            }
        }

        return super.onKeyDown(keyCode, event)
    }
}

private const val CREATE_ALBUM = 520
