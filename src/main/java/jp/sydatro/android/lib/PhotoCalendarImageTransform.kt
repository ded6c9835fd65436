/*
 * Crops a bitmap to a rectangle given in source pixels as a Picasso transformation, optionally
 * passes the crop through doGamma with a gamma of 1.4, and recycles the input whenever a different
 * bitmap is returned.
 */
package jp.sydatro.android.lib

import android.content.Context
import android.graphics.Bitmap

import com.squareup.picasso.Transformation

import jp.co.cyberagent.android.gpuimage.GPUImage

class PhotoCalendarImageTransform(context: Context, val x: Float, val y: Float, val width: Float, val height: Float, var isHightLight: Boolean = false) : Transformation {
    private val gpuImage = GPUImage(context)
    private val gammma = 1.4f
    /**
     * Picasso caches results under this string, so every value that changes the output, including
     * the highlight flag, is part of it.
     */
    override fun key(): String = "crop_" + x + y + width + height + isHightLight

    override fun transform(source: Bitmap?): Bitmap {
        var b = if (source != null) {
            // A negative origin or a null source yields a 1x1 RGB_565 placeholder instead of a
            // crop.
            if (x < 0 || y < 0) {
                Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565, false)
            } else {
                // Clamp the crop area to the bounds of the source bitmap
                var w = width
                if (x + width > source.width) {
                    // Example: source width 100, x 80, width 30 gives w 20, so the crop stays
                    // inside the bitmap.
                    w = source.width - x
                }
                var h = height
                if (y + height > source.height) {
                    h = source.height -y
                }
                Bitmap.createBitmap(source, x.toInt(), y.toInt(), w.toInt(), h.toInt())
            }
        } else {
            Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565, false)
        }

        if (isHightLight) {
            b = doGamma(gpuImage, b, gammma)
        }
        // Picasso expects the source to be recycled unless it is the bitmap returned, so the
        // identity check keeps the source alive when b is that same object.
        if (b != source) {
            source?.recycle()
        }
        return b
    }

}
