/*
 * Shows the user's albums, newest first and without the default album, in a list whose header row
 * starts album creation, along with a photo book banner and print buttons. onCreate builds the
 * list, loads the banner and wires up the print buttons. When a child screen returns RESULT_OK,
 * onActivityResult refreshes only the affected part. After an album is created, the list reloads
 * and, if a positive albumId came back, the new album opens at once. The empty banner and the
 * print/registered pair are recomputed from the same sources each time they refresh.
 */
package jp.sydatro.android.activity.album

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.ScrollView
import android.widget.Toast

import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso

import jp.sydatro.android.GlobalVars
import jp.sydatro.android.R
import jp.sydatro.android.activity.WithBarActivity
import jp.sydatro.android.adapter.AlbumListAdapter
import jp.sydatro.android.model.Album
import jp.sydatro.android.model.ModelBase
import jp.sydatro.android.model.Photo
import jp.sydatro.android.util.album.PhotoBookTracker

class AlbumListActivity : WithBarActivity() {
    private val scroll by lazy { findViewById<ScrollView>(R.id.album_list_scroll) }
    private val albumList by lazy { findViewById<ListView>(R.id.album_list) }
    private val photoBookBanner by lazy { findViewById<ImageView>(R.id.album_list_photo_book_banner) }
    private val print by lazy { findViewById<View>(R.id.album_list_print) }
    private val printRegistered by lazy { findViewById<View>(R.id.album_list_print_registered) }
    private val printPhotos by lazy { findViewById<View>(R.id.album_list_print_photos) }
    private val printSetting by lazy { findViewById<View>(R.id.album_list_print_setting) }
    private val emptyBanner by lazy { findViewById<View>(R.id.album_list_empty_banner) }

    /**
     * Lazy, so the first query runs when setList first touches the adapter; reload later swaps in
     * a fresh query result through update instead of building a new adapter.
     */
    private val adapter by lazy {
        AlbumListAdapter(this, Album.findAllWithoutDefaultAlbum(Album.ORDER_CREATE_DATE_DESC))
    }

    /**
     * Built from GlobalVars on every read, so a changed protocol or host takes effect the next
     * time the banner loads.
     */
    private val bannerUrl: String
        get() = "${GlobalVars.protocol}://${GlobalVars.host}/common/images/photo_book/img_album_banner_android.png"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent(R.layout.activity_album_list)
        setCloseButton()

        setList()
        setComponents()
        setPrintButtons()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled child screens change nothing here, including the print screens.
        if (resultCode != Activity.RESULT_OK) return

        when (requestCode) {
            GlobalVars.ACTIVITY_RESULT_ALBUM_CREATE -> {
                reload()

                data?.let {
                    val id = it.getIntExtra("albumId", -1)
                    // -1 is the default when the extra is absent, so the id > 0 check also covers
                    // data that has no albumId.
                    if (id > 0) {
                        startAlbumSingleActivity(ModelBase.loadById(Album::class.java, id.toString()) as Album)
                    }
                }
            }
            GlobalVars.ACTIVITY_RESULT_ALBUM_SINGLE,
            GlobalVars.ACTIVITY_RESULT_PHOTO_BOOK_ABOUT -> reload()

            GlobalVars.ACTIVITY_RESULT_PRINT_LP,
            GlobalVars.ACTIVITY_RESULT_PRINT_SETTING -> togglePrintButtons()
        }
    }

    private fun setList() {
        albumList.addHeaderView(layoutInflater.inflate(R.layout.row_album_item_new, null).apply { setOnClickListener { startAlbumCreateActivity() } })
        // The header row takes position 0, so the album index is i - 1; tapping the first album
        // gives i = 1 and albums[0].
        albumList.setOnItemClickListener { _, _, i, _ -> startAlbumSingleActivity(adapter.albums[i - 1]) }
        albumList.adapter = adapter
        emptyBanner.visibility = if (adapter.albums.isEmpty()) View.VISIBLE else View.GONE
        scroll.fullScroll(ScrollView.FOCUS_UP)
    }

    private fun setComponents() {
        // NO_STORE on both policies keeps the downloaded banner out of Picasso's memory cache and
        // the HTTP disk cache; on error the bundled btn_photobook drawable is shown instead.
        Picasso.get()
                .load(bannerUrl)
                .memoryPolicy(MemoryPolicy.NO_STORE)
                .networkPolicy(NetworkPolicy.NO_STORE)
                .into(photoBookBanner, object : com.squareup.picasso.Callback {
                    override fun onSuccess() {}
                    override fun onError(e: java.lang.Exception?) {
                        photoBookBanner.setImageResource(R.drawable.btn_photobook)
                    }
                })
    }

    private fun setPrintButtons() {
        togglePrintButtons()
        photoBookBanner.setOnClickListener { startPhotoBookAboutActivity() }
        print.setOnClickListener { startAlbumPrintActivity() }
        printPhotos.setOnClickListener { startSelectPrintPhotoActivity() }
        printSetting.setOnClickListener { startSettingPrintActivity() }
    }

    private fun togglePrintButtons() {
        // Album.isWpps() decides which of the two print views is visible, so exactly one of print
        // and printRegistered shows at a time.
        print.visibility = if (Album.isWpps()) View.GONE else View.VISIBLE
        printRegistered.visibility = if (Album.isWpps()) View.VISIBLE else View.GONE
    }

    private fun reload() {
        adapter.update(Album.findAllWithoutDefaultAlbum(Album.ORDER_CREATE_DATE_DESC))
        // The empty banner is updated here and when the list is first built in setList.
        emptyBanner.visibility = if (adapter.albums.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun startAlbumCreateActivity() {
        // Creating an album needs at least one Photo row; with none, a long toast is shown and
        // nothing is started.
        if (ModelBase.countAll(Photo::class.java) > 0) {
            startActivityForResult(Intent(this, AlbumCreateActivity::class.java), GlobalVars.ACTIVITY_RESULT_ALBUM_CREATE)
        } else {
            Toast.makeText(this, getString(R.string.message_empty_photo_and_video), Toast.LENGTH_LONG).show()
        }
    }

    private fun startPhotoBookAboutActivity() {
        startActivityForResult(Intent(this, PhotoBookAboutActivity::class.java), GlobalVars.ACTIVITY_RESULT_PHOTO_BOOK_ABOUT)
        PhotoBookTracker.trackPhotoBookButtonTap()
    }

    private fun startAlbumPrintActivity() = startActivityForResult(Intent(this, PrintLPActivity::class.java), GlobalVars.ACTIVITY_RESULT_PRINT_LP)

    /**
     * Started without a request code, so returning from it triggers no reload.
     */
    private fun startSelectPrintPhotoActivity() = startActivity(Intent(this, SelectPrintPhotoActivity::class.java))

    private fun startSettingPrintActivity() = startActivityForResult(Intent(this, SettingPrintActivity::class.java), GlobalVars.ACTIVITY_RESULT_PRINT_SETTING)

    private fun startAlbumSingleActivity(album: Album) {
        Intent(this, AlbumSingleActivity::class.java).apply {
            putExtra("albumId", album.album_id.toInt())
            putExtra("title", album.title)
        }.let { startActivityForResult(it, GlobalVars.ACTIVITY_RESULT_ALBUM_SINGLE) }
    }
}
