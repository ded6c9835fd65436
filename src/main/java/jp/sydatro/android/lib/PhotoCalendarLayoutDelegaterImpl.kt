/*
 * Resizes and rearranges a calendar preview so that it matches its measured height, and switches
 * which of its controls are shown for each preview type. setMargin derives one scale factor as the
 * view's height divided by a reference height. That factor then drives every change: the record,
 * message and root ConstraintLayouts are re-constrained, then text sizes, elevation and corner
 * radii are set. setVisible is separate and does not use the scale. It picks visibility from the
 * preview type and from whether each picture path is empty, and in PHOTO mode it also sets up
 * zooming on both photos. setMargin needs the view to be laid out first, because an unmeasured
 * height of 0 gives a scale of 0.
 */
package jp.sydatro.android.lib

import android.content.Context
import android.os.Build
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import com.alexvasilkov.gestures.GestureController
import com.alexvasilkov.gestures.Settings
import com.alexvasilkov.gestures.State
import com.alexvasilkov.gestures.views.GestureImageView

import jp.sydatro.android.R
import jp.sydatro.android.model.store.ColorType
import jp.sydatro.android.model.store.LayoutType
import jp.sydatro.android.model.store.PhotoCalendar
import jp.sydatro.android.util.WNCommonUtil
import jp.sydatro.android.view.RoundClipFrameLayout
import jp.sydatro.android.view.store.CalendarPreView

class PhotoCalendarLayoutDelegaterImpl(val context: Context) : PhotoCalendarLayoutDelegater {

    /**
     * Baseline sizes for a preview that is exactly Height (388 dp) tall, and each is multiplied by
     * the scale. Radius, Height, the message and record icon sizes, line spacing and Elevation are
     * treated as dp and converted to pixels. Font sizes are passed to setTextSize as dp. The
     * margins given to ConstraintSet.connect are only multiplied by the scale and truncated, with
     * no dp conversion.
     */
    enum class DefaultSize(val size: Double) {
        Radius(8.0),
        Height(388.0),
        NameFontSize(10.6),
        NameSuffixFontSize(6.2),
        NumberFontSize(10.6),
        NumberSuffixFontSize(6.2),
        RecordLabelImageFontSize(10.6),
        RecordLabelFontSize(6.6),
        RecordNumberFontSize(8.8),
        RecordSuffixFontSize(5.7),
        SpanRecordToMessage(13.2),
        MessageFontSize(7.5),
        RecordLabelMargin(5.0),
        RecordIconSize(9.3),
        RecordLabelHeightSize(9.0),
        RecordLabelWidthSize(31.0),
        MessageLabelIconHeight(10.0),
        MessageLabelIconWidth(31.0),
        RecordNumberMargin(8.0),
        RecordSuffixMargin(8.0),
        MessageLineSpacingDark(19.0),
        MessageLineSpacingLight(14.1),
        AreaMargin(13.5),
        NameMargin(2.0),
        NameBottomMargin(5.0),
        NumberMargin(2.0),
        NameSuffixMargin(4.0),
        NumberSuffixMargin(111.0),
        Elevation(5.0)
    }

    /**
     * Reference height in pixels. For example, at a density of 2 this is 776 px, so a preview 388
     * px tall gives a scale of 0.5.
     */
    val defaultSizePixelHight: Float = WNCommonUtil.convertDpToPixel(context, DefaultSize.Height.size.toFloat())

    /**
     * Only logs gesture position and zoom. It is a single shared instance, so setVisible can
     * remove it before adding it again.
     */
    private val leftStateLogListener = object : GestureController.OnStateChangeListener {
        override fun onStateReset(oldState: State?, newState: State?) {
            Log.d("reset State", "${newState?.x} ${newState?.y} ${newState?.zoom}")
        }

        override fun onStateChanged(state: State?) {
            Log.d("reset State", "${state?.x} ${state?.y} ${state?.zoom}")
        }
    }

    /**
     * Radius in dp is 8 × rate, converted to pixels. For example, rate 0.5 gives 4 dp, which is 8
     * px at density 2. From API 21 the two photo frames get an outline provider built from this
     * radius; on older versions they get the radius truncated to an int.
     */
    private fun setRadius(view: View, rate: Float) {
        val radiusPixel = WNCommonUtil.convertDpToPixel(context, (DefaultSize.Radius.size * rate).toFloat())
        if (Build.VERSION.SDK_INT >= 21) {
            view.findViewById<RoundClipFrameLayout>(R.id.left_image_layout).outlineProvider = RoundRectOutlineProvider(radiusPixel)
            view.findViewById<RoundClipFrameLayout>(R.id.right_image_layout).outlineProvider = RoundRectOutlineProvider(radiusPixel)
        } else {
            view.findViewById<RoundClipFrameLayout>(R.id.left_image_layout).setCornerRadius(radiusPixel.toInt())
            view.findViewById<RoundClipFrameLayout>(R.id.right_image_layout).setCornerRadius(radiusPixel.toInt())
        }

    }

    /**
     * Sets the message label's height and width to 10 dp and 31 dp times the scale, converted to
     * pixels. clone copies the layout's current constraints first, so applyTo changes only these
     * two sizes.
     */
    private fun scaleMessageLayoutMargin(constraintLayout: ConstraintLayout, scale: Float) {
        val set = ConstraintSet()
        set.clone(constraintLayout)

        //高さ
        set.constrainHeight(R.id.messageLabel, (WNCommonUtil.convertDpToPixel(context, DefaultSize.MessageLabelIconHeight.size.toFloat()) * scale).toInt())
        //幅
        set.constrainWidth(R.id.messageLabel, (WNCommonUtil.convertDpToPixel(context, DefaultSize.MessageLabelIconWidth.size.toFloat()) * scale).toInt())
        set.applyTo(constraintLayout)
    }

    /**
     * Adjusts the growth-record block: label and number spacing, suffix alignment and icon
     * heights.
     */
    private fun scaleRecordLayoutMargin(constraintLayout: ConstraintLayout, scale: Float, photoCalendar: PhotoCalendar) {
        // With no child there is nothing to align against, so the layout keeps the constraints it
        // already has.
        if (photoCalendar.child == null) {
            return
        }
        val set = ConstraintSet()
        set.clone(constraintLayout)

        //身長
        set.connect(R.id.height_label, ConstraintSet.START, R.id.heightIcon, ConstraintSet.END, (DefaultSize.RecordLabelMargin.size * scale).toInt())
        set.connect(R.id.height_number, ConstraintSet.START, R.id.height_label, ConstraintSet.END, (DefaultSize.RecordNumberMargin.size * scale).toInt())

        // Compares the printed lengths of height and clothing size. If height prints as "85.0" (4
        // chars) and clothing size as "100" (3), 4 >= 3 picks the first branch, which puts the
        // height suffix right after the height number. A tie also takes this branch.
        if (photoCalendar.child!!.growthRecord.height.toString().length >= photoCalendar.child!!.growthRecord.clothingSize.toString().length) {
            //身長の方が長い
            set.connect(R.id.height_suffix, ConstraintSet.START, R.id.height_number, ConstraintSet.END, (DefaultSize.RecordSuffixMargin.size * scale).toInt())
        } else {
            //着衣のほうが長い
            set.removeFromHorizontalChain(R.id.height_suffix)
            // The clothing value is longer here. Both suffixes leave their horizontal chains, the
            // clothing suffix follows the clothing number, and the height suffix is start-aligned
            // to it so both units line up in one column.
            set.removeFromHorizontalChain(R.id.clothing_suffix)
            set.connect(R.id.height_suffix, ConstraintSet.START, R.id.clothing_suffix, ConstraintSet.START)
            set.connect(R.id.clothing_suffix, ConstraintSet.START, R.id.clothing_number, ConstraintSet.END, (DefaultSize.RecordSuffixMargin.size * scale).toInt())
        }

        //体重
        set.connect(R.id.weight_label, ConstraintSet.START, R.id.weightIcon, ConstraintSet.END, (DefaultSize.RecordLabelMargin.size * scale).toInt())
        set.connect(R.id.weight_number, ConstraintSet.START, R.id.weight_label, ConstraintSet.END, (DefaultSize.RecordNumberMargin.size * scale).toInt())
        // Uses strict >, unlike the height row, so a weight and a shoe size of equal length take
        // the shoe-aligned branch.
        if (photoCalendar.child!!.growthRecord.weight.toString().length > photoCalendar.child!!.growthRecord.shoeSize.toString().length) {
            //体重の方が長い
            set.connect(R.id.weight_suffix, ConstraintSet.START, R.id.weight_number, ConstraintSet.END, (DefaultSize.RecordSuffixMargin.size * scale).toInt())
        } else {
            //靴のほうが長い
            set.removeFromHorizontalChain(R.id.weight_suffix)
            // Same column alignment as the height row, but here the weight suffix follows the shoe
            // suffix's start.
            set.removeFromHorizontalChain(R.id.shoe_suffix)
            set.connect(R.id.weight_suffix, ConstraintSet.START, R.id.shoe_suffix, ConstraintSet.START)
            set.connect(R.id.shoe_suffix, ConstraintSet.START, R.id.shoe_number, ConstraintSet.END, (DefaultSize.RecordSuffixMargin.size * scale).toInt())
        }

        //高さ
        set.constrainHeight(R.id.recordLabel, (WNCommonUtil.convertDpToPixel(context, DefaultSize.RecordLabelHeightSize.size.toFloat()) * scale).toInt())

        // All four record icons share one height, 9.3 dp × scale in pixels, so that they stay
        // uniform.
        val imageHeight = (WNCommonUtil.convertDpToPixel(context, DefaultSize.RecordIconSize.size.toFloat()) * scale).toInt()
        set.constrainHeight(R.id.heightIcon, imageHeight)
        set.constrainHeight(R.id.weightIcon, imageHeight)
        set.constrainHeight(R.id.clothingIcon, imageHeight)
        set.constrainHeight(R.id.shoeIcon, imageHeight)
        set.applyTo(constraintLayout)
    }

    /**
     * Every size is given in dp units. For example, the name is 10.6 × 0.5 = 5.3 dp at scale 0.5.
     * The ids must exist in the view, because each findViewById result is dereferenced directly.
     */
    private fun scaleTextSize(view: CalendarPreView, scale: Float, photoCalendar: PhotoCalendar) {
        //名前
        view.findViewById<TextView>(R.id.name).setTextSize(TypedValue.COMPLEX_UNIT_DIP, (DefaultSize.NameFontSize.size * scale).toFloat())
        //名前（suffix）
        view.findViewById<TextView>(R.id.name_suffix).setTextSize(TypedValue.COMPLEX_UNIT_DIP, (DefaultSize.NameSuffixFontSize.size * scale).toFloat())

        //年月
        view.findViewById<TextView>(R.id.month).setTextSize(TypedValue.COMPLEX_UNIT_DIP, (DefaultSize.NumberFontSize.size * scale).toFloat())
        view.findViewById<TextView>(R.id.year).setTextSize(TypedValue.COMPLEX_UNIT_DIP, (DefaultSize.NumberFontSize.size * scale).toFloat())

        //年月suffix
        view.findViewById<TextView>(R.id.monthSuffix).setTextSize(TypedValue.COMPLEX_UNIT_DIP, (DefaultSize.NumberSuffixFontSize.size * scale).toFloat())
        view.findViewById<TextView>(R.id.yearSuffix).setTextSize(TypedValue.COMPLEX_UNIT_DIP, (DefaultSize.NumberSuffixFontSize.size * scale).toFloat())

        //ラベル
        view.findViewById<TextView>(R.id.height_label).setTextSize(TypedValue.COMPLEX_UNIT_DIP, (DefaultSize.RecordLabelFontSize.size * scale).toFloat())
        view.findViewById<TextView>(R.id.weight_label).setTextSize(TypedValue.COMPLEX_UNIT_DIP, (DefaultSize.RecordLabelFontSize.size * scale).toFloat())
        view.findViewById<TextView>(R.id.clothing_label).setTextSize(TypedValue.COMPLEX_UNIT_DIP, (DefaultSize.RecordLabelFontSize.size * scale).toFloat())
        view.findViewById<TextView>(R.id.shoe_label).setTextSize(TypedValue.COMPLEX_UNIT_DIP, (DefaultSize.RecordLabelFontSize.size * scale).toFloat())

        //ラベルsuffix
        view.findViewById<TextView>(R.id.height_suffix).setTextSize(TypedValue.COMPLEX_UNIT_DIP, (DefaultSize.RecordSuffixFontSize.size * scale).toFloat())
        view.findViewById<TextView>(R.id.weight_suffix).setTextSize(TypedValue.COMPLEX_UNIT_DIP, (DefaultSize.RecordSuffixFontSize.size * scale).toFloat())
        view.findViewById<TextView>(R.id.clothing_suffix).setTextSize(TypedValue.COMPLEX_UNIT_DIP, (DefaultSize.RecordSuffixFontSize.size * scale).toFloat())
        view.findViewById<TextView>(R.id.shoe_suffix).setTextSize(TypedValue.COMPLEX_UNIT_DIP, (DefaultSize.RecordSuffixFontSize.size * scale).toFloat())

        //数値
        view.findViewById<TextView>(R.id.height_number).setTextSize(TypedValue.COMPLEX_UNIT_DIP, (DefaultSize.RecordNumberFontSize.size * scale).toFloat())
        view.findViewById<TextView>(R.id.weight_number).setTextSize(TypedValue.COMPLEX_UNIT_DIP, (DefaultSize.RecordNumberFontSize.size * scale).toFloat())
        view.findViewById<TextView>(R.id.clothing_number).setTextSize(TypedValue.COMPLEX_UNIT_DIP, (DefaultSize.RecordNumberFontSize.size * scale).toFloat())
        view.findViewById<TextView>(R.id.shoe_number).setTextSize(TypedValue.COMPLEX_UNIT_DIP, (DefaultSize.RecordNumberFontSize.size * scale).toFloat())

        //メッセージ
        val messageText = view.findViewById<TextView>(R.id.messageText)
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (DefaultSize.MessageFontSize.size * scale).toFloat())
        // Because the when is used as an expression it must cover every ColorType, so adding a new
        // color stops this compiling until it gets a spacing. DARK uses 19 dp and LIGHT and WHITE
        // use 14.1 dp, both times the scale.
        val lineSpace = when (photoCalendar.designType.color) {
            ColorType.DARK -> WNCommonUtil.convertDpToPixel(context, DefaultSize.MessageLineSpacingDark.size.toFloat() * scale)
            ColorType.LIGHT, ColorType.WHITE -> WNCommonUtil.convertDpToPixel(context, DefaultSize.MessageLineSpacingLight.size.toFloat() * scale)
        }
        // The multiplier is 0, so a line's height comes from the extra-spacing value alone and no
        // longer from the font height.
        messageText.setLineSpacing(lineSpace, 0f)
    }

    /**
     * Entry point for scaling. The two sub-layouts are re-constrained first, then the root layout,
     * then text sizes, and the corner radius comes last.
     */
    override fun setMargin(view: CalendarPreView, photoCalendar: PhotoCalendar) {
        // Int divided by Float gives a Float. For example, 582 / 776 = 0.75.
        val scale = view.height / defaultSizePixelHight
        // The record block is located as the parent of the clothing icon, and is scaled only if
        // that parent is a ConstraintLayout.
        val recordLayout = view.findViewById<View>(R.id.clothingIcon).parent
        if (recordLayout is ConstraintLayout) {
            scaleRecordLayoutMargin(recordLayout, scale, photoCalendar)
        }

        // The message block is found the same way, through the message label's parent.
        val messageLayout = view.findViewById<View>(R.id.messageLabel).parent
        if (messageLayout is ConstraintLayout) {
            scaleMessageLayoutMargin(messageLayout, scale)
        }


        //各要素のマージン
        val layout = view.findViewById<ConstraintLayout>(R.id.constraintLayout)
        // Spacing between the areas on the root layout: name above the left photo, message area
        // below the record area, and the year/month pieces chained by their end edges.
        val set = ConstraintSet()
        set.clone(layout)
        set.connect(R.id.name, ConstraintSet.BOTTOM, R.id.left_image_layout, ConstraintSet.TOP, (DefaultSize.NameBottomMargin.size * scale).toInt())
        set.connect(R.id.message_text, ConstraintSet.TOP, R.id.record_text, ConstraintSet.BOTTOM, (DefaultSize.AreaMargin.size * scale).toInt())
        set.connect(R.id.year, ConstraintSet.END, R.id.yearSuffix, ConstraintSet.START, (DefaultSize.NameMargin.size * scale).toInt())
        set.connect(R.id.yearSuffix, ConstraintSet.END, R.id.month, ConstraintSet.START, (DefaultSize.NameSuffixMargin.size * scale).toInt())
        set.connect(R.id.month, ConstraintSet.END, R.id.monthSuffix, ConstraintSet.START, (DefaultSize.NameSuffixMargin.size * scale).toInt())
        set.applyTo(layout)
        // Elevation (5 dp × scale) is set only from API 21, so older devices keep their default.
        if (Build.VERSION.SDK_INT >= 21) {
            layout.elevation = WNCommonUtil.convertDpToPixel(context, (DefaultSize.Elevation.size * scale).toFloat())
        }

        //各要素のテキストサイズ
        scaleTextSize(view, scale, photoCalendar)

        //角丸
        setRadius(view, scale)
    }

    /**
     * Visibility is chosen from the preview type, and "has a picture" means the path is not empty.
     * Branches do not all touch the same views: the camera icons, space view, translucent overlay
     * and calendar constraints are changed only in some of them. Reusing one view for a different
     * type can therefore keep those earlier settings.
     */
    override fun setVisible(view: CalendarPreView, photoCalendar: PhotoCalendar, viewType: CalendarPreView.Type) {
        val editMessageButton = view.findViewById<View>(R.id.edit_message)
        val editRecordButton = view.findViewById<View>(R.id.edit_record)
        val editProfileButton = view.findViewById<View>(R.id.edit_profile)
        val selectChildButton = view.findViewById<View>(R.id.select_child)
        val startButton = view.findViewById<View>(R.id.start_edit)
        val leftPhotoGestureView = view.findViewById<GestureImageView>(R.id.left_gesture_view)
        val rightPhotoGestureView = view.findViewById<GestureImageView>(R.id.right_gesture_view)
        val leftNoImage = view.findViewById<View>(R.id.left_no_image)
        val leftSelectableNoImage = view.findViewById<View>(R.id.left_no_selectable_image)
        val rightNoImage = view.findViewById<View>(R.id.right_no_image)
        val rightSelectableNoImage = view.findViewById<View>(R.id.right_no_selectable_image)
        val description = view.findViewById<TextView>(R.id.editDescription)
        val leftImage = view.findViewById<ConstraintLayout>(R.id.left_image)
        val rightImage = view.findViewById<ConstraintLayout>(R.id.right_image)

        // The else branch covers any type other than TOP, PHOTO and EDIT.
        when (viewType) {
            // Read-only preview: only the start button is offered, and each missing photo shows
            // the plain no-image placeholder.
            CalendarPreView.Type.TOP -> {
                editMessageButton.visibility = View.GONE
                editRecordButton.visibility = View.GONE
                editProfileButton.visibility = View.GONE
                selectChildButton.visibility = View.GONE
                startButton.visibility = View.VISIBLE
                leftPhotoGestureView.visibility = View.GONE
                rightPhotoGestureView.visibility = View.GONE
                leftSelectableNoImage.visibility = View.GONE
                rightSelectableNoImage.visibility = View.GONE

                val pictures = photoCalendar.pictures
                if (pictures.left.path.isNotEmpty()) {
                    leftNoImage.visibility = View.GONE
                    leftImage.visibility = View.VISIBLE
                } else {
                    leftNoImage.visibility = View.VISIBLE
                    leftImage.visibility = View.GONE
                }
                if (pictures.right.path.isNotEmpty()) {
                    rightNoImage.visibility = View.GONE
                    rightImage.visibility = View.VISIBLE
                } else {
                    rightNoImage.visibility = View.VISIBLE
                    rightImage.visibility = View.GONE
                }
                description.visibility = View.GONE
                // The camera icon is looked up inside each image container, so the left and right
                // icons share one id.
                leftImage.findViewById<View>(R.id.camera_icon).visibility = View.GONE
                rightImage.findViewById<View>(R.id.camera_icon).visibility = View.GONE
            }
            // Photo-adjust mode: edit buttons hidden, edit description shown, and zoomable gesture
            // views over both photos.
            CalendarPreView.Type.PHOTO -> {
                editMessageButton.visibility = View.GONE
                editRecordButton.visibility = View.GONE
                editProfileButton.visibility = View.GONE
                selectChildButton.visibility = View.GONE
                startButton.visibility = View.GONE

                val pictures = photoCalendar.pictures
                if (pictures.left.path.isNotEmpty()) {
                    leftImage.visibility = View.VISIBLE
                    leftSelectableNoImage.visibility = View.GONE
                    leftNoImage.visibility = View.GONE
                    // Hidden in both branches, but made visible again below, so after PHOTO the
                    // gesture views always end up shown.
                    leftPhotoGestureView.visibility = View.GONE
                } else {
                    leftSelectableNoImage.visibility = View.VISIBLE
                    leftImage.visibility = View.GONE
                    leftNoImage.visibility = View.GONE
                    leftPhotoGestureView.visibility = View.GONE
                }
                if (pictures.right.path.isNotEmpty()) {
                    rightImage.visibility = View.VISIBLE
                    rightSelectableNoImage.visibility = View.GONE
                    rightNoImage.visibility = View.GONE
                    rightPhotoGestureView.visibility = View.GONE
                } else {
                    rightSelectableNoImage.visibility = View.VISIBLE
                    rightImage.visibility = View.GONE
                    rightNoImage.visibility = View.GONE
                    rightPhotoGestureView.visibility = View.GONE
                }
                description.visibility = View.VISIBLE

                val spaceView = view.findViewById<View>(R.id.space)
                spaceView.visibility = View.GONE

                //左レイアウト
                leftPhotoGestureView.visibility = View.VISIBLE
                // Allows up to 10× zoom, centered. The OUTSIDE fit with fill-viewport makes the
                // image cover its whole frame.
                leftPhotoGestureView.controller.settings.apply {
                    setMaxZoom(10f)
                    setGravity(Gravity.CENTER)
                    setFillViewport(true)
                    setFitMethod(Settings.Fit.OUTSIDE)
                }
                // Removing first keeps repeated setVisible calls from registering the logger
                // twice. Only the left controller gets it.
                leftPhotoGestureView.controller.removeOnStateChangeListener(leftStateLogListener)
                leftPhotoGestureView.controller.addOnStateChangeListener(leftStateLogListener)
                //右レイアウト
                rightPhotoGestureView.visibility = View.VISIBLE
                // The right photo gets the same zoom settings but no state listener.
                rightPhotoGestureView.controller.settings.apply {
                    setMaxZoom(10f)
                    setGravity(Gravity.CENTER)
                    setFillViewport(true)
                    setFitMethod(Settings.Fit.OUTSIDE)
                }

                //XMLを編集する（画面上のCalendarを変形させる
                val calendarLayout = view.findViewById<ConstraintLayout>(R.id.calendarLayout)
                // The translucent overlay is only ever made visible here, and is never hidden in
                // this method.
                val calendarWhiteTransparentLayout = view.findViewById<View>(R.id.whiteTransparentLayout)
                calendarWhiteTransparentLayout.visibility = View.VISIBLE

                // Pins calendarContentLayout to its parent's top-start with zero margins. No other
                // branch undoes this.
                val calendarSet = ConstraintSet()
                calendarSet.clone(calendarLayout)
                calendarSet.connect(R.id.calendarContentLayout, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0)
                calendarSet.connect(R.id.calendarContentLayout, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0)
                calendarSet.applyTo(calendarLayout)

            }
            CalendarPreView.Type.EDIT -> {
                // EDIT shows the message editor unless the layout is Simple, and the record editor
                // only for the Record layout. The profile editor needs a child, and child
                // selection is always offered.
                editMessageButton.visibility = if (photoCalendar.layoutType == LayoutType.Simple) View.GONE else View.VISIBLE
                editRecordButton.visibility = if (photoCalendar.layoutType == LayoutType.Record) View.VISIBLE else View.GONE
                editProfileButton.visibility = if (photoCalendar.child == null) View.GONE else View.VISIBLE
                selectChildButton.visibility = View.VISIBLE
                startButton.visibility = View.GONE
                leftPhotoGestureView.visibility = View.GONE
                rightPhotoGestureView.visibility = View.GONE
                // Editing never uses the plain placeholders: missing photos show the selectable
                // placeholder instead.
                leftNoImage.visibility = View.GONE
                rightNoImage.visibility = View.GONE

                val pictures = photoCalendar.pictures
                if (pictures.left.path.isNotEmpty()) {
                    leftSelectableNoImage.visibility = View.GONE
                    leftImage.visibility = View.VISIBLE
                } else {
                    leftSelectableNoImage.visibility = View.VISIBLE
                    leftImage.visibility = View.GONE
                }
                if (pictures.right.path.isNotEmpty()) {
                    rightSelectableNoImage.visibility = View.GONE
                    rightImage.visibility = View.VISIBLE
                } else {
                    rightSelectableNoImage.visibility = View.VISIBLE
                    rightImage.visibility = View.GONE
                }

                // The description is shown only in PHOTO mode.
                description.visibility = View.GONE
            }
            else -> {
                // Every other type matches TOP except that the start button is also hidden.
                editMessageButton.visibility = View.GONE
                editRecordButton.visibility = View.GONE
                editProfileButton.visibility = View.GONE
                selectChildButton.visibility = View.GONE
                startButton.visibility = View.GONE
                leftPhotoGestureView.visibility = View.GONE
                rightPhotoGestureView.visibility = View.GONE
                leftSelectableNoImage.visibility = View.GONE
                rightSelectableNoImage.visibility = View.GONE

                val pictures = photoCalendar.pictures
                if (pictures.left.path.isNotEmpty()) {
                    leftNoImage.visibility = View.GONE
                    leftImage.visibility = View.VISIBLE
                } else {
                    leftNoImage.visibility = View.VISIBLE
                    leftImage.visibility = View.GONE
                }
                if (pictures.right.path.isNotEmpty()) {
                    rightNoImage.visibility = View.GONE
                    rightImage.visibility = View.VISIBLE
                } else {
                    rightNoImage.visibility = View.VISIBLE
                    rightImage.visibility = View.GONE
                }

                description.visibility = View.GONE

                leftImage.findViewById<View>(R.id.camera_icon).visibility = View.GONE
                rightImage.findViewById<View>(R.id.camera_icon).visibility = View.GONE
            }
        }
    }
}
