/*
 * Renders a PhotoCalendar model as an on-screen calendar page with a left and a right photo, the
 * child's profile and growth record, a message and design-dependent colours. init applies the
 * whole model once the view has been measured and stores it in photoCalendarModel only at the end;
 * the change* methods then update single parts and keep that stored model in step. setPictureState
 * loads saved photos into pan/zoom gesture views and places them from stored crop rectangles, and
 * pictureStatus reads the current pan/zoom back into the same form. Margin and visibility rules
 * are forwarded to PhotoCalendarLayoutDelegaterImpl.
 */
package jp.sydatro.android.view.store

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Group
import androidx.core.content.res.ResourcesCompat

import com.alexvasilkov.gestures.views.GestureImageView
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import java.io.File

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.sydatro.android.R
import jp.sydatro.android.adapter.OriginalStampImage
import jp.sydatro.android.lib.PhotoCalendarImageTransform
import jp.sydatro.android.lib.PhotoCalendarLayoutDelegater
import jp.sydatro.android.lib.PhotoCalendarLayoutDelegaterImpl
import jp.sydatro.android.lib.doGamma
import jp.sydatro.android.model.store.Age
import jp.sydatro.android.model.store.Child
import jp.sydatro.android.model.store.DesignType
import jp.sydatro.android.model.store.GrowthRecord
import jp.sydatro.android.model.store.LayoutType
import jp.sydatro.android.model.store.PhotoCalendar
import jp.sydatro.android.model.store.Picture
import jp.sydatro.android.model.store.Pictures
import jp.sydatro.android.util.afterMeasured

class CalendarPreView : FrameLayout, PhotoCalendarLayoutDelegater {

    constructor(context: Context) : this(context, null)
    /**
     * The layout is inflated into this FrameLayout itself, so every findViewById lookup below
     * searches these inflated children and depends on this call having run first.
     */
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        LayoutInflater.from(context).inflate(R.layout.parts_photo_calendar, this)
    }

    /**
     * Both interface overrides at the bottom forward to this object, so layout margin and
     * visibility logic lives there rather than here.
     */
    private val delegater = PhotoCalendarLayoutDelegaterImpl(context)
    /**
     * Path of the photo currently shown on each side, or an empty string when there is none; it is
     * set as soon as a load starts, not when it succeeds, and is what pictureStatus reports.
     */
    private var leftImagePath = ""
    private var rightImagePath = ""
    /**
     * Stays null until init's deferred block finishes. Until then changeLayoutType never returns
     * early, and changeAge, changeChild and changeRecord skip their model updates.
     */
    private var photoCalendarModel: PhotoCalendar? = null
    /**
     * Holds the unbrightened bitmap while hightLighting shows a gamma-corrected copy; null means
     * the gesture view shows its own image. Each new load resets it to null, so the next toggle
     * brightens the new image instead of restoring an old one.
     */
    private var leftImageBitmap: Bitmap? = null
    private var rightImageBitmap: Bitmap? = null

    /**
     * Each listener setter stores the value and attaches it to its button at once; assigning null
     * detaches the current listener.
     */
    var editMessageClickListener: OnClickListener? = null
        set(listener) {
            editMessageButton.setOnClickListener(listener)
            field = listener
        }

    var editRecordClickListener: OnClickListener? = null
        set(listener) {
            editRecordButton.setOnClickListener(listener)
            field = listener
        }

    var editProfileClickListener: OnClickListener? = null
        set(listener) {
            editProfileButton.setOnClickListener(listener)
            field = listener
        }

    var selectChildClickListener: OnClickListener? = null
        set(listener) {
            editChildButton.setOnClickListener(listener)
            field = listener
        }

    var leftPhotoClickListener: OnClickListener? = null
        set(listener) {
            leftImageLayout.setOnClickListener(listener)
            field = listener
        }

    var rightPhotoClickListener: OnClickListener? = null
        set(listener) {
            rightImageLayout.setOnClickListener(listener)
            field = listener
        }

    /**
     * Any assignment, null included, also shows the start button and hides the child-select
     * button, and nothing in this class reverses that.
     */
    var startEditClickListener: OnClickListener? = null
        set(listener) {
            startEditButton.visibility = View.VISIBLE
            editChildButton.visibility = View.GONE
            startEditButton.setOnClickListener(listener)
            field = listener
        }
    /**
     * Lazy lookups run on first access and are then cached, which relies on the layout having been
     * inflated in the constructor.
     */
    private val editMessageButton by lazy { findViewById<View>(R.id.edit_message) }
    private val editRecordButton by lazy { findViewById<View>(R.id.edit_record) }
    private val editProfileButton by lazy { findViewById<View>(R.id.edit_profile) }
    private val editChildButton by lazy { findViewById<View>(R.id.select_child) }
    private val startEditButton by lazy { findViewById<View>(R.id.start_edit) }

    /**
     * Uses the same id as constraintLayout below, so design backgrounds and ratio constraints act
     * on one view.
     */
    private val calendarBackground by lazy {findViewById<View>(R.id.constraintLayout)}

    internal val leftImageLayout by lazy {findViewById<FrameLayout>(R.id.left_image_layout)}
    /**
     * A getter rather than lazy, so the gesture views are looked up again on every access.
     */
    internal val leftGestureView: GestureImageView get() = findViewById(R.id.left_gesture_view)
    internal val leftImage by lazy {findViewById<ConstraintLayout>(R.id.left_image)}
    internal val rightImageLayout by lazy {findViewById<FrameLayout>(R.id.right_image_layout)}
    internal val rightGestureView: GestureImageView get() = findViewById(R.id.right_gesture_view)
    internal val rightImage by lazy {findViewById<ConstraintLayout>(R.id.right_image)}

    private val messageView by lazy {findViewById<View>(R.id.message_text)}
    private val recordTextView by lazy {findViewById<View>(R.id.record_text)}

    private val userGroup by lazy {findViewById<Group>(R.id.user)}

    private val recordLabelView by lazy { findViewById<ImageView>(R.id.recordLabel) }
    private val messgeLabelView by lazy {findViewById<ImageView>(R.id.messageLabel)}
    private val messageTextView by lazy {findViewById<TextView>(R.id.messageText)}
    private val heightIconView by lazy {findViewById<ImageView>(R.id.heightIcon)}
    private val weightIconView by lazy {findViewById<ImageView>(R.id.weightIcon)}
    private val clothingIconView by lazy {findViewById<ImageView>(R.id.clothingIcon)}
    private val shoeIconView by lazy {findViewById<ImageView>(R.id.shoeIcon)}
    private val calendarImage by lazy {findViewById<ImageView>(R.id.calendarImage)}

    private val recordTextGroup by lazy {findViewById<Group>(R.id.recordText)}
    private val monthTextView by lazy {findViewById<TextView>(R.id.month)}
    private val yearTextView by lazy {findViewById<TextView>(R.id.year)}
    private val nameTextView by lazy {findViewById<TextView>(R.id.name)}
    private val nameSafixTextView by lazy {findViewById<TextView>(R.id.name_suffix)}
    private val heightValueTextView by lazy {findViewById<TextView>(R.id.height_number)}
    private val weightValueTextView by lazy {findViewById<TextView>(R.id.weight_number)}
    private val clotingValueTextView by lazy {findViewById<TextView>(R.id.clothing_number)}
    private val shoeValueTextView by lazy {findViewById<TextView>(R.id.shoe_number)}

    private val constraintLayout by lazy { findViewById<ConstraintLayout>(R.id.constraintLayout) }


    enum class Position {
        RIGHT, LEFT
    }


    /**
     * init loads photos into the static image views only for EDIT, VIEW and TOP; PHOTO loads none
     * there but is still passed on to setVisible.
     */
    enum class Type {
        EDIT, PHOTO, VIEW, TOP
    }

    /**
     * Steps run in a fixed order: margins, layout type, design, child, message, visibility, then
     * photos. changeMessage reads the message button's visibility, so it must follow
     * changeLayoutType. Because the model is assigned last, changeLayoutType compares against the
     * previous model, or against null on the first call.
     */
    fun init(photoCalendar: PhotoCalendar, type: Type, isAfterMesured: Boolean = false) {
        val function = { view: CalendarPreView ->
            view.setMargin(view, photoCalendar)
            val layType = photoCalendar.layoutType
            view.changeLayoutType(layType)
            view.changeDesignType(photoCalendar.designType)
            view.setChild(photoCalendar.child)
            view.changeMessage(photoCalendar.message)
            view.setVisible(view, photoCalendar, type)
            if (type == Type.EDIT) {
                // Each side loads only when its path is non-empty. The stored crop rectangle and
                // brightness flag are handed to PhotoCalendarImageTransform, and here the right
                // image gets no placeholder.
                val pictures = photoCalendar.pictures
                if (pictures.left.path.isNotEmpty()) {
                    Picasso.get().load(pictures.left.path).placeholder(R.drawable.shape_round_white)
                            .transform(PhotoCalendarImageTransform(context, pictures.left.x, pictures.left.y, pictures.left.width, pictures.left.height, pictures.left.brightness))
                            .into(view.leftImage.findViewById<ImageView>(R.id.image))
                }
                if (pictures.right.path.isNotEmpty()) {
                    Picasso.get().load(pictures.right.path)
                            .transform(PhotoCalendarImageTransform(context, pictures.right.x, pictures.right.y, pictures.right.width, pictures.right.height, pictures.right.brightness))
                            .into(view.rightImage.findViewById<ImageView>(R.id.image))
                }
            } else if (type == Type.VIEW || type == Type.TOP) {
                // Same loading as EDIT, except that both sides show the white placeholder while
                // loading.
                val pictures = photoCalendar.pictures
                if (pictures.left.path.isNotEmpty()) {
                    Picasso.get().load(pictures.left.path).placeholder(R.drawable.shape_round_white)
                            .transform(PhotoCalendarImageTransform(context, pictures.left.x, pictures.left.y, pictures.left.width, pictures.left.height, pictures.left.brightness))
                            .into(view.leftImage.findViewById<ImageView>(R.id.image))
                }
                if (pictures.right.path.isNotEmpty()) {
                    Picasso.get().load(pictures.right.path).placeholder(R.drawable.shape_round_white)
                            .transform(PhotoCalendarImageTransform(context, pictures.right.x, pictures.right.y, pictures.right.width, pictures.right.height, pictures.right.brightness))
                            .into(view.rightImage.findViewById<ImageView>(R.id.image))
                }
            }
            photoCalendarModel = photoCalendar
        }
        // Callers that know the view is already measured pass true to skip the wait; otherwise the
        // block runs through afterMeasured.
        if(isAfterMesured){
            function(this)
        } else {
            afterMeasured(function)
        }
    }


    /**
     * Loads saved photos into the gesture views for editing and applies their stored pan and zoom
     * once each load succeeds; a failed load leaves the view as it was.
     */
    fun setPictureState(pictures: Pictures, isAfterMesured: Boolean = false) {
        val function = {
            if (pictures.left.path.isNotEmpty()) {
                leftImagePath = pictures.left.path
                Picasso.get().load(pictures.left.path).into(this.leftGestureView, object : Callback {
                    override fun onSuccess() {
                        val imageLayoutWidth = leftImageLayout.width
                        // Scale maps stored crop units to on-screen pixels. Example: layout width
                        // 600 and stored width 300 give scale 2, so x = 50 becomes an offset of
                        // -100.
                        val scale = imageLayoutWidth / pictures.left.width
                        val leftMargin = -(pictures.left.x) * scale
                        val topMargin = -(pictures.left.y) * scale
                        // GestureViews State.set takes x, y, zoom and rotation; updateState then
                        // applies it to the view.
                        leftGestureView.controller.state.set(leftMargin, topMargin, scale, 0f)
                        leftGestureView.controller.updateState()
                        // The fresh bitmap replaces any brightened copy, so the kept original is
                        // dropped before hightLighting, which then takes its brighten branch.
                        leftImageBitmap = null
                        if (pictures.left.brightness) {
                            hightLighting(Position.LEFT)
                        }
                    }

                    override fun onError(e: Exception?) {
                    }
                })
            } else {
                // Recording an empty path makes pictureStatus report this side as having no photo.
                leftImagePath = ""
            }

            if (pictures.right.path.isNotEmpty()) {
                rightImagePath = pictures.right.path
                Picasso.get().load(pictures.right.path).into(this.rightGestureView, object : Callback {
                    override fun onSuccess() {
                        val imageLayoutWidth = rightImageLayout.width
                        val scale = imageLayoutWidth / pictures.right.width
                        val rightMargin = -(pictures.right.x) * scale
                        val topMargin = -(pictures.right.y) * scale
                        rightGestureView.controller.state.set(rightMargin, topMargin, scale, 0f)
                        rightGestureView.controller.updateState()
                        rightImageBitmap = null
                        if (pictures.right.brightness) {
                            hightLighting(Position.RIGHT)
                        }
                    }
                    override fun onError(e: Exception?) {
                    }
                })
            } else {
                rightImagePath = ""
            }
        }
        if(isAfterMesured){
            function()
        } else {
            // The listener is removed before running the block so it fires only once, and only
            // after both sizes are non-zero, because onSuccess divides by leftImageLayout.width
            // and rightImageLayout.width.
            this.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    if (this@CalendarPreView.measuredWidth > 0 && this@CalendarPreView.measuredHeight > 0) {
                        this@CalendarPreView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        function()
                    }
                }
            })
        }
    }


    /**
     * Returns early when the type equals the stored model's type; otherwise it writes the new type
     * into that model. Letter and Record give the left photo frame a 1:1 ratio, and every other
     * type gives 3:4.
     */
    fun changeLayoutType(layoutType: LayoutType) {
        if (layoutType == photoCalendarModel?.layoutType) {
            return
        }
        photoCalendarModel?.let { it.layoutType = layoutType }
        // Cloning the current constraints first means applyTo changes only the ratio and keeps
        // every other constraint.
        val constraintSet = ConstraintSet().apply { clone(constraintLayout) }
        val ratio = when (layoutType) {
            LayoutType.Letter, LayoutType.Record ->"1:1"
            else -> "3:4"
        }
        constraintSet.setDimensionRatio(R.id.left_image_layout, ratio)
        constraintSet.applyTo(constraintLayout)
        // Simple hides message and record, Letter shows the message only, and any other type shows
        // both together with their edit buttons.
        when (layoutType) {
            LayoutType.Simple -> {
                messageView.visibility = View.GONE
                editMessageButton.visibility = View.GONE
                recordTextView.visibility = View.GONE
                editRecordButton.visibility = View.GONE
            }
            LayoutType.Letter -> {
                messageView.visibility = VISIBLE
                editMessageButton.visibility = View.VISIBLE
                recordTextView.visibility = View.GONE
                editRecordButton.visibility = View.GONE
            }
            else -> {
                messageView.visibility = VISIBLE
                editMessageButton.visibility = View.VISIBLE
                recordTextView.visibility = VISIBLE
                editRecordButton.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Every resource id comes from the design's background and its colour set, so switching design
     * restyles icons, labels and text without touching content.
     */
    fun changeDesignType(designType: DesignType) {
        calendarBackground.background = ResourcesCompat.getDrawable(resources, designType.backgroudId, null)
        val colorSet = designType.color.resourceSet(context)
        heightIconView.setImageDrawable(ResourcesCompat.getDrawable(resources, colorSet.heightIconId, null))
        weightIconView.setImageDrawable(ResourcesCompat.getDrawable(resources, colorSet.weightIconId, null))
        clothingIconView.setImageDrawable(ResourcesCompat.getDrawable(resources, colorSet.clothingIconId, null))
        shoeIconView.setImageDrawable(ResourcesCompat.getDrawable(resources, colorSet.shoeIconId, null))
        messgeLabelView.setImageDrawable(ResourcesCompat.getDrawable(resources, colorSet.messageImageId, null))
        recordLabelView.setImageDrawable(ResourcesCompat.getDrawable(resources, colorSet.recordImageId, null))
        calendarImage.setImageDrawable(ResourcesCompat.getDrawable(resources, colorSet.calendarImage, null))
        val textColor = ResourcesCompat.getColor(resources, colorSet.textColor, null)
        messageTextView.setTextColor(textColor)
        // Every view referenced by the user and record groups is assumed to be a TextView; map is
        // used only for its side effect.
        userGroup.referencedIds.map { findViewById<TextView>(it).run { setTextColor(textColor) } }
        recordTextGroup.referencedIds.map { findViewById<TextView>(it).run { setTextColor(textColor) } }
    }

    /**
     * Replays the attention-icon animation on every call, but the icon is visible only when the
     * message is empty and the message edit button is visible.
     */
    fun changeMessage(message: String) {
        messageTextView.text = message
        val animationIcon = editMessageButton.findViewById<View>(R.id.attentionIcon)
        animeteAnotationIcon(animationIcon)
        if (message == "" && editMessageButton.visibility == View.VISIBLE) {
            animationIcon.visibility = View.VISIBLE
        } else {
            animationIcon.visibility = View.GONE
        }
    }

    private fun animeteAnotationIcon(anotationIcon: View) {
        // Scale runs 0.7 up to 1.5 and settles at 1 over 500 ms, animating X and Y together.
        ValueAnimator.ofFloat(0.7f, 1.5f, 1f).apply {
            duration = 500
            addUpdateListener {
                anotationIcon.scaleX = it.animatedValue as Float
                anotationIcon.scaleY = it.animatedValue as Float
            }
            start()
        }
    }


    // Toggles the brightened image: restores the kept original, or keeps the original and shows a gamma-corrected copy.
    fun hightLighting(position: Position) {
        // The kept bitmap decides the branch: non-null restores it and clears the slot, null
        // brightens the current drawable.
        val imageBitmap = if (position == Position.LEFT) leftImageBitmap else rightImageBitmap
        val targetView = if (position == Position.LEFT) leftGestureView else rightGestureView
        if (imageBitmap != null) {
            targetView.setImageBitmap(imageBitmap)
            if (position == Position.LEFT) {
                leftImageBitmap = null
            } else {
                rightImageBitmap = null
            }
        } else {
            val drawable = targetView.drawable
            // Only BitmapDrawable content can be gamma-corrected; any other drawable, such as a
            // placeholder shape, leaves the view unchanged.
            if (drawable is BitmapDrawable) {
                val originImage = drawable.bitmap
                // The original is kept before the gamma 1.4 copy is shown, so the next call can
                // restore it exactly.
                targetView.setImageBitmap(doGamma(GPUImage(context), drawable.bitmap,1.4F))
                if (position == Position.LEFT) {
                    leftImageBitmap = originImage
                } else {
                    rightImageBitmap = originImage
                }
            }
        }
    }

    /**
     * Shows a newly picked photo on one side. A local photo records its thumbnail URI as the path,
     * and a remote one records its preview URI.
     */
    fun changeImage(thumbnailPhoto: OriginalStampImage, position: Position) {
        val selectedImageView: GestureImageView = if (position == Position.LEFT) {
            leftImagePath = if (thumbnailPhoto.isLocal) {
                thumbnailPhoto.thumbnailUri
            } else {
                thumbnailPhoto.getPreviewImageUri()
            }
            leftGestureView.visibility = View.VISIBLE
            // Dropping the kept original means a later toggle brightens this new image instead of
            // restoring the previous one.
            leftImageBitmap = null
            leftGestureView
        } else {
            rightImagePath = if (thumbnailPhoto.isLocal) {
                thumbnailPhoto.thumbnailUri
            } else {
                thumbnailPhoto.getPreviewImageUri()
            }
            rightGestureView.visibility = View.VISIBLE
            rightImageBitmap = null
            rightGestureView
        }

        // After a successful load the gesture state is reset, so pan and zoom from the previous
        // photo are not carried over.
        val callback = object : Callback {
            override fun onSuccess() {
                selectedImageView.controller.resetState()
            }

            override fun onError(e: Exception?) {
            }
        }
        // Loads from the file when the photo is local and the file exists; otherwise, if the
        // thumbnail URI is non-empty, it loads the preview URI. RGB_565 uses two bytes per pixel
        // instead of four.
        if (thumbnailPhoto.isLocal && File(thumbnailPhoto.thumbnailUri).exists()) {
            Picasso.get().load(File(thumbnailPhoto.thumbnailUri))
                    .config(Bitmap.Config.RGB_565)
                    .placeholder(R.drawable.shape_round_white)
                    .into(selectedImageView, callback)
        } else if (thumbnailPhoto.thumbnailUri != "") {
            Picasso.get().load(thumbnailPhoto.getPreviewImageUri())
                    .config(Bitmap.Config.RGB_565)
                    .placeholder(R.drawable.shape_round_white)
                    .into(selectedImageView, callback)
        }
    }

    /**
     * Writes the age into the stored model's child when both exist, and always updates the month
     * and year text.
     */
    fun changeAge(age: Age) {
        photoCalendarModel?.child?.let { it.age = age }
        monthTextView.text = age.month.toString()
        yearTextView.text = age.year.toString()
    }


    /**
     * With no child the profile group and edit button are hidden. The empty values set here are
     * then overwritten by setRecord(null) with its zero defaults, and the record attention icon is
     * shown.
     */
    internal fun setChild(child: Child?) {
        if (child == null) {
            userGroup.visibility = View.GONE
            editProfileButton.visibility = View.GONE
            heightValueTextView.text = ""
            weightValueTextView.text = ""
            clotingValueTextView.text = ""
            shoeValueTextView.text = ""
            setRecord(null)
        } else {
            userGroup.visibility = VISIBLE
            editProfileButton.visibility = VISIBLE
            changeAge(child.age)
            nameTextView.text = child.name
            // Gender 1 selects the first name suffix, and any other value selects the second.
            nameSafixTextView.text = if (child.gender == 1) "くん" else "ちゃん"
            setRecord(child.growthRecord)
        }
    }

    /**
     * Updates the stored model's child in place, redraws the profile, then recomputes margins,
     * which may depend on the child; all model steps are skipped when no model is stored yet.
     */
    fun changeChild(child: Child?) {
        photoCalendarModel?.let { it.child = child }
        setChild(child)
        photoCalendarModel?.copy(child = child)?.let { setMargin(this, it) }
    }

    private fun setRecord(growthRecord: GrowthRecord?) {
        // Only Float, Double and Int zeros count as empty and map to null, which falls through to
        // the defaults below. Example: height 0.0 shows "0.0", while 95.5 shows "95.5".
        val replaceNull = { value: Number -> if (value == 0F || value == 0.0 || value == 0) null else value.toString() }
        heightValueTextView.text = growthRecord?.let { replaceNull(it.height) } ?: "0.0"
        weightValueTextView.text = growthRecord?.let { replaceNull(it.weight) } ?: "0.0"
        clotingValueTextView.text = growthRecord?.let { replaceNull(it.clothingSize) } ?: "0"
        shoeValueTextView.text = growthRecord?.let { replaceNull(it.shoeSize) } ?: "0.0"
        // The record attention icon animates and shows when there is no record or the record
        // reports itself blank.
        val animationIcon = editRecordButton.findViewById<View>(R.id.attentionIcon)
        animationIcon.apply {
            if (growthRecord == null || growthRecord.isBlank()) {
                animeteAnotationIcon(animationIcon)
                visibility = VISIBLE
            } else {
                visibility = View.GONE
            }
        }
    }

    /**
     * Margins are computed from a copy that carries the new record; the stored model is not
     * modified, so its child keeps the previous growthRecord.
     */
    fun changeRecord(growthRecord: GrowthRecord) {
        setRecord(growthRecord)
        photoCalendarModel?.let { updatedCalendar ->
            updatedCalendar.let{ it.copy(child = it.child?.copy(growthRecord = growthRecord)) }
                    .let { setMargin(this, it) }
        }
    }

    /**
     * The inverse of setPictureState: offsets are divided by the negated zoom and the view size by
     * the zoom. Example: zoom 2, x -100 and width 600 give x 50 and width 300.
     */
    val pictureStatus: Pictures
        get() {
            val leftState = leftGestureView.controller.state
            val leftScale = leftState.zoom
            val leftWidth = leftGestureView.width
            val leftHeight = leftGestureView.height
            // Original dimensions are taken from the displayed bitmap and are null when the
            // drawable is not a BitmapDrawable.
            val leftDrawable = leftGestureView.drawable as? BitmapDrawable
            val leftBitmap = leftDrawable?.bitmap

            val rightState = rightGestureView.controller.state
            val rightScale = rightState.zoom
            val rightWidth = rightGestureView.width
            val rightHeight = rightGestureView.height
            val rightDrawable = rightGestureView.drawable as? BitmapDrawable
            val rightBitmap = rightDrawable?.bitmap
            return Pictures(
                    left = Picture(
                            path = leftImagePath,
                            x = leftState.x / -leftScale,
                            y = leftState.y / -leftScale,
                            width = leftWidth / leftScale,
                            height = leftHeight / leftScale,
                            originalHeight = leftBitmap?.height?.toDouble(),
                            originalWidth = leftBitmap?.width?.toDouble()
                    ),
                    right = Picture(
                            path = rightImagePath,
                            x = rightState.x / -rightScale,
                            y = rightState.y / -rightScale,
                            width = rightWidth / rightScale,
                            height = rightHeight / rightScale,
                            originalHeight = rightBitmap?.height?.toDouble(),
                            originalWidth = rightBitmap?.width?.toDouble()
                    )
            )
        }

    /**
     * Both overrides pass their arguments unchanged to the delegate; init and the change* methods
     * reach the delegate's logic through them.
     */
    override fun setMargin(view: CalendarPreView, photoCalendar: PhotoCalendar) {
        delegater.setMargin(view, photoCalendar)
    }

    override fun setVisible(view: CalendarPreView, photoCalendar: PhotoCalendar, viewType: Type) {
        delegater.setVisible(view, photoCalendar, viewType)
    }
}
