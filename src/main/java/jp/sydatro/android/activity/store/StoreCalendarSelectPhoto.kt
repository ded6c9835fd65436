/*
 * Lets the user choose and highlight a photo for each of the left and right slots of a calendar
 * preview, then upload both and return the refreshed calendar. The PhotoCalendar passed in the
 * intent is the shared state: the highlight switch, the thumbnail pager and scroll callbacks all
 * read and flip its per-side brightness flags. The side being edited is whatever
 * slideScroller.position reports, so every toggle, photo change and peek-height change acts on
 * that side. Saving merges the preview's picture geometry with the model's flags, checks the
 * coordinates, posts them, reloads the calendar and finishes with it as the result.
 */
package jp.sydatro.android.activity.store

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.tabs.TabLayout
import jp.sydatro.android.GlobalVars
import jp.sydatro.android.R
import jp.sydatro.android.activity.WithBarActivity
import jp.sydatro.android.adapter.OriginalStampImage
import jp.sydatro.android.adapter.SelectPhotoByDatePager
import jp.sydatro.android.lib.WNImageButton
import jp.sydatro.android.model.store.LayoutType
import jp.sydatro.android.model.store.PhotoCalendar
import jp.sydatro.android.model.store.Picture
import jp.sydatro.android.network.StoreCalendarService
import jp.sydatro.android.network.store.response.CalendarResponse
import jp.sydatro.android.util.WNAPICallback
import jp.sydatro.android.util.WNAlertDialog
import jp.sydatro.android.util.WNCommonUtil
import jp.sydatro.android.util.WNModalLoader
import jp.sydatro.android.util.tracker.StoreCalendarTracker
import jp.sydatro.android.view.SlideScrollView
import jp.sydatro.android.view.store.CalendarPreView
import retrofit2.Call
import retrofit2.Response

class StoreCalendarSelectPhoto : WithBarActivity(), SelectPhotoByDatePager.OnClickListener, SelectPhotoByDatePager.OnScrollListener,
        SlideScrollView.OnPositionListener {
    /**
     * Extra names used to build the launching intent; of these, this class reads only POSITION and
     * PHOTO_CALENDAR.
     */
    enum class IntentKey {
        POSITION,
        PHOTO_CALENDAR,
        RECORD,
        PROFILE,
        CHILD_ID
    }

    private val viewPager by lazy { findViewById<ViewPager>(R.id.pager) }
    private val slideScroller by lazy { findViewById<SlideScrollView>(R.id.slide_scroll_view) }
    private val bottomSheetBehavior by lazy {
        BottomSheetBehavior.from(findViewById<View>(R.id.bottom_sheet))
    }
    private val calendarPreview by lazy { findViewById<CalendarPreView>(R.id.calendar_preview) }
    private val highlightButton by lazy { findViewById<SwitchCompat>(R.id.store_toggle_highlight_button) }
    /**
     * Holds the custom tab labels in tab-index order, so onPageSelected can recolour them by the
     * same index.
     */
    private val textList = mutableListOf<TextView>()

    /**
     * The model is edited in place for the whole screen; its brightness flags, not the preview,
     * decide what is saved.
     */
    private val photoCalendarModel by lazy { intent.getParcelableExtra<PhotoCalendar>(IntentKey.PHOTO_CALENDAR.name) }
    /**
     * The caller must put a Position name under POSITION; a missing or unknown name makes valueOf
     * throw on first access.
     */
    private val position by lazy { CalendarPreView.Position.valueOf(intent.getStringExtra(IntentKey.POSITION.name)) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent(R.layout.activity_store_calendar_select_photo)
        setTitleLabel(getString(R.string.store_calendar_select_photo_title))
        setListener()
        setBottomSheet()
        // Built once: the photos chosen here stay in the preview until they are saved, also when
        // the screen comes back from the background.
        setCalendarPreview(true)
    }

    private fun setListener() {
        // An empty listener still makes the view clickable, so taps on it are consumed and do not
        // reach views underneath.
        findViewById<View>(R.id.store_image_highlight_parts)?.setOnClickListener {}
        highlightButton.setOnClickListener { changeHighLightingState() }
        // A drag on the switch flips the highlight just as a click does; returning false means the
        // drag is not consumed.
        highlightButton.setOnDragListener { _, _ ->
            changeHighLightingState()
            false
        }
        setNaviButtons()
    }

    override fun onStart() {
        super.onStart()
        StoreCalendarTracker.trackScreenPhotoCalendarEditPhotoPage()
    }

    /**
     * The preview is made 1.8 times the display width, so it is wider than the screen and slides
     * between sides; for a 1080 px display it is 1944 px wide.
     */
    private fun setCalendarPreview(brightness: Boolean) {
        findViewById<CalendarPreView>(R.id.calendar_preview).layoutParams =
                FrameLayout.LayoutParams((WNCommonUtil.getDisplayWidth(this) * 1.8).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        calendarPreview.init(photoCalendarModel, CalendarPreView.Type.PHOTO)
        // Picture state is applied 300 ms after init on the main thread; brightness comes from the
        // caller, which passes true.
        Handler().postDelayed({
            calendarPreview.setPictureState(photoCalendarModel.pictures, brightness)
        }, 300)

        when (position) {
            CalendarPreView.Position.RIGHT -> {
                // Scrolls to the right side once, after the first layout pass, when the scroller
                // has its size; the listener removes itself so later layouts do not jump back.
                val listener = object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        slideScroller.scrollTo(slideScroller.right)
                        slideScroller.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    }
                }
                slideScroller.viewTreeObserver.addOnGlobalLayoutListener(listener)
                // The switch is only turned on here, never off, so it starts checked only when the
                // shown side is already highlighted.
                if (photoCalendarModel.pictures.right.brightness) {
                    highlightButton.isChecked = true
                }
            }
            else -> {
                if (photoCalendarModel.pictures.left.brightness) {
                    highlightButton.isChecked = true
                }
            }
        }
    }

    private fun changeHighLightingState() {
        // The preview and the model flag are flipped together; the tracker then reads the flag
        // after the flip, so it reports the new state.
        calendarPreview.hightLighting(slideScroller.position)
        if (slideScroller.position == CalendarPreView.Position.LEFT) {
            photoCalendarModel.pictures.left.brightness = !photoCalendarModel.pictures.left.brightness
        } else {
            photoCalendarModel.pictures.right.brightness = !photoCalendarModel.pictures.right.brightness
        }
        StoreCalendarTracker.trackPhotoCalendarBrightnessAdjustmentButtonTap(
                if (if (slideScroller.position == CalendarPreView.Position.LEFT) photoCalendarModel.pictures.left.brightness else photoCalendarModel.pictures.right.brightness)
                    StoreCalendarTracker.Brightness.On
                else
                    StoreCalendarTracker.Brightness.Off,
                if (slideScroller.position == CalendarPreView.Position.LEFT) StoreCalendarTracker.ImagePosition.Left else StoreCalendarTracker.ImagePosition.Right
        )
    }

    private fun setNaviButtons() {
        // Cancel closes the screen without saving; the in-place edits to the model are not
        // returned to the caller.
        val cancelButton = layoutInflater.inflate(R.layout.parts_button_navi_cancel, null) as WNImageButton
        cancelButton.setOnClickListener { finish() }
        val naviLeftButtons = arrayOf<View>(cancelButton)
        val saveButton = layoutInflater.inflate(R.layout.parts_button_navi_save, null) as WNImageButton
        saveButton.setOnClickListener { save() }
        val naviRightButtons = arrayOf<View>(saveButton)
        super.setNaviButtons(naviLeftButtons, naviRightButtons, null)
    }

    private fun save() {
        StoreCalendarTracker.trackPhotoCalendarPhotoSaveButtonTap()
        val context = this
        val loader = WNModalLoader(context)
        loader.show()
        // Geometry comes from the preview, but brightness is copied from the model, since the
        // model holds the flags the switch toggled.
        photoCalendarModel.pictures = calendarPreview.pictureStatus.also {
            it.left.brightness = photoCalendarModel.pictures.left.brightness
            it.right.brightness = photoCalendarModel.pictures.right.brightness
        }

        PostTask(context, {
            val left = convertRequest(photoCalendarModel.pictures.left)
            val right = convertRequest(photoCalendarModel.pictures.right)

            // Any negative coordinate on either side stops the upload: an alert is shown, the
            // loader hidden, and nothing is posted.
            if ((left.x < 0) || (left.y < 0) || (right.x < 0) || (right.y < 0)) {
                WNAlertDialog.show(this, getString(R.string.app_review_dialog_error_title), getString(R.string.store_photo_select_error_message))
                loader.hide()
                return@PostTask
            }

            val call = StoreCalendarService.getInstance().postPicture(StoreCalendarService.PicturesRequest(left, right))
            call.enqueue(object : WNAPICallback<StoreCalendarService.Base<Any>>(context) {
                override fun onResponse(call: Call<StoreCalendarService.Base<Any>>, response: Response<StoreCalendarService.Base<Any>>) {
                    super.onResponse(call, response)
                    // On an unsuccessful response the loader is hidden here; on a successful one
                    // it stays up until the calendar reload finishes.
                    if (!response.isSuccessful) {
                        loader.hide()
                    }
                }

                override fun onFailure(call: Call<StoreCalendarService.Base<Any>>, t: Throwable) {
                    loader.hide()
                }

                override fun onSuccess(response: StoreCalendarService.Base<Any>?) {
                    // After the upload succeeds the calendar is fetched again, so the caller
                    // receives the server's version rather than the local model.
                    StoreCalendarService.getInstance().getCalendar().enqueue(object : WNAPICallback<CalendarResponse>(this@StoreCalendarSelectPhoto) {
                        override fun onSuccess(response: CalendarResponse?) {
                            // If the reload has no data, the screen still finishes but without
                            // setting a result.
                            response?.data?.let {
                                setResult(RESULT_OK, Intent().apply {
                                    putExtra(PhotoCalendar.Key.Object.key, it.convert() as Parcelable)
                                })
                            }
                            loader.hide()
                            finish()
                        }

                        // A failed reload hides the loader and keeps the screen open, even though
                        // the pictures were already posted.
                        override fun onFailure(call: Call<CalendarResponse>, t: Throwable) {
                            loader.hide()
                        }
                    })
                }
            })
        }).execute(photoCalendarModel)
    }

    fun convertRequest(picture: Picture): StoreCalendarService.PictureRequest {
        val groupValues = Regex("https://.*/(.*)/photo/.*/(.*)").matchEntire(picture.path)?.groupValues
                ?: arrayListOf("", "", "")
        return StoreCalendarService.PictureRequest(
                picture.path,
                groupValues[1],
                groupValues[2],
                picture.brightness,
                picture.x,
                picture.y,
                picture.width,
                picture.height,
                picture.originalWidth,
                picture.originalHeight
        )
    }

    /**
     * ボトムシートの設定
     */
    private fun setBottomSheet() {
        // One page per tab title; each page is a new SelectPhotoByDatePager told its index through
        // the PAGE argument.
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            val pageTitle = GlobalVars.SELECT_TAB_TITLES
            override fun getCount(): Int {
                return pageTitle.size
            }

            override fun getItem(position: Int): Fragment {
                val bundle = Bundle()
                bundle.putInt(SelectPhotoByDatePager.PAGE, position)
                val pageFragment = SelectPhotoByDatePager()
                pageFragment.arguments = bundle
                return pageFragment
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return null // カスタムレイアウトのためnullを返す
            }
        }
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                // Recolours every tab label so only the selected index is orange; tabs 0 and 1
                // each have their own tracking event.
                textList.forEachIndexed { i, textView -> setTextColor(i, position, textView) }
                when (position) {
                    0 -> StoreCalendarTracker.trackPhotoCalendarSydatroPhotoTabTap()
                    1 -> StoreCalendarTracker.trackPhotoCalendarDevicePhotoTabTap()
                }
            }
        })

        // setupWithViewPager creates the tabs from the adapter, so getTabAt below finds them only
        // because this runs first.
        findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(viewPager)

        // タイトル変更
        val mInflater = this.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val tabLayout = findViewById<TabLayout>(R.id.tab_layout)
        val tabArray = GlobalVars.SELECT_TAB_TITLES
        // Each tab gets a custom label coloured as if page 0 were selected, matching the pager's
        // starting page.
        tabArray.forEachIndexed { index, string ->
            tabLayout.getTabAt(index)?.apply {
                text = string
                val view = mInflater.inflate(R.layout.parts_custam_tab_title, null)
                val tabTextLabel = view.findViewById<TextView>(R.id.custom_title_label).apply {
                    text = string
                    setTextColor(index, 0, this)
                }
                textList.add(tabTextLabel)
                customView = tabTextLabel
            }
            tabLayout.setBackgroundResource(R.color.original_stamp_select_tab_background)
        }

        changeBottomSheetPeekHeight()
    }

    private fun changeBottomSheetPeekHeight() {
        // The sheet peeks 154 dp only for the left side of a Simple layout, otherwise 220 dp.
        val height = if (slideScroller.position == CalendarPreView.Position.LEFT && photoCalendarModel.layoutType == LayoutType.Simple) {
            154
        } else {
            220
        }
        val height2 = WNCommonUtil.convertDpToPixel(this, height)
        // The sheet is hidden and then collapsed again so the new peek height is applied at once;
        // hideable is turned off afterwards so the user cannot drag it away. Equal heights skip
        // all of this.
        if (bottomSheetBehavior.peekHeight != height2) {
            bottomSheetBehavior.isHideable = true
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
            bottomSheetBehavior.peekHeight = height2
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            bottomSheetBehavior.isHideable = false
        }
    }


    private fun setTextColor(index: Int, position: Int, textView: TextView) {
        textView.setTextColor(if (index == position)
            ContextCompat.getColor(this, R.color.text_color_orange)
        else
            ContextCompat.getColor(this, R.color.default_text_color))
    }

    /**
     * A newly chosen photo replaces the one on the current side and starts unhighlighted, so both
     * the switch and that side's flag are cleared.
     */
    override fun onClick(thumbnailPhoto: OriginalStampImage) {
        calendarPreview.changeImage(thumbnailPhoto, slideScroller.position)
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        highlightButton.isChecked = false
        when (slideScroller.position) {
            CalendarPreView.Position.LEFT -> photoCalendarModel.pictures.left.brightness = false
            CalendarPreView.Position.RIGHT -> photoCalendarModel.pictures.right.brightness = false
        }
    }

    override fun onScroll(scrollX: Int, scrollY: Int, firstPosition: Int) {
        if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
            // Collapses the expanded sheet when the list is at its top (first position 0 or -1)
            // and the scroll is downward.
            if ((firstPosition == 0 || firstPosition == -1) && scrollY < 0) {
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            }
        }
    }

    /**
     * Called when the scroller settles on a side; the switch and peek height are synced to that
     * side's flag and layout.
     */
    override fun onChange(positon: CalendarPreView.Position) {
        val brightness = when (positon) {
            CalendarPreView.Position.LEFT -> photoCalendarModel.pictures.left.brightness
            CalendarPreView.Position.RIGHT -> photoCalendarModel.pictures.right.brightness
        }
        highlightButton.isChecked = brightness
        changeBottomSheetPeekHeight()
    }
}
