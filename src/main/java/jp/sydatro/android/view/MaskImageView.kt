/*
 * Draws the image, erases parts of it with a mask bitmap, then fills the cleared and transparent
 * areas with a second bitmap or a solid color. The two-argument constructor reads resource ids
 * from plain XML attributes. The lazy bitmaps are built from those ids on the first draw, sized to
 * the parent view, and stay cached afterwards.
 */
package jp.sydatro.android.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.core.content.res.ResourcesCompat

class MaskImageView : ImageView {

    /**
     * CLEAR makes the mask erase pixels that are already drawn instead of adding its own.
     */
    val mask = Paint().apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }
    /**
     * DST_OVER paints behind the existing content, so it only shows where the image is transparent
     * or was erased.
     */
    val dst = Paint().apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OVER)
    }

    private var maskImageId: Int? = -1

    private var dstImageId: Int? = -1

    private var dstColor: Int? = -1

    // Mask bitmap stretched to the parent's size
    val maskImage: Bitmap? by lazy {
        // The parent must be a View that is already laid out. createScaledBitmap throws when the
        // width or height is zero.
        maskImageId?.let {
            BitmapFactory.decodeResource(resources, it).run {
                val parentView = parent as View
                val scale = parentView.width.div(width.toFloat())
                Bitmap.createScaledBitmap(
                        this,
                        parentView.width,
                        parentView.height,
                        false)
            }
        }
    }

    // Destination drawn behind the mask: a stretched image, or else a solid color
    val dstImage: Bitmap? by lazy {
        val view = parent as View
        if (dstImageId != null) {
            dstImageId?.let {
                BitmapFactory.decodeResource(resources, it).run {
                    val parentView = parent as View
                    val scale = parentView.width.div(width.toFloat())
                    Bitmap.createScaledBitmap(
                            this,
                            parentView.width,
                            parentView.height,
                            false)
                }
            }
        } else {
            // dstColor holds a color resource id, not a color value, and is resolved without a
            // theme.
            dstColor?.let {
                Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).apply {
                    eraseColor(ResourcesCompat.getColor(resources, it, null))
                }
            }
        }
    }

    constructor(context: Context) : this(context, null) {}

    constructor(context: Context, attrs: AttributeSet? = null) : this(context, attrs, 0) {
        Log.d("AttributeSet", attrs.toString())
        // A resource reference arrives as "@" followed by the decimal id, so "@2131165184" becomes
        // 2131165184. An absent attribute or a value that is not a reference gives null.
        maskImageId = attrs?.getAttributeValue(null, "mask_image")?.toString()
                ?.takeIf { it.startsWith("@") }?.substring(1)?.toInt()
        dstImageId = attrs?.getAttributeValue(null, "dst_image")?.toString()
                ?.takeIf { it.startsWith("@") }?.substring(1)?.toInt()
        dstColor = attrs?.getAttributeValue(null, "dst_color")?.toString()
                ?.takeIf { it.startsWith("@") }?.substring(1)?.toInt()
    }

    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {}

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.run {
            // The mask must erase before the destination is drawn behind, so the destination fills
            // the erased holes.
            save()
            maskImage?.let { drawBitmap(it, 0f, 0f, mask) }
            dstImage?.let { drawBitmap(it, 0f, 0f, dst) }
            restore()
        }
    }
}
