/*
 * Lets the user pick a photo from a tabbed bottom sheet, position it under a stamp frame with
 * gestures, then crop it and hand it to OriginalStampFilterActivity. onCreate starts album
 * loading, builds the nav buttons and the pager of SelectPhotoTabPager fragments, and loads the
 * frame from a local file or a remote URL. Thumbnail taps arrive through onClick, which loads the
 * photo into selectedImageView and records its source in photoFrom. onPostClick crops that view,
 * caches the bitmap under a fixed key and starts the filter screen. A RESULT_OK coming back is
 * passed on to this activity's caller, and the activity closes.
 */
package jp.sydatro.android.activity.originalStamp

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.alexvasilkov.gestures.views.GestureImageView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.tabs.TabLayout
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import java.io.File

import jp.sydatro.android.GlobalVars
import jp.sydatro.android.R
import jp.sydatro.android.activity.WithBarActivity
import jp.sydatro.android.adapter.OriginalStampImage
import jp.sydatro.android.adapter.SelectPhotoTabPager
import jp.sydatro.android.lib.AlbumLoader
import jp.sydatro.android.lib.WNEventListener
import jp.sydatro.android.lib.WNEventListenerInterface
import jp.sydatro.android.lib.WNImageButton
import jp.sydatro.android.lib.WNLruCache
import jp.sydatro.android.model.ModelBase
import jp.sydatro.android.model.Photo
import jp.sydatro.android.model.Stamp
import jp.sydatro.android.util.BitmapUtil
import jp.sydatro.android.util.Extra
import jp.sydatro.android.util.FileSystem
import jp.sydatro.android.util.WNCommonUtil
import jp.sydatro.android.util.WNConfirmDialog
import jp.sydatro.android.util.WNModalLoader
import jp.sydatro.android.util.WNSharedPreferences
import jp.sydatro.android.util.WNTracker
import jp.sydatro.android.util.stamp.OriginalStampTracker
import jp.sydatro.android.util.stamp.StampUtils

class OriginalStampActivity : WithBarActivity(), SelectPhotoTabPager.OnClickListener, SelectPhotoTabPager.OnScrollListener {

    /**
     * Set from the "frame" extra in onCreate before setStampImage reads it. It is used both as the
     * path the frame is read from and as the path a downloaded frame is saved to.
     */
    lateinit var frameImageUri: String

    /**
     * Together with value and stamp_group_name, identifies the stamp for tracking calls and is
     * forwarded unchanged to the filter activity.
     */
    val directory by Extra<String>()
    val value by Extra<String>()
    val stamp_group_name by Extra<String>()
    /**
     * Last tapped thumbnail, written in onClick.
     */
    private var selectOriginalStampImage: OriginalStampImage? = null

    /**
     * Passed as the limit to BitmapUtil.scaleBitmap before the cropped photo is cached.
     */
    private val maxByte = 8000000
    private val viewPager by lazy<ViewPager> { findViewById<ViewPager>(R.id.pager) }
    private val bottomSheetBehavior by lazy<BottomSheetBehavior<View>> {
        BottomSheetBehavior.from<View>(findViewById<View>(R.id.bottom_sheet))
    }
    /**
     * Custom tab labels in tab order, so a label's index matches the page position given to
     * onPageSelected.
     */
    val textList: MutableList<TextView> = mutableListOf()
    /**
     * Gesture settings are applied once, on first access: rotation allowed, zoom capped at 2x,
     * centred, filling the viewport, with bounds disabled.
     */
    val selectedImageView by lazy<GestureImageView> {
        findViewById<GestureImageView>(R.id.selected_image).apply {
            controller.settings.apply {
                isRotationEnabled = true // 回転
                setMaxZoom(2.0f)// 最大倍率
                setGravity(Gravity.CENTER)
                setFillViewport(true)
                disableBounds()
            }
        }
    }
    private var photoFrom = OriginalStampTracker.PhotoFrom.Sydatro

    /**
     * setContent must run before any of the lazy findViewById properties are touched.
     * frameImageUri must be assigned before setStampImage.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent(R.layout.activity_original_stamp)
        this.setTitleLabel(this.getString(R.string.original_select_photo_title))
        getAlbumFirstTime()
        setNaviButtons()
        setBottomSheet()

        frameImageUri = intent.getStringExtra("frame")
        setStampImage(findViewById(R.id.frame_image))
        OriginalStampTracker.trackScreenEdit(stamp = Stamp.getInstance(stamp_group_name, value, directory))
    }

    /**
     * A local frame file is used when present. Otherwise the frame is downloaded and, on success,
     * the loaded bitmap is written to frameImageUri so later visits find it locally. RGB_565 uses
     * half the memory of ARGB_8888 but keeps no alpha.
     */
    private fun setStampImage(imageView: ImageView) {
        val image = File(frameImageUri)
        if (image.exists()) {
            Picasso.get().load(image)
                    .config(Bitmap.Config.RGB_565)
                    .placeholder(R.drawable.shape_round_white)
                    .into(imageView)
        } else {
            Picasso.get().load(StampUtils.getS3FrameUrl(this, stamp_group_name, value))
                    .config(Bitmap.Config.RGB_565)
                    .placeholder(R.drawable.shape_round_white)
                    .into(imageView, object : Callback {
                        override fun onSuccess() {
                            // The cast assumes Picasso left a BitmapDrawable in the view once
                            // loading succeeded.
                            FileSystem.savePngFile((imageView.drawable as BitmapDrawable).bitmap, frameImageUri)
                        }

                        override fun onError(e: Exception?) {
                            // The failure is only reported; the placeholder stays in the view.
                            WNTracker.sendException("setImage is failed")
                        }
                    })
        }
    }

    private fun setBottomSheet() {

        // One SelectPhotoTabPager per tab title; each fragment learns its page index from the
        // bundle under SelectPhotoTabPager.PAGE.
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            val pageTitle = GlobalVars.SELECT_TAB_TITLES

            override fun getCount(): Int {
                return pageTitle.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                // Titles come from the custom tab views set below, not from the adapter.
                return null
            }

            override fun getItem(position: Int): Fragment {
                val bundle = Bundle()
                bundle.putInt(SelectPhotoTabPager.PAGE, position)
                val fragment = SelectPhotoTabPager()
                fragment.arguments = bundle
                return fragment
            }
        }

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                textList.forEachIndexed { index, textView ->
                    setTextColor(index, position, textView)
                }
            }
        })
        // This must run before the loop below, because setupWithViewPager rebuilds the tabs from
        // the adapter and would drop custom views set earlier.
        findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(viewPager)

        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        findViewById<TabLayout>(R.id.tab_layout).apply {
            GlobalVars.SELECT_TAB_TITLES.forEachIndexed { index: Int, tabTitle: String ->
                getTabAt(index)?.let {
                    it.text = tabTitle
                    val customView = inflater.inflate(R.layout.parts_custam_tab_title, null)
                            .findViewById<TextView>(R.id.custom_title_label)
                            .apply {
                                text = tabTitle
                            }
                    // Page 0 is selected at start, so the first label is coloured as selected.
                    setTextColor(index, 0, customView)
                    textList.add(customView)
                    it.customView = customView
                }
                setBackgroundResource(R.color.original_stamp_select_tab_background)
            }
        }
    }

    /**
     * Selected tab is orange, others default. For example, with position 1 only the label at index
     * 1 turns orange.
     */
    private fun setTextColor(index: Int, position: Int, textView: TextView) {
        textView.setTextColor(
                if (index == position) ContextCompat.getColor(this, R.color.text_color_orange)
                else ContextCompat.getColor(this, R.color.default_text_color)
        )
    }

    /**
     * Called by the pager fragments when a thumbnail is tapped. Collapsing the sheet reveals the
     * editor. An existing local file wins over the URL. If the file is missing and the URI is
     * empty, nothing loads and photoFrom keeps its previous value.
     */
    override fun onClick(thumbnailPhoto: OriginalStampImage) {
        selectOriginalStampImage = thumbnailPhoto
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED

        if (thumbnailPhoto.isLocal && File(thumbnailPhoto.thumbnailUri).exists()) {
            photoFrom = OriginalStampTracker.PhotoFrom.Local
            Picasso.get()
                    .load(File(thumbnailPhoto.thumbnailUri))
                    .config(Bitmap.Config.RGB_565)
                    .placeholder(R.drawable.shape_round_white)
                    .into(selectedImageView, setImageCallback())
        } else if (thumbnailPhoto.thumbnailUri != "") {
            photoFrom = OriginalStampTracker.PhotoFrom.Sydatro
            Picasso.get()
                    .load(thumbnailPhoto.thumbnailUri)
                    .config(Bitmap.Config.RGB_565)
                    .placeholder(R.drawable.shape_round_white)
                    .into(selectedImageView, setImageCallback())
        }
    }

    /**
     * Both outcomes reset the gesture state so the new photo starts untransformed.
     */
    private fun setImageCallback(): Callback {
        return object : Callback {
            override fun onSuccess() {
                // セットした写真を初期位置に
                selectedImageView.controller.resetState()
                (selectedImageView.drawable as BitmapDrawable).bitmap.let { bitmap ->
                    if (bitmap.width > bitmap.height) {
                        // Only landscape bitmaps are moved; portrait and square ones keep the
                        // reset position. The new y puts the photo's centre at half the view
                        // height plus 5%. For example, view height 1000, bitmap height 600 and
                        // zoom 1 give y = 500 + 50 - 300 = 250. The photo then spans 250 to 850,
                        // centred at 550.
                        selectedImageView.controller.state.apply {
                            // 写真を縦方向で中央寄せ
                            set(x, selectedImageView.height / 2f + selectedImageView.height * .05f - bitmap.height * zoom / 2f, zoom, rotation)
                        }
                        // Applies the modified state to the view.
                        selectedImageView.controller.updateState()
                    }
                }
            }

            override fun onError(exception: Exception) {
                selectedImageView.controller.resetState()
            }
        }
    }

    private fun setNaviButtons() {
        val cancel = layoutInflater.inflate(R.layout.parts_button_navi_cancel, null) as WNImageButton
        cancel.setOnClickListener { onBackClick(cancel) }
        val finish = layoutInflater.inflate(R.layout.parts_button_navi_next, null) as WNImageButton
        finish.setOnClickListener {
            // Blocks a second tap so the filter screen is not started twice.
            WNCommonUtil.banDoubleTap(it)
            onPostClick(finish) }
        this.setNaviButtons(arrayOf(cancel), arrayOf(finish), null)
    }

    /**
     * Closing needs confirmation. Only the dialog's success path tracks the tap and finishes.
     * onError does nothing, leaving the editor open.
     */
    fun onBackClick(button: WNImageButton) {
        OriginalStampTracker.trackEditCloseNavButtonTap(stamp = Stamp.getInstance(stamp_group_name, value, directory))
        WNConfirmDialog.show(button.context, this.getString(R.string.original_stamp_quit_edit_dialog_tiitle),
                this.getString(R.string.original_stamp_quit_edit_dialog_message),
                WNEventListener(button.context, object : WNEventListenerInterface {
                    override fun onSuccess(obj: Any?) {
                        OriginalStampTracker.trackEditCloseAlertTap(stamp = Stamp.getInstance(stamp_group_name, value, directory))
                        finish()
                    }

                    override fun onError(errorCode: String?, obj: Any?) {}
                })
        )
    }

    fun onPostClick(button: WNImageButton) {
        OriginalStampTracker.trackEditNextNavButtonTap(stamp = Stamp.getInstance(stamp_group_name, value, directory))
        // crop() returning null leaves the screen as it is. The crop is scaled to maxByte and
        // composited on white before caching.
        selectedImageView.crop()?.let { bitmap ->
            BitmapUtil.setBackGroundColor(BitmapUtil.scaleBitmap(bitmap, maxByte),
                    Color.WHITE).let {
                // The filter activity receives only this fixed key, not the bitmap.
                WNLruCache(button.context).putBitmap("original.stamp.temp", it)
                // The bitmap is recycled right after caching, so nothing here may use it
                // afterwards.
                it.recycle()
            }

            startActivityForResult(Intent(this, OriginalStampFilterActivity::class.java).apply {
                putExtra("selectImageCacheUri", "original.stamp.temp")
                putExtra("frame", frameImageUri)
                putExtra("directory", directory)
                putExtra("value", value)
                putExtra("stamp_group_name", stamp_group_name)
                // Reports the source of the last loaded photo; it stays Sydatro if none was
                // loaded.
                putExtra("photo_from", photoFrom)
            }, GlobalVars.ORISINAL_STAMP_RESULT_CODE)
        }
    }

    /**
     * Only the result code is checked, not requestCode. On RESULT_OK the data is relayed to this
     * activity's caller and the editor closes. Other results keep the editor open for another try.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (resultCode) {
            Activity.RESULT_OK -> {
                setResult(Activity.RESULT_OK, data)
                finish()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The modal loader stays up until the album callback hides it. A full load runs when no Photo
     * rows exist or the "album_photo_loaded" flag is not set. Otherwise only updates are fetched.
     */
    private fun getAlbumFirstTime() {
        val loader = WNModalLoader(this)
        loader.show(true, false)
        if (ModelBase.countAll(Photo::class.java) == 0L || !WNSharedPreferences.isFlagUp(this, "album_photo_loaded")) {
            // Clears the flag before a full load, so a load that does not finish is redone next
            // time.
            WNSharedPreferences.remove(this, "album_photo_loaded")
            AlbumLoader().getAlbumFirstTime(this, { loader.hide() })
        } else {
            AlbumLoader()
                    .getAlbumUpdates(this, { loader.hide() })
        }
    }

    override fun onScroll(scrollX: Int, scrollY: Int, firstPosition: Int) {
        // Pulling down (negative scrollY) while the sheet is expanded and the list's first
        // position is 0 or -1 collapses the sheet.
        if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED && (firstPosition == 0 || firstPosition == -1) && scrollY < 0) bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
    }
}
