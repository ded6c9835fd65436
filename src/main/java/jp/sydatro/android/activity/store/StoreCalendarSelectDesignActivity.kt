/*
 * Lets the user pick a photo calendar design from two categories, illustration and plain, and
 * saves the choice to the server. onCreate reads a PhotoCalendar from the intent, marks its
 * current design's button id as selected, fills the radio group with illustration icons and starts
 * the preview. Tapping a category button swaps the layout's ConstraintSet with an animated
 * transition and rebuilds the icon list. Tapping an icon updates the selection and the preview,
 * and Save posts the design type and returns its code as the activity result.
 */
package jp.sydatro.android.activity.store

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.transition.TransitionManager

import jp.sydatro.android.R
import jp.sydatro.android.activity.WithBarActivity
import jp.sydatro.android.lib.WNImageButton
import jp.sydatro.android.model.store.DesignType
import jp.sydatro.android.model.store.PhotoCalendar
import jp.sydatro.android.network.StoreCalendarService
import jp.sydatro.android.util.WNAPICallback
import jp.sydatro.android.util.WNCommonUtil
import jp.sydatro.android.util.WNModalLoader
import jp.sydatro.android.util.tracker.StoreCalendarTracker
import jp.sydatro.android.view.store.CalendarPreView

import retrofit2.Call
import retrofit2.Response

/**
 * フォトカレンダーデザインを選択するActivity
 */
class StoreCalendarSelectDesignActivity : WithBarActivity() {

    // デザイン選択リスト
    private val designListView: RadioGroup by lazy { findViewById<RadioGroup>(R.id.design_list) }
    /**
     * Category toggles: the category listener sets one as selected and clears the other, and
     * onCreate starts with illustration selected.
     */
    private val illustSelectButton: ImageView by lazy { findViewById<ImageView>(R.id.illust_image_button) }
    private val plainSelectButton: ImageView by lazy { findViewById<ImageView>(R.id.plain_image_button) }
    internal val photoCalendarPreview: CalendarPreView by lazy { findViewById<CalendarPreView>(R.id.calendar_preview) }
    private val constraintLayout: ConstraintLayout by lazy { findViewById<ConstraintLayout>(R.id.include4) }
    /**
     * Constraint set for the illustration category, cloned lazily from a layout resource and
     * applied when the illustration button is tapped.
     */
    private val constraintSet1 by lazy {
        ConstraintSet().apply {
            clone(this@StoreCalendarSelectDesignActivity, R.layout.parts_store_calendar_select_design)
        }
    }
    /**
     * Constraint set for the plain category, cloned from the alternate layout and applied for any
     * tap that is not on the illustration button.
     */
    private val constraintSet2 by lazy {
        ConstraintSet().apply {
            clone(this@StoreCalendarSelectDesignActivity, R.layout.parts_store_calendar_select_design_alt)
        }
    }

    /**
     * Read only in onCreate, to seed the current selection from the calendar's design type.
     */
    private val photoCalendar by lazy { intent.getParcelableExtra<PhotoCalendar>(PhotoCalendar.Key.Object.key) }
    /**
     * Holds the drawable resource id of the chosen icon, not a design id. DesignType.fromButtonId
     * maps it back when saving. It stays 0 until onCreate assigns it.
     */
    private var selected: Int = 0

    /**
     * Reads the same intent extra as photoCalendar. This copy is handed to the preview.
     */
    private val photoCalendarModel by lazy { intent.getParcelableExtra<PhotoCalendar>(PhotoCalendar.Key.Object.key) }

    // フォトカレンダーデザイン選択リスト
    // イラストデザイン
    private val illustDesignList: ArrayList<Int> = arrayListOf(
            R.drawable.selector_color_illust_jan_btn,
            R.drawable.selector_color_illust_feb_btn,
            R.drawable.selector_color_illust_mar_btn,
            R.drawable.selector_color_illust_apr_btn,
            R.drawable.selector_color_illust_may_btn,
            R.drawable.selector_color_illust_jun_btn,
            R.drawable.selector_color_illust_jul_btn,
            R.drawable.selector_color_illust_aug_btn,
            R.drawable.selector_color_illust_sep_btn,
            R.drawable.selector_color_illust_oct_btn,
            R.drawable.selector_color_illust_nov_btn,
            R.drawable.selector_color_illust_dec_btn,
            R.drawable.selector_color_illust_birth_btn
    )
    // 無地デザイン
    private val plainDesignList: ArrayList<Int> = arrayListOf(
            R.drawable.selector_color_plain_red_btn,
            R.drawable.selector_color_plain_orange_btn,
            R.drawable.selector_color_plain_green_btn,
            R.drawable.selector_color_plain_sky_btn,
            R.drawable.selector_color_plain_blue_btn,
            R.drawable.selector_color_plain_white_btn
    )

    // リストに表示するアイコンサイズ
    private val iconSize by lazy { WNCommonUtil.convertDpToPixel(this, 44) }
    // レイアウトパラメータ
    private val layoutParam: LinearLayout.LayoutParams by lazy { LinearLayout.LayoutParams(iconSize, iconSize).apply { setMargins(15,0,15,0) } }


    private val designCategoryButtonListener = View.OnClickListener {
        // A tap on the category that is already selected does nothing, so the list is not rebuilt.
        if (it == null || it.isSelected) {
            return@OnClickListener
        }
        it.isSelected = true
        if (it == illustSelectButton) {
            plainSelectButton.isSelected = false
        } else {
            illustSelectButton.isSelected = false
        }

        // Must run before applyTo so that the constraint change is animated rather than applied at
        // once.
        TransitionManager.beginDelayedTransition(constraintLayout)
        if (it == illustSelectButton) {
            constraintSet1.applyTo(constraintLayout)
        } else {
            constraintSet2.applyTo(constraintLayout)
        }

        // Clears the old icons first. Otherwise the new category's buttons would be appended after
        // the previous ones.
        designListView.removeAllViews()

        if (it == illustSelectButton) {
            setIconView(illustDesignList)
        } else {
            setIconView(plainDesignList)
        }
    }

    /**
     * {@inheritDoc}
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitleLabel(getString(R.string.store_calendar_select_design_title))
        setContent(R.layout.activity_store_calendar_select_design)
        setNaviButtons()

        // Must be set before setIconView, because that method checks the icon whose id matches
        // selected.
        selected = photoCalendar.designType.buttonId
        setIconView(illustDesignList)

        illustSelectButton.apply {
            isSelected = true
            setOnClickListener(designCategoryButtonListener)
        }

        plainSelectButton.apply {
            setOnClickListener(designCategoryButtonListener)
        }

        // The preview opens in VIEW mode with the incoming calendar. Icon taps then change only
        // its design type.
        photoCalendarPreview.init(photoCalendarModel, CalendarPreView.Type.VIEW)
    }


    /**
     * Builds one RadioButton per drawable id. All buttons share the single layoutParam instance:
     * 44dp square with 15px left and right margins. If selected belongs to the other category, no
     * button ends up checked.
     */
    private fun setIconView(designList: ArrayList<Int>) {
        designList.forEach { btnSrcId ->
            val btn = RadioButton(this).apply {
                setButtonDrawable(btnSrcId)
                layoutParams = layoutParam
            }
            // Resolved once per button, outside the click handler, so each handler keeps its own
            // design type.
            val designType = DesignType.fromButtonId(btnSrcId)
            btn.setOnClickListener {
                // デザインが選択された時すぐ変わるようにイベントハンドラ設定
                val trackerDesignType = StoreCalendarTracker.DesignType.fromDesignType(designType)
                StoreCalendarTracker.trackPhotoCalendarSelectDesign(trackerDesignType)
                // Only a tap changes selected. Switching category alone leaves the earlier choice
                // in place for saving.
                selected = btnSrcId
                photoCalendarPreview.changeDesignType(designType)
            }
            // The button is added before it is checked, so the RadioGroup sees the check.
            designListView.addView(btn)
            // 前に選択されたデザインのみチェックを入れる
            if(selected == btnSrcId ) {
                btn.isChecked = true
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs in onStart, so the screen view is tracked each time the activity becomes visible
        // again, not just once on creation.
        StoreCalendarTracker.trackScreenPhotoCalendarSelectDesignPage()
    }

    /**
     * ナビゲーションボタンを設定します。
     */
    private fun setNaviButtons() { // 左ナビボタン
        val leftButtons = arrayOf(layoutInflater
                .inflate(R.layout.parts_button_navi_cancel, null) as WNImageButton)
        // Cancel finishes without calling setResult, so the caller gets the default canceled
        // result.
        leftButtons[0].setOnClickListener { finish() }

        // 右ナビボタン
        val rightButtons = arrayOf(layoutInflater
                .inflate(R.layout.parts_button_navi_save, null) as WNImageButton)
        rightButtons[0].setOnClickListener { saveType() }
        super.setNaviButtons(leftButtons, rightButtons, null)

    }

    private fun saveType() {
        val wnLoader = WNModalLoader(this)
        wnLoader.show()

        // Maps the stored drawable id back to a DesignType. If no icon was ever tapped, this is
        // the design from the intent.
        val designType = DesignType.fromButtonId(selected)

        val trackerDesignType = StoreCalendarTracker.DesignType.fromDesignType(designType)
        StoreCalendarTracker.trackPhotoCalendarDesignSaveButtonTap(trackerDesignType)

        StoreCalendarService.getInstance()
                .postDesignType(StoreCalendarService.DesignTypeRequest(designType.id))
                .enqueue(object : WNAPICallback<StoreCalendarService.Base<Any>>(this) {
                    // On a network failure the loader is hidden and the screen stays open so the
                    // user can retry.
                    override fun onFailure(call: Call<StoreCalendarService.Base<Any>>, t: Throwable) {
                        wnLoader.hide()
                    }

                    override fun onSuccess(response: StoreCalendarService.Base<Any>?) {
                        // Returns the chosen design's code under the DesignType key, so the caller
                        // can update its calendar without reloading it.
                        val intent = Intent()
                        intent.putExtra(PhotoCalendar.Key.DesignType.key, designType.code)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }

                    override fun onResponse(call: Call<StoreCalendarService.Base<Any>>, response: Response<StoreCalendarService.Base<Any>>) {
                        // The base class handles the response first. The loader is hidden here
                        // afterwards for every HTTP result.
                        super.onResponse(call, response)
                        wnLoader.hide()
                    }
                })
    }
}
